// Stand-in for Minecraft 1.20.1's SoundType, written for this mod's calls and the host's blocks.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * A block's shared sound set; each constant is a distinct instance (callers key identity maps on
 * them). Events are the vanilla ids block.NAME.break/step/hit; volume and pitch are 1 as for most
 * vanilla sets.
 */
public class SoundType {
    // The sets the mod files under STONE.
    public static final SoundType
            f_56742_ = s("stone"), f_154677_ = s("deepslate"), f_154680_ = s("polished_deepslate"),
            f_154659_ = s("tuff"), f_154660_ = s("calcite"), f_154661_ = s("dripstone_block"),
            f_154662_ = s("pointed_dripstone"), f_56718_ = s("basalt"), f_56730_ = s("gilded_blackstone"),
            f_56723_ = s("nether_ore"), f_56729_ = s("nether_gold_ore"), f_56726_ = s("ancient_debris"),
            f_56727_ = s("lodestone"), f_56724_ = s("bone_block"), f_222473_ = s("sculk_catalyst"),
            f_222472_ = s("sculk"), f_56753_ = s("coral_block");
    // The sets the mod files under BRICK.
    public static final SoundType
            f_154678_ = s("deepslate_bricks"), f_154679_ = s("deepslate_tiles"), f_56721_ = s("nether_bricks"),
            f_222470_ = s("mud_bricks"), f_271215_ = s("decorated_pot"), f_276571_ = s("decorated_pot");
    // The sets the mod files under NETHER.
    public static final SoundType
            f_56720_ = s("netherrack"), f_56710_ = s("nylium"), f_56719_ = s("wart_block");
    // The sets the mod files under METAL.
    public static final SoundType
            f_56743_ = s("metal"), f_56725_ = s("netherite_block"), f_56728_ = s("chain"), f_56749_ = s("anvil"),
            f_154663_ = s("copper"), f_56762_ = s("lantern");
    // The sets the mod files under WOOD.
    public static final SoundType
            f_56736_ = s("wood"), f_244244_ = s("nether_wood"), f_243772_ = s("bamboo_wood"),
            f_271497_ = s("cherry_wood"), f_56748_ = s("ladder"), f_56756_ = s("scaffolding"),
            f_56754_ = s("bamboo"), f_56763_ = s("stem"), f_256956_ = s("hanging_sign"),
            f_244174_ = s("chiseled_bookshelf"), f_256908_ = s("nether_wood_hanging_sign"),
            f_256995_ = s("bamboo_wood_hanging_sign"), f_271094_ = s("cherry_wood_hanging_sign");
    // The sets the mod files under GLASS.
    public static final SoundType
            f_56744_ = s("glass", "glass", "stone"), f_154654_ = s("amethyst_block"),
            f_154655_ = s("amethyst_cluster"), f_222465_ = s("froglight");
    // The sets the mod files under SAND.
    public static final SoundType
            f_56739_ = s("gravel"), f_271168_ = s("suspicious_sand"), f_276658_ = s("suspicious_gravel"),
            f_56716_ = s("soul_sand"), f_56746_ = s("sand");
    // The sets the mod files under MUD.
    public static final SoundType
            f_222469_ = s("mud"), f_222471_ = s("packed_mud"), f_56717_ = s("soul_soil"),
            f_222468_ = s("muddy_mangrove_roots"), f_222467_ = s("mangrove_roots");
    // The sets the mod files under DIRT.
    public static final SoundType
            f_56740_ = s("grass"), f_154672_ = s("rooted_dirt");
    // The sets the mod files under SNOW.
    public static final SoundType
            f_56747_ = s("snow"), f_154681_ = s("powder_snow");
    // The sets the mod files under FOLIAGE.
    public static final SoundType
            f_56745_ = s("wool"), f_154669_ = s("moss"), f_154668_ = s("moss_carpet"),
            f_154674_ = s("azalea_leaves"), f_271239_ = s("cherry_leaves"), f_56760_ = s("vine"),
            f_154664_ = s("cave_vines"), f_56757_ = s("sweet_berry_bush"), f_56758_ = s("crop", "crop", "grass"),
            f_56759_ = s("crop", "crop", "grass"), f_56711_ = s("fungus"), f_56712_ = s("roots"),
            f_56761_ = s("nether_wart"), f_56713_ = s("shroomlight"), f_56750_ = s("slime_block"),
            f_56751_ = s("honey_block"), f_56752_ = s("wet_grass"), f_154666_ = s("azalea"),
            f_154667_ = s("flowering_azalea"), f_56741_ = s("lily_pad"), f_154676_ = s("glow_lichen");

    private final String name;
    private final float pitch = 1.0F;
    private final SoundEvent breakSound, stepSound, hitSound;

    private static SoundType s(String name) {
        return new SoundType(name, name, name);
    }

    private static SoundType s(String name, String breakName, String stepName) {
        return new SoundType(name, breakName, stepName);
    }

    /** Events block.BREAKNAME.break, block.STEPNAME.step and block.STEPNAME.hit. */
    public SoundType(String name, String breakName, String stepName) {
        this.name = name;
        this.breakSound = SoundEvents.vanilla("block." + breakName + ".break");
        // Glass steps and hits use the stone events here, where vanilla's glass set has its own
        // block.glass.step and block.glass.hit.
        this.stepSound = SoundEvents.vanilla("block." + stepName + ".step");
        this.hitSound = SoundEvents.vanilla("block." + stepName + ".hit");
    }

    /** getPitch */
    public float m_56774_() {
        return pitch;
    }

    /** getBreakSound */
    public SoundEvent m_56775_() {
        return breakSound;
    }

    /** getStepSound */
    public SoundEvent m_56776_() {
        return stepSound;
    }

    /** getHitSound */
    public SoundEvent m_56778_() {
        return hitSound;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
