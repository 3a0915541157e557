// Stand-in for Forge 47's RenderLevelStageEvent, written for this mod's calls.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraftforge.eventbus.api.Event;

/** Forge bus, once per stage per frame; the pose stack holds the camera rotation only. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Camera camera;
    private final Frustum frustum;
    private final float partialTick;
    private final PoseStack poseStack;

    public RenderLevelStageEvent(Stage stage, Camera camera, Frustum frustum, float partialTick, PoseStack poseStack) {
        this.stage = stage;
        this.camera = camera;
        this.frustum = frustum;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
    }

    public Stage getStage() { return stage; }
    public Camera getCamera() { return camera; }
    public Frustum getFrustum() { return frustum; }
    public float getPartialTick() { return partialTick; }
    public PoseStack getPoseStack() { return poseStack; }

    /** Render stages, in drawing order; compared with ==. */
    public enum Stage { AFTER_SOLID_BLOCKS, AFTER_CUTOUT_BLOCKS, AFTER_TRANSLUCENT_BLOCKS, AFTER_PARTICLES }
}
