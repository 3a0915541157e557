// Stand-in for Minecraft 1.20.1's PoseStack, written for this mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** The level's model-view transform; the host puts the camera rotation in the top entry. */
public class PoseStack {
    /**
     * Holds just one pose, where Minecraft's PoseStack keeps a stack of them.
     */
    private final Pose top = new Pose();

    /** last(). */
    public Pose m_85850_() { return top; }

    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();

        /** pose(). */
        public Matrix4f m_252922_() { return pose; }
    }
}
