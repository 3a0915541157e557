// Stand-in for Forge's EventBus implementation, written for this mod's calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<Event> handler) {
    }

    private final String name;
    // Kept sorted by priority; equal priorities stay in registration order. Posting iterates a
    // snapshot, so listeners may register more listeners while an event is running.
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalStateException("Cannot resolve the event type of listener " + consumer + " on bus " + name);
        }
        add(EventPriority.NORMAL, false, type, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
            Consumer<T> consumer) {
        add(priority, receiveCancelled, eventType, consumer);
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) {
                continue;
            }
            if (Modifier.isStatic(method.getModifiers()) != statics) {
                continue; // a class brings its static handlers, an instance its instance handlers
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take one Event argument");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            Consumer<Event> handler = event -> invoke(method, receiver, event);
            add(subscribe.priority(), subscribe.receiveCanceled(), params[0], handler);
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (listener.type.isInstance(event) && (listener.receiveCancelled || !event.isCanceled())) {
                listener.handler.accept(event);
            }
        }
        return event.isCanceled();
    }

    @SuppressWarnings("unchecked")
    private synchronized void add(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<?> handler) {
        int index = 0;
        while (index < listeners.size() && listeners.get(index).priority.compareTo(priority) <= 0) {
            index++;
        }
        listeners.add(index, new Listener(priority, receiveCancelled, type, (Consumer<Event>) handler));
    }

    /**
     * A handler's exception propagates without this bus logging it, unlike Forge's bus, which
     * first passes it to its exception handler, which logs it by default, and then rethrows.
     */
    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            // Listener failures surface as themselves, as they would from a direct call.
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
