// Stand-in for NeoForge's event bus: hands each posted event to the listeners of its type.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** A null type stands for a listener whose event type shows only when it is called. */
    private record Listener(Class<?> type, Consumer<Object> handler) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        // NeoForge reads the event type when the listener is added; here a listener for another
        // type shows only as a cast failure on posting.
        listeners.add(new Listener(null, (Consumer<Object>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, (Consumer<Object>) listener));
    }

    @Override
    public void register(Class<?> target) {
        for (Method method : target.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            method.setAccessible(true);
            addListener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(null, event);
                } catch (IllegalAccessException error) {
                    throw new IllegalStateException(error);
                } catch (InvocationTargetException error) {
                    throw error.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(error.getCause());
                }
            });
        }
    }

    @Override
    public <T> T post(T event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.type() != null) {
                if (listener.type().isInstance(event)) listener.handler().accept(event);
                continue;
            }
            try {
                listener.handler().accept(event);
            } catch (ClassCastException error) {
                // A cast that fails right here, before the listener's own code runs, means the listener
                // takes another event type; a cast failing inside the listener is its own error.
                if (!error.getStackTrace()[0].getClassName().equals(EventBus.class.getName())) throw error;
            }
        }
        return event;
    }
}
