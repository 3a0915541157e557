// Stand-in for Minecraft 1.20.1's BlockBehaviour, written for this mod's calls and the host's blocks.
package net.minecraft.world.level.block.state;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/** Block behaviour: the properties and the hooks blocks override. The host calls the hooks directly. */
public abstract class BlockBehaviour {
    final Properties properties;
    private final Set<TagKey<Block>> tags = new HashSet<>();

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** getShape: the outline shape */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Vanilla's base getShape is always the full cube and blocks override it. Here the shape
        // comes from Properties.
        return properties.shape;
    }

    /** getCollisionShape: the outline, or nothing for blocks without collision */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    /** canSurvive: whether the block may stay at pos */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** updateShape: called when the neighbour on side `facing` changed; returns the state to keep. */
    public BlockState m_7417_(BlockState state, Direction facing, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    /** tick: a tick scheduled with scheduleTick ran out. Plain blocks do nothing. */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** randomTick: only called for blocks with Properties.randomTicks. Plain blocks do nothing. */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** Host side: puts the block in a tag (the host has no tag data files). */
    public void addTag(TagKey<Block> tag) {
        tags.add(tag);
    }

    /** Host side: whether the block is in the tag. */
    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    /** Fluent block settings. */
    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        SoundType soundType = SoundType.f_56742_;
        PushReaction pushReaction = PushReaction.NORMAL;
        VoxelShape shape = Shapes.m_83144_();
        boolean hasCollision = true, canOcclude = true, replaceable, instabreak, noLoot, randomTicks, air, flammable;
        @Nullable
        Fluid fluid;

        /** of() */
        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor color) { mapColor = color; return this; } // mapColor
        public Properties m_280170_() { replaceable = true; return this; } // replaceable
        public Properties m_60910_() { hasCollision = canOcclude = false; return this; } // noCollission
        public Properties m_60955_() { canOcclude = false; return this; } // noOcclusion
        public Properties m_60966_() { instabreak = true; return this; } // instabreak
        public Properties m_222994_() { noLoot = true; return this; } // noLootTable
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; } // pushReaction
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; } // sound
        public Properties m_60977_() { randomTicks = true; return this; } // randomTicks

        // Host side: air (no shape, replaceable, isAir); the outline shape (full cube by default);
        // fire can catch on it; the block holds this fluid's source.
        public Properties air() { air = true; shape = Shapes.m_83040_(); return m_60910_().m_280170_(); }
        public Properties shape(VoxelShape shape) { this.shape = shape; return this; }
        public Properties flammable() { flammable = true; return this; }
        public Properties fluid(Fluid fluid) { this.fluid = fluid; return this; }
    }
}
