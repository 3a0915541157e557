// Stand-in for Minecraft 1.20.1's BlockAndTintGetter, written for this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Block access plus the lighting the renderer reads; the level supplies all of it. */
public interface BlockAndTintGetter extends BlockGetter {
    /** getShade(face, shade): directional brightness multiplier. */
    float m_7717_(Direction face, boolean shade);

    /** canSeeSky(pos) */
    boolean m_45527_(BlockPos pos);

    /** getBrightness(layer, pos): 0..15 */
    int m_45517_(LightLayer layer, BlockPos pos);
}
