// Stand-in for Minecraft 1.20.1's Fluid, written for this mod's calls and the host's water.
package net.minecraft.world.level.material;

import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** A kind of fluid: its tags, its source state and the block that holds it. */
public abstract class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final Supplier<Block> block;
    private final FluidState source;

    /** The block is looked up lazily: Blocks and Fluids refer to each other. */
    protected Fluid(Supplier<Block> block, int sourceAmount, Set<TagKey<Fluid>> tags) {
        this.block = block;
        this.tags = tags;
        this.source = new FluidState(this, sourceAmount);
    }

    /** defaultFluidState: the source (full) state. */
    public FluidState m_76145_() {
        return source;
    }

    /** is(tag) */
    public boolean m_205067_(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    Block block() {
        return block.get();
    }
}
