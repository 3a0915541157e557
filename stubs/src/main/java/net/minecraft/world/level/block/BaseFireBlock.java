// Stand-in for Minecraft 1.20.1's BaseFireBlock, written for this mod's calls and the host's fire block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Fire: stays on a sturdy floor or next to something flammable (no spreading or burning out here). */
public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties);
    }

    /** canBePlacedAt: the position is air and fire would survive there. The direction only matters for portals. */
    public static boolean m_49255_(Level level, BlockPos pos, Direction direction) {
        return level.m_8055_(pos).m_60795_() && m_49245_(level, pos).m_60710_(level, pos);
    }

    /** getState: the fire for that position (the host has no soul-fire bases). */
    public static BlockState m_49245_(BlockGetter level, BlockPos pos) {
        return Blocks.f_50083_.m_49966_();
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        if (level.m_8055_(below).m_60783_(level, below, Direction.UP)) {
            return true;
        }
        for (Direction side : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(side)).flammable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        return m_7898_(state, level, pos) ? state : Blocks.f_50016_.m_49966_();
    }
}
