// Stand-in for Minecraft 1.20.1's ChunkPos (16x16 column coordinates), written for this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    /** x, z: block coordinates >> 4 */
    public final int f_45578_, f_45579_;

    public ChunkPos(int x, int z) {
        f_45578_ = x;
        f_45579_ = z;
    }

    public ChunkPos(long packed) {
        this(m_45592_(packed), m_45602_(packed));
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** asLong(x, z): x in the low 32 bits, z in the high 32 bits. */
    public static long m_45589_(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** asLong(pos): the packed chunk containing the block. */
    public static long m_151388_(BlockPos pos) {
        return m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** getX(packed), getZ(packed) */
    public static int m_45592_(long packed) { return (int) packed; }

    public static int m_45602_(long packed) { return (int) (packed >>> 32); }

    /** toLong */
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    /**
     * Hashes the packed long; vanilla's ChunkPos hash differs, so hash-ordered iteration can
     * differ.
     */
    @Override
    public int hashCode() { return Long.hashCode(m_45588_()); }

    @Override
    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
