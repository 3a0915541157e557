// Stand-in for Minecraft 1.20.1's PackSource, written for this mod's calls.
package net.minecraft.server.packs.repository;

/** Where a pack comes from. */
public record PackSource(String name) {
    public static final PackSource f_10528_ = new PackSource("built-in"); // BUILT_IN
}
