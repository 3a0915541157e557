// Stand-in for Forge's IForgeRegistry, written for this mod's calls.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    /** Null for a value that is not registered. */
    ResourceLocation getKey(V value);

    /** Null for an unknown id. */
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    /** Host side: adds an entry; throws on a duplicate id or value. */
    void register(ResourceLocation key, V value);

    Set<ResourceLocation> getKeys();

    ResourceKey<Registry<V>> getRegistryKey();
}
