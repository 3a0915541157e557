// Stand-in for Minecraft 1.20.1's Registry: used as a type (ResourceKey<Registry<T>>) only.
package net.minecraft.core;

public interface Registry<T> {
}
