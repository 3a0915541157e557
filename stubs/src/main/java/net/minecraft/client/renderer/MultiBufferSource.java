// Stand-in for Minecraft 1.20.1's MultiBufferSource, written for this mod's calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;

public interface MultiBufferSource {
    /** getBuffer(type). */
    VertexConsumer m_6299_(RenderType type);

    /** Immediate mode without a GPU: one counting consumer per type; endBatch keeps the quad count. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> pending = new HashMap<>();
        private final Map<RenderType, Integer> drawn = new HashMap<>();
        private final Map<Direction, Integer> faces = new EnumMap<>(Direction.class);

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
            if (counter != null) {
                counter.faces.forEach(face -> faces.merge(face, 1, Integer::sum));
            }
        }

        /** endBatch(): ends every type's batch, as the end of a frame does. */
        public void endBatch() { List.copyOf(pending.keySet()).forEach(this::m_109912_); }

        /** Host side: quads drawn with that type since the last clearDrawn (one frame). */
        public int drawnQuads(RenderType type) { return drawn.getOrDefault(type, 0); }
        /** Host side: drawn quads since the last clearDrawn, by the way each faces. */
        public Map<Direction, Integer> drawnFaces() { return faces; }
        public void clearDrawn() {
            drawn.clear();
            faces.clear();
        }
    }

    /** Counts finished vertex -> color -> uv -> uv2 -> endVertex chains, and the face of each quad. */
    final class Counter implements VertexConsumer {
        private final List<Direction> faces = new ArrayList<>();
        private final float[] corners = new float[12];
        private int vertices;
        private boolean open;

        @Override
        public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
            if (open) {
                throw new IllegalStateException("Not filled all elements of the vertex");
            }
            open = true;
            System.arraycopy(new float[]{x, y, z}, 0, corners, vertices % 4 * 3, 3);
            return this;
        }

        @Override public VertexConsumer m_85950_(float r, float g, float b, float a) { return started(); }
        @Override public VertexConsumer m_7421_(float u, float v) { return started(); }
        @Override public VertexConsumer m_85969_(int packedLight) { return started(); }

        @Override
        public void m_5752_() {
            started().open = false;
            if (++vertices % 4 == 0) {
                // Corners run around the edge, so (c1 - c0) x (c3 - c0) is the quad's normal.
                float ax = corners[3] - corners[0], ay = corners[4] - corners[1], az = corners[5] - corners[2];
                float bx = corners[9] - corners[0], by = corners[10] - corners[1], bz = corners[11] - corners[2];
                faces.add(Direction.m_122366_(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx));
            }
        }

        private Counter started() {
            if (!open) {
                throw new IllegalStateException("No vertex started");
            }
            return this;
        }
    }
}
