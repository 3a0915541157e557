package com.almelor.tacticaldustfx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Fine dust residue left on floors by impacts.
 *
 * <p>The block has no collision and does not occlude.
 *
 * <p>Layers stack (1–3) and thin one at a time. Each layer lasts roughly a third of the configured
 * residue lifetime, and every deposit on the block restarts its decay.
 */
public final class DustLayerBlock extends Block {

    public static final int MAX_LAYERS = 3;
    public static final IntegerProperty LAYERS = IntegerProperty.m_61631_("layers", 1, MAX_LAYERS);

    /** One pixel of thickness per layer. */
    private static final VoxelShape[] SHAPES = {
            m_49796_(0, 0, 0, 16, 1, 16),
            m_49796_(0, 0, 0, 16, 2, 16),
            m_49796_(0, 0, 0, 16, 3, 16),
    };

    public DustLayerBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283808_)
                .m_280170_()
                .m_60910_()
                .m_60955_()
                .m_60966_()
                .m_222994_()
                .m_278166_(PushReaction.DESTROY)
                .m_60918_(SoundType.f_56746_)
                .m_60977_());
        m_49959_(f_49792_.m_61090_().m_61124_(LAYERS, 1));
    }

    /**
     * Adds dust to {@code pos}, starting a layer or adding to the existing ones, and restarts the decay.
     *
     * @return whether the position now holds dust
     */
    public boolean deposit(ServerLevel level, BlockPos pos, int layers) {
        BlockState state = level.m_8055_(pos);
        int decay = Config.server().residueLifetimeTicks();

        if (state.m_60713_(this)) {
            int existing = state.m_61143_(LAYERS);
            if (existing < MAX_LAYERS) {
                // A full stack is left as is; a partial one grows by the requested amount but
                // never past MAX_LAYERS, so depositing 3 on a 2-layer block gives 3.
                level.m_7731_(pos, state.m_61124_(LAYERS, Math.min(MAX_LAYERS, existing + layers)), 2);
            }
            // The decay is rescheduled even when the stack was already full, so every hit pushes
            // the next thinning further out.
            scheduleDecay(level, pos, decay); // a zone being shot never clears
            return true;
        }

        // A new block clamps the requested count into 1..3, so a deposit of 0 or less still starts
        // one layer and 5 starts three.
        BlockState fresh = m_49966_().m_61124_(LAYERS, Mth.m_14045_(layers, 1, MAX_LAYERS));
        // Dust only starts in an air cell with a face below that can carry it; anything else is
        // left alone and the deposit reports false.
        if (state.m_60795_() && fresh.m_60710_(level, pos)) {
            // Flag 3 also updates neighbours, unlike the in-place layer change above that uses 2.
            level.m_7731_(pos, fresh, 3);
            scheduleDecay(level, pos, decay);
            return true;
        }
        return false;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LAYERS);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // LAYERS is always 1..3, so the index stays within the three shapes.
        return SHAPES[state.m_61143_(LAYERS) - 1];
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // The block below must have a sturdy top face; this same check is what neighbour updates
        // use to drop the dust.
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState neighbour,
                              LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change below can take away support, so other directions keep the state without
        // rechecking.
        return facing == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : state;
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick scheduled before residue was switched off still runs, and clears the whole stack
        // at once.
        if (!Config.server().residue()) { // functionality toggled off: clear instead of thin
            level.m_7471_(pos, false);
            return;
        }
        // The state passed in is the one being ticked; a deposit since scheduling can only have
        // raised it, and its own reschedule covers that.
        removeLayer(state, level, pos);
        // Keep thinning until the last layer is gone.
        if (level.m_8055_(pos).m_60713_(this)) {
            scheduleDecay(level, pos, Config.server().residueLifetimeTicks());
        }
    }

    /**
     * Rain washes the residue away one layer at a time. With residue switched off the block is cleared.
     */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!Config.server().residue()) {
            level.m_7471_(pos, false);
        } else if (level.m_46758_(pos)) {
            removeLayer(state, level, pos);
        }
    }

    /** Drops one layer, or clears the block when it was the last. */
    private static void removeLayer(BlockState state, ServerLevel level, BlockPos pos) {
        int layers = state.m_61143_(LAYERS);
        if (layers > 1) {
            level.m_7731_(pos, state.m_61124_(LAYERS, layers - 1), 2);
        } else {
            level.m_7471_(pos, false);
        }
    }

    private void scheduleDecay(ServerLevel level, BlockPos pos, int decay) {
        // Roughly one pass per layer, with jitter.
        int perLayer = Math.max(20, decay / MAX_LAYERS);
        // The delay falls between 3/4 and 5/4 of perLayer; with 600 ticks perLayer is 200 and the
        // delay lands in 150..250.
        level.m_186460_(pos, this, perLayer * 3 / 4 + level.f_46441_.m_188503_(perLayer / 2 + 1));
    }
}
