// Stand-in for Forge's DeferredRegister, written for this mod's calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<?>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    /** Queues modid:name; the supplier runs during this registry's RegisterEvent. */
    public synchronized <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot add " + modId + ":" + name + " after the registry event");
        }
        RegistryObject<I> handle = new RegistryObject<>(new ResourceLocation(modId, name));
        if (entries.keySet().stream().anyMatch(o -> o.getId().equals(handle.getId()))) {
            throw new IllegalArgumentException("Duplicate registration " + handle.getId());
        }
        entries.put(handle, supplier);
        return handle;
    }

    public synchronized void register(IEventBus bus) {
        if (attached) {
            throw new IllegalStateException("DeferredRegister for " + modId + " is already attached to a bus");
        }
        attached = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private synchronized void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registry.getRegistryKey())) {
            return;
        }
        registered = true;
        entries.forEach((handle, supplier) -> {
            T value = supplier.get();
            registry.register(handle.getId(), value);
            ((RegistryObject<T>) handle).set(value);
        });
    }
}
