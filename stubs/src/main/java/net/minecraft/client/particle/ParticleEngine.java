// Stand-in for Minecraft 1.20.1's ParticleEngine, written for this mod's calls.
package net.minecraft.client.particle;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraftforge.registries.ForgeRegistries;

/** Makes particles through the provider registered for their type, keeps and ticks them. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
    private final Map<Particle, String> live = new LinkedHashMap<>(); // particle -> type id, in spawn order
    private ClientLevel level;

    public ParticleEngine() {
        // Plain stand-ins for the vanilla types the mod spawns: rising bubbles, falling drops.
        register(ParticleTypes.f_123795_, (o, l, x, y, z, xd, yd, zd) -> plain(l, x, y, z, xd, yd, zd, -0.05f));
        register(ParticleTypes.f_123769_, (o, l, x, y, z, xd, yd, zd) -> plain(l, x, y, z, xd, yd, zd, 1.5f));
    }

    private static Particle plain(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, float gravity) {
        var particle = new Particle(level, x, y, z, xd, yd, zd);
        particle.gravity = gravity;
        particle.lifetime = (int) (8f / (level.f_46441_.m_188501_() * 0.8f + 0.2f));
        return particle;
    }

    /** createParticle(options, x, y, z, xd, yd, zd): null when the type has no provider. */
    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        var provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
        var particle = provider == null || level == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            live.put(particle, String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_())));
        }
        return particle;
    }

    /** Host side (the provider event): a provider that needs no sprites. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Host side (the provider event): a provider made from the type's sprites (one blank sprite here). */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        var image = new NativeImage(NativeImage.Format.RGBA, 16, 16, true);
        var sprite = new TextureAtlasSprite(new SpriteContents(image), 0, 1, 0, 1);
        providers.put(type, registration.create((age, lifetime) -> sprite));
    }

    /** Host side: a new level (or none) drops every particle, as vanilla's setLevel does. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        live.clear();
    }

    /** Host side, each client tick: ticks the particles (new ones from the next tick) and drops dead ones. */
    public void tick() {
        for (var particle : List.copyOf(live.keySet())) {
            if (particle.isAlive()) {
                particle.tick();
            }
        }
        live.keySet().removeIf(particle -> !particle.isAlive());
    }

    /** Host side: live particles counted by type id. */
    public Map<String, Integer> countsByType() {
        var counts = new TreeMap<String, Integer>();
        live.forEach((particle, type) -> {
            if (particle.isAlive()) {
                counts.merge(type, 1, Integer::sum);
            }
        });
        return counts;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
