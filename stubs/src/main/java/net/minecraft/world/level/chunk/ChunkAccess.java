// Stand-in for Minecraft 1.20.1's ChunkAccess, written for this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/** A 16x16 column of the world; the blocks themselves live in the level's map. */
public abstract class ChunkAccess {
    private final ChunkPos pos;

    protected ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos m_7697_() {
        return pos;
    }
}
