// Stand-in for Minecraft 1.20.1's MultiBufferSource, written for this mod's calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public interface MultiBufferSource {
    /** getBuffer(type). */
    VertexConsumer m_6299_(RenderType type);

    /** Immediate mode without a GPU: one counting consumer per type; endBatch keeps the quad count. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> pending = new HashMap<>();
        private final Map<RenderType, Integer> drawn = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) { return pending.computeIfAbsent(type, t -> new Counter()); }

        /** endBatch(type): "draws" and clears what was buffered for that type. */
        public void m_109912_(RenderType type) {
            var counter = pending.remove(type);
            var vertices = counter == null ? 0 : counter.vertices;
            if (vertices % 4 != 0 || counter != null && counter.open) {
                throw new IllegalStateException(type + ": unfinished vertex or partial quad at endBatch");
            }
            drawn.merge(type, vertices / 4, Integer::sum);
        }

        /** Host side: quads drawn with that type since the last clearDrawn (one frame). */
        public int drawnQuads(RenderType type) { return drawn.getOrDefault(type, 0); }
        public void clearDrawn() { drawn.clear(); }
    }

    /** Counts finished vertex -> color -> uv -> uv2 -> endVertex chains. */
    final class Counter implements VertexConsumer {
        private int vertices;
        private boolean open;

        @Override
        public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
            if (open) {
                throw new IllegalStateException("Not filled all elements of the vertex");
            }
            open = true;
            return this;
        }

        @Override public VertexConsumer m_85950_(float r, float g, float b, float a) { return started(); }
        @Override public VertexConsumer m_7421_(float u, float v) { return started(); }
        @Override public VertexConsumer m_85969_(int packedLight) { return started(); }

        @Override
        public void m_5752_() {
            started().open = false;
            vertices++;
        }

        private Counter started() {
            if (!open) {
                throw new IllegalStateException("No vertex started");
            }
            return this;
        }
    }
}
