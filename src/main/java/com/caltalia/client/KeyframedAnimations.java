/*
 * Parses binary keyframe clips from classpath resources and samples them into a mesh pose.
 * Clip.load reads a header and a flat float block, checking the sizes before allocating. apply
 * maps a time in seconds to two neighbouring frames and blends each node's translation and
 * rotation. It scales both toward identity by the strength, then hands the pose a translation and
 * three angles in degrees. The static clips here, and those in ExtraAnimations, load at class
 * initialisation.
 */
package com.caltalia.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Bone-keyframe animation (.van) sampler.
 *
 * <p>Each clip stores, per frame and per node, the local rest->pose delta as
 * tx,ty,tz,qx,qy,qz,qw. Sampling lerps translations and normalised-lerps
 * rotations between two frames; both are scaled toward identity by the
 * given strength.
 */
final class KeyframedAnimations {
    static final Clip RUN = Clip.load("/assets/verity_exact_body/animations/run.van");
    static final Clip GRAB_THROW = Clip.load("/assets/verity_exact_body/animations/grab_throw.van");
    static final Clip EATING = Clip.load("/assets/verity_exact_body/animations/eating.van");
    static final Clip READY_ATTACK = Clip.load("/assets/verity_exact_body/animations/ready_attack.van");

    private KeyframedAnimations() {
    }

    static final class Clip {
        private static final int MAGIC = 0x56414E31; // VAN1
        /**
         * Layout of data: the seven floats of node n in frame k start at index (k * nodes + n) *
         * 7.
         */
        final int nodes;
        final int frames;
        final float fps;
        final float duration;
        final float[] data; // frames * nodes * 7, translation(t) + rotation(q)

        private Clip(int nodes, int frames, float fps, float duration, float[] data) {
            this.nodes = nodes;
            this.frames = frames;
            this.fps = fps;
            this.duration = duration;
            this.data = data;
        }

