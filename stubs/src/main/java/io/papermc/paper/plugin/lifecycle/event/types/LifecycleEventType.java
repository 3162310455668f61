// Stand-in for the Paper API: a kind of lifecycle event, which makes its event.
package io.papermc.paper.plugin.lifecycle.event.types;

import java.util.function.Supplier;

public class LifecycleEventType<E> {

    private final Supplier<E> factory;

    LifecycleEventType(Supplier<E> factory) {
        this.factory = factory;
    }

    public E createEvent() {
        return factory.get();
    }
}
