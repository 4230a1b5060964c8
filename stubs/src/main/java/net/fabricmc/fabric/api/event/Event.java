// Stand-in for Fabric API's Event: a real listener list; invoker() calls every registered listener in order.
package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class Event<T> {
    // Copy-on-write, so a listener may register another one while the event is being invoked.
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(Collections.unmodifiableList(listeners));
    }

    /**
     * A null listener is accepted here and fails only once the event is invoked, while Fabric
     * API's register rejects null at once.
     */
    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }
}
