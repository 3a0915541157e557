// Stand-in for Minecraft 1.20.1's DynamicTexture, written for this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture from a live image; its GPU side is a separate copy that only uploads change. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;
    private final NativeImage gpu;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        this.gpu = new NativeImage(pixels.format(), pixels.getWidth(), pixels.getHeight(), true);
        receive(pixels, 0, 0, 0, 0, pixels.getWidth(), pixels.getHeight()); // the first full upload
    }

    /** getPixels(): the live image given to the constructor. */
    public NativeImage m_117991_() { return pixels; }

    /** Host side: the pixels as last uploaded, i.e. what is drawn. */
    public NativeImage gpuImage() { return gpu; }

    @Override
    public void receive(NativeImage source, int x, int y, int skipX, int skipY, int w, int h) {
        gpu.copyFrom(source, x, y, skipX, skipY, w, h);
    }
}
