package com.almelor.tacticaldustfx.client;

import com.almelor.tacticaldustfx.Config;
import com.almelor.tacticaldustfx.Impact;
import com.almelor.tacticaldustfx.Surface;
import com.almelor.tacticaldustfx.TacticalDustFX;
import com.almelor.tacticaldustfx.TintedParticleOptions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Turns lightweight {@link Impact} records into the actual dust cloud, debris, sparks and sound.
 *
 * <p>Tuning notes: behaviour is driven by three continuous inputs rather than a per-piece
 * "profile": {@code dustiness} (how powdery a surface reads), {@code hardness} (how fast shards are
 * thrown off) and {@code kind} (what the bullet did). Particle counts are scaled by config density and
 * pulled through the global client budget.</p>
 */
final class ImpactFx {
    /**
     * Within this distance particle density is not reduced; beyond it falloff scales it down
     * toward 0.35 at the effect-distance limit.
     */
    private static final double FULL_DETAIL_DISTANCE = 32.0;
    /**
     * Impacts farther than this from the camera play no sound, even when particles would still
     * spawn.
     */
    private static final double MAX_AUDIBLE_DISTANCE = 96.0;
    /**
     * Neutral light dust colour blended into block colours.
     */
    private static final int NEUTRAL_DUST = 0xD6D0C4;
    /**
     * Dark grey for explosion smoke before blending toward the block colour.
     */
    private static final int EXPLOSION_SMOKE = 0x3A3734;
    /**
     * Unit up vector.
     */
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    /**
     * Static utility holder; never instantiated.
     */
    private ImpactFx() {
    }

    /**
     * Plays one impact: sound, camera shake and, within effect distance, the particle burst.
     */
    static void play(ClientLevel level, Impact impact) {
        // Distance is measured from the camera, not the player, so third-person views gate effects
        // from the camera position.
        Minecraft minecraft = Minecraft.m_91087_();
        Config.Client client = Config.client();
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        double distance = camera.m_82554_(impact.position());

        // Sound and shake run before the effect-distance check, so distant impacts can still be
        // heard past the particle range.
        sound(impact, distance, client);
        // Explosive shake fades linearly to zero at 24 blocks; at 12 blocks it is 0.6 * 0.5 = 0.3.
        if (impact.kind() == Impact.Kind.EXPLOSIVE && distance < 24.0) {
            ClientFx.shake(0.6F * (float) (1.0 - distance / 24.0));
        } else if (distance < 4.0) {
            // Non-explosive shake only inside 4 blocks and scaled by intensity; at 2 blocks with
            // intensity 1 it is 0.07 * 0.5 = 0.035.
            ClientFx.shake(0.07F * impact.intensity() * (float) (1.0 - distance / 4.0));
        }

        if (distance > client.effectDistance()) {
            return;
        }
        // Combines the global particle scale with distance falloff; at the limit the falloff alone
        // is 0.35.
        float scale = ClientFx.particleScale() * falloff(distance, client.effectDistance());
        // Skips building a Burst when almost nothing would spawn.
        if (scale > 0.01F) {
            new Burst(level, impact, scale, client, minecraft.f_91061_).spawn();
        }
    }