        /**
         * Reads the header int, node count, frame count, fps and duration with DataInputStream's
         * big-endian methods, then exactly frames * nodes * 7 floats. Every failure reaches the
         * outer catch and is rethrown wrapped in one more IllegalStateException, including a
         * truncated file and the checks thrown inside the try.
         */
        static Clip load(String path) {
            try (InputStream raw = KeyframedAnimations.class.getResourceAsStream(path)) {
                if (raw == null) {
                    throw new IllegalStateException("Missing Verity animation: " + path);
                }
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(raw))) {
                    if (in.readInt() != MAGIC) {
                        throw new IllegalStateException("Bad Verity animation header: " + path);
                    }
                    int nodes = in.readInt();
                    int frames = in.readInt();
                    float fps = in.readFloat();
                    float duration = in.readFloat();
                    // The caps bound the array at 2000 * 256 * 7 = 3,584,000 floats, so the size
                    // product cannot overflow an int.
                    if (nodes <= 0 || nodes > 256 || frames <= 0 || frames > 2000 || duration < 0.0F) {
                        throw new IllegalStateException("Bad Verity animation sizes: " + path);
                    }
                    float[] data = new float[frames * nodes * 7];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = in.readFloat();
                    }
                    return new Clip(nodes, frames, fps, duration, data);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not load Verity animation " + path, e);
            }
        }

        /**
         * Samples the clip at the given time and applies each node's delta to
         * the pose as a translation and Euler rotation in degrees.
         */
        void apply(AnimatedMesh.Pose pose, float seconds, boolean loop, float strength) {
            if (frames <= 0 || nodes <= 0 || strength <= 0.0001F) {
                return;
            }
            float influence = clamp(strength, 0.0F, 1.0F);
            float phase;
            if (duration <= 1.0e-6F) {
                phase = 0.0F;
            } else if (loop) {
                // Java's % keeps the sign of the dividend, so a negative time is shifted up:
                // duration 2 and seconds -0.5 give -0.5, then 1.5.
                phase = seconds % duration;
                if (phase < 0.0F) phase += duration;
            } else {
                // Non-looping clips hold their first and last frames.
                phase = clamp(seconds, 0.0F, duration);
            }
            // The phase spans the clip from first to last frame. Example: duration 2, 41 frames
            // and phase 0.77 give frame 15.4, so frames 15 and 16 blend with f 0.4. At phase equal
            // to duration, f1 is clamped to the last frame and f is 0.
            float frame = duration <= 1.0e-6F ? 0.0F : (phase / duration) * (frames - 1);
            int f0 = (int) Math.floor(frame);
            int f1 = Math.min(frames - 1, f0 + 1);
            float f = frame - f0;
            for (int node = 0; node < nodes; node++) {
                int i0 = (f0 * nodes + node) * 7;
                int i1 = (f1 * nodes + node) * 7;
                float tx = lerp(data[i0], data[i1], f) * influence;
                float ty = lerp(data[i0 + 1], data[i1 + 1], f) * influence;
                float tz = lerp(data[i0 + 2], data[i1 + 2], f) * influence;
                if (Math.abs(tx) + Math.abs(ty) + Math.abs(tz) > 1.0e-5F) {
                    pose.translate(node, tx, ty, tz);
                }

                float ax = data[i0 + 3], ay = data[i0 + 4], az = data[i0 + 5], aw = data[i0 + 6];
                float bx = data[i1 + 3], by = data[i1 + 4], bz = data[i1 + 5], bw = data[i1 + 6];
                // q and -q are the same rotation, and flipping b when the dot product is negative
                // makes the blend follow the shorter arc.
                if (ax * bx + ay * by + az * bz + aw * bw < 0.0F) {
                    bx = -bx; by = -by; bz = -bz; bw = -bw;
                }
                float x = lerp(ax, bx, f);
                float y = lerp(ay, by, f);
                float z = lerp(az, bz, f);
                float w = lerp(aw, bw, f);
                // Renormalising turns the linear blend back into a unit quaternion; invSqrt
                // returns 1 for a near-zero length instead of dividing by it.
                float length = invSqrt(x * x + y * y + z * z + w * w);
                x *= length; y *= length; z *= length; w *= length;
                if (influence < 0.9999F) {
                    // Keep the quaternion hemisphere while easing strength to
                    // identity, so partial influence never takes the long path.
                    if (w < 0.0F) { x = -x; y = -y; z = -z; w = -w; }
                    x *= influence; y *= influence; z *= influence;
                    // Blends toward the identity quaternion (0,0,0,1) and renormalises. Example:
                    // influence 0.5 on the half-turn (1,0,0,0) gives (0.5,0,0,0.5), about
                    // (0.707,0,0,0.707) after normalising, which is a quarter turn.
                    w = 1.0F + (w - 1.0F) * influence;
                    length = invSqrt(x * x + y * y + z * z + w * w);
                    x *= length; y *= length; z *= length; w *= length;
                }
                if (Math.abs(x) + Math.abs(y) + Math.abs(z) < 1.0e-5F) {
                    continue; // identity rotation; skip matrix work
                }
                // Standard quaternion-to-angle formulas give the angles about the x, y and z axes,
                // passed to pose.rotate in that order.
                float yaw = (float) Math.atan2(2.0F * (w * x + y * z), 1.0F - 2.0F * (x * x + y * y));
                float pitchSine = 2.0F * (w * y - z * x);
                // Rounding can push the sine just past ±1, where asin would return NaN, so those
                // cases pin to ±90 degrees.
                float pitch = Math.abs(pitchSine) >= 1.0F
                    ? Math.copySign((float) Math.PI * 0.5F, pitchSine)
                    : (float) Math.asin(pitchSine);
                float roll = (float) Math.atan2(2.0F * (w * z + x * y), 1.0F - 2.0F * (y * y + z * z));
                float degrees = (float) (180.0D / Math.PI);
                pose.rotate(node, yaw * degrees, pitch * degrees, roll * degrees);
            }
        }
    }

    private static float invSqrt(float value) {
        if (value <= 1.0E-12F) {
            return 1.0F;
        }
        return 1.0F / (float) Math.sqrt(value);
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
