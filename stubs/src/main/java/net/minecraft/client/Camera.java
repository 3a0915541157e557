// Stand-in for Minecraft 1.20.1's Camera, written for this mod's calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The render camera: set up each frame at the eyes of the entity it follows. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yaw, pitch;

    /** Host side: first person at the entity's eyes, looking where it looks. */
    public void setup(Entity entity) {
        position = entity.m_146892_();
        yaw = entity.m_146908_();
        pitch = entity.m_146909_();
    }

    /** getPosition(). */
    public Vec3 m_90583_() { return position; }
    public float getYRot() { return yaw; }
    public float getXRot() { return pitch; }

    /** Host side: the unit look vector (yaw 0 faces +Z, positive pitch looks down). */
    public Vec3 look() {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        return new Vec3(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }
}