    /**
     * Water entry splash: a plume of droplets, surface foam, a ring, a few bubbles and a splash sound.
     *
     * <p>Tuning: droplet counts scale with impact speed (capped). All sounds are gated by distance
     * like everything else here.</p>
     */
    static void splash(ClientLevel level, Vec3 position, double speed) {
        Minecraft minecraft = Minecraft.m_91087_();
        Config.Client client = Config.client();
        double distance = minecraft.f_91063_.m_109153_().m_90583_().m_82554_(position);
        RandomSource random = level.f_46441_;

        if (client.sounds() && distance < MAX_AUDIBLE_DISTANCE) {
            float pitch = 0.9F + random.m_188501_() * 0.2F;
            // Volume grows with speed but the added part is capped at 0.4; speed 5 gives 0.5 + 0.2
            // = 0.7 before the client volume.
            emit(TacticalDustFX.HIT_WATER_SOUND.get(), position,
                    (float) (0.5 + Math.min(0.4, speed * 0.04)) * (float) client.volume(), pitch,
                    delay(distance, client), random);
        }
        if (distance > client.effectDistance()) {
            return;
        }
        float scale = ClientFx.particleScale() * falloff(distance, client.effectDistance());
        // Droplets take the biome's water colour, lightened toward white.
        int biome = BiomeColors.m_108811_(level, BlockPos.m_274446_(position));
        // Lightens the biome water colour 60% toward white for droplets.
        int droplet = ClientFx.mix(biome, 0xFFFFFF, 0.6F);

        ParticleEngine engine = minecraft.f_91061_;
        // Droplets: 10 plus 2 per unit of speed, capped at 24 before scaling; speed 4 gives 18,
        // then reserve may grant fewer.
        int drops = ClientFx.reserve(Math.round(Math.min(24, 10 + 2.0F * (float) speed) * scale));
        for (int i = 0; i < drops; i++) {
            double y = 0.2 + random.m_188500_() * 0.3;
            engine.m_107370_(TintedParticleOptions.of(TacticalDustFX.DROPLET.get(), droplet, 1.7F, 40),
                    position.f_82479_, position.f_82480_ + 0.02, position.f_82481_,
                    random.m_188583_() * 0.04, y, random.m_188583_() * 0.04);
        }
        // Foam is lightened again from the droplet colour, so it sits closer to white than the
        // droplets.
        int foam = ClientFx.mix(droplet, 0xFFFFFF, 0.6F);
        // Every particle loop first reserves its count from the shared client budget and spawns
        // only what was granted.
        int foamCount = ClientFx.reserve(Math.round(3 * scale));
        for (int i = 0; i < foamCount; i++) {
            engine.m_107370_(TintedParticleOptions.of(TacticalDustFX.DUST.get(), foam,
                            1.3F + random.m_188501_() * 0.5F, 14 + random.m_188503_(6)),
                    position.f_82479_, position.f_82480_ + 0.1, position.f_82481_,
                    random.m_188583_() * 0.02, 0.06 + random.m_188500_() * 0.05,
                    random.m_188583_() * 0.02);
        }
        int bubble = ClientFx.reserve(Math.round(6 * scale));
        for (int i = 0; i < bubble; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            engine.m_107370_(ParticleTypes.f_123769_, position.f_82479_,
                    position.f_82480_ + 0.05, position.f_82481_,
                    Math.cos(angle) * 0.1, 0.0, Math.sin(angle) * 0.1);
        }
        // A second bubble burst just below the surface; its count is reserved again inside
        // bubbles.
        bubbles(level, position.m_82492_(0.0, 0.2, 0.0), 0.15, Math.round(4 * scale), Vec3.f_82478_);
    }

    /**
     * A thin column of bubbles along a projectile's underwater path.
     *
     * <p>Samples random points along the segment; only points inside water spawn a bubble.</p>
     */
    static void bubbleTrail(ClientLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // About one sample per quarter block, at least 2 and at most 24; a 3-block path gives 12
        // samples.
        int steps = ClientFx.reserve(Math.min(24, Math.max(2, (int) (length / 0.25))));
        for (int i = 0; i < steps; i++) {
            // Points are drawn at random along the segment, so samples may cluster and leave gaps.
            Vec3 point = from.m_82549_(delta.m_82490_(level.f_46441_.m_188500_()));
            // Samples outside water are dropped after reservation, so part of the reserved budget
            // can go unused.
            if (!level.m_6425_(BlockPos.m_274446_(point)).m_205070_(FluidTags.f_13131_)) {
                continue;
            }
            level.m_7106_(ParticleTypes.f_123795_, point.f_82479_, point.f_82480_, point.f_82481_,
                    level.f_46441_.m_188583_() * 0.01, 0.02, level.f_46441_.m_188583_() * 0.01);
        }
    }

