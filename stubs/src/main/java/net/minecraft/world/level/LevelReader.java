// Stand-in for Minecraft 1.20.1's LevelReader, written for this mod's calls.
package net.minecraft.world.level;

/** Read access to a level. */
public interface LevelReader extends BlockAndTintGetter {
    /** isClientSide */
    boolean m_5776_();

    /** hasChunk(chunkX, chunkZ) */
    boolean m_7232_(int chunkX, int chunkZ);
}
