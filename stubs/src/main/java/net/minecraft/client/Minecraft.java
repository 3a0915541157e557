// Stand-in for Minecraft 1.20.1's Minecraft (the client), written for this mod's calls.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.fml.ModLoader;

/**
 * The client singleton: the host constructs it once (making it the instance) and sets the
 * level and player on joining. Nothing draws or sounds; the parts record what they are asked.
 */
public class Minecraft {
    /** Host side: a walking player's speed, blocks per tick (4.317 blocks a second). */
    public static final double WALK_SPEED = 0.21585;
    private static Minecraft instance;

    public ClientLevel f_91073_; // level, null outside a world
    public LocalPlayer f_91074_; // player
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final BlockColors blockColors = new BlockColors();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    /** Host side: frame rate, pause state and the entity the camera follows. */
    public int fps = 60;
    public boolean paused;
    public Entity cameraEntity;
    /** Messages the integrated server sent, handled at the start of the next frame. */
    private final Queue<Runnable> inbox = new ArrayDeque<>();
    private ServerPlayer twin;
    private boolean resend;
    private Map<Integer, Entity> seen = new HashMap<>();
    private float[] angleOffsets = new float[3];

    public Minecraft() { instance = this; }

    /** getInstance(). */
    public static Minecraft m_91087_() { return instance; }

    /**
     * Host side: the client starts (after ModLoader.load): the client mod-bus events, then the
     * reload listeners run once as resources have loaded; the packs the mods add are logged.
     */
    public static Minecraft boot() {
        var mc = new Minecraft();
        var packs = new ArrayList<String>();
        ModLoader.postModBus(new AddPackFindersEvent(PackType.CLIENT_RESOURCES,
                source -> source.m_7686_(pack -> packs.add(pack.id() + " (" + pack.title().getString() + ")"))));
        ModLoader.postModBus(new RegisterParticleProvidersEvent(mc.f_91061_));
        ModLoader.postModBus(new RegisterColorHandlersEvent.Block(mc.blockColors));
        var reload = new RegisterClientReloadListenersEvent();
        ModLoader.postModBus(reload);
        // Runnable::run runs each reload on this thread, and join waits for it; vanilla spreads
        // reload work over background executors.
        reload.listeners().forEach(listener -> listener.reload(new ResourceManager() { }, Runnable::run).join());
        LogUtils.getLogger().info("Client resource packs added by mods: {}", packs.isEmpty() ? "none" : packs);
        return mc;
    }

    /** Host side: joins the integrated server as its first player, as single player does. */
    public void join(MinecraftServer server) {
        twin = server.getPlayerList().get(0);
        var level = new ClientLevel(server.m_129783_());
        var player = new LocalPlayer(level, twin.name());
        level.putClientEntity(twin.m_19879_(), player);
        setLevel(level, player);
        follow();
        twin.clientHandler = inbox::add;
        resend = true;
        // The real client ticks in the new level before its player can act.
        tick();
    }

