// Stand-in for Minecraft 1.20.1's Minecraft (the client), written for this mod's calls.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;

/**
 * The client singleton: the host constructs it once (making it the instance) and sets the
 * level and player on joining. Nothing draws or sounds; the parts record what they are asked.
 */
public class Minecraft {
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

    public Minecraft() { instance = this; }

    /** getInstance(). */
    public static Minecraft m_91087_() { return instance; }

    /** Host side: joins a level as that player, or leaves it with nulls (particles and queued sounds go). */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        f_91073_ = level;
        f_91074_ = player;
        cameraEntity = player;
        f_91061_.setLevel(level);
        soundManager.stopAll();
    }

    /** Host side, each client tick: particles and delayed sounds advance unless paused. */
    public void tick() {
        if (!paused) {
            f_91061_.tick();
            soundManager.tick();
        }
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
