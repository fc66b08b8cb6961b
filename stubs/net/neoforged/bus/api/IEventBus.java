// Stand-in for NeoForge's IEventBus: listeners by event type, and posting.
package net.neoforged.bus.api;

import java.util.function.Consumer;

/**
 * Posts any object, while NeoForge's bus takes only Event subclasses.
 */
public interface IEventBus {
    /** The event type is the one the listener takes. */
    <T> void addListener(Consumer<T> listener);

    <T> void addListener(Class<T> type, Consumer<T> listener);

    /** A class registers its static @SubscribeEvent methods. */
    void register(Class<?> target);

    <T> T post(T event);
}
