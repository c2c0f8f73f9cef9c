/*
 * Turns one entity's motion and reflected flags into a smoothed animation Sample for one render
 * frame. sample keeps a State for each entity in a weak map. It eases the displayed yaw on every
 * frame. The speed, move, chase, turn and vertical blends and the gait phase are updated only when
 * entity.f_19797_ changes, so frames sharing one value of that counter share the same blends,
 * while the phase is interpolated by partialTick. Grab, release and eat progress are timed from
 * the frames where the reflected flags switch, and flag getters are looked up through Accessors
 * once per entity class.
 */
package com.caltalia.client;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class AnimationTracker {
    private static final float TWO_PI = (float)Math.PI * 2.0F;
    /**
     * Weak keys let an entity's State be dropped once nothing else refers to the entity.
     */
    private final Map<Entity, State> states = new WeakHashMap<>();
    /**
     * Shared by every tracker, holding one Accessors per concrete entity class.
     */
    private static final Map<Class<?>, Accessors> ACCESSORS = new ConcurrentHashMap<>();

    /**
     * Progress fields come back as -1 when that action is not running; grab, release and eat run
     * from 0 to 1 over 38, 12 and 60 units of renderTime.
     */
    Sample sample(Entity entity, float visualTargetYaw, float partialTick) {
        State s = this.states.computeIfAbsent(entity, e -> new State());
        float renderTime = entity.f_19797_ + partialTick;
        Vec3 v = entity.m_20184_();
        // A null vector from m_20184_ counts as zero motion.
        double vx = v == null ? 0.0 : v.f_82479_;
        double vy = v == null ? 0.0 : v.f_82480_;
        double vz = v == null ? 0.0 : v.f_82481_;
        float instantSpeed = (float)Math.sqrt(vx * vx + vz * vz);
        double x = entity.m_20185_(), z = entity.m_20189_();
        float displacementSpeed = instantSpeed;
        // A missing getter or a failed call gives false for the flags and 0 for the demon state.
        Accessors a = ACCESSORS.computeIfAbsent(entity.getClass(), Accessors::new);
        boolean grabbing = a.booleanValue(a.isGrabbing, entity, false);
        boolean eating = a.booleanValue(a.isEating, entity, false);
        boolean climbing = a.booleanValue(a.isClimbing, entity, false);
        int demonState = a.intValue(a.getDemonState, entity, 0);
        // The first sample snaps to the target yaw, so a new entity does not swing in from zero.
        if (!s.hasVisualYaw) {
            s.visualYaw = visualTargetYaw;
            s.hasVisualYaw = true;
            s.lastRenderTime = renderTime;
        } else {
            // Ease the displayed yaw towards the target, limited per render step
            float renderDt = clamp(renderTime - s.lastRenderTime, 0.0F, 2.0F);
            float alpha = 1.0F - (float)Math.pow(0.48F, renderDt);
            float yawDiff = wrapDegrees(visualTargetYaw - s.visualYaw);
            // With renderDt 1, alpha is 0.52 and the cap is 20 degrees, so a 90-degree difference
            // gives 46.8, which is clipped to 20; the 0.05 floor keeps a 1-degree cap on near-zero
            // frames.
            float maxYawStep = 20.0F * Math.max(renderDt, 0.05F);
            s.visualYaw += clamp(yawDiff * alpha, -maxYawStep, maxYawStep);
            s.visualYaw = wrapDegrees(s.visualYaw);
            s.lastRenderTime = renderTime;
        }
        // Blends advance once per change of entity.f_19797_, and only after a previous value has
        // been recorded.
        if (s.lastTick != Integer.MIN_VALUE && entity.f_19797_ != s.lastTick) {
            // dt is at least 1, so a counter that moves backwards counts as one step.
            int dt = Math.max(1, entity.f_19797_ - s.lastTick);
            double dx = x - s.lastX, dz = z - s.lastZ;
            float horizontal = (float)(Math.sqrt(dx * dx + dz * dz) / dt);
            // Ignore large jumps such as teleports
            if (horizontal < 1.25F) {
                // Take the larger of the velocity and displacement speeds; a 5-block move in one
                // step fails the test above and keeps the velocity speed.
                displacementSpeed = Math.max(instantSpeed, horizontal);
            }
            // Each smoothing factor is 1 - k^dt, so a gap of several steps closes as much as that
            // many single steps would.
            float smooth = 1.0F - (float)Math.pow(0.62F, dt);
            float targetMovementSpeed = clamp(displacementSpeed, 0.0F, 0.65F);
            s.speedBlend += (targetMovementSpeed - s.speedBlend) * smooth;
            // move saturates at 1 once speedBlend reaches about 0.213 (0.213 × 4.7), and drops to
            // 0 below 0.0035.
            float targetMove = s.speedBlend < 0.0035F ? 0.0F : clamp(s.speedBlend * 4.7F, 0.0F, 1.0F);
            float targetChase = demonState == 1 ? 1.0F : 0.0F;
            float moveSmooth = 1.0F - (float)Math.pow(0.68F, dt);
            float chaseSmooth = 1.0F - (float)Math.pow(0.78F, dt);
            s.moveBlend += (targetMove - s.moveBlend) * moveSmooth;
            s.chaseBlend += (targetChase - s.chaseBlend) * chaseSmooth;
            // The stride scale grows from 2.3 to 2.85 with chase; speedBlend 0.2 with no chase
            // gives 0.2 × 2π / 2.3 ≈ 0.546 radians per step, capped at 0.72.
            float phaseScale = lerp(2.3F, 2.85F, s.chaseBlend);
            float targetPhasePerTick = clamp(s.speedBlend * TWO_PI / phaseScale, 0.0F, 0.72F);
            // phase moves at the target rate; phasePerTick is a smoothed rate used only to
            // extrapolate within a frame.
            s.phase = wrapRadians(s.phase + targetPhasePerTick * dt);
            s.phasePerTick += (targetPhasePerTick - s.phasePerTick) * (1.0F - (float)Math.pow(0.55F, dt));
            // Turn comes from the target yaw rather than the eased visual yaw; 11 degrees per step
            // gives a target of 0.5.
            float yawRate = wrapDegrees(visualTargetYaw - s.lastYaw) / dt;
            float targetTurn = clamp(yawRate / 22.0F, -1.0F, 1.0F);
            s.turnBlend += (targetTurn - s.turnBlend) * (1.0F - (float)Math.pow(0.72F, dt));
            // vy 0.2 gives 0.6, and any vy beyond ±1/3 saturates.
            float targetVertical = clamp((float)vy * 3.0F, -1.0F, 1.0F);
            s.verticalBlend += (targetVertical - s.verticalBlend) * moveSmooth;
        } else if (s.lastTick == Integer.MIN_VALUE) {
            // The first sample seeds the blends from current velocity instead of easing from zero;
            // turnBlend and phase stay 0, and the stride scale 2.55 is used only here.
            s.speedBlend = clamp(instantSpeed, 0.0F, 0.65F);
            s.moveBlend = instantSpeed < 0.0035F ? 0.0F : clamp(instantSpeed * 4.7F, 0.0F, 1.0F);
            s.chaseBlend = demonState == 1 ? 1.0F : 0.0F;
            s.phasePerTick = clamp(s.speedBlend * TWO_PI / 2.55F, 0.0F, 0.72F);
            s.verticalBlend = clamp((float)vy * 3.0F, -1.0F, 1.0F);
        }
        // Position and yaw are recorded after the blend step, so the next counter change is
        // measured against this one.
        if (entity.f_19797_ != s.lastTick) {
            s.lastTick = entity.f_19797_;
            s.lastX = x;
            s.lastZ = z;
            s.lastYaw = visualTargetYaw;
        }
        // Snap the tiny residues left by exponential easing to exact zero.
        if (s.moveBlend < 0.0015F) s.moveBlend = 0.0F;
        if (Math.abs(s.turnBlend) < 0.002F) s.turnBlend = 0.0F;
        float interpolatedPhase = wrapRadians(s.phase + s.phasePerTick * clamp(partialTick, 0.0F, 1.0F));
        float grabProgress = -1.0F, releaseProgress = -1.0F;
        if (grabbing) {
            // grabStart is set on the first grabbing frame, so grabProgress 0.5 means 19 units of
            // renderTime have passed.
            if (!s.wasGrabbing || s.grabStart < 0.0F) s.grabStart = renderTime;
            s.releaseStart = -1.0F;
            grabProgress = clamp((renderTime - s.grabStart) / 38.0F, 0.0F, 1.0F);
        } else {
            // The release timer starts on the first frame after grabbing ends; the frame that
            // reaches 1 still reports it, and later frames report -1.
            if (s.wasGrabbing) s.releaseStart = renderTime;
            s.grabStart = -1.0F;
            if (s.releaseStart >= 0.0F) {
                releaseProgress = clamp((renderTime - s.releaseStart) / 12.0F, 0.0F, 1.0F);
                if (releaseProgress >= 1.0F) s.releaseStart = -1.0F;
            }
        }
        s.wasGrabbing = grabbing;
        float eatProgress = -1.0F;
        if (eating) {
            // The timer restarts each time eating turns on, and progress holds at 1 while eating
            // continues.
            if (!s.wasEating || s.eatStart < 0.0F) s.eatStart = renderTime;
            eatProgress = clamp((renderTime - s.eatStart) / 60.0F, 0.0F, 1.0F);
        } else s.eatStart = -1.0F;
        s.wasEating = eating;
        return new Sample(renderTime, s.visualYaw, interpolatedPhase, s.moveBlend, s.chaseBlend,
            s.turnBlend, s.verticalBlend, climbing, eating, eatProgress, grabProgress, releaseProgress);
    }

    /**
     * Java's % keeps the sign, so negative results are shifted into [0, 2π).
     */
    private static float wrapRadians(float a) { a %= TWO_PI; return a < 0.0F ? a + TWO_PI : a; }
    /**
     * The result lies in [-180, 180); for example, -190 becomes 170 and 270 becomes -90.
     */
    private static float wrapDegrees(float d) { d %= 360.0F; if (d >= 180.0F) d -= 360.0F; if (d < -180.0F) d += 360.0F; return d; }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

    /**
     * Start times of -1 and a lastTick of Integer.MIN_VALUE mean "not yet set".
     */
    private static final class State {
        float speedBlend, moveBlend, chaseBlend, turnBlend, verticalBlend, phase, phasePerTick;
        boolean wasGrabbing; float grabStart = -1.0F, releaseStart = -1.0F;
        boolean wasEating; float eatStart = -1.0F;
        int lastTick = Integer.MIN_VALUE; double lastX, lastZ; float lastYaw, visualYaw, lastRenderTime; boolean hasVisualYaw;
    }

    static final class Sample {
        final float time, visualYaw, phase, move, chase, turn, vertical;
        final boolean climbing, eating;
        final float eatProgress, grabProgress, releaseProgress;
        Sample(float time, float visualYaw, float phase, float move, float chase, float turn, float vertical,
               boolean climbing, boolean eating, float eatProgress, float grabProgress, float releaseProgress) {
            this.time = time; this.visualYaw = visualYaw; this.phase = phase;
            this.move = move; this.chase = chase; this.turn = turn; this.vertical = vertical;
            this.climbing = climbing; this.eating = eating;
            this.eatProgress = eatProgress; this.grabProgress = grabProgress; this.releaseProgress = releaseProgress;
        }
    }

    /** Reflective getters looked up once per entity class; missing ones fall back to defaults. */
    private static final class Accessors {
        final Method isGrabbing, isEating, getDemonState, isClimbing, getYaw;
        Accessors(Class<?> type) {
            isGrabbing = find(type, "isGrabbing"); isEating = find(type, "isEating");
            getDemonState = find(type, "getDemonState"); isClimbing = find(type, "m_6147_");
            getYaw = find(type, "m_146908_");
        }
        /**
         * getMethod finds only public methods, inherited ones included; a method that is not found
         * is cached as null.
         */
        private static Method find(Class<?> type, String name) {
            try { return type.getMethod(name); } catch (ReflectiveOperationException ignored) { return null; }
        }
        boolean booleanValue(Method m, Object target, boolean fallback) {
            if (m == null) return fallback;
            // A result that is not a Boolean, or any exception from the call, yields the fallback.
            try { Object r = m.invoke(target); return r instanceof Boolean b ? b : fallback; }
            catch (ReflectiveOperationException | RuntimeException ignored) { return fallback; }
        }
        int intValue(Method m, Object target, int fallback) {
            if (m == null) return fallback;
            try { Object r = m.invoke(target); return r instanceof Number n ? n.intValue() : fallback; }
            catch (ReflectiveOperationException | RuntimeException ignored) { return fallback; }
        }
        float floatValue(Method m, Object target, float fallback) {
            if (m == null) return fallback;
            try { Object r = m.invoke(target); return r instanceof Number n ? n.floatValue() : fallback; }
            catch (ReflectiveOperationException | RuntimeException ignored) { return fallback; }
        }
    }
}
