// Stand-in for Minecraft 1.20.1's BlockState, written for this mod's calls and the host's world.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

/** One immutable, interned state of a block (identity equality). */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    final int id;

    /** Host side: made only by StateDefinition, through Block's factory, which assigns the global id. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values, int id) {
        this.block = block;
        this.values = values;
        this.id = id;
    }

    // Package access to the owner's settings (not inherited into Block's package).
    private BlockBehaviour.Properties props() {
        return ((BlockBehaviour) block).properties;
    }

    public int id() { return id; } // Host side: the global state id (Block.m_49956_).
    public Block m_60734_() { return block; } // getBlock
    public boolean m_60713_(Block other) { return block == other; } // is(block)
    public boolean m_204336_(TagKey<Block> tag) { return block.hasTag(tag); } // is(tag)

    /** getValue */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return typed;
    }

    /** setValue: the interned state with that value; the receiver is unchanged. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        BlockState state = block.m_49965_().withValues(changed);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        return state;
    }

    public boolean m_60795_() { return props().air; } // isAir

    /** getShape: outline shape, block-local */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return block.m_5940_(this, level, pos, CollisionContext.m_82749_());
    }

    /** getCollisionShape, block-local */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    /** isFaceSturdy: the collision shape covers that whole side. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
        // Tests the collision shape. Vanilla tests the block's support shape, which a block may
        // set apart from its collision shape.
        return m_60812_(level, pos).faceFull(side);
    }

    /** isCollisionShapeFullBlock */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        return m_60812_(level, pos).isFullBlock();
    }

    /** canSurvive: the block's own check */
    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return block.m_7898_(this, level, pos);
    }

    /** getFluidState */
    public FluidState m_60819_() {
        // Always the source state of the fluid set in the block's settings. Vanilla asks the
        // block, so a flowing water state gives a non-source fluid state there.
        return (props().fluid == null ? Fluids.EMPTY : props().fluid).m_76145_();
    }

    /**
     * Reads only the settings flag. Vanilla asks the block, which may override it.
     */
    public boolean m_60823_() { return props().randomTicks; } // isRandomlyTicking
    public boolean flammable() { return props().flammable; } // Host side: fire can catch on it.
    public MapColor m_284242_(BlockGetter level, BlockPos pos) { return props().mapColor; } // getMapColor
    public SoundType m_60827_() { return props().soundType; } // getSoundType: the shared constant

    /** Host side: "ns:path[name=value,...]", the form commands take. */
    public String asString() {
        return ForgeRegistries.BLOCKS.getKey(block) + propertiesString();
    }

    @Override
    public String toString() {
        return block + propertiesString();
    }

    private String propertiesString() {
        return values.isEmpty() ? "" : values.entrySet().stream()
                .map(e -> e.getKey().m_61708_() + "=" + valueName(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }

    /**
     * Host side: parses "ns:path" or "ns:path[name=value,...]" (unset properties keep the default
     * state's values); null for an unknown block, property or value.
     */
    @Nullable
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        ResourceLocation id = ResourceLocation.m_135820_(bracket < 0 ? text : text.substring(0, bracket));
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) {
            return null;
        }
        BlockState state = block.m_49966_();
        if (bracket < 0) {
            return state;
        }
        if (!text.endsWith("]")) {
            return null;
        }
        for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
            if (pair.isBlank()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair.trim() : pair.substring(0, eq).trim();
            Property<?> property = block.m_49965_().m_61092_().stream()
                    .filter(p -> p.m_61708_().equals(name)).findFirst().orElse(null);
            state = property == null || eq < 0 ? null : with(state, property, pair.substring(eq + 1).trim());
            if (state == null) {
                return null;
            }
        }
        return state;
    }

    @Nullable
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(null);
    }
}
