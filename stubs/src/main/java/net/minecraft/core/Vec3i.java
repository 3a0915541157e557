// Stand-in for Minecraft 1.20.1's Vec3i (integer vector, BlockPos's superclass), written for this mod's calls.
package net.minecraft.core;

public class Vec3i {
    // Not final: MutableBlockPos moves in place.
    protected int x, y, z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; }

    public int m_123342_() { return y; }

    public int m_123343_() { return z; }

    /** get(axis) */
    public int m_123304_(Direction.Axis axis) {
        return switch (axis) { case X -> x; case Y -> y; case Z -> z; };
    }

    /** toShortString: "x, y, z" */
    public String m_123344_() {
        return x + ", " + y + ", " + z;
    }

    // Any Vec3i (BlockPos, MutableBlockPos) equals another with the same coordinates.
    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
