package com.almelor.tacticaldustfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Weapon class driving effect scale. Classification is data-driven:
 * {@link #classify(String, Weapon, Weapon)} matches a weapon descriptor against an ordered
 * rule list — configured overrides first, then the built-in keyword rules.
 */
public enum Weapon {
    GENERIC(1.0f),
    PISTOL(0.8f),
    RIFLE(1.0f),
    SNIPER(1.45f),
    SHOTGUN(0.55f),
    HEAVY(1.25f),
    EXPLOSIVE(2.2f),
    BOW(0.55f),
    THROWN(0.35f);

    /**
     * Cached once because values() clones the array on every call; byId and byKey index and scan
     * this copy.
     */
    private static final Weapon[] VALUES = values();

    private final float intensity;

    Weapon(float intensity) {
        this.intensity = intensity;
    }

    public float intensity() {
        return intensity;
    }

    /** Whether this class ejects brass; launchers, bows and thrown items don't */
    public boolean ejectsCasing() {
        return this != EXPLOSIVE && this != BOW && this != THROWN;
    }

    /** Casing size multiplier per class */
    public float casingSize() {
        return switch (this) {
            case PISTOL -> 0.7f;
            case SNIPER -> 1.35f;
            case HEAVY -> 1.2f;
            case EXPLOSIVE -> 2.2f;
            default -> 1.0f;
        };
    }

    /** Stable lowercase key, also used by the override rules */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Out-of-range ids, negative ones included, map to GENERIC rather than throwing, e.g. byId(9)
     * and byId(-1) both give GENERIC.
     */
    public static Weapon byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : GENERIC;
    }

    @Nullable
    public static Weapon byKey(String key) {
        // Input is trimmed and lowercased so " Sniper " matches the key "sniper"; a null key
        // throws here.
        var needle = key.trim().toLowerCase(Locale.ROOT);
        for (var weapon : VALUES) {
            if (weapon.key().equals(needle)) {
                return weapon;
            }
        }
        return null;
    }

    /** Maps a gun-type string to a weapon class */
    @Nullable
    public static Weapon ofGunType(@Nullable String type) {
        if (type == null) {
            return null;
        }
        // Only exact lowercase names are recognised; anything else, such as "assault_rifle",
        // yields null so the caller falls back to other classification.
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "pistol", "smg" -> PISTOL;
            case "rifle" -> RIFLE;
            case "sniper" -> SNIPER;
            case "shotgun" -> SHOTGUN;
            case "mg" -> HEAVY;
            case "rpg", "launcher" -> EXPLOSIVE;
            default -> null;
        };
    }

    /**
     * Classifies a weapon descriptor. {@code known} is a class resolved directly
     * from the weapon's own metadata; it wins over keyword guessing but loses to
     * explicit overrides.
     */
    public static Weapon classify(String descriptor, @Nullable Weapon known, Weapon fallback) {
        // Matching is a plain substring test on the lowercased descriptor, so a short keyword like
        // "egg" also hits any descriptor that merely contains those letters.
        var desc = descriptor.toLowerCase(Locale.ROOT);
        var overridden = match(overrides, desc);
        if (overridden != null) {
            return overridden;
        }
        if (known != null) {
            return known;
        }
        // Built-in rules are consulted only when neither an override nor a known class applies, so
        // a keyword can never overrule weapon metadata.
        var builtIn = match(BUILT_IN, desc);
        return builtIn != null ? builtIn : fallback;
    }

    /** Installs override rules from {@code keyword=classkey} entries */
    static void configure(List<String> entries) {
        var parsed = new ArrayList<Rule>(entries.size());
        for (var entry : entries) {
            // The last '=' splits the entry, so the keyword itself may contain '='; an entry
            // starting with '=' or lacking one is treated as malformed.
            var sep = entry.lastIndexOf('=');
            var weapon = sep > 0 ? byKey(entry.substring(sep + 1)) : null;
            var keyword = sep > 0 ? entry.substring(0, sep).trim().toLowerCase(Locale.ROOT) : "";
            if (weapon == null || keyword.isEmpty()) {
                TacticalDustFX.LOGGER.warn("Ignoring malformed weapon override '{}'", entry);
                continue;
            }
            // Each override carries a single keyword, and list order is kept, so earlier entries
            // win when several match.
            parsed.add(new Rule(weapon, List.of(keyword)));
        }
        // The whole list is swapped in one volatile write, so concurrent classify calls see either
        // the old or the new rules, never a half-built list.
        overrides = List.copyOf(parsed);
    }

    @Nullable
    private static Weapon match(List<Rule> rules, String desc) {
        for (var rule : rules) {
            for (var keyword : rule.keywords()) {
                // The first rule with any matching keyword wins, so rule order matters more than
                // keyword order: "grenade_launcher_shotgun" is EXPLOSIVE.
                if (desc.contains(keyword)) {
                    return rule.weapon();
                }
            }
        }
        return null;
    }

    private record Rule(Weapon weapon, List<String> keywords) {
    }

    // Ordered: the first rule with a matching keyword wins.
    private static final List<Rule> BUILT_IN = List.of(
            rule(EXPLOSIVE, "rpg", "rocket", "missile", "grenade", "mortar", "launcher", "javelin", "bomb", "torpedo", "explosive", "40mm"),
            rule(SHOTGUN, "shotgun", "buck", "pellet", "slug", "12g", "12ga", "spas", "m870", "aa12", "saiga", "m1014", "db_short", "double_barrel"),
            rule(SNIPER, "sniper", "awp", "awm", "m98", "mosin", "svd", "ntw", "m107", "barrett", "kar98", "m700", "338", "50bmg", "408", "anti_material"),
            rule(HEAVY, "minigun", "m134", "m2hb", "machinegun", "machine_gun", "lmg", "m249", "rpk", "pkm", "mg42", "m60", "50cal", "heavy", "cannon", "autocannon"),
            rule(PISTOL, "pistol", "glock", "m1911", "deagle", "desert_eagle", "revolver", "p320", "usp", "9mm", "45acp", "357", "sidearm", "handgun", "smg", "uzi", "mp5"),
            rule(BOW, "arrow", "trident"),
            rule(THROWN, "snowball", "egg", "ender_pearl", "potion")
    );

    private static volatile List<Rule> overrides = List.of();

    private static Rule rule(Weapon weapon, String... keywords) {
        return new Rule(weapon, List.of(keywords));
    }
}
