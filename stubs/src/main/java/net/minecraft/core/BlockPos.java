// Stand-in for Minecraft 1.20.1's BlockPos (+ MutableBlockPos), written for this mod's calls.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    // Vanilla long packing: x in 26 bits at shift 38, z in 26 bits at shift 12, y in the low 12 bits.
    private static final long MASK_XZ = (1L << 26) - 1, MASK_Y = (1L << 12) - 1;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** asLong */
    public long m_121878_() {
        return ((long) x & MASK_XZ) << 38 | ((long) z & MASK_XZ) << 12 | ((long) y & MASK_Y);
    }

    /** of(long): sign-extends each packed field back. */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** containing(Position): floors each coordinate. */
    public static BlockPos m_274446_(Position p) {
        return m_274561_(p.x(), p.y(), p.z());
    }

    /** containing(x, y, z) */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** offset(dx, dy, dz) */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** relative(direction) */
    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    /** below */
    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    /** above */
    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    /** immutable: a plain BlockPos is already immutable. */
    public BlockPos m_7949_() {
        return this;
    }

    /** mutable copy */
    public MutableBlockPos m_122032_() {
        return new MutableBlockPos(x, y, z);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** set(x, y, z) */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /** move(direction): in place. */
        public MutableBlockPos m_122173_(Direction d) {
            return m_122178_(x + d.m_122429_(), y + d.m_122430_(), z + d.m_122431_());
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
