// Stand-in for Forge's ForgeRegistry, written for this mod's calls.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** An id-to-value map in registration order, with the reverse lookup by identity. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> registryKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> registryKey) {
        this.registryKey = registryKey;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        // Gives null for a value that is not registered, while Forge's block and item registries
        // give their default key, minecraft:air.
        return byValue.get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        // Gives null for an unknown id, while Forge's block and item registries give their default
        // entry, air.
        return byId.get(key);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byId.containsKey(key);
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byId.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate id " + key + " in registry " + registryKey);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalArgumentException("Value " + value + " already registered as " + byValue.get(value));
        }
        byId.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return registryKey;
    }

    @Override
    public synchronized Iterator<V> iterator() {
        return List.copyOf(byId.values()).iterator();
    }
}
