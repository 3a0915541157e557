/*
 * Maps a block to a physical surface whose per-constant numbers (hardness, dustiness, debris
 * amount, sparks, residue and decal style) feed the effect code. Resolution tries four tiers in
 * order: config override rules, keywords split from the block id path, the block's sound type,
 * then GENERIC. Each result carries a reason string. Results are memoised per Block in a
 * concurrent map, which configure clears after swapping in a new rule list, so changed overrides
 * apply on the next lookup. Constant order doubles as the numeric id that byId reads back.
 */
package com.almelor.tacticaldustfx;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Block → physical surface classification. A config override beats every
 * built-in heuristic.
 */
public enum Surface {

    /**
     * Constant order is the id used by byId, so inserting or reordering constants shifts every id
     * after the change point.
     */
    STONE(0.8f, 0.7f, 1.0f, true, true, Mark.HARD),
    CONCRETE(0.85f, 0.85f, 0.9f, true, true, Mark.HARD),
    BRICK(0.75f, 0.8f, 1.0f, false, true, Mark.HARD),
    NETHER(0.6f, 0.8f, 0.9f, false, true, Mark.HARD),
    METAL(1.0f, 0.15f, 0.2f, true, false, Mark.METAL),
    WOOD(0.45f, 0.4f, 1.2f, false, false, Mark.WOOD),
    GLASS(0.7f, 0.1f, 1.5f, false, false, Mark.GLASS),
    DIRT(0.2f, 1.0f, 1.3f, false, true, Mark.SOFT),
    SAND(0.1f, 1.3f, 1.1f, false, true, Mark.SOFT),
    MUD(0.15f, 0.3f, 1.3f, false, true, Mark.SOFT),
    SNOW(0.05f, 1.1f, 1.0f, false, false, Mark.SOFT),
    /**
     * FOLIAGE is the only surface with no decal style; mark() returns null for it.
     */
    FOLIAGE(0.05f, 0.2f, 1.3f, false, false, null),
    GENERIC(0.5f, 0.6f, 0.8f, false, false, Mark.HARD);

    /**
     * Cached copy of values() so byId does not clone the array on each call.
     */
    private static final Surface[] VALUES = values();

    private final float hardness;
    private final float dustiness;
    private final float debrisAmount;
    private final boolean sparks;
    private final boolean residue;
    @Nullable
    private final Mark mark;

    Surface(float hardness, float dustiness, float debrisAmount, boolean sparks, boolean residue,
            @Nullable Mark mark) {
        this.hardness = hardness;
        this.dustiness = dustiness;
        this.debrisAmount = debrisAmount;
        this.sparks = sparks;
        this.residue = residue;
        this.mark = mark;
    }

    public float hardness() {
        return hardness;
    }

    public float dustiness() {
        return dustiness;
    }

    public float debrisAmount() {
        return debrisAmount;
    }

    public boolean sparks() {
        return sparks;
    }

    public boolean residue() {
        return residue;
    }

    @Nullable
    public Mark mark() {
        return mark;
    }

    public boolean isSoft() {
        // With the constants above, DIRT (0.2), SAND (0.1), MUD (0.15), SNOW and FOLIAGE (0.05)
        // are soft; WOOD at 0.45 is not.
        return hardness < 0.3f;
    }

    /** Wood and foliage count as flammable. */
    public boolean flammable() {
        return this == WOOD || this == FOLIAGE;
    }

    /** Dirt, sand, mud and snow keep footprints. */
    public boolean keepsFootprints() {
        return this == DIRT || this == SAND || this == MUD || this == SNOW;
    }

    public String key() {
        // Lower-cased constant name, for example "concrete"; byKey compares config text against
        // this.
        return name().toLowerCase(Locale.ROOT);
    }

    /** Unknown ids fall back to GENERIC. */
    public static Surface byId(int id) {
        // There are 13 constants, so ids 0 to 12 resolve directly; 13 or -1 yields GENERIC.
        return id >= 0 && id < VALUES.length ? VALUES[id] : GENERIC;
    }

