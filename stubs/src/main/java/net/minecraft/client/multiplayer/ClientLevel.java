// Stand-in for Minecraft 1.20.1's ClientLevel, written for this mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * The client's level. With the integrated server in-process it is a view: blocks, light,
 * weather, time and entities come from the server's level. The client keeps only its own
 * entities (the local player), standing in for their server twins under the twin's id, and
 * the set of chunks it has loaded.
 */
public class ClientLevel extends Level {
    private final Level source;
    private final Map<Integer, Entity> own = new LinkedHashMap<>();

    public ClientLevel(Level source) {
        super(source.m_46472_(), true, RandomSource.m_216327_());
        this.source = source;
    }

    public Level source() { return source; }

    @Override public BlockState m_8055_(BlockPos pos) { return source.m_8055_(pos); }
    @Override public boolean m_45527_(BlockPos pos) { return source.m_45527_(pos); }
    @Override public int m_45517_(LightLayer layer, BlockPos pos) { return source.m_45517_(layer, pos); }
    @Override public long m_46467_() { return source.m_46467_(); }
    @Override public float m_46722_(float partialTick) { return source.m_46722_(partialTick); }
    @Override public float m_46661_(float partialTick) { return source.m_46661_(partialTick); }

    /** getEntity(id): the client's own copy (by its twin's id or its own), else the server's entity. */
    @Override
    public Entity m_6815_(int id) {
        if (own.containsKey(id)) {
            return own.get(id);
        }
        return own.values().stream().filter(entity -> entity.m_19879_() == id).findFirst().orElseGet(() -> source.m_6815_(id));
    }

    /** entitiesForRendering(): all entities, client copies in place of their twins. */
    public Iterable<Entity> m_104735_() {
        var all = new ArrayList<Entity>();
        source.entities().forEach(entity -> all.add(own.getOrDefault(entity.m_19879_(), entity)));
        own.forEach((id, entity) -> {
            if (source.m_6815_(id) == null) {
                all.add(entity);
            }
        });
        return all;
    }

    /** players(): the client-side players, the local player included. */
    public List<AbstractClientPlayer> m_6907_() {
        var players = new ArrayList<AbstractClientPlayer>();
        own.values().forEach(entity -> {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        });
        return players;
    }

    /** Host side: the client's own entity, known by its server twin's id (null removes). */
    public void putClientEntity(int serverId, Entity entity) {
        if (entity == null) {
            own.remove(serverId);
        } else {
            own.put(serverId, entity);
        }
    }

    /** Host side: drops a chunk that left view distance; null if it was not loaded. */
    public LevelChunk unloadChunk(int chunkX, int chunkZ) { return chunks.remove(new ChunkPos(chunkX, chunkZ).m_45588_()); }

    /** addParticle: thinned by the particle setting and camera distance (32) as vanilla's renderer does. */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        var mc = Minecraft.m_91087_();
        var status = mc.f_91066_.m_231929_().m_231551_();
        var camera = mc.f_91063_.m_109153_().m_90583_();
        // Unlike vanilla, a type's override-limiter flag is not checked here, so every particle
        // type is thinned.
        if (status == ParticleStatus.MINIMAL || status == ParticleStatus.DECREASED && f_46441_.m_188503_(3) == 0
                || camera.m_82557_(new Vec3(x, y, z)) > 32 * 32) {
            return;
        }
        mc.f_91061_.m_107370_(options, x, y, z, xd, yd, zd);
    }
}
