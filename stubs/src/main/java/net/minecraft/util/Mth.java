// Stand-in for Minecraft 1.20.1's Mth (math helpers), written for this mod's calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** clamp (int, float, double): min below the range, max above it. */
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /** lerp(delta, start, end) for float and double */
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }

    /** sin, cos (radians) */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }

    /**
     * Exact Math sin and cos; vanilla reads a 65536-entry lookup table.
     */
    public static float m_14089_(float radians) { return (float) Math.cos(radians); }

    /** floor toward negative infinity */
    public static int m_14143_(float v) { return (int) Math.floor(v); }
}
