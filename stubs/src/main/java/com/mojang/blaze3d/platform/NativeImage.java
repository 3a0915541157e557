// Stand-in for Minecraft 1.20.1's NativeImage, written for this mod's calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.AbstractTexture;

/** RGBA image held as ints in ABGR order (alpha in the high byte, red in the low byte). */
public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width, height;
    private int[] pixels;

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height]; // Java zero-fills, as useCalloc asks
    }

    public Format format() { return format; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** getPixelRGBA(x, y). */
    public int m_84985_(int x, int y) { return pixels()[index(x, y)]; }

    /** setPixelRGBA(x, y, abgr). */
    public void m_84988_(int x, int y, int abgr) { pixels()[index(x, y)] = abgr; }

    /** upload: copies the w x h rectangle at (skipX, skipY) to (x, y) of the texture bound now. */
    public void m_85013_(int mip, int x, int y, int skipX, int skipY, int w, int h,
                         boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        // Blur, clamp, mipmap and the mip level are ignored here. Minecraft's NativeImage uploads
        // at that mip level and sets the bound texture's filter and wrap from them.
        var target = AbstractTexture.bound();
        if (target == null) {
            throw new IllegalStateException("upload with no texture bound");
        }
        target.receive(this, x, y, skipX, skipY, w, h);
        if (autoClose) {
            close();
        }
    }

    /** Host side: copies a rectangle of source into this image. */
    public void copyFrom(NativeImage source, int x, int y, int skipX, int skipY, int w, int h) {
        for (var row = 0; row < h; row++) {
            for (var col = 0; col < w; col++) {
                m_84988_(x + col, y + row, source.m_84985_(skipX + col, skipY + row));
            }
        }
    }

    /** Host side: writes the image as PNG. */
    public void writePng(Path file) throws IOException {
        var out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (var y = 0; y < height; y++) {
            for (var x = 0; x < width; x++) {
                var c = m_84985_(x, y); // ABGR -> ARGB: swap red and blue
                out.setRGB(x, y, c & 0xFF00FF00 | (c & 0xFF) << 16 | c >>> 16 & 0xFF);
            }
        }
        ImageIO.write(out, "png", file.toFile());
    }

    @Override
    public void close() { pixels = null; }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (format != Format.RGBA || x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    public enum Format { RGBA }
}
