// Stand-in for Minecraft 1.20.1's Blocks, written for this mod's calls and the host's test world.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod and the test world use, registered under their vanilla ids. */
public final class Blocks {
    public static final Block f_50016_ = reg("air", new Block(Properties.m_284310_().air()));
    /**
     * No block here sets a strength, unlike vanilla, where stone and most other blocks have a
     * hardness and a blast resistance.
     */
    public static final Block f_50069_ = cube("stone", MapColor.STONE, SoundType.f_56742_);
    /**
     * Vanilla grass block ticks randomly so that it can spread, but this one sets no randomTicks.
     */
    public static final Block f_50440_ = cube("grass_block", MapColor.GRASS, SoundType.f_56740_);
    public static final Block f_50493_ = cube("dirt", MapColor.DIRT, SoundType.f_56739_);
    public static final Block f_50705_ = reg("oak_planks", new Block(of(MapColor.WOOD, SoundType.f_56736_).flammable()));
    public static final Block f_50752_ = cube("bedrock", MapColor.STONE, SoundType.f_56742_);
    public static final Block f_49992_ = cube("sand", MapColor.SAND, SoundType.f_56746_);
    public static final Block f_49996_ = cube("iron_ore", MapColor.STONE, SoundType.f_56742_);
    /**
     * Unlike vanilla leaves, which tick randomly and decay, these set no randomTicks and so never
     * get random ticks.
     */
    public static final Block f_50050_ = reg("oak_leaves",
            new Block(of(MapColor.PLANT, SoundType.f_56740_).m_60955_().flammable()));
    public static final Block f_50075_ = cube("iron_block", MapColor.METAL, SoundType.f_56743_);
    public static final Block f_50076_ = cube("bricks", MapColor.COLOR_RED, SoundType.f_56742_);
    public static final Block f_50083_ = reg("fire", new BaseFireBlock(of(MapColor.FIRE, SoundType.f_56745_)
            .m_60910_().m_60966_().m_280170_().m_222994_().m_278166_(PushReaction.DESTROY)
            .shape(Block.m_49796_(0, 0, 0, 16, 1, 16))));
    public static final Block f_50134_ = cube("netherrack", MapColor.NETHER, SoundType.f_56720_);
    // An unconnected pane: the centre post.
    public static final Block f_50185_ = reg("glass_pane", new Block(of(MapColor.f_283808_, SoundType.f_56744_)
            .m_60955_().shape(Block.m_49796_(7, 0, 7, 9, 16, 9))));
    public static final Block f_50222_ = cube("stone_bricks", MapColor.STONE, SoundType.f_56742_);
    public static final Block f_50354_ = cube("packed_ice", MapColor.ICE, SoundType.f_56744_);
    public static final Block f_50506_ = cube("white_concrete_powder", MapColor.SNOW, SoundType.f_56746_);
    public static final Block f_50542_ = cube("white_concrete", MapColor.SNOW, SoundType.f_56742_);
    public static final Block f_50695_ = reg("crimson_stem", new Block(of(MapColor.CRIMSON_STEM, SoundType.f_56763_)));
    public static final Block f_152499_ = reg("powder_snow", new Block(of(MapColor.SNOW, SoundType.f_154681_).m_60910_()));
    public static final Block f_152559_ = cube("deepslate_tiles", MapColor.DEEPSLATE, SoundType.f_154679_);
    public static final Block f_220864_ = cube("mud", MapColor.TERRACOTTA_CYAN, SoundType.f_222469_);

    // Host-side names: further blocks the test world and its typed lines use.
    public static final Block COBBLESTONE = cube("cobblestone", MapColor.STONE, SoundType.f_56742_);
    public static final Block GRAVEL = cube("gravel", MapColor.STONE, SoundType.f_56739_);
    /**
     * Vanilla logs carry an axis property, but this log has a single state.
     */
    public static final Block OAK_LOG = reg("oak_log", new Block(of(MapColor.WOOD, SoundType.f_56736_).flammable()));
    public static final Block GLASS = reg("glass", new Block(of(MapColor.f_283808_, SoundType.f_56744_).m_60955_()));
    public static final Block WHITE_WOOL = reg("white_wool", new Block(of(MapColor.SNOW, SoundType.f_56745_).flammable()));
    public static final Block SNOW_BLOCK = cube("snow_block", MapColor.SNOW, SoundType.f_56747_);
    /** One snow layer: a 2-pixel outline and, as vanilla's single layer, no collision. */
    public static final Block SNOW = reg("snow", new Block(of(MapColor.SNOW, SoundType.f_56747_)
            .m_60910_().m_280170_().shape(Block.m_49796_(0, 0, 0, 16, 2, 16))));
    /** Bottom half slab. */
    public static final Block OAK_SLAB = reg("oak_slab", new Block(of(MapColor.WOOD, SoundType.f_56736_)
            .flammable().shape(Block.m_49796_(0, 0, 0, 16, 8, 16))));
    public static final Block WHITE_CARPET = reg("white_carpet", new Block(of(MapColor.SNOW, SoundType.f_56745_)
            .flammable().shape(Block.m_49796_(0, 0, 0, 16, 1, 16))));
    /** The lower half of tall grass: a plant with no collision. */
    public static final Block TALL_GRASS = reg("tall_grass", new Block(of(MapColor.PLANT, SoundType.f_56740_)
            .m_60910_().m_280170_().flammable().shape(Block.m_49796_(2, 0, 2, 14, 16, 14))));
    /** A water source: no shape, holds water. */
    public static final Block WATER = reg("water", new Block(of(MapColor.WATER, SoundType.f_56742_)
            .m_60910_().m_280170_().m_222994_().m_278166_(PushReaction.DESTROY)
            .shape(Shapes.m_83040_()).fluid(Fluids.WATER)));

    static {
        // Tags are filled in code and hold only the blocks listed here, unlike vanilla, where data
        // packs fill them and tags such as dirt or logs name many more blocks.
        tag("logs", OAK_LOG, f_50695_);
        tag("planks", f_50705_);
        tag("leaves", f_50050_);
        tag("sand", f_49992_);
        tag("dirt", f_50440_, f_50493_, f_220864_);
        tag("ice", f_50354_);
        tag("wool", WHITE_WOOL);
        tag("wool_carpets", WHITE_CARPET);
        tag("slabs", OAK_SLAB);
        tag("fire", f_50083_);
        tag("iron_ores", f_49996_);
        tag("stone_bricks", f_50222_);
    }

    private Blocks() {
    }

    private static Properties of(MapColor color, SoundType sound) {
        return Properties.m_284310_().m_284180_(color).m_60918_(sound);
    }

    private static Block cube(String name, MapColor color, SoundType sound) {
        return reg(name, new Block(of(color, sound)));
    }

    private static Block reg(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }

    private static void tag(String name, Block... blocks) {
        TagKey<Block> tag = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name));
        for (Block block : blocks) {
            block.addTag(tag);
        }
    }
}
