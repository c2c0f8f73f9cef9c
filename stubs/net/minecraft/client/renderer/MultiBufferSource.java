// Stand-in for the host (Minecraft 1.20.1): where vertices are written, one buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Hands out a vertex consumer for each render type; this stub's BufferSource returns itself for
 * every type, so all vertices share one list and only the last type is kept.
 */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Keeps each vertex where the pose matrix places it, with the last texture and light; draws nothing. */
    class BufferSource implements MultiBufferSource, VertexConsumer {
        public final List<Vector3f> vertices = new ArrayList<>();
        public RenderType type;
        public int light;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            this.type = type;
            return this;
        }

        /** How far the vertices reach up and down. */
        public float height() {
            float min = Float.POSITIVE_INFINITY;
            float max = Float.NEGATIVE_INFINITY;
            for (Vector3f vertex : vertices) {
                min = Math.min(min, vertex.y);
                max = Math.max(max, vertex.y);
            }
            return vertices.isEmpty() ? 0.0F : max - min;
        }

        @Override
        public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
            vertices.add(pose.transformPosition(new Vector3f(x, y, z)));
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_86008_(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer m_85969_(int light) {
            this.light = light;
            return this;
        }

        @Override
        public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
        }
    }
}
