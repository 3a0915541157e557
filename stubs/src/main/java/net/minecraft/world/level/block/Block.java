// Stand-in for Minecraft 1.20.1's Block, written for this mod's calls and the host's world.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** A block type: its states and behaviour. Compared by identity. */
public class Block extends BlockBehaviour {
    /** Every state of every block, indexed by its global id, in creation order. */
    private static final List<BlockState> BY_ID = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        // The subclass's property list is needed before its constructor body runs.
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        synchronized (BY_ID) {
            f_49792_ = builder.create((block, values) -> {
                // Ids follow construction order, so unregistered blocks take ids too. Vanilla
                // numbers only the states of registered blocks, in registry order.
                BlockState state = new BlockState(block, values, BY_ID.size());
                BY_ID.add(state);
                return state;
            });
        }
        m_49959_(f_49792_.m_61090_());
    }

    /** box(x1, y1, z1, x2, y2, z2) in pixels (1/16 block) */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** createBlockStateDefinition: subclasses add their properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultState;
    }

    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    /** getId: the state's global id */
    public static int m_49956_(BlockState state) {
        return state == null ? 0 : state.id();
    }

    /** stateById: air's default state for an unknown id */
    public static BlockState m_49803_(int id) {
        synchronized (BY_ID) {
            if (id >= 0 && id < BY_ID.size()) {
                return BY_ID.get(id);
            }
        }
        return Blocks.f_50016_.m_49966_();
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
