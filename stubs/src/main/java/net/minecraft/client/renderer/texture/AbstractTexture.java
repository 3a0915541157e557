// Stand-in for Minecraft 1.20.1's AbstractTexture, written for this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture on the (simulated) GPU; bind() makes it the target of NativeImage uploads. */
public abstract class AbstractTexture {
    private static AbstractTexture bound;

    /** bind(). */
    public void m_117966_() { bound = this; }

    /** Host side: the texture bound last, or null. */
    public static AbstractTexture bound() { return bound; }

    /** Host side: takes an uploaded rectangle of source at (x, y). */
    public abstract void receive(NativeImage source, int x, int y, int skipX, int skipY, int w, int h);
}