    @Nullable
    public static Surface byKey(String key) {
        // Trimming and lower-casing let " Stone " in a config line match STONE.
        String k = key.trim().toLowerCase(Locale.ROOT);
        for (Surface s : VALUES) {
            if (s.key().equals(k)) {
                return s;
            }
        }
        // Aliases are only checked after no exact key matched, so "steel" becomes METAL and any
        // other unknown word gives null.
        return switch (k) {
            case "leaves", "plant" -> FOLIAGE;
            case "iron", "steel" -> METAL;
            default -> null;
        };
    }

    /** Surface plus why it was chosen. */
    public record Resolution(Surface surface, String reason) {

    }

    public static Surface of(BlockState state) {
        return explain(state).surface();
    }

    /** Cached per block. */
    public static Resolution explain(BlockState state) {
        // The key is the Block, not the state, and classify inspects the default state, so every
        // state of one block shares a single cached Resolution.
        return CACHE.computeIfAbsent(state.m_60734_(), Surface::classify);
    }

    // ── config overrides ────────────────────────────────────────────────────────

    private static volatile List<Rule> rules = List.of();
    /**
     * Checked before the family table so names like iron_ore become STONE rather than METAL.
     */
    private static final Set<String> ORE_WORDS = Set.of("ore", "ores");
    /**
     * Built after the enum constants exist; insertion order is lookup priority.
     */
    private static final Map<Surface, Set<String>> KEYWORDS = keywordTable();
    private static final Map<SoundType, Surface> SOUND_TYPES = soundTypeTable();
    private static final Map<Block, Resolution> CACHE = new ConcurrentHashMap<>();

    /** Compile `modid:name=surface` / `#namespace:tag=surface` lines. */
    static void configure(List<String> raw) {
        List<Rule> parsed = new ArrayList<>(raw.size());
        for (String line : raw) {
            Rule rule = Rule.parse(line);
            if (rule == null) {
                TacticalDustFX.LOGGER.warn("Ignoring malformed material override '{}'", line);
            } else {
                parsed.add(rule);
            }
        }
        // The immutable copy is published through the volatile field in one write, so concurrent
        // classify calls see either the old list or the new one.
        rules = List.copyOf(parsed);
        // Clearing after the new rules are published makes entries recomputed from here on use
        // them; clearing first could let a racing lookup cache a result built from the old rules.
        invalidate();
    }

    static void invalidate() {
        CACHE.clear();
    }

    private record Rule(String source, @Nullable ResourceLocation blockId,
            @Nullable TagKey<Block> tag, Surface surface) {

        @Nullable
        static Rule parse(String line) {
            // The last '=' splits target from surface, and eq <= 0 rejects lines with no '=' or
            // with nothing before it.
            int eq = line.lastIndexOf('=');
            if (eq <= 0) {
                return null;
            }
            // An unknown surface word makes byKey return null, which rejects the line below.
            Surface surface = byKey(line.substring(eq + 1));
            String target = line.substring(0, eq).trim();
            boolean isTag = target.startsWith("#");
            // A leading '#' marks a tag: "#minecraft:logs=wood" parses minecraft:logs as a block
            // tag, while "minecraft:oak_log=wood" parses as a single block id.
            ResourceLocation id = ResourceLocation.m_135820_(isTag ? target.substring(1) : target);
            if (surface == null || id == null) {
                return null;
            }
            return isTag ? new Rule(line, null, TagKey.m_203882_(Registries.f_256747_, id), surface)
                    : new Rule(line, id, null, surface);
        }

        boolean matches(@Nullable ResourceLocation id, BlockState state) {
            // A tag rule tests membership against the state; an id rule needs a non-null registry
            // id equal to its own.
            return tag != null ? state.m_204336_(tag) : blockId != null && blockId.equals(id);
        }
    }

    // ── classification ──────────────────────────────────────────────────────────

    private static Resolution classify(Block block) {
        BlockState state = block.m_49966_();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);

