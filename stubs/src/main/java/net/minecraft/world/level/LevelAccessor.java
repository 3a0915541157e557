// Stand-in for Minecraft 1.20.1's LevelAccessor, written for this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** A level that can be changed. */
public interface LevelAccessor extends LevelReader {
    /** scheduleTick(pos, block, delay): the block's tick runs after delay ticks if it is still there. */
    void m_186460_(BlockPos pos, Block block, int delay);
}
