package com.almelor.tacticaldustfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The weapon classes the mod tunes its effects against, each with an
 * intensity multiplier.
 *
 * <p>Classification is heuristic: weapons are recognised by keyword in a
 * descriptor string. Anything unrecognised maps to the caller's fallback.</p>
 */
public enum Weapon {
    GENERIC(1.0F),
    PISTOL(0.8F),
    RIFLE(1.0F),
    SNIPER(1.45F),
    SHOTGUN(0.55F),
    HEAVY(1.25F),
    EXPLOSIVE(2.2F),
    BOW(0.55F),
    THROWN(0.35F);

    /** Built-in keyword rules in priority order: a match in an earlier rule wins. */
    private static final List<Rule> BUILT_IN = List.of(
            rule(EXPLOSIVE, "rpg", "rocket", "missile", "grenade", "mortar", "launcher", "javelin",
                    "bomb", "torpedo", "explosive", "40mm"),
            rule(SHOTGUN, "shotgun", "buck", "pellet", "slug", "12g", "12ga",
                    "spas", "m870", "aa12", "saiga", "m1014", "db_short", "double_barrel"),
            rule(SNIPER, "sniper", "awp", "awm", "m98", "mosin", "svd", "ntw", "m107",
                    "barrett", "kar98", "m700", "338", "50bmg", "408", "anti_material"),
            rule(HEAVY, "minigun", "m134", "m2hb", "machinegun", "machine_gun", "lmg",
                    "m249", "rpk", "pkm", "mg42", "m60", "50cal", "heavy", "cannon", "autocannon"),
            rule(PISTOL, "pistol", "glock", "m1911", "deagle", "desert_eagle", "revolver",
                    "p320", "usp", "9mm", "45acp", "357", "sidearm", "handgun", "smg",
                    "uzi", "mp5"),
            rule(BOW, "arrow", "trident"),
            rule(THROWN, "snowball", "egg", "ender_pearl", "potion"));

    /**
     * This array is cached once, and its ordinal order is the id space byId uses. Reordering or
     * inserting constants changes which class an id maps to.
     */
    private static final Weapon[] VALUES = Weapon.values();

    /** User rules parsed from config, consulted before the built-ins. */
    private static volatile List<Rule> overrides = List.of();

    private final float intensity;

    Weapon(float intensity) {
        this.intensity = intensity;
    }

    public float intensity() {
        return this.intensity;
    }

    /** Whether the weapon expends a casing that can be ejected. */
    public boolean ejectsCasing() {
        return this != BOW && this != THROWN;
    }

    /** Size multiplier for ejected casings. */
    public float casingSize() {
        return switch (this) {
            case PISTOL -> 0.7F;
            case SNIPER -> 1.35F;
            case HEAVY -> 1.2F;
            case EXPLOSIVE -> 2.2F;
            default -> 1.0F;
        };
    }

    /** Lowercase key used by config overrides. */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Weapon byId(int id) {
        // Out-of-range ids, including negatives, fall back to GENERIC instead of throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : GENERIC;
    }

    /**
     * The class a gun "type" string maps to. Returns {@code null} for unknown
     * types so the caller can fall back to other signals.
     */
    @Nullable
    public static Weapon ofGunType(@Nullable String gunType) {
        if (gunType == null) {
            return null;
        }
        // This is an exact match after lowercasing, unlike classify, which matches substrings;
        // unrecognised types give null and not GENERIC.
        return switch (gunType.toLowerCase(Locale.ROOT)) {
            case "pistol", "smg" -> PISTOL;
            case "rifle" -> RIFLE;
            case "sniper" -> SNIPER;
            case "shotgun" -> SHOTGUN;
            case "mg" -> HEAVY;
            case "rpg", "launcher" -> EXPLOSIVE;
            default -> null;
        };
    }

    @Nullable
    public static Weapon byKey(String key) {
        // Trimming and lowercasing make " Sniper " match SNIPER.
        String normalized = key.trim().toLowerCase(Locale.ROOT);
        for (Weapon weapon : VALUES) {
            if (weapon.key().equals(normalized)) {
                return weapon;
            }
        }
        return null;
    }

    /**
     * Classify a descriptor. Config overrides win first, then the known class,
     * then the built-in keyword rules, and finally the fallback.
     */
    public static Weapon classify(String descriptor, @Nullable Weapon inferred, Weapon poolKind) {
        // Keyword rules test substring containment against the lowercased descriptor, so keywords
        // themselves must be lowercase to ever match.
        String combined = descriptor.toLowerCase(Locale.ROOT);
        Weapon override = match(overrides, combined);
        if (override != null) {
            return override;
        }
        // A non-null inferred class beats the built-in keywords, but it does not beat user
        // overrides.
        if (inferred != null) {
            return inferred;
        }
        Weapon builtIn = match(BUILT_IN, combined);
        return builtIn != null ? builtIn : poolKind;
    }

    /**
     * Parse {@code keyword=class} strings from the config. Malformed entries
     * are ignored with a warning rather than failing the config load.
     */
    static void configure(List<String> entries) {
        List<Rule> parsed = new ArrayList<>(entries.size());
        for (String entry : entries) {
            // The split uses the last '=', so a keyword may itself contain '='; an entry that
            // starts with '=' or has none is rejected.
            int split = entry.lastIndexOf('=');
            Weapon weapon = split > 0 ? byKey(entry.substring(split + 1)) : null;
            String keyword = split > 0 ? entry.substring(0, split).trim().toLowerCase(Locale.ROOT) : "";
            if (weapon == null || keyword.isEmpty()) {
                TacticalDustFX.LOGGER.warn("Ignoring malformed weapon override '{}'", entry);
                continue;
            }
            // Each entry becomes its own single-keyword rule, so earlier config lines take
            // priority over later ones.
            parsed.add(new Rule(weapon, List.of(keyword)));
        }
        // An empty or fully malformed list clears all overrides instead of keeping the previous
        // ones.
        overrides = List.copyOf(parsed);
    }

    @Nullable
    private static Weapon match(List<Rule> rules, String descriptor) {
        for (Rule rule : rules) {
            for (String keyword : rule.keywords()) {
                // Rules are scanned in list order and keywords within a rule in order; the first
                // contained keyword decides.
                if (descriptor.contains(keyword)) {
                    return rule.weapon();
                }
            }
        }
        return null;
    }

    private static Rule rule(Weapon weapon, String... keywords) {
        return new Rule(weapon, List.of(keywords));
    }

    /** A classification rule: any keyword contained in the descriptor selects the weapon. */
    private record Rule(Weapon weapon, List<String> keywords) {
    }
}