        // Rules are tried in config order, and the first match wins.
        for (Rule rule : rules) {
            if (rule.matches(id, state)) {
                return new Resolution(rule.surface, "config override '" + rule.source + "'");
            }
        }
        // Block id keywords win over sound types.
        if (id != null) {
            // Only the id path is split into words; the namespace plays no part.
            Surface byId = byKeywords(id.m_135815_());
            // Dirt-keyword blocks with no collision shape, such as tall grass, are plants.
            if (byId == DIRT && state.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83281_()) {
                return new Resolution(FOLIAGE, "block id keyword (plant)");
            }
            if (byId != null) {
                return new Resolution(byId, "block id keyword");
            }
        }
        // Reached when the id is absent or none of its words is a keyword.
        Surface bySound = SOUND_TYPES.get(state.m_60827_());
        if (bySound != null) {
            // Dirt-sounding blocks that fail the full-block shape check are treated as plants.
            if (bySound == DIRT && !state.m_60838_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)) {
                return new Resolution(FOLIAGE, "sound type (plant)");
            }
            return new Resolution(bySound, "sound type");
        }
        // No rule, keyword or known sound type applied.
        return new Resolution(GENERIC, "fallback");
    }

    private static Map<Surface, Set<String>> keywordTable() {
        // LinkedHashMap keeps insertion order, and byKeywords walks it in that order, so earlier
        // families beat later ones whatever position a word takes in the name.
        Map<Surface, Set<String>> m = new LinkedHashMap<>();
        m.put(GLASS, Set.of("glass", "window", "ice"));
        m.put(METAL, Set.of("iron", "gold", "copper", "steel", "metal", "anvil", "chain", "cauldron",
                "bell", "lantern", "netherite", "aluminum", "aluminium", "tin", "bronze", "brass", "zinc",
                "hopper", "bars", "grate", "pipe", "rebar", "armor", "plating"));
        m.put(SNOW, Set.of("snow"));
        // Matching is by whole word, so sandstone is not SAND; its single word "sandstone" is
        // listed under STONE.
        m.put(SAND, Set.of("sand", "powder", "gravel", "dust"));
        m.put(CONCRETE, Set.of("concrete", "cement", "asphalt", "plaster"));
        // BRICK comes before NETHER, so nether_bricks resolves to BRICK.
        m.put(BRICK, Set.of("brick", "bricks", "terracotta", "tile", "tiles", "ceramic"));
        m.put(WOOD, Set.of("log", "logs", "wood", "planks", "plank", "stem", "hyphae", "bamboo",
                "barrel", "fence", "door", "trapdoor", "chest", "crate", "bookshelf", "table", "ladder",
                "sign", "scaffolding", "beehive", "lectern", "composter", "cabinet", "shelf", "pallet"));
        m.put(NETHER, Set.of("netherrack", "nylium", "magma", "nether"));
        m.put(MUD, Set.of("mud", "clay", "soil", "farmland", "swamp"));
        m.put(DIRT, Set.of("dirt", "grass", "podzol", "mycelium", "rooted", "path", "coarse", "earth"));
        m.put(FOLIAGE, Set.of("leaves", "leaf", "vine", "vines", "moss", "bush", "hedge", "wart",
                "sponge", "wool", "carpet", "hay", "cactus", "melon", "pumpkin", "mushroom"));
        // Stone-family words are the loosest ("tuff", "rock") — last so specific material
        // words above win compound names like modern_stone_pipe.
        m.put(STONE, Set.of("stone", "cobblestone", "cobbled", "deepslate", "granite", "diorite",
                "andesite", "tuff", "calcite", "basalt", "blackstone", "sandstone", "obsidian", "prismarine",
                "purpur", "quartz", "slate", "marble", "limestone", "rock", "boulder", "dripstone", "end"));
        return m;
    }

    /**
     * Id-path keyword fallback. Ore words map to STONE first; then the families
     * are tried in table order, stone family last.
     */
    @Nullable
    private static Surface byKeywords(String path) {
        // Splits on underscore, slash, dot and hyphen; red_sand gives "red" and "sand", and SAND
        // matches.
        String[] words = path.split("[_/.\\-]");
        for (String w : words) {
            if (ORE_WORDS.contains(w)) {
                return STONE;
            }
        }
        // The outer loop is over families and the inner loop over words, so for modern_stone_pipe
        // the METAL family finds "pipe" before STONE is ever checked.
        for (Map.Entry<Surface, Set<String>> entry : KEYWORDS.entrySet()) {
            for (String w : words) {
                if (entry.getValue().contains(w)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private static Map<SoundType, Surface> soundTypeTable() {
        // Identity comparison matches the exact SoundType instance a block returns.
        Map<SoundType, Surface> m = new IdentityHashMap<>();
        put(m, STONE, SoundType.f_56742_, SoundType.f_154677_, SoundType.f_154680_, SoundType.f_154659_,
                SoundType.f_154660_, SoundType.f_154661_, SoundType.f_154662_,
                SoundType.f_56718_, SoundType.f_56730_, SoundType.f_56723_, SoundType.f_56729_,
                SoundType.f_56726_, SoundType.f_56727_, SoundType.f_56724_,
                SoundType.f_222473_, SoundType.f_222472_, SoundType.f_56753_);
        put(m, BRICK, SoundType.f_154678_, SoundType.f_154679_, SoundType.f_56721_,
                SoundType.f_222470_, SoundType.f_271215_, SoundType.f_276571_);
        put(m, NETHER, SoundType.f_56720_, SoundType.f_56710_, SoundType.f_56719_);
        put(m, METAL, SoundType.f_56743_, SoundType.f_56725_, SoundType.f_56728_, SoundType.f_56749_,
                SoundType.f_154663_, SoundType.f_56762_);
        put(m, WOOD, SoundType.f_56736_, SoundType.f_244244_, SoundType.f_243772_, SoundType.f_271497_,
                SoundType.f_56748_, SoundType.f_56756_, SoundType.f_56754_, SoundType.f_56763_,
                SoundType.f_256956_, SoundType.f_244174_, SoundType.f_256908_, SoundType.f_256995_,
                SoundType.f_271094_);
        put(m, GLASS, SoundType.f_56744_, SoundType.f_154654_, SoundType.f_154655_, SoundType.f_222465_);
        put(m, SAND, SoundType.f_56746_, SoundType.f_56739_, SoundType.f_271168_, SoundType.f_276658_,
                SoundType.f_56716_);
        put(m, MUD, SoundType.f_222469_, SoundType.f_222471_, SoundType.f_56717_, SoundType.f_222468_,
                SoundType.f_222467_);
        put(m, DIRT, SoundType.f_56740_, SoundType.f_154672_);
        put(m, SNOW, SoundType.f_56747_, SoundType.f_154681_);
        put(m, FOLIAGE, SoundType.f_56745_, SoundType.f_154669_, SoundType.f_154668_, SoundType.f_154674_,
                SoundType.f_271239_, SoundType.f_56760_, SoundType.f_154664_, SoundType.f_56757_,
                SoundType.f_56758_, SoundType.f_56759_, SoundType.f_56711_, SoundType.f_56712_,
                SoundType.f_56761_, SoundType.f_56713_, SoundType.f_56750_, SoundType.f_56751_,
                SoundType.f_56752_, SoundType.f_154666_, SoundType.f_154667_, SoundType.f_56741_,
                SoundType.f_154676_);
        return m;
    }

    /**
     * A later put for the same SoundType replaces the surface stored by an earlier one.
     */
    private static void put(Map<SoundType, Surface> m, Surface surface, SoundType... types) {
        for (SoundType type : types) {
            m.put(type, surface);
        }
    }

    /**
     * Decal visual style. {@code cell} is the grid step in blocks; {@code sizes}
     * is how many mark variants each style carries.
     */
    public enum Mark {
        HARD, WOOD, METAL, GLASS, SOFT, SCORCH;

        /**
         * Cached constants for byId, in declaration order.
         */
        private static final Mark[] MARKS = values();

        public double cell() {
            // Scorches use a full block, other marks half a block.
            return this == SCORCH ? 1.0 : 0.5;
        }

        /** Scorches have 2 variants, the other styles 4. */
        public int sizes() {
            return this == SCORCH ? 2 : 4;
        }

        public static Mark byId(int id) {
            // Ids outside 0 to 5 fall back to HARD.
            return id >= 0 && id < MARKS.length ? MARKS[id] : HARD;
        }
    }

}
