// Stand-in for Minecraft 1.20.1's PushReaction, written for this mod's calls.
package net.minecraft.world.level.material;

/** What a piston does to a block. */
public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
