// Stand-in for Minecraft 1.20.1's MapColor, written for this mod's calls and the host's blocks.
package net.minecraft.world.level.material;

/** A map colour (vanilla RGB values). */
public final class MapColor {
    /** NONE */
    public static final MapColor f_283808_ = new MapColor(0);
    // Host-side names for the colours the host's blocks use.
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor NETHER = new MapColor(0x700200);
    public static final MapColor COLOR_RED = new MapColor(0x993333);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);
    public static final MapColor CRIMSON_STEM = new MapColor(0x5C191D);
    public static final MapColor TERRACOTTA_CYAN = new MapColor(0x575C5C);

    /** col: RGB, 0 for NONE */
    public final int f_283871_;

    /**
     * Holds only the RGB value. Vanilla colours also carry the index that maps store.
     */
    private MapColor(int col) {
        this.f_283871_ = col;
    }
}
