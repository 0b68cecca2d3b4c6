// Stand-in for Fabric API's Event: keeps the registered callbacks and lets the host fire them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> callbacks = new ArrayList<>();

    public void register(T callback) {
        callbacks.add(callback);
    }

    /** Calls each registered callback in turn. */
    public void fire(Consumer<T> call) {
        callbacks.forEach(call);
    }
}
