package com.almelor.tacticaldustfx.client;

import com.almelor.tacticaldustfx.Config;
import com.almelor.tacticaldustfx.DustLayerBlock;
import com.almelor.tacticaldustfx.Surface;
import com.almelor.tacticaldustfx.TacticalDustFX;
import com.almelor.tacticaldustfx.TintedParticleOptions;

import java.util.ArrayDeque;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Client providers and bookkeeping for the mod's particle types. The tinted types take colour,
 * size and lifetime from their {@link TintedParticleOptions}. Every type but debris is a sprite
 * set, so a resource pack (the SnAssets particle pack) can restyle it through
 * {@code particles/<type>.json}; debris borrows the struck block's own texture instead.
 */
final class Particles {
    /** Full sky and block light: sparks and embers glow in the dark. */
    private static final int FULL_BRIGHT = 0xF000F0;
    /** Live casings and shells in spawn order, so the oldest go first past maxCasings. */
    private static final ArrayDeque<Particle> CASINGS = new ArrayDeque<>();

    private Particles() {
    }

    static void register(RegisterParticleProvidersEvent event) {
        for (Drift drift : Drift.values()) {
            // One provider per Drift, each handing its Drift to every Cloud it makes.
            event.registerSpriteSet(drift.type.get(), sprites -> (options, level, x, y, z, xd, yd, zd) ->
                    new Cloud(level, x, y, z, xd, yd, zd, options, sprites, drift));
        }
        for (var type : List.of(TacticalDustFX.CASING.get(), TacticalDustFX.SHELL.get())) {
            event.registerSpriteSet(type, sprites -> (options, level, x, y, z, xd, yd, zd) ->
                    new Casing(level, x, y, z, xd, yd, zd, options, sprites));
        }
        event.registerSpecial(TacticalDustFX.DEBRIS.get(), (options, level, x, y, z, xd, yd, zd) ->
                new Chip(level, x, y, z, xd, yd, zd, options));
        event.registerSpriteSet(TacticalDustFX.SPARK.get(), sprites -> (options, level, x, y, z, xd, yd, zd) ->
                new Glow(level, x, y, z, xd, yd, zd, sprites, true));
        event.registerSpriteSet(TacticalDustFX.EMBER.get(), sprites -> (options, level, x, y, z, xd, yd, zd) ->
                new Glow(level, x, y, z, xd, yd, zd, sprites, false));
    }

    /** Forgets every tracked particle; the engine drops the particles themselves on a level change. */
    static void clear() {
        CASINGS.clear();
    }

    /** Tracks a new casing; past maxCasings the oldest one still alive is removed. */
    private static void keep(Particle casing) {
        // Pruning expired entries first makes the cap count only live casings, so the one removed
        // below is the oldest still alive, and the deque never holds casings that are already
        // gone.
        CASINGS.removeIf(old -> !old.m_107276_());
        CASINGS.addLast(casing);
        // A loop rather than a single removal, so a lowered maxCasings trims the whole excess on
        // the next casing; with a cap of zero the new casing is removed at once.
        while (CASINGS.size() > Config.client().maxCasings()) {
            CASINGS.removeFirst().m_107274_();
        }
    }

    private static boolean inWater(ClientLevel level, double x, double y, double z) {
        return level.m_6425_(BlockPos.m_274561_(x, y, z)).m_205070_(FluidTags.f_13131_);
    }

    /** How each cloud type moves and looks over its life; the wind carries all but droplets. */
    private enum Drift {
        // gravity, friction, base size, peak alpha, growth by the end, share of life fading in
        DUST(TacticalDustFX.DUST, 0.04F, 0.92F, 0.15F, 0.8F, 0.5F, 0F), // thrown out, slows, settles
        HAZE(TacticalDustFX.HAZE, 0F, 0.98F, 0.5F, 0.3F, 0.6F, 0.25F), // hangs faintly, creeps apart
        SMOKE(TacticalDustFX.SMOKE, -0.02F, 0.96F, 0.2F, 0.7F, 1.5F, 0F), // buoyant: rises and spreads
        DROPLET(TacticalDustFX.DROPLET, 1F, 0.98F, 0.03F, 0.9F, 0F, 0F); // falls as water does

        final Supplier<ParticleType<TintedParticleOptions>> type;
        final float gravity;
        final float friction;
        final float size;
        final float alpha;
        final float growth;
        final float fadeIn;

        Drift(Supplier<ParticleType<TintedParticleOptions>> type, float gravity, float friction, float size,
              float alpha, float growth, float fadeIn) {
            this.type = type;
            this.gravity = gravity;
            this.friction = friction;
            this.size = size;
            this.alpha = alpha;
            this.growth = growth;
            this.fadeIn = fadeIn;
        }
    }

