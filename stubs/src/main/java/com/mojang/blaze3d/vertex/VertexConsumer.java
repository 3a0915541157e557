// Stand-in for Minecraft 1.20.1's VertexConsumer, written for this mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Vertices are chained vertex -> color -> uv -> uv2 -> endVertex. */
public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z); // vertex
    VertexConsumer m_85950_(float r, float g, float b, float a); // color, 0..1
    VertexConsumer m_7421_(float u, float v); // uv
    VertexConsumer m_85969_(int packedLight); // uv2
    void m_5752_(); // endVertex
}
