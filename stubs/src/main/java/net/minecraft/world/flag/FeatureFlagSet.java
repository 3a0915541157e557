// Stand-in for Minecraft 1.20.1's FeatureFlagSet, written for this mod's calls.
package net.minecraft.world.flag;

/** A set of experimental feature flags; the host has none, so only the empty set exists. */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    /** of(): the empty set */
    public static FeatureFlagSet m_246902_() {
        return EMPTY;
    }
}