    /** Colour, size and lifetime from the options; drawn translucent so it can fade. */
    private abstract static class Tinted extends TextureSheetParticle {
        final float size;

        Tinted(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
               TintedParticleOptions options, float size) {
            super(level, x, y, z);
            // Motion exactly as spawned; the host's velocity constructor would randomise it.
            f_107215_ = xd;
            f_107216_ = yd;
            f_107217_ = zd;
            m_107253_(options.red(), options.green(), options.blue());
            m_107257_(options.lifetime());
            // The unscaled base is kept in its own field so later resizing starts from it instead
            // of compounding each tick.
            this.size = f_107663_ = size * options.scale();
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }
    }

    /** Dust, haze, smoke and droplets: soft puffs that move and fade as their {@link Drift} says. */
    private static final class Cloud extends Tinted {
        private final Drift drift;
        private final SpriteSet sprites;

        Cloud(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
              TintedParticleOptions options, SpriteSet sprites, Drift drift) {
            super(level, x, y, z, xd, yd, zd, options, drift.size);
            this.drift = drift;
            this.sprites = sprites;
            f_107226_ = drift.gravity;
            f_172258_ = drift.friction;
            look();
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // Once the parent tick has removed the particle, it gets no further removal, wind or
            // look update.
            if (!m_107276_()) {
                return;
            }
            if (drift == Drift.DROPLET) {
                // A droplet ends where it meets the ground or falls back into the water.
                if (f_107218_ || f_107216_ < 0 && inWater(f_107208_, f_107212_, f_107213_, f_107214_)) {
                    m_107274_();
                }
            } else {
                // Added after the friction step, wind × (1 − friction) is exactly what a particle
                // loses to friction at wind speed, so it settles drifting with the wind.
                var wind = ClientFx.wind(f_107208_, (int) Math.floor(f_107213_));
                f_107215_ += wind.f_82479_ * (1 - f_172258_);
                f_107217_ += wind.f_82481_ * (1 - f_172258_);
            }
            look();
        }

        /** Fades out over the life (haze also fades in) and grows as it spreads. */
        private void look() {
            // Share of life used, from 0 to 1. For haze at 0.1 the fade-in factor is 0.4, giving
            // alpha 0.3 × 0.4 × 0.9 = 0.108; at 0.25 it peaks at 0.225.
            float life = (float) f_107224_ / f_107225_;
            float in = drift.fadeIn > 0 ? Math.min(1F, life / drift.fadeIn) : 1F;
            f_107230_ = drift.alpha * in * (1F - life);
            // Smoke ends at 2.5 times its start size, haze at 1.6, dust at 1.5; droplets keep
            // their size.
            f_107663_ = size * (1F + drift.growth * life);
            m_108339_(sprites);
        }
    }

    /**
     * A spent casing or shotgun shell: it falls, bounces and skids, makes one landing sound on its
     * first touch of ground or water, then lies for the options' lifetime ("Seconds a spent casing
     * lies on the ground"), counted from that landing, fading out over its last second.
     */
    private static final class Casing extends Tinted {
        private boolean landed;

        Casing(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
               TintedParticleOptions options, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, options, 0.05F);
            f_107226_ = 1F;
            m_108335_(sprites);
            keep(this);
        }

        @Override
        public void m_5989_() {
            // Water brakes a casing to a slow sink, so it settles on the bottom without bouncing.
            boolean wet = inWater(f_107208_, f_107212_, f_107213_, f_107214_);
            // Set before the parent tick so this tick's move already uses the wet values.
            f_107226_ = wet ? 0.1F : 1F;
            f_172258_ = wet ? 0.8F : 0.98F;
            super.m_5989_();
            if (!m_107276_()) {
                return;
            }
            if (f_107218_) {
                // A hard landing bounces back at a third of its speed; a slow one just stops.
                f_107216_ = f_107216_ < -0.1 ? -f_107216_ * 0.35 : 0;
            }
            if (!landed && (f_107218_ || inWater(f_107208_, f_107212_, f_107213_, f_107214_))) {
                landed = true;
                // Age restarts at the first landing, so the lifetime counts from there.
                f_107224_ = 0;
                land();
            }
            if (landed) {
                // Opaque until the last 20 ticks; with 10 ticks left alpha is 0.5.
                f_107230_ = Math.min(1F, (f_107225_ - f_107224_) / 20F);
            }
        }

