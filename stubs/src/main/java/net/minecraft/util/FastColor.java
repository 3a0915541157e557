// Stand-in for Minecraft 1.20.1's FastColor (+ ARGB32 channel helpers), written for this mod's calls.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        /** red, green, blue: channel extraction ignores alpha. */
        public static int m_13665_(int c) { return c >> 16 & 0xFF; }

        public static int m_13667_(int c) { return c >> 8 & 0xFF; }

        public static int m_13669_(int c) { return c & 0xFF; }

        /** multiply: channel-wise a * b / 255 on all four channels. */
        public static int m_13657_(int a, int b) {
            int result = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                result |= ((a >>> shift & 0xFF) * (b >>> shift & 0xFF) / 255) << shift;
            }
            return result;
        }
    }
}
