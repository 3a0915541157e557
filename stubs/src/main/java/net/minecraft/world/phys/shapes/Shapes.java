// Stand-in for Minecraft 1.20.1's Shapes, written for the host's blocks.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    /** empty */
    public static VoxelShape m_83040_() {
        return EMPTY;
    }

    /** block: the unit cube */
    public static VoxelShape m_83144_() {
        return BLOCK;
    }

    /** box(minX..maxZ) in block units */
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Inverted bounds give empty here; vanilla throws.
        return x2 <= x1 || y2 <= y1 || z2 <= z1 ? EMPTY : new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }
}
