package com.almelor.tacticaldustfx.client;

import com.almelor.tacticaldustfx.Compat;
import com.almelor.tacticaldustfx.Config;
import com.almelor.tacticaldustfx.Network;
import com.almelor.tacticaldustfx.TacticalDustFX;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client lifecycle hub: bus registration, per-tick housekeeping (FPS smoothing, spawn budget,
 * world reset), camera shake, guarded mod integrations (particle pack, TaCZ eject interception),
 * and the shared effect helpers (budget, colour resolution, environment awareness).
 */
public final class ClientFx {

    /** Hard cap on particles spawned per tick */
    private static final int MAX_PARTICLES_PER_TICK = 1500;

    /** #9A948C — fallback tone for blocks without a usable colour */
    private static final int FALLBACK_COLOR = 0x9A948C;
    /**
     * Caps texture sampling to at most 32 steps per axis; a 64-pixel sprite is read every second
     * pixel.
     */
    private static final int MAX_SAMPLES_PER_AXIS = 32;

    /**
     * Sky light strictly below this, together with no sky view, counts as indoors.
     */
    private static final int ENCLOSED_SKY_LIGHT = 10;

    /** Average texture colour per block state; tint is applied at use time. */
    private static final Map<BlockState, Integer> AVERAGES = new ConcurrentHashMap<>();
    private static final String SN_ASSETS = "snassets";
    private static final String SN_ASSETS_PARTICLES = "snassets_particles";
    private static final float SHAKE_DECAY_PER_TICK = 0.045f;

    private static float smoothedFps = 60f;
    private static int spawnedThisTick;
    @Nullable
    private static ClientLevel trackedLevel;
    private static long ticks;
    private static float trauma;

    private ClientFx() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(ClientFx::onAddPackFinders);
        modBus.addListener(ClientFx::onClientSetup);
        modBus.addListener(ClientFx::onRegisterParticles);
        modBus.addListener(ClientFx::onRegisterBlockColors);
        modBus.addListener(ClientFx::onRegisterReloadListeners);

