// Stand-in for Minecraft 1.20.1's SpriteContents, written for this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A sprite's pixels: its source image, one frame. */
public class SpriteContents {
    private final NativeImage image;

    public SpriteContents(NativeImage image) { this.image = image; }

    public NativeImage getOriginalImage() { return image; }
    public int m_246492_() { return image.getWidth(); } // width
    public int m_245330_() { return image.getHeight(); } // height
}