        /** The landing sound, as ImpactFx plays its sounds: water, a soft surface or dust layer, else hard. */
        private void land() {
            var cfg = Config.client();
            if (!cfg.sounds() || cfg.volume() <= 0) {
                return;
            }
            // Probing 0.05 below finds the block it rests on; a casing lying at y = 64.0 would
            // otherwise sample block 64 above the face instead of 63.
            var ground = f_107208_.m_8055_(BlockPos.m_274561_(f_107212_, f_107213_ - 0.05, f_107214_));
            // A dust layer has no collision: a casing on one lies in its block, on the block below.
            boolean dusty = f_107208_.m_8055_(BlockPos.m_274561_(f_107212_, f_107213_, f_107214_)).m_60734_()
                    instanceof DustLayerBlock;
            SoundEvent sound = inWater(f_107208_, f_107212_, f_107213_, f_107214_) ? TacticalDustFX.CASING_WATER_SOUND.get()
                    : Surface.of(ground).isSoft() || dusty ? TacticalDustFX.CASING_SOFT_SOUND.get()
                    : TacticalDustFX.CASING_SOUND.get();
            // Bigger casings ring lower: a pistol's (0.7) about 1.2, an explosive round's (2.2) about 0.67.
            float pitch = (0.9F + f_107223_.m_188501_() * 0.2F) / (float) Math.sqrt(size / 0.05F);
            Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, SoundSource.BLOCKS,
                    (float) cfg.volume(), pitch, f_107223_, f_107212_, f_107213_, f_107214_));
        }
    }

    /**
     * A debris chip in the block-breaking look: the struck block's particle texture at the 0.6
     * shade breaking particles use, with the block's tint at the source position (grass blocks
     * show dirt, so they stay untinted). Falls, bounces and skids to a stop.
     */
    private static final class Chip extends TextureSheetParticle {
        Chip(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
             BlockParticleOption options) {
            super(level, x, y, z);
            f_107215_ = xd;
            f_107216_ = yd;
            f_107217_ = zd;
            f_107226_ = 1F;
            // Half the parent's default size.
            f_107663_ /= 2F;
            // Lives 20 to 39 ticks.
            m_107257_(20 + f_107223_.m_188503_(20));
            var state = options.m_123642_();
            var mc = Minecraft.m_91087_();
            m_108337_(mc.m_91289_().m_110910_(state).getParticleIcon(ModelData.EMPTY));
            // Tint index 0 at the stored position; with no stored position the chip stays
            // untinted.
            int tint = options.getPos() == null || state.m_60713_(Blocks.f_50440_) ? -1
                    : mc.m_91298_().m_92577_(state, level, options.getPos(), 0);
            // No tint (-1) reads as white.
            m_107253_(0.6F * (tint >> 16 & 0xFF) / 255F, 0.6F * (tint >> 8 & 0xFF) / 255F, 0.6F * (tint & 0xFF) / 255F);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            if (f_107218_) {
                // Same bounce rule as a casing, but it keeps 0.3 of the speed: −0.3 comes back at
                // 0.09.
                f_107216_ = f_107216_ < -0.1 ? -f_107216_ * 0.3 : 0;
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            // Its sprite lives on the block atlas.
            return ParticleRenderType.f_107429_;
        }
    }

    /** Sparks fly fast and fall, cooling from white-yellow to red; embers glow in place and fade. */
    private static final class Glow extends TextureSheetParticle {
        private final boolean spark;
        private final float size;

        Glow(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites,
             boolean spark) {
            super(level, x, y, z);
            this.spark = spark;
            f_107215_ = xd;
            f_107216_ = yd;
            f_107217_ = zd;
            // Embers have no gravity; friction alone slows them to a hover.
            f_107226_ = spark ? 0.9F : 0F;
            f_172258_ = 0.92F;
            size = f_107663_ = spark ? 0.03F : 0.05F;
            // Sparks live 6 to 13 ticks, embers 30 to 69.
            m_107257_(spark ? 6 + f_107223_.m_188503_(8) : 30 + f_107223_.m_188503_(40));
            m_108335_(sprites);
            m_107253_(1F, spark ? 0.9F : 0.5F, spark ? 0.6F : 0.15F);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            float life = (float) f_107224_ / f_107225_;
            if (spark) {
                // Over its life green falls from 0.9 to 0.4 and blue from 0.6 to 0.
                m_107253_(1F, 0.9F - 0.5F * life, 0.6F * (1F - life));
                // Quadratic fade: at half its life a spark is still at 0.75 alpha, then it drops
                // off fast.
                f_107230_ = 1F - life * life;
            } else {
                // Embers flicker as they die down.
                f_107230_ = (1F - life) * (0.75F + 0.25F * f_107223_.m_188501_());
                // Embers shrink to half their size by the end.
                f_107663_ = size * (1F - 0.5F * life);
            }
        }

        @Override
        public int m_6355_(float partialTick) {
            return FULL_BRIGHT;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }
    }
}
