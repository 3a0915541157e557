// Stand-in for Minecraft 1.20.1's GameTestHelper, written for this mod's calls.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** What a test sees of its area; positions are relative to the area's origin. */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    // Checks given to succeedWhen that have not passed yet.
    final List<Runnable> pending = new ArrayList<>();
    boolean succeeded;

    GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel m_177100_() { return level; }

    /**
     * This only adds the origin. Minecraft's helper also turns the offset by the test's rotation.
     */
    public BlockPos m_177449_(BlockPos relative) {
        return new BlockPos(origin.m_123341_() + relative.m_123341_(),
                origin.m_123342_() + relative.m_123342_(), origin.m_123343_() + relative.m_123343_());
    }

    public void m_177245_(BlockPos relative, Block block) {
        level.m_7731_(m_177449_(relative), block.m_49966_(), 3);
    }

    /**
     * Unlike Minecraft's spawn, a Mob is not made persistent here, and the offset is not rotated.
     */
    public <E extends Entity> E m_177173_(EntityType<E> type, Vec3 relative) {
        E entity = type.m_20615_(level);
        entity.moveTo(origin.m_123341_() + relative.f_82479_, origin.m_123342_() + relative.f_82480_,
                origin.m_123343_() + relative.f_82481_, 0f, 0f);
        level.m_7967_(entity);
        return entity;
    }

    public void m_246336_(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void m_277053_(boolean condition, String message) {
        m_246336_(!condition, message);
    }

    public void m_177208_(Block block, BlockPos relative) {
        BlockState state = level.m_8055_(m_177449_(relative));
        m_246336_(state.m_60713_(block), "Expected " + ForgeRegistries.BLOCKS.getKey(block) + ", got "
                + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) + " at " + relative.m_123344_());
    }

    public void m_177412_() { succeeded = true; }

    public void m_177361_(Runnable check) { pending.add(check); }
}
