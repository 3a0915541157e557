// Stand-in for Minecraft 1.20.1's ResourceKey (interned registry + id pair), written for this mod's calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");
    // Interned: one instance per (registry, location), so identity equality and hashCode are stable.
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceLocation registry, location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create(registryKey, location) */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation location) {
        return intern(registryKey.location, location);
    }

    /** createRegistryKey(location) */
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) {
        return intern(ROOT, location);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation location) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " / " + location,
                k -> new ResourceKey<>(registry, location));
    }

    /** The registry this key belongs to (host-side). */
    public ResourceLocation registry() { return registry; }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
