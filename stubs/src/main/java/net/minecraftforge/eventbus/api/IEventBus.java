// Stand-in for Forge's EventBus IEventBus, written for this mod's calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/**
 * Forge's IEventBus also has unregister, which this stub lacks.
 */
public interface IEventBus {
    /** Registers a listener whose event type is the consumer's resolved type argument. */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
            Consumer<T> consumer);

    /** A Class registers its static @SubscribeEvent methods, an instance its instance methods. */
    void register(Object target);

    /** Returns true if the event was cancelled. */
    boolean post(Event event);
}
