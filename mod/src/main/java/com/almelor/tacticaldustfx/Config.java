/*
 * Defines two Forge config specs, one for server settings and one for client visuals, and turns
 * their live values into immutable Server and Client records. The static initializer builds each
 * spec section by section and pairs it with a supplier that reads every value afresh into a new
 * record. When Forge loads or reloads a config, bake matches the spec by identity and publishes
 * the new record in a volatile field. A server record is also handed on to Surface and Weapon as
 * rule lists. Until a file is loaded, and after the server file is unloaded, callers see the
 * DEFAULT records, which also supply every default written to the files.
 */
package com.almelor.tacticaldustfx;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Subscribes to the mod event bus, where Forge fires the config loading, reloading and unloading
 * events handled below. The handlers are static, so no instance is ever needed.
 */
@Mod.EventBusSubscriber(modid = TacticalDustFX.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Config {

    /**
     * Both specs are built once in the static initializer. bake and onUnload compare incoming
     * specs against these by reference to decide which record to refresh.
     */
    public static final ForgeConfigSpec SERVER_SPEC;
    public static final ForgeConfigSpec CLIENT_SPEC;

    /**
     * Each supplier reads the spec values at call time and returns a new record. Only bake calls
     * them, after Forge reports the matching spec as loaded or reloaded.
     */
    private static final Supplier<Server> SERVER_VALUES;
    private static final Supplier<Client> CLIENT_VALUES;

    /**
     * These fields are volatile so a record published from the event thread is seen whole by any
     * thread that later calls server() or client(). Records are replaced as a unit rather than
     * changed in place.
     */
    private static volatile Server server = Server.DEFAULT;
    private static volatile Client client = Client.DEFAULT;

    private Config() {
    }

    /**
     * Returns the current snapshot. A caller that needs several values consistent with each other
     * should read the record once and keep it, since a reload between two calls can swap it.
     */
    public static Server server() {
        return server;
    }

    public static Client client() {
        return client;
    }

    /**
     * Loading and reloading take the same path, so a file edited while the game runs is rebuilt
     * exactly as on first load.
     */
    @SubscribeEvent
    public static void onLoad(ModConfigEvent.Loading event) {
        bake(event.getConfig().getSpec());
    }

    @SubscribeEvent
    public static void onReload(ModConfigEvent.Reloading event) {
        bake(event.getConfig().getSpec());
    }

    /**
     * Only the server spec resets on unload. It falls back to Server.DEFAULT, which hands Surface
     * and Weapon the empty default rule lists. The client record keeps its last values.
     */
    @SubscribeEvent
    public static void onUnload(ModConfigEvent.Unloading event) {
        if (event.getConfig().getSpec() == SERVER_SPEC) {
            applyServer(Server.DEFAULT);
        }
    }

    /**
     * Picks the record to rebuild by reference equality with the two specs. A spec that matches
     * neither is ignored.
     */
    private static void bake(Object spec) {
        if (spec == SERVER_SPEC) {
            applyServer(SERVER_VALUES.get());
        } else if (spec == CLIENT_SPEC) {
            client = CLIENT_VALUES.get();
        }
    }

    /**
     * Keeps the published record and the rules held by Surface and Weapon in step. Every server
     * change goes through here, both from bake and from the reset on unload.
     */
    private static void applyServer(Server values) {
        server = values;
        Surface.configure(values.materialRules());
        Weapon.configure(values.weaponRules());
    }

    /**
     * Accepts a string only when its first '=' has text on both sides. For example, "a=b" passes
     * (index 1 is above 0 and below 2), while "=b" and "a=" fail, and a non-string element fails
     * too.
     */
    private static boolean isRule(Object value) {
        return value instanceof String rule && rule.indexOf('=') > 0 && rule.indexOf('=') < rule.length() - 1;
    }

    /** Server / server-world settings: impact budgets, integrations, holes, residue, fire and classification rules. */
    public record Server(
            boolean enabled,
            int maxImpactsPerTick,
            boolean vanillaProjectiles,
            boolean tacz,
            boolean superbWarfare,
            boolean holes,
            int holeLifetimeTicks,
            int holesPerChunk,
            boolean syncHoles,
            boolean residue,
            int residueLifetimeTicks,
            boolean fire,
            double incendiaryChance,
            double explosiveChance,
            List<String> materialRules,
            List<String> weaponRules) {

        /**
         * Lifetimes are kept in ticks at 20 per second. 20 * 90 is 1800 ticks, which the spec
         * writes to the file as 90 seconds.
         */
        public static final Server DEFAULT = new Server(
                true, 96, true, true, true,
                true, 20 * 90, 128, true,
                true, 20 * 60,
                true, 0.5, 0.15,
                List.of(), List.of());
    }

    /** Client / visual settings, per player and persistent. */
    public record Client(
            Quality quality,
            double particleDensity,
            boolean lingeringDust,
            boolean sparks,
            boolean debris,
            int effectDistance,
            boolean adaptiveQuality,
            int lowFpsThreshold,
            boolean waterEffects,
            boolean muzzleSmoke,
            boolean casings,
            int casingLifetimeTicks,
            int maxCasings,
            boolean footprints,
            boolean stepDust,
            int footprintLifetimeTicks,
            boolean cameraShake,
            double shakeStrength,
            boolean holes,
            int maxHoles,
            int holeDistance,
            boolean sounds,
            double volume,
            boolean soundDelay) {

        /**
         * Casing and footprint lifetimes default to 400 and 600 ticks, which the file shows as 20
         * and 30 seconds.
         */
        public static final Client DEFAULT = new Client(
                Quality.HIGH, 1.0, true, true, true, 96, true, 40, true,
                true, true, 20 * 20, 256,
                true, true, 20 * 30,
                true, 1.0,
                true, 1024, 96,
                true, 1.0, true);
    }

    /** One knob for everything visual; scales particle counts and keep times together. */
    public enum Quality {
        /**
         * LOW cuts particle counts to 35% and keep times to 70%, and clears the lingering flag.
         * ULTRA raises them above the HIGH baseline of 1.0, to 150% and 125%.
         */
        LOW(0.35F, 0.7F, false),
        MEDIUM(0.65F, 0.85F, true),
        HIGH(1.0F, 1.0F, true),
        ULTRA(1.5F, 1.25F, true);

        private final float particleScale;
        private final float lifetimeScale;
        private final boolean lingering;

        Quality(float particleScale, float lifetimeScale, boolean lingering) {
            this.particleScale = particleScale;
            this.lifetimeScale = lifetimeScale;
            this.lingering = lingering;
        }

        public float particleScale() {
            return particleScale;
        }

        public float lifetimeScale() {
            return lifetimeScale;
        }

        public boolean lingering() {
            return lingering;
        }
    }

    static {
        // Runs after the field initializers above. Server.DEFAULT and Client.DEFAULT are the
        // source of every default written to the two files.
        var builder = new ForgeConfigSpec.Builder();
        var defaults = Server.DEFAULT;

        // Each push opens a named section and each pop closes it. The pairs must stay balanced, or
        // later keys land in the wrong section.
        builder.push("general");
        var enabled = builder.comment("Master switch for all impact effects.")
                .define("enabled", defaults.enabled());
        var maxImpactsPerTick = builder
                .comment("Impacts processed per dimension per tick; the rest are dropped (network protection).")
                .defineInRange("maxImpactsPerTick", defaults.maxImpactsPerTick(), 1, 1024);
        builder.pop();

        builder.push("integration");
        var vanilla = builder.comment("Arrows, tridents, snowballs and other vanilla-based projectiles.")
                .define("vanillaProjectiles", defaults.vanillaProjectiles());
        var tacz = builder.comment("Timeless and Classics Zero bullets (used only when TACZ is installed).")
                .define("tacz", defaults.tacz());
        var sbw = builder.comment("SuperbWarfare projectiles and shots (used only when SuperbWarfare is installed).")
                .define("superbWarfare", defaults.superbWarfare());
        builder.pop();

        builder.push("bulletHoles");
        var holes = builder.comment("Leave bullet holes on blocks.")
                .define("enabled", defaults.holes());
        var holeLifetime = builder.comment("Seconds a bullet hole stays; it fades out during the last fifth.")
                .defineInRange("lifetimeSeconds", defaults.holeLifetimeTicks() / 20, 5, 60 * 60);
        var holesPerChunk = builder.comment("Bullet holes kept per chunk; the oldest disappear first.")
                .defineInRange("maxPerChunk", defaults.holesPerChunk(), 1, 512);
        var syncHoles = builder.comment("Send existing bullet holes to players who load the chunk later.")
                .define("syncOnChunkLoad", defaults.syncHoles());
        builder.pop();

        builder.push("residue");
        var residue = builder.comment("Knocked-off material settles as a thin dust layer at the base of the hit.")
                .define("enabled", defaults.residue());
        var residueLifetime = builder
                .comment("Seconds for a full dust layer to disappear. Rain washes it away faster.")
                .defineInRange("lifetimeSeconds", defaults.residueLifetimeTicks() / 20, 5, 30 * 60);
        builder.pop();

        builder.push("fire");
        var fire = builder.comment("Incendiary and explosive rounds can set the hit spot on fire.")
                .define("enabled", defaults.fire());
        var incendiaryChance = builder
                .comment("Chance that an incendiary round (TACZ \"ignite block\" ammo) lights a fire.")
                .defineInRange("incendiaryChance", defaults.incendiaryChance(), 0.0, 1.0);
        var explosiveChance = builder
                .comment("Chance that an explosive round lights a fire (doubled on wood and plants).")
                .defineInRange("explosiveChance", defaults.explosiveChance(), 0.0, 1.0);
        builder.pop();

        builder.push("classification");
        // Every element must pass isRule, and an empty list is allowed, which is the default. The
        // materials named in the comment are not checked here, only the key=value shape.
        var materialRules = builder.comment(
                "Extra block -> material rules, checked before the built-in heuristics.",
                "Format: \"<block id or #tag>=<material>\". Materials: stone, concrete, brick, nether,",
                "metal, wood, glass, dirt, sand, mud, snow, foliage, generic.",
                "Example: [\"minecraft:iron_bars=metal\", \"#minecraft:logs=wood\"]")
                .defineListAllowEmpty("materialOverrides", defaults.materialRules(), Config::isRule);
        var weaponRules = builder.comment(
                "Extra weapon rules, checked first. The keyword is matched against the projectile id,",
                "its class name and the gun / ammo ids. Classes: pistol, rifle, sniper, shotgun, heavy,",
                "explosive, bow, thrown. Example: [\"tacz:rpg7=explosive\", \"m249=heavy\"]")
                .defineListAllowEmpty("weaponOverrides", defaults.weaponRules(), Config::isRule);
        builder.pop();

        // build fixes the server spec. The supplier below captures the value handles, not their
        // values, so each bake reads what is in the file at that moment, multiplying the two
        // lifetimes by 20 back into ticks.
        SERVER_SPEC = builder.build();
        // List.copyOf gives each record an unmodifiable list, so callers of server() cannot alter
        // the published rules.
        SERVER_VALUES = () -> new Server(
                enabled.get(),
                maxImpactsPerTick.get(),
                vanilla.get(),
                tacz.get(),
                sbw.get(),
                holes.get(),
                holeLifetime.get() * 20,
                holesPerChunk.get(),
                syncHoles.get(),
                residue.get(),
                residueLifetime.get() * 20,
                fire.get(),
                incendiaryChance.get(),
                explosiveChance.get(),
                List.copyOf(materialRules.get()),
                List.copyOf(weaponRules.get()));

        // A fresh builder keeps client keys out of the server spec, so both specs can have a
        // bulletHoles section without clashing.
        builder = new ForgeConfigSpec.Builder();
        // This local shadows the static client field for the rest of the block. Here client means
        // the default record, not the published one.
        var client = Client.DEFAULT;

        builder.push("effects");
        var quality = builder.comment("Overall effect budget: LOW, MEDIUM, HIGH or ULTRA.")
                .defineEnum("quality", client.quality());
        var density = builder.comment("Fine multiplier on top of the quality preset.")
                .defineInRange("particleDensity", client.particleDensity(), 0.0, 3.0);
        var lingering = builder
                .comment("Faint dust and gun smoke that hang in the air (much longer indoors).")
                .define("lingeringDust", client.lingeringDust());
        var sparks = builder.comment("Sparks bouncing off metal and stone.")
                .define("sparks", client.sparks());
        var debris = builder.comment("Chips of the hit block.")
                .define("debris", client.debris());
        var distance = builder.comment("Impacts further away than this (in blocks) spawn no particles.")
                .defineInRange("maxEffectDistance", client.effectDistance(), 16, 256);
        var adaptive = builder.comment("Thin out effects while the frame rate is low.")
                .define("adaptiveQuality", client.adaptiveQuality());
        var lowFps = builder.comment("Frame rate under which adaptive quality starts reducing effects.")
                .defineInRange("lowFpsThreshold", client.lowFpsThreshold(), 10, 240);
        var water = builder.comment("Splashes where bullets hit water and bubble trails behind bullets under water.")
                .define("waterEffects", client.waterEffects());
        builder.pop();

        builder.push("weapons");
        var muzzleSmoke = builder.comment("Smoke from the muzzle and the ejection port when a gun fires.")
                .define("muzzleSmoke", client.muzzleSmoke());
        var casings = builder.comment("Spent casings fly out of guns and stay on the ground.")
                .define("casings", client.casings());
        var casingLifetime = builder.comment("Seconds a spent casing lies on the ground.")
                .defineInRange("casingLifetimeSeconds", client.casingLifetimeTicks() / 20, 1, 600);
        var maxCasings = builder.comment("Casings kept at once; the oldest disappear first.")
                .defineInRange("maxCasings", client.maxCasings(), 0, 4096);
        builder.pop();

        builder.push("footsteps");
        var footprints = builder
                .comment("Footprints on sand, dirt, mud, snow and settled dust.")
                .define("footprints", client.footprints());
        var stepDust = builder
                .comment("Small dust puffs kicked up by steps on loose ground.")
                .define("stepDust", client.stepDust());
        var footprintLifetime = builder.comment("Seconds a footprint stays.")
                .defineInRange("footprintLifetimeSeconds", client.footprintLifetimeTicks() / 20, 1, 600);
        builder.pop();

        builder.push("camera");
        var shake = builder
                .comment("Shake the camera a little: own shots, rounds passing close by, nearby hits and explosions.")
                .define("shake", client.cameraShake());
        var shakeStrength = builder.comment("Strength of the camera shake.")
                .defineInRange("shakeStrength", client.shakeStrength(), 0.0, 3.0);
        builder.pop();

        builder.push("bulletHoles");
        var clientHoles = builder.comment("Render bullet holes.")
                .define("enabled", client.holes());
        var maxHoles = builder.comment("Bullet holes kept on this client; the oldest disappear first.")
                .defineInRange("maxHoles", client.maxHoles(), 0, 8192);
        var holeDistance = builder.comment("Render distance of bullet holes and footprints in blocks.")
                .defineInRange("renderDistance", client.holeDistance(), 8, 256);
        builder.pop();

        builder.push("sound");
        // The only entry defined without a description, so the file shows no comment above it.
        var sounds = builder.define("enabled", client.sounds());
        var volume = builder.comment("Volume of impact, casing and splash sounds (also scaled by the Blocks slider).")
                .defineInRange("volume", client.volume(), 0.0, 2.0);
        var soundDelay = builder.comment("Distant impacts are heard after they are seen (speed of sound, ~17 blocks per tick).")
                .define("speedOfSoundDelay", client.soundDelay());
        builder.pop();

        CLIENT_SPEC = builder.build();
        // Mirrors the server supplier. Casing and footprint lifetimes are multiplied by 20 here,
        // so the record always carries ticks.
        CLIENT_VALUES = () -> new Client(
                quality.get(),
                density.get(),
                lingering.get(),
                sparks.get(),
                debris.get(),
                distance.get(),
                adaptive.get(),
                lowFps.get(),
                water.get(),
                muzzleSmoke.get(),
                casings.get(),
                casingLifetime.get() * 20,
                maxCasings.get(),
                footprints.get(),
                stepDust.get(),
                footprintLifetime.get() * 20,
                shake.get(),
                shakeStrength.get(),
                clientHoles.get(),
                maxHoles.get(),
                holeDistance.get(),
                sounds.get(),
                volume.get(),
                soundDelay.get());
    }
}
