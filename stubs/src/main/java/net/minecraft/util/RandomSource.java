// Stand-in for Minecraft 1.20.1's RandomSource (seeded 48-bit LCG, the same sequence as vanilla's legacy source), written for this mod's calls.
package net.minecraft.util;

import java.util.concurrent.ThreadLocalRandom;

public interface RandomSource {
    /** create(seed): the same seed always gives the same sequence. */
    static RandomSource m_216335_(long seed) {
        return new Lcg(seed);
    }

    /** create(): an unseeded (unpredictable) source. */
    static RandomSource m_216327_() {
        return new Lcg(ThreadLocalRandom.current().nextLong());
    }

    /** nextInt() */
    int m_188502_();

    /** nextInt(bound): [0, bound) */
    int m_188503_(int bound);

    /** nextFloat: [0, 1) */
    float m_188501_();

    /** nextDouble: [0, 1) */
    double m_188500_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextGaussian: standard normal */
    double m_188583_();

    /** Linear congruential generator with java.util.Random's constants and bit extraction. */
    final class Lcg implements RandomSource {
        private static final long MULTIPLIER = 0x5DEECE66DL, INCREMENT = 0xBL, MASK = (1L << 48) - 1;
        private long seed;
        private double nextGaussian;
        private boolean haveNextGaussian;

        Lcg(long seed) {
            this.seed = (seed ^ MULTIPLIER) & MASK;
        }

        /**
         * Plain field with no concurrent-use check; vanilla's legacy source throws when two
         * threads interleave.
         */
        private int next(int bits) {
            seed = seed * MULTIPLIER + INCREMENT & MASK;
            return (int) (seed >>> 48 - bits);
        }

        @Override
        public int m_188502_() { return next(32); }

        @Override
        public int m_188503_(int bound) {
            if (bound <= 0) {
                throw new IllegalArgumentException("Bound must be positive");
            }
            if ((bound & -bound) == bound) {
                return (int) (bound * (long) next(31) >> 31);
            }
            // Rejects the top partial block so every value is equally likely.
            int bits, value;
            do {
                bits = next(31);
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);
            return value;
        }

        @Override
        public float m_188501_() { return next(24) * 0x1.0p-24f; }

        @Override
        public double m_188500_() { return (((long) next(26) << 27) + next(27)) * 0x1.0p-53; }

        @Override
        public boolean m_188499_() { return next(1) != 0; }

        // Marsaglia polar method; each pass yields two samples, the second is kept for the next call.
        @Override
        public double m_188583_() {
            if (haveNextGaussian) {
                haveNextGaussian = false;
                return nextGaussian;
            }
            double v1, v2, s;
            do {
                v1 = 2 * m_188500_() - 1;
                v2 = 2 * m_188500_() - 1;
                s = v1 * v1 + v2 * v2;
            } while (s >= 1 || s == 0);
            double m = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
            nextGaussian = v2 * m;
            haveNextGaussian = true;
            return v1 * m;
        }
    }
}
