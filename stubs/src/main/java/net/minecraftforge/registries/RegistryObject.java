// Stand-in for Forge's RegistryObject, written for this mod's calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A handle filled by its DeferredRegister during the registry event. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        T current = value;
        if (current == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return current;
    }

    public ResourceLocation getId() {
        return id;
    }

    void set(T value) {
        this.value = value;
    }
}
