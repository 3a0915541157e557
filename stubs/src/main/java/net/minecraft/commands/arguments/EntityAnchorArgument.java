// Stand-in for Minecraft 1.20.1's EntityAnchorArgument, written for this mod's calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    /** Whether a command source's position is at its entity's feet or eyes. */
    public enum Anchor {
        FEET,
        EYES
    }
}
