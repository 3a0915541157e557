// Stand-in for Minecraft 1.20.1's Direction (+ Axis), written for this mod's calls.
package net.minecraft.core;

public enum Direction {
    // Vanilla order = 3D data value: DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST 5.
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z), WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private static final Direction[] VALUES = values();
    private final Vec3i normal;
    private final Axis axis;

    Direction(int x, int y, int z, Axis axis) {
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
    }

    /** getNormal */
    public Vec3i m_122436_() { return normal; }

    /** getStepX / Y / Z */
    public int m_122429_() { return normal.x; }

    public int m_122430_() { return normal.y; }

    public int m_122431_() { return normal.z; }

    /** get3DDataValue */
    public int m_122411_() { return ordinal(); }

    /** getAxis */
    public Axis m_122434_() { return axis; }

    /** from3DDataValue: any int maps to a direction. */
    public static Direction m_122376_(int id) {
        return VALUES[Math.abs(id % VALUES.length)];
    }

    /** getNearest: largest dot product with the normal; NORTH for a zero vector. */
    public static Direction m_122366_(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Float.MIN_VALUE;
        for (Direction d : VALUES) {
            double dot = x * d.normal.x + y * d.normal.y + z * d.normal.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;

        /** isHorizontal */
        public boolean m_122479_() { return this != Y; }
    }
}
