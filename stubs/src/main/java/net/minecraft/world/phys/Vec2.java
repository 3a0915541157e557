// Stand-in for Minecraft 1.20.1's Vec2 (a float pair; for rotations x = pitch, y = yaw), written for this mod's calls.
package net.minecraft.world.phys;

public class Vec2 {
    /** x, y */
    public final float f_82470_, f_82471_;

    public Vec2(float x, float y) {
        this.f_82470_ = x;
        this.f_82471_ = y;
    }
}
