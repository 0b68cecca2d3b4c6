// Stand-in for Brigadier's CommandDispatcher: the registered commands, and running one typed line of literal words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Walks the words of the input; a word that is not there, or whose requirement the source fails, ends it. */
    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split(" +")) {
            node = node.getChildren().get(word);
            if (node == null || !node.getRequirement().test(source)) {
                // Brigadier throws CommandSyntaxException here, not IllegalArgumentException.
                throw new IllegalArgumentException("Unknown or incomplete command: " + input);
            }
        }
        if (node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
