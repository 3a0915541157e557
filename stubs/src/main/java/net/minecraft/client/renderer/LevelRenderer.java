// Stand-in for Minecraft 1.20.1's LevelRenderer, written for this mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    /** getLightColor: sky light << 20 | block light << 4, the lightmap's packing. */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        // Unlike vanilla, there is no emissive-state or light-emission adjustment.
        return level.m_45517_(LightLayer.SKY, pos) << 20 | level.m_45517_(LightLayer.BLOCK, pos) << 4;
    }
}