        var forge = MinecraftForge.EVENT_BUS;
        forge.addListener(ClientFx::onClientTick);
        forge.addListener(ClientFx::onRenderLevelStage);
        forge.addListener(ClientFx::onChunkUnload);
        forge.addListener(ClientFx::onLoggingOut);
        forge.addListener(ClientFx::onCameraAngles);
        forge.addListener(EntityFx::onEntityLeave);
    }

    /** Additive trauma pulse; clamped so stacked impacts can't fling the view */
    static void shake(float amount) {
        if (Config.client().cameraShake()) {
            // Trauma is clamped to 1, so with the 0.045 decay even a full pulse fades out in about
            // 23 ticks.
            trauma = Math.min(1f, trauma + amount);
        }
    }

    /** Network dispatch sink for client-bound messages */
    public static void onMessage(Object message) {
        // Messages that arrive with no client level loaded are dropped.
        var level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        if (message instanceof Network.ImpactMsg impact) {
            ImpactFx.play(level, impact.impact());
            if (impact.hole() != null) {
                Decals.addHole(level, impact.hole());
            }
        } else if (message instanceof Network.HolesMsg holes) {
            Decals.replaceChunk(level, holes.chunk(), holes.holes());
        } else if (message instanceof Network.RemoveMsg removed) {
            if (removed.all()) {
                Decals.clearHoles();
            } else {
                Decals.removeHolesAt(removed.positions());
            }
        } else if (message instanceof Network.ShotMsg shot
                && level.m_6815_(shot.shooterId()) instanceof LivingEntity shooter) {
            EntityFx.shot(shooter, shot.weapon(), 0f, shot.weapon().ejectsCasing());
        }
    }

    /** TaCZ shell-eject hook; delegates to the entity effects */
    public static boolean onTaczEject() {
        return EntityFx.taczEject();
    }

    static boolean snAssetsSounds() {
        return ModList.get().isLoaded(SN_ASSETS);
    }

    private static void onAddPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }
        // Runs before the built-in packs are added; each helper returns early when its mod is
        // absent.
        serveWithoutMetadata(event, SN_ASSETS);
        builtInPack(event, SN_ASSETS_PARTICLES, "snassets_particles", "TacticalDustFX + SnAssets Particles");
        builtInPack(event, SN_ASSETS, "snassets_sounds", "TacticalDustFX + SnAssets");
    }

    /** Serves a mod's {@code assets/} folder as a resource pack when it lacks {@code pack.mcmeta}. */
    private static void serveWithoutMetadata(AddPackFindersEvent event, String modId) {
        if (!ModList.get().isLoaded(modId)) {
            return;
        }
        var root = ModList.get().getModFileById(modId).getFile()
                .findResource("assets").getParent();
        // A mod that already ships pack.mcmeta serves its own assets, so no second pack is added.
        if (root == null || Files.exists(root.resolve("pack.mcmeta"))) {
            return;
        }
        var packInfo = new Pack.Info(
                Component.m_237113_(modId + " assets"),
                SharedConstants.m_183709_().m_264084_(PackType.CLIENT_RESOURCES),
                FeatureFlagSet.m_246902_());
        event.addRepositorySource(consumer -> consumer.accept(Pack.m_245512_(
                "tacticaldustfx/" + modId + "_assets", Component.m_237113_(modId), true,
                name -> new PathPackResources(name, root, true), packInfo,
                PackType.CLIENT_RESOURCES, Pack.Position.TOP, false, PackSource.f_10528_)));
    }

    private static void builtInPack(AddPackFindersEvent event, String modId, String dir, String title) {
        if (!ModList.get().isLoaded(modId)) {
            return;
        }
        var path = ModList.get().getModFileById(TacticalDustFX.MOD_ID).getFile()
                .findResource("resourcepacks", dir);
        event.addRepositorySource(consumer -> {
            var pack = Pack.m_245429_(
                    "tacticaldustfx/" + dir, Component.m_237113_(title), true,
                    name -> new PathPackResources(name, path, true), PackType.CLIENT_RESOURCES,
                    Pack.Position.TOP, PackSource.f_10528_);
            // Pack creation can return null when the pack cannot be read, and a null must not
            // reach the consumer.
            if (pack != null) {
                consumer.accept(pack);
            }
        });
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        Compat.onTaczFire(EntityFx::onTaczShot);
    }

    private static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        Particles.register(event);
    }

    private static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register(ClientFx::dustLayerColor, TacticalDustFX.DUST_LAYER.get());
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // Resources reloaded: drop stale averages so impacts re-sample on demand
        event.registerReloadListener((ResourceManagerReloadListener) resources -> AVERAGES.clear());
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Work runs once per tick, at END; the START phase is skipped.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var mc = Minecraft.m_91087_();
        // Exponential smoothing with weight 0.15, so a drop from 60 to 20 FPS reads 54 after one
        // tick.
        smoothedFps = Mth.m_14179_(0.15f, smoothedFps, mc.m_260875_());
        // Resetting here makes the particle budget in reserve apply per client tick.
        spawnedThisTick = 0;
        ticks++;
        // Trauma decays linearly every tick
        trauma = Math.max(0f, trauma - SHAKE_DECAY_PER_TICK);

        var level = mc.f_91073_;
        // A level change, including to or from null, clears all per-level effect state before
        // anything ticks against the new level.
        if (level != trackedLevel) {
            trackedLevel = level;
            reset();
        }
        // Nothing advances while paused, though trauma and the budget above still reset.
        if (level == null || mc.m_91104_()) {
            return;
        }
        Decals.tick(level);
        EntityFx.tick(level);
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Decals are drawn right after cutout blocks
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            Decals.render(event);
        }
    }

    private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (trauma <= 0f || Minecraft.m_91087_().m_91104_()) {
            return; // zero work on the common path, and nothing jitters behind a pause screen
        }
        // Squared response: small hits are a faint tremor, big ones a sharp jolt.
        var amount = trauma * trauma * (float) Config.client().shakeStrength();
        // Adding the partial tick keeps the shake smooth between ticks at high frame rates.
        var phase = ticks + (float) event.getPartialTick();
        // Summed incommensurate sines ≈ smooth pseudo-noise; mild tilt + a little roll
        event.setPitch(event.getPitch() + amount * 1.2f * sway(phase, 0f));
        event.setYaw(event.getYaw() + amount * 0.8f * sway(phase, 2.1f));
        event.setRoll(event.getRoll() + amount * 0.9f * sway(phase, 4.7f));
    }

    private static float sway(float t, float phase) {
        // Weights sum to 1, so sway stays within -1 to 1 and amount bounds each axis.
        return 0.6f * Mth.m_14031_(t * 1.9f + phase) + 0.4f * Mth.m_14031_(t * 4.3f + phase * 2.7f);
    }

    private static void onChunkUnload(ChunkEvent.Unload event) {
        // Only client-side unloads drop decals; the same event also fires for server levels.
        if (event.getLevel().m_5776_()) {
            Decals.dropChunk(event.getChunk().m_7697_());
        }
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Cleared so the next level seen always differs from the tracked one and state is reset
        // again.
        trackedLevel = null;
        reset();
    }

    /** Effect state belongs to a level, so nothing may outlive it */
    private static void reset() {
        Decals.clear();
        EntityFx.clear();
        Particles.clear();
    }

    /** Combined quality scale: quality tier × density option, graded by the player's particle-status
     *  setting (All/Decreased/Minimal) and, when adaptive quality is on, scaled down under low
     *  smoothed client FPS */
    static float particleScale() {
        var cfg = Config.client();
        // Example: a tier scale of 1, density 0.8 and the Decreased setting give 0.4.
        var s = cfg.quality().particleScale() * (float) cfg.particleDensity();
        s *= switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 1f;
            case DECREASED -> 0.5f;
            case MINIMAL -> 0.15f;
        };
        if (cfg.adaptiveQuality() && smoothedFps < cfg.lowFpsThreshold()) {
            // Scaled by the FPS ratio but never below a quarter: 15 FPS against a threshold of 30
            // gives 0.5.
            s *= Mth.m_14036_(smoothedFps / cfg.lowFpsThreshold(), 0.25f, 1f);
        }
        return s;
    }

    /** Grants up to {@code requested} particles of this tick's hard-capped budget */
    static int reserve(int requested) {
        // The grant is clamped to zero or more, so negative requests give 0 and nothing is spent
        // once 1500 is reached.
        var granted = Mth.m_14045_(requested, 0, MAX_PARTICLES_PER_TICK - spawnedThisTick);
        spawnedThisTick += granted;
        return granted;
    }

    /**
     * Resolves a particle colour for an impacted state at {@code pos}.
     * The base tone comes from {@link #averageTexture} (computed once per state); the block tint
     * is applied on top.
     */
    static int colorOf(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        // The first call for a state samples its texture; later calls and all other states read
        // the cache.
        return tinted(level, pos, state, AVERAGES.computeIfAbsent(state, ClientFx::averageTexture));
    }

    /** {@link #colorOf} for per-particle call sites that mustn't trigger texture sampling */
    static int cachedColorOf(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        var avg = AVERAGES.get(state);
        if (avg == null) {
            // Without a cached average the map colour stands in, and 0 falls back to the grey
            // tone.
            var mapColor = state.m_284242_(level, pos).f_283871_;
            return mapColor == 0 ? FALLBACK_COLOR : mapColor;
        }
        return tinted(level, pos, state, avg);
    }

    /** Linear blend between two packed RGB colours */
    static int mix(int a, int b, float t) {
        // t is not clamped; values outside 0 to 1 extrapolate and can leave the 0 to 255 channel
        // range. Alpha is dropped.
        var r = (int) (FastColor.ARGB32.m_13665_(a) + (FastColor.ARGB32.m_13665_(b) - FastColor.ARGB32.m_13665_(a)) * t);
        var g = (int) (FastColor.ARGB32.m_13667_(a) + (FastColor.ARGB32.m_13667_(b) - FastColor.ARGB32.m_13667_(a)) * t);
        var bl = (int) (FastColor.ARGB32.m_13669_(a) + (FastColor.ARGB32.m_13669_(b) - FastColor.ARGB32.m_13669_(a)) * t);
        return r << 16 | g << 8 | bl;
    }

    /**
     * Multiplies the block's tint colour over a base tone. Untinted blocks and grass blocks
     * keep the base unchanged.
     */
    private static int tinted(BlockAndTintGetter level, BlockPos pos, BlockState state, int base) {
        // Grass blocks return the base unchanged, skipping the tint lookup.
        if (state.m_60713_(Blocks.f_50440_)) {
            return base;
        }
        var tint = Minecraft.m_91087_().m_91298_().m_92577_(state, level, pos, 0);
        // A tint of -1 means none; alpha is forced opaque for the multiply, then stripped so the
        // result stays plain RGB.
        return tint == -1 ? base : FastColor.ARGB32.m_13657_(base | 0xFF000000, tint | 0xFF000000) & 0xFFFFFF;
    }

    /** Mean of sampled opaque texture pixels; falls back to {@link #FALLBACK_COLOR} if none are visible */
    private static int averageTexture(BlockState state) {
        var sprite = Minecraft.m_91087_().m_91289_().m_110910_(state)
                .getParticleIcon(ModelData.EMPTY);
        var image = sprite.m_245424_().getOriginalImage();
        var width = sprite.m_245424_().m_246492_();
        var height = sprite.m_245424_().m_245330_();
        // Integer division plus the floor of 1 keeps sprites smaller than 32 pixels sampled at
        // every pixel.
        var stepX = Math.max(1, width / MAX_SAMPLES_PER_AXIS);
        var stepY = Math.max(1, height / MAX_SAMPLES_PER_AXIS);

        long r = 0, g = 0, b = 0;
        var samples = 0;
        for (var y = 0; y < height; y += stepY) {
            for (var x = 0; x < width; x += stepX) {
                var abgr = image.m_84985_(x, y);
                // Pixels with alpha under 128 are skipped so cutout holes do not darken the mean.
                if ((abgr >>> 24) >= 128) {
                    // NativeImage pixels are ABGR
                    r += abgr & 0xFF;
                    g += (abgr >>> 8) & 0xFF;
                    b += (abgr >>> 16) & 0xFF;
                    samples++;
                }
            }
        }
        return samples == 0 ? FALLBACK_COLOR
                : (int) (r / samples) << 16 | (int) (g / samples) << 8 | (int) (b / samples);
    }

    /** Dust-over-block reads a touch lighter than the raw block under it */
    private static int dustLayerColor(BlockState state, @Nullable BlockAndTintGetter level,
                                      @Nullable BlockPos pos, int tintIndex) {
        if (level == null || pos == null) {
            // With no world context, such as item rendering, a fixed light dust tone is used.
            return 0xC8C2B8;
        }
        var below = pos.m_7495_();
        // Uses the cache-only lookup so colour handler calls never sample textures; 30% towards
        // white lightens the tone.
        return mix(cachedColorOf(level, below, level.m_8055_(below)), 0xFFFFFF, 0.3f);
    }

    /**
     * Enclosure heuristic shared by one-shot effects: no view of the sky plus low sky light
     * means indoors.
     */
    static boolean indoor(ClientLevel level, BlockPos air) {
        return !level.m_45527_(air) && level.m_45517_(LightLayer.SKY, air) < ENCLOSED_SKY_LIGHT;
    }

    /**
     * Wind vector shared by ambience, impacts and entity trails: a slowly wandering direction,
     * stronger in rain, thunder and at higher altitude.
     */
    static Vec3 wind(ClientLevel level, int y) {
        // Time is in minutes of game ticks, so the direction wanders over several in-game minutes.
        var t = level.m_46467_() / 1200d;
        var direction = (Math.sin(t * 0.7) + 0.5 * Math.sin(t * 1.9 + 1.3)) * Math.PI;
        // Base speed is 0.004, rising to 0.032 in a thunderstorm at y 192 or above; altitude adds
        // nothing at or below y 64.
        var base = 0.004 + level.m_46722_(1f) * 0.010 + level.m_46661_(1f) * 0.012
                + Mth.m_14008_((y - 64) / 128d, 0d, 1d) * 0.006;
        return new Vec3(Math.cos(direction) * base, 0, Math.sin(direction) * base);
    }
}