    /** Host side: disconnects (LoggingOut), leaving no level. */
    public void leave() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        if (twin != null) {
            twin.clientHandler = null;
        }
        inbox.clear();
        seen.clear();
        setLevel(null, null);
    }

    /** Host side: the player logs out and in again. */
    public void rejoin(MinecraftServer server) {
        leave();
        server.removePlayer(twin);
        server.getPlayerList().add(twin);
        server.m_129783_().addPlayer(twin);
        join(server);
    }

    /** Host side: joins a level as that player, or leaves it with nulls (particles and queued sounds go). */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        f_91073_ = level;
        f_91074_ = player;
        cameraEntity = player;
        f_91061_.setLevel(level);
        soundManager.stopAll();
    }

    /** Host side, each client tick (after a server tick): the world followed, the tick events around particles and sounds. */
    public void tick() {
        if (f_91073_ != null) {
            follow();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (!paused) {
            // Sounds skip the tick too while paused; vanilla still ticks the sound manager and
            // tells it the game is paused.
            f_91061_.tick();
            soundManager.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (resend) {
            // As in vanilla, chunks reach a joined client after its first tick in the new level;
            // sent again now that messages reach it, so the mod re-sends their holes.
            resend = false;
            twin.resendChunks();
        }
    }

    /** The client keeps up with the server: player, chunks in view, entities that left. */
    private void follow() {
        var level = f_91073_;
        f_91074_.moveTo(twin.f_19854_, twin.f_19855_, twin.f_19856_, twin.m_146908_(), twin.m_146909_());
        f_91074_.m_20343_(twin.m_20185_(), twin.m_20186_(), twin.m_20189_());
        f_91074_.m_20256_(twin.m_20184_());
        f_91074_.setOnGround(twin.m_20096_());
        f_91063_.m_109153_().setup(cameraEntity);
        for (var chunk : List.copyOf(twin.serverLevel().loadedChunks())) {
            if (twin.isWatching(chunk.m_7697_())) {
                level.loadChunk(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
            }
        }
        for (var chunk : List.copyOf(level.loadedChunks())) {
            if (!twin.isWatching(chunk.m_7697_())) {
                level.unloadChunk(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
                MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
            }
        }
        var now = new HashMap<Integer, Entity>();
        level.m_104735_().forEach(entity -> now.put(entity.m_19879_(), entity));
        seen.forEach((id, entity) -> {
            if (!now.containsKey(id)) {
                MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, level));
            }
        });
        seen = now;
    }

    /**
     * Host side: one frame: the server's messages (vanilla handles them each frame, mostly between
     * ticks), camera at the eyes, its angles, every level render stage, the batch ended.
     */
    public void frame(float partialTick) {
        if (f_91073_ == null) {
            return;
        }
        for (Runnable task; (task = inbox.poll()) != null; ) {
            task.run();
        }
        var camera = f_91063_.m_109153_();
        camera.setup(cameraEntity);
        var angles = new ViewportEvent.ComputeCameraAngles(partialTick, camera.getXRot(), camera.getYRot(), 0);
        MinecraftForge.EVENT_BUS.post(angles);
        angleOffsets = new float[]{angles.getPitch() - camera.getXRot(), angles.getYaw() - camera.getYRot(), angles.getRoll()};
        var source = renderBuffers.m_110104_();
        source.clearDrawn();
        var frustum = new Frustum(camera.m_90583_(), camera.look());
        for (var stage : RenderLevelStageEvent.Stage.values()) {
            // Each stage gets a fresh identity PoseStack; in vanilla it already carries the
            // camera's rotation.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, camera, frustum, partialTick, new PoseStack()));
        }
        source.endBatch();
    }

    /** Host side: the player walks one tick forward on the ground; false if a block or no ground stops it. */
    public boolean walkStep() {
        double yaw = Math.toRadians(twin.m_146908_());
        var to = twin.m_20182_().m_82520_(-Math.sin(yaw) * WALK_SPEED, 0, Math.cos(yaw) * WALK_SPEED);
        var level = twin.m_9236_();
        var feet = BlockPos.m_274446_(to);
        // Any collision shape at feet or head blocks the step, even a slab; vanilla lets a player
        // step up 0.6 of a block.
        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                || !level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                || level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_()) {
            return false;
        }
        twin.m_20343_(to.f_82479_, to.f_82480_, to.f_82481_);
        twin.setOnGround(true);
        return true;
    }

    /** Host side: the block's tint on this client, else its texture's colour (the map colour here); "" for air. */
    public String colour(BlockPos pos) {
        var state = f_91073_.m_8055_(pos);
        var tint = blockColors.m_92577_(state, f_91073_, pos, 0);
        return state.m_60795_() ? "" : String.format(tint == -1 ? " colour #%06X" : " tint #%06X",
                tint == -1 ? state.m_284242_(f_91073_, pos).f_283871_ : tint);
    }

    /** Host side: what the screen shows (sounds started since the last call). */
    public List<String> status() {
        var particles = f_91061_.countsByType();
        var sounds = new LinkedHashMap<ResourceLocation, Integer>();
        soundManager.drainPlayed().forEach(id -> sounds.merge(id, 1, Integer::sum));
        var faces = renderBuffers.m_110104_().drawnFaces();
        return List.of(
                "particles: " + particles.values().stream().mapToInt(Integer::intValue).sum() + " " + particles,
                "sounds started: " + sounds,
                "decals drawn in one frame (holes and footprints): " + faces.values().stream().mapToInt(Integer::intValue).sum()
                        + " by face " + faces,
                String.format("camera angle offsets: pitch %.4f yaw %.4f roll %.4f", angleOffsets[0], angleOffsets[1], angleOffsets[2]));
    }

    /** Host side: writes a dynamic texture as drawn to a PNG; false if there is none under that id. */
    public boolean writeTexture(ResourceLocation id, Path file) {
        if (!(textureManager.getTexture(id) instanceof DynamicTexture texture)) {
            return false;
        }
        try {
            texture.gpuImage().writePng(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    public int m_260875_() { return fps; } // getFps
    public boolean m_91104_() { return paused; } // isPaused
    public Entity m_91288_() { return cameraEntity; } // getCameraEntity
    public BlockColors m_91298_() { return blockColors; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public TextureManager m_91097_() { return textureManager; }
    public SoundManager m_91106_() { return soundManager; }
}
