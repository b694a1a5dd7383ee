// Stands in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

/**
 * The priority argument is ignored, so listeners run in registration order, unlike Forge, which
 * orders them by priority.
 */
public class IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, (Class<T>) TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass()), consumer);
    }

    @SuppressWarnings("unchecked")
    public <T> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
        listeners.add(new Listener(receiveCanceled, type, (Consumer<Object>) consumer));
    }

    public void post(Object event) {
        listeners.stream().filter(listener -> listener.type().isInstance(event) && (listener.receiveCanceled() || !(event instanceof Event e && e.isCanceled())))
                .forEach(listener -> listener.consumer().accept(event));
    }

    private record Listener(boolean receiveCanceled, Class<?> type, Consumer<Object> consumer) {
    }
}
