// Stand-in for Minecraft 1.20.1's BlockColors, written for this mod's calls.
package net.minecraft.client.color.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Block tint handlers by block. */
public class BlockColors {
    private final Map<Block, BlockColor> handlers = new IdentityHashMap<>();

    public void register(BlockColor color, Block... blocks) {
        for (var block : blocks) {
            handlers.put(block, color);
        }
    }

    /** getColor: the block handler's colour, -1 for a block without one. */
    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        var handler = handlers.get(state.m_60734_());
        return handler == null ? -1 : handler.m_92566_(state, level, pos, tintIndex);
    }
}
