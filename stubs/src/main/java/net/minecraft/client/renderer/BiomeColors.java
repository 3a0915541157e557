// Stand-in for Minecraft 1.20.1's BiomeColors, written for this mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class BiomeColors {
    /** getAverageWaterColor: the test world is one plains biome, default water 0x3F76E4. */
    public static int m_108811_(BlockAndTintGetter level, BlockPos pos) { return 0x3F76E4; }
}
