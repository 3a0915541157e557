// Stand-in for Minecraft 1.20.1's ClipContext, written for this mod's calls and the host's ray casts.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/** A ray-cast request: the segment, which block shape to hit and which fluids stop it. */
public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    /** The entity may be null; block shapes here do not depend on who asks. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        // Vanilla keeps a collision context from the entity; this stub drops it.
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    /** getFrom */
    public Vec3 m_45702_() {
        return from;
    }

    /** getTo */
    public Vec3 m_45693_() {
        return to;
    }

    /** getBlockShape */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.OUTLINE ? state.m_60808_(level, pos) : state.m_60812_(level, pos);
    }

    /** getFluidShape: the liquid's box (full height under more of the same fluid), if this context picks it. */
    public VoxelShape m_45698_(FluidState state, BlockGetter level, BlockPos pos) {
        if (!fluid.canPick(state)) {
            return Shapes.m_83040_();
        }
        boolean covered = level.m_6425_(pos.m_7494_()).m_76152_() == state.m_76152_();
        return Shapes.m_83048_(0, 0, 0, 1, covered ? 1.0 : state.m_76182_(), 1);
    }

    public enum Block {
        COLLIDER, OUTLINE
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.m_76170_();
                case ANY -> !state.m_76178_();
                case WATER -> state.m_205070_(FluidTags.f_13131_);
            };
        }
    }
}
