/*
 * Loads a skinned triangle mesh with a node hierarchy from a bundled binary resource once, then
 * poses it on the CPU and writes its vertices to a render buffer on each call. Callers take a
 * per-thread Pose from beginPose, adjust node translations and rotations on it, and pass it to
 * render. Render builds each node's global matrix through its parent chain, forms one skin matrix
 * per joint with the inverse bind matrices, blends up to four joint influences per vertex, and
 * emits every triangle. Mesh data is shared by all threads and only read after loading, while
 * every working buffer lives in a thread-local Scratch, so beginPose must run on the rendering
 * thread before render.
 */
package com.caltalia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class AnimatedMesh {
    /**
     * The three tint channels are at the 0–255 maximum, and emit pairs them with a fixed alpha of
     * 255.
     */
    private static final int TINT_RED = 255;
    private static final int TINT_GREEN = 255;
    private static final int TINT_BLUE = 255;
    /**
     * Each thread gets its own Scratch, so renders on different threads never share working
     * buffers. The Scratch and its single Pose are reused, so the next beginPose on a thread
     * resets the Pose that the previous one returned.
     */
    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(Scratch::new);
    /**
     * Volatile so that the double-checked lock in ensureLoaded publishes a fully built MeshData.
     * If load throws, the field stays null and the next call tries to load again.
     */
    private static volatile MeshData data;

    private AnimatedMesh() {
    }

    /**
     * The fast path reads the field without locking. Only the first callers, or callers racing
     * with a load in progress, take the class lock.
     */
    static void ensureLoaded() {
        if (data != null) {
            return;
        }
        synchronized (AnimatedMesh.class) {
            // Checked again under the lock because another thread may have finished loading while
            // this one waited.
            if (data == null) {
                data = load();
            }
        }
    }

    /**
     * Returns the thread's Pose with zero translation offsets and identity delta rotations.
     * ensureCapacity has to run before reset because the Scratch arrays start empty and reset
     * writes one quaternion per node.
     */
    static Pose beginPose() {
        ensureLoaded();
        Scratch scratch = SCRATCH.get();
        scratch.ensureCapacity(data);
        scratch.pose.reset();
        return scratch.pose;
    }

    /**
     * Precondition: pose came from beginPose on this same thread, because its Scratch holds the
     * buffers written here. Skin matrices must be built before skinVertices reads them.
     */
    static void render(
        PoseStack poseStack,
        MultiBufferSource buffers,
        ResourceLocation texture,
        Pose pose,
        int packedLight
    ) {
        ensureLoaded();
        Scratch scratch = pose.scratch;
        // The volatile field is read once into a local, so one call uses one MeshData throughout.
        MeshData meshData = data;
        buildSkinMatrices(meshData, scratch);
        skinVertices(meshData, scratch);

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(texture));
        PoseStack.Pose matrixEntry = poseStack.m_85850_();
        Matrix4f pose4 = matrixEntry.m_252922_();
        Matrix3f normal3 = matrixEntry.m_252943_();
        // Load checked that the index count is a multiple of three and that every index is in
        // range, so each step of three below reads a whole triangle.
        int[] indices = meshData.indices;
        // Each triangle is written as a quad whose last vertex is repeated.
        for (int index = 0; index < indices.length; index += 3) {
            emit(consumer, pose4, normal3, meshData, scratch, indices[index], packedLight);
            emit(consumer, pose4, normal3, meshData, scratch, indices[index + 1], packedLight);
            emit(consumer, pose4, normal3, meshData, scratch, indices[index + 2], packedLight);
            emit(consumer, pose4, normal3, meshData, scratch, indices[index + 2], packedLight);
        }
    }

    /**
     * Clearing the flags makes every node's global matrix rebuild from this call's Pose; without
     * it, matrices from an earlier call would be reused. Each skin matrix is the global matrix of
     * the joint's node times that joint's inverse bind matrix.
     */
    private static void buildSkinMatrices(MeshData meshData, Scratch scratch) {
        Arrays.fill(scratch.nodeComputed, false);
        for (int node = 0; node < meshData.nodeCount; node++) {
            buildGlobal(node, meshData, scratch);
        }
        for (int joint = 0; joint < meshData.jointCount; joint++) {
            int node = meshData.jointNodes[joint];
            multiply(
                scratch.globalMatrices,
                node * 16,
                meshData.inverseBindMatrices,
                joint * 16,
                scratch.skinMatrices,
                joint * 16
            );
        }
    }

    /**
     * Memoised recursion. A node first makes sure its parent's global matrix exists, and the flag
     * stops a shared parent, or a node already reached through a child, from being computed twice.
     */
    private static void buildGlobal(int nodeIndex, MeshData meshData, Scratch scratch) {
        if (scratch.nodeComputed[nodeIndex]) {
            return;
        }
        int qOffset = nodeIndex * 4;
        int tOffset = nodeIndex * 3;
        float dqX = scratch.deltaQuaternions[qOffset];
        float dqY = scratch.deltaQuaternions[qOffset + 1];
        float dqZ = scratch.deltaQuaternions[qOffset + 2];
        float dqW = scratch.deltaQuaternions[qOffset + 3];
        float qX = meshData.nodeRotations[qOffset];
        float qY = meshData.nodeRotations[qOffset + 1];
        float qZ = meshData.nodeRotations[qOffset + 2];
        float qW = meshData.nodeRotations[qOffset + 3];
        // Hamilton product delta × rest, so the Pose rotation is applied after the node's rest
        // rotation. With the identity delta (0, 0, 0, 1), rot equals the rest quaternion exactly.
        float rotW = dqW * qW - dqX * qX - dqY * qY - dqZ * qZ;
        float rotX = dqW * qX + dqX * qW + dqY * qZ - dqZ * qY;
        float rotY = dqW * qY - dqX * qZ + dqY * qW + dqZ * qX;
        float rotZ = dqW * qZ + dqX * qY - dqY * qX + dqZ * qW;
        // The product is renormalised so compose receives a unit quaternion. For a zero or
        // non-finite length, inverseSqrt returns 1 and the values pass through unchanged instead
        // of becoming NaN.
        float inverseLength = inverseSqrt(rotX * rotX + rotY * rotY + rotZ * rotZ + rotW * rotW);
        rotW *= inverseLength;
        rotX *= inverseLength;
        rotY *= inverseLength;
        rotZ *= inverseLength;

        // Pose offsets are added to the rest translation in the parent's space. Scale always comes
        // from the mesh unchanged.
        float tx = meshData.nodeTranslations[tOffset] + scratch.translationOffsets[tOffset];
        float ty = meshData.nodeTranslations[tOffset + 1] + scratch.translationOffsets[tOffset + 1];
        float tz = meshData.nodeTranslations[tOffset + 2] + scratch.translationOffsets[tOffset + 2];
        float sx = meshData.nodeScales[tOffset];
        float sy = meshData.nodeScales[tOffset + 1];
        float sz = meshData.nodeScales[tOffset + 2];
        int matrixOffset = nodeIndex * 16;
        compose(tx, ty, tz, rotX, rotY, rotZ, rotW, sx, sy, sz, scratch.localMatrices, matrixOffset);

        // A negative parent marks a root, whose global matrix is its local matrix. Any other node
        // gets parentGlobal × local.
        int parent = meshData.parents[nodeIndex];
        if (parent < 0) {
            System.arraycopy(scratch.localMatrices, matrixOffset, scratch.globalMatrices, matrixOffset, 16);
        } else {
            buildGlobal(parent, meshData, scratch);
            // Both source matrices are read in full before output is written, so this call is
            // correct whatever the offsets.
            multiply(
                scratch.globalMatrices,
                parent * 16,
                scratch.localMatrices,
                matrixOffset,
                scratch.globalMatrices,
                matrixOffset
            );
        }
        // Set only after the global matrix is written, so a node flagged true always has a
        // finished matrix.
        scratch.nodeComputed[nodeIndex] = true;
    }

    /**
     * Linear blend skinning. Each of up to four influences transforms the rest position with the
     * full 3×4 part of its skin matrix and the normal with the 3×3 part only, then adds the result
     * scaled by its weight. Weights are used as stored and are not renormalised here.
     */
    private static void skinVertices(MeshData meshData, Scratch scratch) {
        float[] positions = meshData.positions;
        float[] normals = meshData.normals;
        byte[] joints = meshData.vertexJoints;
        float[] weights = meshData.vertexWeights;
        float[] skinMatrices = scratch.skinMatrices;
        float[] outPositions = scratch.skinnedPositions;
        float[] outNormals = scratch.skinnedNormals;
        for (int vertex = 0; vertex < meshData.vertexCount; vertex++) {
            int vertexOffset = vertex * 3;
            int influenceOffset = vertex * 4;
            float px = positions[vertexOffset];
            float py = positions[vertexOffset + 1];
            float pz = positions[vertexOffset + 2];
            float nx = normals[vertexOffset];
            float ny = normals[vertexOffset + 1];
            float nz = normals[vertexOffset + 2];
            float sx = 0.0F;
            float sy = 0.0F;
            float sz = 0.0F;
            float snx = 0.0F;
            float sny = 0.0F;
            float snz = 0.0F;
            for (int k = 0; k < 4; k++) {
                float weight = weights[influenceOffset + k];
                // Zero or near-zero weights are skipped, which also passes over unused influence
                // slots whatever joint byte they hold.
                if (weight <= 0.000001F) {
                    continue;
                }
                // The mask reads the joint byte as unsigned 0–255, so a stored byte of -1 selects
                // joint 255 at matrix offset 4080 rather than a negative offset.
                int matrix = (joints[influenceOffset + k] & 0xFF) * 16;
                sx += weight * (
                    skinMatrices[matrix] * px + skinMatrices[matrix + 1] * py
                        + skinMatrices[matrix + 2] * pz + skinMatrices[matrix + 3]
                );
                sy += weight * (
                    skinMatrices[matrix + 4] * px + skinMatrices[matrix + 5] * py
                        + skinMatrices[matrix + 6] * pz + skinMatrices[matrix + 7]
                );
                sz += weight * (
                    skinMatrices[matrix + 8] * px + skinMatrices[matrix + 9] * py
                        + skinMatrices[matrix + 10] * pz + skinMatrices[matrix + 11]
                );
                snx += weight * (skinMatrices[matrix] * nx + skinMatrices[matrix + 1] * ny + skinMatrices[matrix + 2] * nz);
                sny += weight * (skinMatrices[matrix + 4] * nx + skinMatrices[matrix + 5] * ny + skinMatrices[matrix + 6] * nz);
                snz += weight * (skinMatrices[matrix + 8] * nx + skinMatrices[matrix + 9] * ny + skinMatrices[matrix + 10] * nz);
            }
            // The mesh offset is added after skinning, so joint matrices never transform it.
            outPositions[vertexOffset] = sx + meshData.offsetX;
            outPositions[vertexOffset + 1] = sy + meshData.offsetY;
            outPositions[vertexOffset + 2] = sz + meshData.offsetZ;
            // A blended normal of zero length stays zero because inverseSqrt returns 1 for it,
            // which avoids a division by zero.
            float inverseLength = inverseSqrt(snx * snx + sny * sny + snz * snz);
            outNormals[vertexOffset] = snx * inverseLength;
            outNormals[vertexOffset + 1] = sny * inverseLength;
            outNormals[vertexOffset + 2] = snz * inverseLength;
        }
    }

    /**
     * Writes one vertex. Position and normal come from the buffers filled by skinVertices, the UV
     * pair straight from the mesh, and the pose and normal matrices from the caller's PoseStack
     * entry.
     */
    private static void emit(
        VertexConsumer consumer,
        Matrix4f pose,
        Matrix3f normal,
        MeshData meshData,
        Scratch scratch,
        int vertex,
        int light
    ) {
        int vertexOffset = vertex * 3;
        int uvOffset = vertex * 2;
        consumer.m_252986_(
                pose,
                scratch.skinnedPositions[vertexOffset],
                scratch.skinnedPositions[vertexOffset + 1],
                scratch.skinnedPositions[vertexOffset + 2]
            )
            .m_6122_(TINT_RED, TINT_GREEN, TINT_BLUE, 255)
            .m_7421_(meshData.uvs[uvOffset], meshData.uvs[uvOffset + 1])
            .m_86008_(655360)
            .m_85969_(light)
            .m_252939_(
                normal,
                scratch.skinnedNormals[vertexOffset],
                scratch.skinnedNormals[vertexOffset + 1],
                scratch.skinnedNormals[vertexOffset + 2]
            )
            .m_5752_();
    }

    /**
     * Reads big-endian data as DataInputStream does: a header int, four counts and three offset
     * floats. Then come 52-byte vertex records (3 position, 3 normal, 2 UV floats, 4 joint bytes,
     * 4 weight floats), the index ints, and 44-byte node records (parent int, then 3 translation,
     * 4 rotation and 3 scale floats). Last come one node int per joint and 16 floats per joint. A
     * truncated file ends in an EOFException, which is wrapped below.
     */
    private static MeshData load() {
        String path = "/assets/verity_exact_body/mesh/verity_animated.mesh";
        try (InputStream input = AnimatedMesh.class.getResourceAsStream(path)) {
            if (input == null) {
                throw new IllegalStateException("Missing animated Verity mesh: " + path);
            }
            try (DataInputStream stream = new DataInputStream(new BufferedInputStream(input))) {
                // A wrong header stops loading before any count is used to allocate arrays.
                if (stream.readInt() != 0x56454132) {
                    throw new IllegalStateException("Invalid animated Verity mesh header");
                }
                int vertexCount = stream.readInt();
                int indexCount = stream.readInt();
                int nodeCount = stream.readInt();
                int jointCount = stream.readInt();
                // These limits bound every allocation in MeshData. The cap of 256 joints matches
                // the unsigned byte joint indices. A multiple of three is needed because render
                // steps through indices three at a time.
                if (
                    vertexCount <= 0
                        || vertexCount > 200000
                        || indexCount <= 0
                        || indexCount % 3 != 0
                        || nodeCount <= 0
                        || nodeCount > 256
                        || jointCount <= 0
                        || jointCount > 256
                ) {
                    throw new IllegalStateException("Invalid animated Verity mesh sizes");
                }
                MeshData meshData = new MeshData(vertexCount, indexCount, nodeCount, jointCount);
                meshData.offsetX = stream.readFloat();
                meshData.offsetY = stream.readFloat();
                meshData.offsetZ = stream.readFloat();
                for (int vertex = 0; vertex < vertexCount; vertex++) {
                    int vertexOffset = vertex * 3;
                    int uvOffset = vertex * 2;
                    int influenceOffset = vertex * 4;
                    meshData.positions[vertexOffset] = stream.readFloat();
                    meshData.positions[vertexOffset + 1] = stream.readFloat();
                    meshData.positions[vertexOffset + 2] = stream.readFloat();
                    meshData.normals[vertexOffset] = stream.readFloat();
                    meshData.normals[vertexOffset + 1] = stream.readFloat();
                    meshData.normals[vertexOffset + 2] = stream.readFloat();
                    meshData.uvs[uvOffset] = stream.readFloat();
                    meshData.uvs[uvOffset + 1] = stream.readFloat();
                    for (int i = 0; i < 4; i++) {
                        meshData.vertexJoints[influenceOffset + i] = stream.readByte();
                    }
                    for (int i = 0; i < 4; i++) {
                        meshData.vertexWeights[influenceOffset + i] = stream.readFloat();
                    }
                }
                for (int index = 0; index < indexCount; index++) {
                    int vertex = stream.readInt();
                    // Every index is range-checked here, so emit never reads past the per-vertex
                    // arrays.
                    if (vertex < 0 || vertex >= vertexCount) {
                        throw new IllegalStateException("Invalid mesh index " + vertex);
                    }
                    meshData.indices[index] = vertex;
                }
                for (int node = 0; node < nodeCount; node++) {
                    // A negative parent marks a root in buildGlobal.
                    meshData.parents[node] = stream.readInt();
                    int tOffset = node * 3;
                    int qOffset = node * 4;
                    meshData.nodeTranslations[tOffset] = stream.readFloat();
                    meshData.nodeTranslations[tOffset + 1] = stream.readFloat();
                    meshData.nodeTranslations[tOffset + 2] = stream.readFloat();
                    // Quaternion components are stored as x, y, z, w, the order buildGlobal reads.
                    meshData.nodeRotations[qOffset] = stream.readFloat();
                    meshData.nodeRotations[qOffset + 1] = stream.readFloat();
                    meshData.nodeRotations[qOffset + 2] = stream.readFloat();
                    meshData.nodeRotations[qOffset + 3] = stream.readFloat();
                    meshData.nodeScales[tOffset] = stream.readFloat();
                    meshData.nodeScales[tOffset + 1] = stream.readFloat();
                    meshData.nodeScales[tOffset + 2] = stream.readFloat();
                }
                for (int joint = 0; joint < jointCount; joint++) {
                    int node = stream.readInt();
                    // Joint nodes are validated because buildSkinMatrices uses them to offset into
                    // the per-node global matrices.
                    if (node < 0 || node >= nodeCount) {
                        throw new IllegalStateException("Invalid joint node " + node);
                    }
                    meshData.jointNodes[joint] = node;
                }
                // Each inverse bind matrix is 16 row-major floats, the same layout compose and
                // multiply use, with translation in elements 3, 7 and 11.
                for (int i = 0; i < jointCount * 16; i++) {
                    meshData.inverseBindMatrices[i] = stream.readFloat();
                }
                return meshData;
            }
        } catch (IOException exception) {
            // IOExceptions, including a failed close, become one unchecked exception, so
            // ensureLoaded callers see a single failure type.
            throw new IllegalStateException("Unable to load animated Verity mesh", exception);
        }
    }

    /**
     * Writes the row-major 4×4 matrix translation × rotation × scale. Each rotation column is
     * multiplied by its axis scale, translation goes in the last column, and the bottom row is 0 0
     * 0 1. For example, the identity quaternion with scale (2, 2, 2) and translation (1, 0, 0)
     * gives diagonal 2, 2, 2, 1 and element 3 equal to 1.
     */
    private static void compose(
        float tx,
        float ty,
        float tz,
        float qx,
        float qy,
        float qz,
        float qw,
        float sx,
        float sy,
        float sz,
        float[] output,
        int offset
    ) {
        float xx = qx * qx;
        float yy = qy * qy;
        float zz = qz * qz;
        float xy = qx * qy;
        float xz = qx * qz;
        float yz = qy * qz;
        float wx = qw * qx;
        float wy = qw * qy;
        float wz = qw * qz;
        output[offset] = (1.0F - 2.0F * (yy + zz)) * sx;
        output[offset + 1] = 2.0F * (xy - wz) * sy;
        output[offset + 2] = 2.0F * (xz + wy) * sz;
        output[offset + 3] = tx;
        output[offset + 4] = 2.0F * (xy + wz) * sx;
        output[offset + 5] = (1.0F - 2.0F * (xx + zz)) * sy;
        output[offset + 6] = 2.0F * (yz - wx) * sz;
        output[offset + 7] = ty;
        output[offset + 8] = 2.0F * (xz - wy) * sx;
        output[offset + 9] = 2.0F * (yz + wx) * sy;
        output[offset + 10] = (1.0F - 2.0F * (xx + yy)) * sz;
        output[offset + 11] = tz;
        output[offset + 12] = 0.0F;
        output[offset + 13] = 0.0F;
        output[offset + 14] = 0.0F;
        output[offset + 15] = 1.0F;
    }

    /**
     * Computes output = left × right for row-major 4×4 matrices. All 32 inputs are read into
     * locals first, so output may share storage with either input.
     */
    private static void multiply(
        float[] left,
        int leftOffset,
        float[] right,
        int rightOffset,
        float[] output,
        int outputOffset
    ) {
        float a00 = left[leftOffset];
        float a01 = left[leftOffset + 1];
        float a02 = left[leftOffset + 2];
        float a03 = left[leftOffset + 3];
        float a10 = left[leftOffset + 4];
        float a11 = left[leftOffset + 5];
        float a12 = left[leftOffset + 6];
        float a13 = left[leftOffset + 7];
        float a20 = left[leftOffset + 8];
        float a21 = left[leftOffset + 9];
        float a22 = left[leftOffset + 10];
        float a23 = left[leftOffset + 11];
        float a30 = left[leftOffset + 12];
        float a31 = left[leftOffset + 13];
        float a32 = left[leftOffset + 14];
        float a33 = left[leftOffset + 15];
        float b00 = right[rightOffset];
        float b01 = right[rightOffset + 1];
        float b02 = right[rightOffset + 2];
        float b03 = right[rightOffset + 3];
        float b10 = right[rightOffset + 4];
        float b11 = right[rightOffset + 5];
        float b12 = right[rightOffset + 6];
        float b13 = right[rightOffset + 7];
        float b20 = right[rightOffset + 8];
        float b21 = right[rightOffset + 9];
        float b22 = right[rightOffset + 10];
        float b23 = right[rightOffset + 11];
        float b30 = right[rightOffset + 12];
        float b31 = right[rightOffset + 13];
        float b32 = right[rightOffset + 14];
        float b33 = right[rightOffset + 15];
        output[outputOffset] = a00 * b00 + a01 * b10 + a02 * b20 + a03 * b30;
        output[outputOffset + 1] = a00 * b01 + a01 * b11 + a02 * b21 + a03 * b31;
        output[outputOffset + 2] = a00 * b02 + a01 * b12 + a02 * b22 + a03 * b32;
        output[outputOffset + 3] = a00 * b03 + a01 * b13 + a02 * b23 + a03 * b33;
        output[outputOffset + 4] = a10 * b00 + a11 * b10 + a12 * b20 + a13 * b30;
        output[outputOffset + 5] = a10 * b01 + a11 * b11 + a12 * b21 + a13 * b31;
        output[outputOffset + 6] = a10 * b02 + a11 * b12 + a12 * b22 + a13 * b32;
        output[outputOffset + 7] = a10 * b03 + a11 * b13 + a12 * b23 + a13 * b33;
        output[outputOffset + 8] = a20 * b00 + a21 * b10 + a22 * b20 + a23 * b30;
        output[outputOffset + 9] = a20 * b01 + a21 * b11 + a22 * b21 + a23 * b31;
        output[outputOffset + 10] = a20 * b02 + a21 * b12 + a22 * b22 + a23 * b32;
        output[outputOffset + 11] = a20 * b03 + a21 * b13 + a22 * b23 + a23 * b33;
        output[outputOffset + 12] = a30 * b00 + a31 * b10 + a32 * b20 + a33 * b30;
        output[outputOffset + 13] = a30 * b01 + a31 * b11 + a32 * b21 + a33 * b31;
        output[outputOffset + 14] = a30 * b02 + a31 * b12 + a32 * b22 + a33 * b32;
        output[outputOffset + 15] = a30 * b03 + a31 * b13 + a32 * b23 + a33 * b33;
    }

    /**
     * Returns 1 for values at or below 1e-8, NaN or infinity, so callers multiply by 1 and keep
     * the vector as it is. For example, an input of 4 returns 0.5.
     */
    private static float inverseSqrt(float value) {
        if (value <= 0.00000001F || !Float.isFinite(value)) {
            return 1.0F;
        }
        return 1.0F / (float) Math.sqrt(value);
    }

    /**
     * Holds per-call adjustments by node index inside the owning Scratch. The constructor is
     * private, so a Pose is only reached through beginPose.
     */
    static final class Pose {
        private final Scratch scratch;

        private Pose(Scratch scratch) {
            this.scratch = scratch;
        }

        /**
         * Reads data.nodeCount, so it depends on the mesh being loaded and the Scratch being
         * sized, which beginPose ensures before calling it.
         */
        void reset() {
            Arrays.fill(scratch.translationOffsets, 0.0F);
            Arrays.fill(scratch.deltaQuaternions, 0.0F);
            for (int node = 0; node < data.nodeCount; node++) {
                // w = 1 with x, y and z at zero is the identity quaternion, so an untouched node
                // keeps its rest rotation.
                scratch.deltaQuaternions[node * 4 + 3] = 1.0F;
            }
        }

        /**
         * Out-of-range node indices are ignored. Offsets add up over repeated calls until the next
         * reset.
         */
        void translate(int node, float x, float y, float z) {
            if (node < 0 || node >= data.nodeCount) {
                return;
            }
            int offset = node * 3;
            scratch.translationOffsets[offset] += x;
            scratch.translationOffsets[offset + 1] += y;
            scratch.translationOffsets[offset + 2] += z;
        }

        /**
         * Takes Euler angles in degrees and builds a quaternion from half angles that applies the
         * X rotation first, then Y, then Z. For example, rotate(n, 90, 0, 0) gives x = w ≈ 0.7071
         * and y = z = 0. Out-of-range node indices are ignored.
         */
        void rotate(int node, float x, float y, float z) {
            if (node < 0 || node >= data.nodeCount) {
                return;
            }
            float rx = (float) Math.toRadians(x) * 0.5F;
            float ry = (float) Math.toRadians(y) * 0.5F;
            float rz = (float) Math.toRadians(z) * 0.5F;
            float sinX = (float) Math.sin(rx);
            float cosX = (float) Math.cos(rx);
            float sinY = (float) Math.sin(ry);
            float cosY = (float) Math.cos(ry);
            float sinZ = (float) Math.sin(rz);
            float cosZ = (float) Math.cos(rz);
            float qx = cosZ * cosY * sinX - sinZ * sinY * cosX;
            float qy = cosZ * sinY * cosX + sinZ * cosY * sinX;
            float qz = sinZ * cosY * cosX - cosZ * sinY * sinX;
            float qw = cosZ * cosY * cosX + sinZ * sinY * sinX;
            int offset = node * 4;
            float x0 = scratch.deltaQuaternions[offset];
            float y0 = scratch.deltaQuaternions[offset + 1];
            float z0 = scratch.deltaQuaternions[offset + 2];
            float w0 = scratch.deltaQuaternions[offset + 3];
            // New = this rotation × stored delta, so each call is applied after the earlier ones
            // since the last reset. The product is not renormalised here; buildGlobal does that.
            scratch.deltaQuaternions[offset] = qw * x0 + qx * w0 + qy * z0 - qz * y0;
            scratch.deltaQuaternions[offset + 1] = qw * y0 - qx * z0 + qy * w0 + qz * x0;
            scratch.deltaQuaternions[offset + 2] = qw * z0 + qx * y0 - qy * x0 + qz * w0;
            scratch.deltaQuaternions[offset + 3] = qw * w0 - qx * x0 - qy * y0 - qz * z0;
        }
    }

    /**
     * Per-thread working buffers. They are created empty and sized to the loaded mesh by
     * ensureCapacity, and the single Pose is tied to this instance for its lifetime.
     */
    private static final class Scratch {
        float[] translationOffsets = new float[0];
        float[] deltaQuaternions = new float[0];
        float[] localMatrices = new float[0];
        float[] globalMatrices = new float[0];
        float[] skinMatrices = new float[0];
        float[] skinnedPositions = new float[0];
        float[] skinnedNormals = new float[0];
        boolean[] nodeComputed = new boolean[0];
        final Pose pose = new Pose(this);

        void ensureCapacity(MeshData meshData) {
            // Arrays are replaced only when sizes differ. The node-sized arrays are checked only
            // through translationOffsets, so they are always reallocated together.
            if (translationOffsets.length != meshData.nodeCount * 3) {
                translationOffsets = new float[meshData.nodeCount * 3];
                deltaQuaternions = new float[meshData.nodeCount * 4];
                localMatrices = new float[meshData.nodeCount * 16];
                globalMatrices = new float[meshData.nodeCount * 16];
                skinMatrices = new float[meshData.jointCount * 16];
                nodeComputed = new boolean[meshData.nodeCount];
            }
            if (skinnedPositions.length != meshData.vertexCount * 3) {
                skinnedPositions = new float[meshData.vertexCount * 3];
                skinnedNormals = new float[meshData.vertexCount * 3];
            }
        }
    }

    /**
     * Flat arrays with fixed strides: 3 floats per vertex for positions and normals and per node
     * for translations and scales, 2 for UVs, 4 for joints, weights and rotations, and 16 per
     * matrix.
     */
    private static final class MeshData {
        final int vertexCount;
        final int nodeCount;
        final int jointCount;
        final float[] positions;
        final float[] normals;
        final float[] uvs;
        final byte[] vertexJoints;
        final float[] vertexWeights;
        final int[] indices;
        final int[] parents;
        final float[] nodeTranslations;
        final float[] nodeRotations;
        final float[] nodeScales;
        final int[] jointNodes;
        final float[] inverseBindMatrices;
        /**
         * Not final because load fills them after construction. Render adds them to every skinned
         * position.
         */
        float offsetX;
        float offsetY;
        float offsetZ;

        MeshData(int vertexCount, int indexCount, int nodeCount, int jointCount) {
            this.vertexCount = vertexCount;
            this.nodeCount = nodeCount;
            this.jointCount = jointCount;
            positions = new float[vertexCount * 3];
            normals = new float[vertexCount * 3];
            uvs = new float[vertexCount * 2];
            vertexJoints = new byte[vertexCount * 4];
            vertexWeights = new float[vertexCount * 4];
            indices = new int[indexCount];
            parents = new int[nodeCount];
            nodeTranslations = new float[nodeCount * 3];
            nodeRotations = new float[nodeCount * 4];
            nodeScales = new float[nodeCount * 3];
            jointNodes = new int[jointCount];
            inverseBindMatrices = new float[jointCount * 16];
        }
    }
}