    /**
     * A burst of bubbles around a point; shared by splashes and underwater impacts.
     */
    private static void bubbles(ClientLevel level, Vec3 origin, double spread, int count, Vec3 drift) {
        RandomSource random = level.f_46441_;
        // Spawns only as many bubbles as the budget grants, possibly zero.
        int granted = ClientFx.reserve(count);
        for (int i = 0; i < granted; i++) {
            level.m_7106_(ParticleTypes.f_123795_,
                    origin.f_82479_ + (random.m_188500_() - 0.5) * spread,
                    origin.f_82480_ + (random.m_188500_() - 0.5) * spread,
                    origin.f_82481_ + (random.m_188500_() - 0.5) * spread,
                    drift.f_82479_ + random.m_188583_() * 0.03,
                    drift.f_82480_ + 0.04 + random.m_188500_() * 0.04,
                    drift.f_82481_ + random.m_188583_() * 0.03);
        }
    }

    private static float falloff(double distance, int limit) {
        if (distance <= FULL_DETAIL_DISTANCE) {
            return 1.0F;
        }
        // The divisor is at least 1, so an effect distance at or below 32 cannot divide by zero or
        // flip sign.
        double t = (distance - FULL_DETAIL_DISTANCE)
                / Math.max(1.0, limit - FULL_DETAIL_DISTANCE);
        // Lerps from 1.0 to 0.35; with a limit of 64, distance 48 gives t 0.5 and 0.675.
        return (float) Mth.m_14139_(Mth.m_14008_(t, 0.0, 1.0), 1.0, 0.35);
    }

    /**
     * Sound travel delay in ticks at 343 m/s; zero when the delay is disabled.
     */
    private static int delay(double distance, Config.Client client) {
        if (!client.soundDelay()) {
            return 0;
        }
        // 343 m/s divided by 20 ticks per second gives about 17.15 blocks per tick; 50 blocks is a
        // delay of 2 ticks.
        final double blocksPerTick = 343.0 / 20.0;
        return (int) (distance / blocksPerTick);
    }

    private static void sound(Impact impact, double distance, Config.Client client) {
        if (!client.sounds() || client.volume() <= 0.0 || distance > MAX_AUDIBLE_DISTANCE) {
            return;
        }
        // Seeded from the impact seed with a different mix than Burst, so sound choices repeat per
        // impact without mirroring the particle random stream.
        RandomSource random = RandomSource.m_216335_(impact.seed() * 31L + 7L);
        SoundType sound = impact.state().m_60827_();
        Surface surface = impact.surface();
        Impact.Kind kind = impact.kind();
        // Intensity raises volume linearly but is clamped to 0.35..1.6 before the client volume;
        // intensity 1 gives 0.8.
        float volume = (float) client.volume() * Mth.m_14036_(0.5F + impact.intensity() * 0.3F, 0.35F, 1.6F);
        float basePitch = sound.m_56774_();
        int lag = delay(distance, client);
        final Vec3 at = impact.position();

        // Underwater hits return early, so the material and ricochet layers below are never played
        // under water.
        if (impact.underwater()) {
            // Under water the block sound is quieter and pitched down, with a second sound layered on.
            emit(sound.m_56778_(), at, volume * 0.6F, basePitch * 0.55F, lag, random);
            emit(SoundEvents.f_11773_, at, volume * 0.5F, 0.9F + random.m_188501_() * 0.3F, lag,
                    random);
            return;
        }
        // Bundled material sounds replace the vanilla layering entirely when enabled; only the
        // ricochet layer remains shared.
        if (ClientFx.snAssetsSounds()) {
            emit(materialSound(surface), at, volume, 0.92F + random.m_188501_() * 0.16F, lag,
                    random);
            if (kind == Impact.Kind.RICOCHET) {
                // The ricochet whine is delayed one extra tick so it follows the hit rather than
                // masking it.
                emit(TacticalDustFX.RICOCHET_SOUND.get(), at, volume * 0.8F,
                        0.9F + random.m_188501_() * 0.25F, lag + 1, random);
            }
            return;
        }
        // Vanilla fallback: the block's own sound is the body, with extra layers per surface on top.
        emit(sound.m_56778_(), at, volume, basePitch * (1.2F + random.m_188501_() * 0.3F), lag,
                random);
        // Uses the seeded random, so the same glass impact always decides the same way.
        if (surface == Surface.GLASS && (kind == Impact.Kind.PENETRATION || random.m_188501_() < 0.35F)) {
            // Glass: always on penetration, otherwise only some of the time.
            emit(sound.m_56775_(), at, volume * 0.8F,
                    basePitch * (1.05F + random.m_188501_() * 0.15F), lag, random);
        } else if (surface.isSoft() || kind == Impact.Kind.SOFT) {
            emit(sound.m_56776_(), at, volume * 0.7F, basePitch * (0.85F + random.m_188501_() * 0.2F),
                    lag, random);
        } else if (surface.hardness() >= 0.45F) {
            // Hard surfaces get a quiet, high-pitched crack on top.
            emit(sound.m_56775_(), at, volume * 0.35F,
                    basePitch * (1.5F + random.m_188501_() * 0.3F), lag, random);
        }
        if (kind == Impact.Kind.RICOCHET) {
            emit(TacticalDustFX.RICOCHET_SOUND.get(), at, volume * 0.8F, 0.9F + random.m_188501_() * 0.25F, lag + 1,
                    random);
        }
    }

