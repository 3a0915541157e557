// Stand-in for Minecraft 1.20.1's Fluids, written for the host's blocks.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;

/** Host side: the fluids of the test world. */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid(() -> Blocks.f_50016_, 0, Set.of()) {
    };
    public static final Fluid WATER = new Fluid(() -> Blocks.WATER, 8, Set.of(FluidTags.f_13131_)) {
    };

    private Fluids() {
    }
}
