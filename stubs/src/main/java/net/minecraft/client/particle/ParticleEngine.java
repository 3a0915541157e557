// Stand-in for Minecraft 1.20.1's ParticleEngine, written for this mod's calls.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

/** Makes particles through the provider registered for their type, keeps and ticks them. */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
    /**
     * Unlike vanilla, which keeps at most 16384 particles per render type and evicts the oldest,
     * this map has no cap.
     */
    private final Map<Particle, String> live = new LinkedHashMap<>(); // particle -> type id, in spawn order
    private ClientLevel level;

    public ParticleEngine() {
        // Plain stand-ins for the vanilla types the mod spawns: rising bubbles, falling drops.
        register(ParticleTypes.f_123795_, (o, l, x, y, z, xd, yd, zd) -> plain(l, x, y, z, xd, yd, zd, -0.05f));
        register(ParticleTypes.f_123769_, (o, l, x, y, z, xd, yd, zd) -> plain(l, x, y, z, xd, yd, zd, 1.5f));
    }

    private static Particle plain(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, float gravity) {
        var particle = new Particle(level, x, y, z);
        particle.f_107215_ = xd;
        particle.f_107216_ = yd;
        particle.f_107217_ = zd;
        particle.f_107226_ = gravity;
        particle.f_107225_ = (int) (8f / (level.f_46441_.m_188501_() * 0.8f + 0.2f));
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

    /**
     * Host side (the provider event): a provider made from the sprites (blank here) that the
     * type's assets/NS/particles/NAME.json lists; as the host's resource load, fails loudly on a
     * missing definition, texture list or texture.
     */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        var id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        JsonArray textures;
        try (var in = resource(id.m_135827_(), "particles/" + id.m_135815_() + ".json").openStream()) {
            textures = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (textures == null || textures.isEmpty()) {
            throw new IllegalStateException("Missing texture list for particle " + id);
        }
        var sprites = new ArrayList<TextureAtlasSprite>();
        for (var texture : textures) {
            var name = new ResourceLocation(texture.getAsString());
            resource(name.m_135827_(), "textures/particle/" + name.m_135815_() + ".png");
            sprites.add(new TextureAtlasSprite(new SpriteContents(new NativeImage(NativeImage.Format.RGBA, 16, 16, true)), 0, 1, 0, 1));
        }
        providers.put(type, registration.create(new Sprites(sprites)));
    }

    private static URL resource(String namespace, String path) {
        var url = Thread.currentThread().getContextClassLoader().getResource("assets/" + namespace + "/" + path);
        if (url == null) {
            throw new IllegalStateException("Missing resource assets/" + namespace + "/" + path);
        }
        return url;
    }

    /** Host side: a new level (or none) drops every particle, as vanilla's setLevel does. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        live.clear();
    }

    /** Host side, each client tick: ticks the particles (new ones from the next tick) and drops dead ones. */
    public void tick() {
        for (var particle : List.copyOf(live.keySet())) {
            if (particle.m_107276_()) {
                particle.m_5989_();
            }
        }
        live.keySet().removeIf(particle -> !particle.m_107276_());
    }

    /** Host side: live particles counted by type id. */
    public Map<String, Integer> countsByType() {
        var counts = new TreeMap<String, Integer>();
        live.forEach((particle, type) -> {
            if (particle.m_107276_()) {
                counts.merge(type, 1, Integer::sum);
            }
        });
        return counts;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A definition's sprites: by age as an animation, or one at random. */
    private record Sprites(List<TextureAtlasSprite> list) implements SpriteSet {
        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) { return list.get(age * (list.size() - 1) / lifetime); }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) { return list.get(random.m_188503_(list.size())); }
    }
}