    /**
     * Bundled sound per surface family; used in place of the vanilla block sounds.
     */
    private static SoundEvent materialSound(Surface surface) {
        // The switch lists every Surface constant with no default, so a new constant fails
        // compilation until it is mapped here.
        return switch (surface) {
            case METAL -> TacticalDustFX.HIT_METAL_SOUND.get();
            case WOOD -> TacticalDustFX.HIT_WOOD_SOUND.get();
            case GLASS -> TacticalDustFX.HIT_GLASS_SOUND.get();
            case SAND, SNOW -> TacticalDustFX.HIT_SAND_SOUND.get();
            case DIRT, MUD, FOLIAGE -> TacticalDustFX.HIT_GROUND_SOUND.get();
            case STONE, CONCRETE, BRICK, NETHER, GENERIC -> TacticalDustFX.HIT_STONE_SOUND.get();
        };
    }

    /**
     * Plays a sound immediately, or queues it for the given delay in ticks.
     */
    private static void emit(SoundEvent event, Vec3 position, float volume, float pitch, int delay,
                             RandomSource random) {
        SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.BLOCKS, volume, pitch,
                random, position.f_82479_, position.f_82480_, position.f_82481_);
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        // Positive delays are queued on the sound manager; zero or negative plays now.
        if (delay > 0) {
            manager.m_120369_(sound, delay);
        } else {
            manager.m_120367_(sound);
        }
    }

    /**
     * One impact's outburst. Holds the shared state so each effect method stays small.
     */
    private static final class Burst {
        private final ClientLevel level;
        private final Impact impact;
        /**
         * Density multiplier from distance falloff and client settings.
         */
        private final float scale;
        private final Config.Client settings;
        private final ParticleEngine engine;
        /**
         * Seeded, so the same impact spawns the same cloud every time.
         */
        private final RandomSource random;

        private final Surface surface;
        private final Impact.Kind kind;
        private final float intensity;
        private final Vec3 normal;
        /**
         * Outward ejection bias: the face normal plus a little of the reflected direction.
         */
        private final Vec3 ejection;
        /**
         * Spawn point just off the struck face.
         */
        private final Vec3 origin;
        /**
         * The struck block's colour, blended per effect below.
         */
        private final int color;
        /**
         * Lifetime multiplier from the quality setting.
         */
        private final float lifetimeScale;

        Burst(ClientLevel level, Impact impact, float scale, Config.Client settings,
              ParticleEngine engine) {
            this.level = level;
            this.impact = impact;
            this.scale = scale;
            this.settings = settings;
            this.engine = engine;
            // Same seed gives the same sequence, so the order of random draws in each method fixes
            // the look; adding or reordering draws changes every cloud.
            this.random = RandomSource.m_216335_(impact.seed());
            this.surface = impact.surface();
            this.kind = impact.kind();
            this.intensity = impact.intensity();
            this.normal = impact.normal();
            // Weights 0.75 normal and 0.25 reflection, then normalizes to a unit vector.
            this.ejection = normal.m_82490_(0.75).m_82549_(impact.reflected().m_82490_(0.25)).m_82541_();
            // Lifted 0.04 off the face so particles do not start inside the block.
            this.origin = impact.position().m_82549_(normal.m_82490_(0.04));
            this.color = ClientFx.colorOf(level, impact.blockPos(), impact.state());
            this.lifetimeScale = settings.quality().lifetimeScale();
        }

        void spawn() {
            // Underwater impacts use only the underwater effect; config toggles for sparks, haze
            // and embers are not consulted.
            if (impact.underwater()) {
                underwater();
                return;
            }
            if (settings.debris()) {
                chips();
            }
            dust();
            // Haze needs both the user setting and a quality level that allows lingering
            // particles.
            if (settings.lingeringDust() && settings.quality().lingering()) {
                haze();
            }
            if (settings.sparks()) {
                sparks();
            }
            // Embers are not behind a config toggle and are always evaluated for non-underwater
            // hits.
            embers();
            if (kind == Impact.Kind.EXPLOSIVE) {
                smoke();
            }
        }

        /**
         * Break-off shards in block-breaking texture. Count scales with the surface's debris amount,
         * intensity and kind.
         */
        private void chips() {
            // Kind multipliers; explosive gives three times the base.
            float base = 3.5F * surface.debrisAmount() * intensity * switch (kind) {
                case PENETRATION -> 1.5F;
                case BURST -> 1.4F;
                case SOFT -> 1.0F;
                case RICOCHET -> 0.4F;
                case EXPLOSIVE -> 3.0F;
                default -> 1.0F;
            };
            // At most 30 shards per impact before the budget.
            int count = count(base, 30);
            if (count == 0) {
                return;
            }
            BlockParticleOption options = new BlockParticleOption(TacticalDustFX.DEBRIS.get(),
                    impact.state()).setPos(impact.blockPos());
            // Soft materials throw a fountain; hard ones are blasted off along the ejection axis.
            // Penetrating hits also vent from the far side of the block.
            boolean fountain = surface.isSoft();
            // Off vertical faces the fountain is tilted up by 0.8 of UP; on top faces it follows
            // the normal alone.
            Vec3 soft = normal.m_82549_(UP.m_82490_(impact.face() == Direction.UP ? 0.0 : 0.8)).m_82541_();
            // Vent distance goes just past the block's collision thickness so shards appear on the
            // far side.
            double depth = thickness() + 0.05;
            // sqrt softens how strongly intensity drives shard speed.
            double force = Math.sqrt(intensity);
            for (int i = 0; i < count; i++) {
                Vec3 velocity;
                // Every second shard of a penetration exits from the far face along the bullet's path.
                boolean vent = kind == Impact.Kind.PENETRATION && (i & 1) == 1;
                // This spread draw happens even for vent shards, keeping the random sequence the
                // same for both branches.
                Vec3 start = spread(origin, 0.05);
                if (vent) {
                    start = spread(impact.position().m_82546_(normal.m_82490_(depth)), 0.05);
                    velocity = jitter(impact.direction(), 0.35).m_82490_(0.12 + random.m_188500_() * 0.18);
                } else if (fountain) {
                    velocity = jitter(soft, 0.3).m_82490_((0.18 + random.m_188500_() * 0.22) * force);
                } else {
                    double speed = (0.08 + random.m_188500_() * 0.14)
                            * (0.6 + 0.6 * surface.hardness()) * force;
                    velocity = jitter(ejection, 0.7)
                            .m_82490_(speed)
                            .m_82520_(0.0, 0.04 + random.m_188500_() * 0.05, 0.0);
                }
                emit(options, start, velocity);
            }
        }

        /**
         * The central powder cloud. Hard hits push it along the ejection axis; soft surfaces send it
         * up along the normal tilted toward the sky. Rain at the struck face halves it.
         */
        private void dust() {
            // Dustiness is floored at 0.35 so even clean surfaces raise some dust.
            float base = 8.0F * Math.max(0.35F, surface.dustiness()) * intensity * switch (kind) {
                case SOFT -> 1.2F;
                case BURST -> 1.5F;
                case PENETRATION -> 0.8F;
                case RICOCHET -> 0.4F;
                case EXPLOSIVE -> 3.0F;
                default -> 1.0F;
            } * (level.m_46758_(impact.blockPos().m_121945_(impact.face())) ? 0.5F : 1.0F);
            int count = count(base, 26);
            // Tint is 20% of the way from block colour toward neutral dust.
            int tint = ClientFx.mix(color, NEUTRAL_DUST, 0.2F);
            Vec3 bias = surface.isSoft()
                    ? normal.m_82549_(UP.m_82490_(0.6)).m_82541_()
                    : ejection;
            for (int i = 0; i < count; i++) {
                Vec3 velocity = jitter(bias, 0.6).m_82490_(0.04 + random.m_188500_() * 0.1)
                        .m_82520_(0.0, 0.006 + random.m_188500_() * 0.014, 0.0);
                // Size grows slightly with intensity.
                float size = (1.1F + random.m_188501_() * 0.9F) * (0.85F + 0.15F * intensity);
                // Lifetime 24 to 45 ticks before the quality multiplier.
                int age = Math.round((24 + random.m_188503_(22)) * lifetimeScale);
                emit(TintedParticleOptions.of(TacticalDustFX.DUST.get(), tint, size, age),
                        spread(origin, 0.1), velocity);
            }
        }

        /**
         * Slow, long-lived haze. Only on dusty surfaces or explosions; lasts longer indoors and
         * shorter in rain.
         */
        private void haze() {
            // Non-dusty surfaces get no haze unless explosive.
            if (surface.dustiness() < 0.35F && kind != Impact.Kind.EXPLOSIVE) {
                return;
            }
            int count = count(1.0F + 1.2F * surface.dustiness() * intensity
                    * (kind == Impact.Kind.EXPLOSIVE ? 3.0F : 1.0F), 6);
            BlockPos air = impact.blockPos().m_121945_(impact.face());
            // Indoor and rain factors multiply: indoor in rain gives 1.8 * 0.4 = 0.72.
            float shelter = (ClientFx.indoor(level, air) ? 1.8F : 1.0F)
                    * (level.m_46758_(air) ? 0.4F : 1.0F);
            int tint = ClientFx.mix(color, NEUTRAL_DUST, 0.4F);
            for (int i = 0; i < count; i++) {
                Vec3 position = spread(impact.position()
                        .m_82549_(normal.m_82490_(0.2 + random.m_188500_() * 0.2)), 0.25);
                // Drifts very slowly outward; jitter around zero is not normalized, so the noise
                // stays tiny.
                Vec3 velocity = normal.m_82490_(0.006).m_82549_(jitter(Vec3.f_82478_, 0.003));
                int age = Math.round((60 + random.m_188503_(60)) * shelter * lifetimeScale);
                emit(TintedParticleOptions.of(TacticalDustFX.HAZE.get(), tint,
                        0.9F + random.m_188501_() * 0.6F, age), position, velocity);
            }
        }

        /**
         * Sparks for ricochets, explosions and hard hits on spark-prone surfaces; ricochets fan out
         * along the reflected direction.
         */
        private void sparks() {
            // && binds tighter than ||, so the surface check applies only to HARD and BURST hits.
            boolean eligible = kind == Impact.Kind.RICOCHET || kind == Impact.Kind.EXPLOSIVE
                    || surface.sparks() && (kind == Impact.Kind.HARD || kind == Impact.Kind.BURST);
            // Chance a spark burst happens at all; the roll is drawn even when not eligible,
            // keeping later draws stable.
            float keep = kind == Impact.Kind.RICOCHET ? 0.85F
                    : kind == Impact.Kind.EXPLOSIVE ? 1.0F
                    : surface == Surface.METAL ? 0.45F : 0.15F;
            if (!eligible || random.m_188501_() >= keep) {
                return;
            }
            float base = kind == Impact.Kind.RICOCHET ? 6.0F
                    : kind == Impact.Kind.EXPLOSIVE ? 10.0F : 3.0F * surface.hardness();
            int count = count(base * intensity, 16);
            Vec3 fan = kind == Impact.Kind.RICOCHET ? impact.reflected().m_82541_() : normal;
            double spread = kind == Impact.Kind.RICOCHET ? 0.3 : 0.7;
            for (int i = 0; i < count; i++) {
                double speed = kind == Impact.Kind.RICOCHET
                        ? (0.35 + random.m_188500_() * 0.35)
                        : (0.15 + random.m_188500_() * 0.25);
                Vec3 velocity = jitter(fan, spread)
                        .m_82490_(speed)
                        .m_82520_(0.0, 0.06, 0.0);
                emit(TacticalDustFX.SPARK.get(), origin, velocity);
            }
        }

        /**
         * A few stationary embers on the struck face: for incendiary rounds, explosions, and now and
         * then on flammable surfaces.
         */
        private void embers() {
            int count;
            if (impact.incendiary()) {
                // Incendiary is checked first, so an incendiary explosion uses the incendiary
                // count.
                count = count(3.0F + random.m_188501_() * 2.0F, 8);
            } else if (kind == Impact.Kind.EXPLOSIVE) {
                count = count(3.0F + random.m_188501_() * 3.0F, 8);
            } else if (surface.flammable() && random.m_188501_() < 0.2F * intensity) {
                count = count(1.0F, 8);
            } else {
                return;
            }
            double scatter = kind == Impact.Kind.EXPLOSIVE ? 0.6 : 0.12;
            for (int i = 0; i < count; i++) {
                Vec3 offset = jitter(Vec3.f_82478_, scatter);
                // Removes the normal component from the offset so embers lie on the face plane.
                emit(TacticalDustFX.EMBER.get(), impact.position()
                        .m_82549_(offset.m_82546_(normal.m_82490_(offset.m_82526_(normal))))
                        // Offset flattened onto the face plane, then lifted just off the face.
                        .m_82549_(normal.m_82490_(0.02)),
                        Vec3.f_82478_);
            }
        }

        /**
         * Explosion smoke: rises slowly off the face, tinted slightly by the block, and lasts longer
         * indoors.
         */
        private void smoke() {
            int count = count(6.0F * intensity, 18);
            // Smoke stays mostly dark, taking 15% of the block colour.
            int tint = ClientFx.mix(EXPLOSION_SMOKE, color, 0.15F);
            BlockPos air = impact.blockPos().m_121945_(impact.face());
            float loft = ClientFx.indoor(level, air) ? 1.6F : 1.0F;
            for (int i = 0; i < count; i++) {
                Vec3 position = spread(impact.position().m_82549_(normal.m_82490_(0.4)), 0.5);
                Vec3 velocity = normal.m_82490_(0.03).m_82549_(jitter(Vec3.f_82478_, 0.02))
                        .m_82520_(0.0, 0.02 + random.m_188500_() * 0.02, 0.0);
                int age = Math.round((60 + random.m_188503_(50)) * loft * lifetimeScale);
                emit(TintedParticleOptions.of(TacticalDustFX.SMOKE.get(), tint,
                                2.5F + random.m_188501_(), age),
                        position, velocity);
            }
        }

        /**
         * Disturbed water: a bubble burst, a little silt and, if debris is enabled, a few chips
         * knocked loose - all scaled by config density.
         */
        private void underwater() {
            // bubbles reserves its count itself, so the count is only scaled and capped here.
            bubbles(level, origin, 0.2, Math.round(Math.min(24, (6.0F + 6.0F * intensity) * scale)),
                    normal.m_82490_(0.08));

            // A few murky silt clouds.
            int silt = count(2.0F * intensity * surface.dustiness() + 1.0F, 6);
            // Pulls the block colour 30% toward a dark blue for murky silt.
            int tint = ClientFx.mix(color, 0x203040, 0.3F);
            for (int i = 0; i < silt; i++) {
                emit(TintedParticleOptions.of(TacticalDustFX.DUST.get(), tint,
                        1.2F + random.m_188501_(), Math.round(30 * lifetimeScale)),
                        spread(origin, 0.1), jitter(normal, 0.6).m_82490_(0.02));
            }

            // Chips knocked loose, drifting slowly off the face.
            if (settings.debris()) {
                BlockParticleOption chip = new BlockParticleOption(TacticalDustFX.DEBRIS.get(),
                        impact.state()).setPos(impact.blockPos());
                int parts = count(1.5F * surface.debrisAmount() * intensity, 8);
                for (int i = 0; i < parts; i++) {
                    emit(chip, spread(origin, 0.05), jitter(normal, 0.6).m_82490_(0.05));
                }
            }
        }

        /**
         * Converts a fractional count into whole particles with stochastic rounding (so 0.5 really is
         * "half the time one"), then reserves the total from the global client budget.
         */
        private int count(float base, int cap) {
            // Cap applies after scaling, so a high base can never exceed cap.
            float value = Math.min(cap, base * scale);
            int whole = Mth.m_14143_(value);
            // 2.3 yields 3 about 30% of the time and 2 otherwise.
            if (random.m_188501_() < value - whole) {
                whole++;
            }
            // Final count may be lower than requested when the budget runs short.
            return ClientFx.reserve(whole);
        }

        /**
         * Thickness of the struck block's collision shape along the hit face's axis, clamped to
         * 0.05..1; 0.1 when the shape is empty.
         */
        private double thickness() {
            VoxelShape shape = impact.state().m_60812_(level, impact.blockPos());
            // Empty collision shapes, such as non-solid blocks, fall back to 0.1.
            if (shape.m_83281_()) {
                return 0.1;
            }
            AABB box = shape.m_83215_();
            Direction.Axis axis = impact.face().m_122434_();
            // Block extent along the face axis; a bottom slab hit on top gives 0.5.
            return Mth.m_14008_(box.m_82374_(axis) - box.m_82340_(axis), 0.05, 1.0);
        }

        private Vec3 jitter(Vec3 direction, double amount) {
            Vec3 noise = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_())
                    .m_82490_(amount);
            Vec3 jittered = direction.m_82549_(noise);
            // Zero vectors and near-zero results are left unnormalized, so jitter around zero
            // stays small and normalizing never divides by zero.
            return direction == Vec3.f_82478_ || jittered.m_82556_() < 1.0e-6
                    ? jittered : jittered.m_82541_();
        }

        private Vec3 spread(Vec3 origin, double radius) {
            // Each axis moves within plus or minus half the radius, a cube rather than a sphere.
            return origin.m_82520_(
                    (random.m_188500_() - 0.5) * radius,
                    (random.m_188500_() - 0.5) * radius,
                    (random.m_188500_() - 0.5) * radius);
        }

        private void emit(ParticleOptions options, Vec3 position, Vec3 velocity) {
            engine.m_107370_(options, position.f_82479_, position.f_82480_, position.f_82481_,
                    velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        }
    }
}
