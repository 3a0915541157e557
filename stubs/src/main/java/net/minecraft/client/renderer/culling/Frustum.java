// Stand-in for Minecraft 1.20.1's Frustum, written for this mod's calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The view volume as a half-space: everything in front of the camera is visible. */
public class Frustum {
    private final Vec3 camera;
    private final Vec3 look;

    public Frustum(Vec3 camera, Vec3 look) {
        this.camera = camera;
        this.look = look;
    }

    /** isVisible(box in world coordinates): some corner lies ahead of the camera. */
    public boolean m_113029_(AABB box) {
        for (var i = 0; i < 8; i++) {
            var x = ((i & 1) == 0 ? box.f_82288_ : box.f_82291_) - camera.f_82479_;
            var y = ((i & 2) == 0 ? box.f_82289_ : box.f_82292_) - camera.f_82480_;
            var z = ((i & 4) == 0 ? box.f_82290_ : box.f_82293_) - camera.f_82481_;
            if (x * look.f_82479_ + y * look.f_82480_ + z * look.f_82481_ >= 0) {
                return true;
            }
        }
        return false;
    }
}
