/*
 * Post-processes each animation sample per rendered entity before the base animator poses the
 * mesh. apply looks up the animator for ExtraStateBridge.currentEntity(), so the bridge needs
 * updating for that entity first. animate resets stale state, runs a grab/release state machine
 * that sets the overlay progress values, damps locomotion toward the input, and passes a new
 * sample to ProceduralAnimatorBase.apply. Stride or idle secondary motion follows, unless an
 * overlay, climbing, eating or a standing chase is active. Times use the units of the sample's
 * time field.
 */
package com.caltalia.client;

import static com.caltalia.client.ProceduralAnimatorBase.*;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Smooths the tracker's movement sample, drives the grab/release overlay
 * timing, and adds small secondary motion on top of the base animation.
 */
final class ProceduralAnimator {
    /**
     * Each entity has its own animator, keyed weakly by the entity being rendered. A NaN lastTime
     * forces a full reset on the first call.
     */
    private static final Map<Object, ProceduralAnimator> ANIMATORS = Collections.synchronizedMap(new WeakHashMap<>());
    private float lastTime = Float.NaN;
    private boolean visualGrabActive;
    /**
     * Start of the release overlay, or -1 while none runs.
     */
    private float visualReleaseStart = -1.0F;
    /**
     * A new grab cannot start before this time.
     */
    private float blockGrabUntil = -1.0F;
    private float grabSignalClearSince = -1.0F;
    /**
     * Locomotion eases back in over 10 units from this time.
     */
    private float recoveryStart = -1.0F;
    private float smoothMove;
    private float smoothTurn;
    private float smoothVertical;

    private ProceduralAnimator() {
    }

    static void apply(AnimatedMesh.Pose pose, AnimationTracker.Sample raw) {
        // The weak map drops an entry once its entity is no longer strongly reachable elsewhere,
        // and the synchronised wrapper makes computeIfAbsent atomic.
        ANIMATORS.computeIfAbsent(ExtraStateBridge.currentEntity(), ignored -> new ProceduralAnimator()).animate(pose, raw);
    }

    private void animate(AnimatedMesh.Pose pose, AnimationTracker.Sample raw) {
        float time = raw.time;
        resetIfNeeded(time);
        // Capping the step at 2 keeps one long frame from snapping the damped values. After a gap
        // above 8, resetIfNeeded has already set lastTime to time, so delta is 0.
        float delta = Math.max(0.0F, Math.min(2.0F, time - lastTime));
        lastTime = time;

        boolean grabRequested = raw.grabProgress >= 0.0F;
        boolean releaseRequested = raw.releaseProgress >= 0.0F;

        if (!grabRequested) {
            if (grabSignalClearSince < 0.0F) {
                grabSignalClearSince = time;
            }
        } else {
            grabSignalClearSince = -1.0F;
        }

        if (!visualGrabActive && visualReleaseStart < 0.0F && grabRequested && time >= blockGrabUntil) {
            visualGrabActive = true;
        }

        // Example, a release at 100: the release overlay runs to 114, and recovery counts from 111
        // but only takes effect once releasing ends at 114, where smoother(0.3) = 0.216. A new
        // grab may start from 144.
        if (visualGrabActive && (!grabRequested || releaseRequested)) {
            visualGrabActive = false;
            visualReleaseStart = time;
            blockGrabUntil = time + 44.0F;
            recoveryStart = time + 11.0F;
        }

        float overlayGrab = -1.0F;
        float overlayRelease = -1.0F;
        boolean releasing = visualReleaseStart >= 0.0F;
        if (visualGrabActive) {
            overlayGrab = clamp(raw.grabProgress, 0.0F, 1.0F);
        } else if (releasing) {
            float age = time - visualReleaseStart;
            // After 14 units the release clears, which lets the grab start condition above pass
            // again once blockGrabUntil has also expired.
            if (age < 14.0F) {
                overlayRelease = clamp(age / 14.0F, 0.0F, 1.0F);
            } else {
                visualReleaseStart = -1.0F;
                releasing = false;
            }
        }

        if (!visualGrabActive && time < blockGrabUntil) {
            overlayGrab = -1.0F;
        }

        float move = raw.move;
        float turn = raw.turn;
        float vertical = raw.vertical;
        if (visualGrabActive || releasing) {
            // Hold locomotion still while the grab or release overlay plays.
            move = 0.0F;
            turn *= 0.18F;
            vertical = 0.0F;
        } else if (recoveryStart >= 0.0F && time < recoveryStart + 10.0F) {
            float recovery = smoother((time - recoveryStart) / 10.0F);
            move *= recovery;
            turn *= 0.35F + 0.65F * recovery;
        }

        // Damping that does not depend on frame rate: a step of delta closes 1 - base^delta of the
        // gap, so move closes 54% in one unit and about 79% in two. The 0.02 floor still closes
        // about 1.5% on a zero step.
        float moveEase = 1.0F - (float) Math.pow(0.46D, Math.max(0.02F, delta));
        float turnEase = 1.0F - (float) Math.pow(0.56D, Math.max(0.02F, delta));
        float verticalEase = 1.0F - (float) Math.pow(0.50D, Math.max(0.02F, delta));
        smoothMove += (move - smoothMove) * moveEase;
        smoothTurn += (turn - smoothTurn) * turnEase;
        smoothVertical += (vertical - smoothVertical) * verticalEase;
        // Snapping tiny values to 0 ends the exponential tail, so the idle check in
        // applySecondaryMotion sees an exact rest.
        if (Math.abs(smoothMove) < 0.002F) smoothMove = 0.0F;
        if (Math.abs(smoothTurn) < 0.002F) smoothTurn = 0.0F;
        if (Math.abs(smoothVertical) < 0.002F) smoothVertical = 0.0F;

        float baseMove = clamp(smoothMove, 0.0F, 1.0F);
        AnimationTracker.Sample sample = new AnimationTracker.Sample(
            raw.time,
            raw.visualYaw,
            raw.phase,
            baseMove,
            raw.chase,
            clamp(smoothTurn, -1.0F, 1.0F),
            clamp(smoothVertical, -1.0F, 1.0F),
            raw.climbing && !visualGrabActive && !releasing,
            raw.eating,
            raw.eatProgress,
            overlayGrab,
            overlayRelease
        );

        ProceduralAnimatorBase.apply(pose, sample);

        // Secondary motion is skipped during any overlay, eating or climbing, or during a chase
        // with almost no movement (chase above 0.55, move below 0.09).
        boolean specialOverlay = sample.grabProgress >= 0.0F || sample.releaseProgress >= 0.0F
            || sample.eating || sample.climbing || (sample.chase > 0.55F && sample.move < 0.09F);
        if (!specialOverlay) {
            applySecondaryMotion(pose, sample);
        }
    }

    /**
     * The eased move scales every stride offset, so the offsets fade to 0 with speed; below 0.025
     * the idle sway replaces the stride.
     */
    private static void applySecondaryMotion(AnimatedMesh.Pose pose, AnimationTracker.Sample sample) {
        float move = smoother(sample.move);
        float chase = clamp(sample.chase, 0.0F, 1.0F);
        float turn = clamp(sample.turn, -1.0F, 1.0F);
        float phase = sample.phase;

        if (move < 0.025F) {
            applyIdlePolish(pose, sample.time, turn);
            return;
        }

        float side = (float) Math.sin(phase);
        float opposite = -side;
        // cos(2 * phase) peaks twice per stride cycle. The armature drop, 0.008 * (1 -
        // doublePulse) / 2 * move, is deepest at 0.008 * move when doublePulse reaches -1.
        float doublePulse = (float) Math.cos(phase * 2.0F);

        float stride = 0.6F + chase * 0.4F;
        // Example: move 1 gives 4 * 0.6 = 2.4 degrees at chase 0 and 10 * 1.0 = 10 at chase 1.
        float legAmount = (4.0F * (1.0F - chase) + 10.0F * chase) * move * stride;

        // Torso, spine and head follow the stride and the turn input.
        pose.translate(ARMATURE, 0.0F, -0.008F * (1.0F - doublePulse) * 0.5F * move, 0.002F * chase * move);
        pose.rotate(HIPS, (1.2F + chase * 2.4F) * move, side * (2.0F + chase * 2.2F) * move, -turn * (4.5F + chase * 2.0F) * move);
        pose.rotate(SPINE_2, (2.8F + chase * 4.8F) * move, -side * (2.4F + chase * 2.6F) * move, -turn * 4.0F * move);
        pose.rotate(SPINE_1, (1.0F + chase * 2.6F) * move, -side * 1.5F * move, -turn * 2.8F * move);
        pose.rotate(SPINE, 0.5F * move, -side * 0.8F * move, -turn * 1.4F * move);
        pose.rotate(HEAD, -(1.2F + chase * 2.0F) * move + (1.0F - doublePulse) * 0.5F * 0.8F, turn * (5.0F + chase * 3.0F) * move, turn * 1.2F * move);
        pose.rotate(NECK, -(0.8F + chase * 1.4F) * move, turn * 2.0F * move, -turn * 0.8F * move);

        float arm = (3.0F + chase * 5.0F) * move;
        pose.rotate(LEFT_FOREARM, 0.0F, 0.0F, side * arm);
        pose.rotate(RIGHT_FOREARM, 0.0F, 0.0F, opposite * arm);

        pose.rotate(LEFT_ARM, -opposite * legAmount, 0.0F, 0.0F);
        pose.rotate(LEFT_SHOULDER, Math.max(0.0F, opposite) * (3.0F + chase * 5.0F) * move, 0.0F, opposite * 1.8F * move);
        pose.rotate(LEFT_HAND, Math.max(0.0F, -opposite) * 2.5F * move, 0.0F, 0.0F);

        pose.rotate(RIGHT_ARM, -side * legAmount, 0.0F, 0.0F);
        pose.rotate(RIGHT_SHOULDER, Math.max(0.0F, side) * (3.0F + chase * 5.0F) * move, 0.0F, -side * 1.8F * move);
        pose.rotate(RIGHT_HAND, Math.max(0.0F, -side) * 2.5F * move, 0.0F, 0.0F);

        // Each toe term is a smoothstep of the positive half of its wave, so it lifts its leg
        // during half of the cycle and stays 0 otherwise.
        float leftToe = smoothPositive(-side);
        float rightToe = smoothPositive(-opposite);
        pose.rotate(LEFT_LEG, leftToe * (3.0F + chase * 4.0F) * move, 0.0F, 0.0F);
        pose.rotate(LEFT_FOOT, -leftToe * (2.0F + chase * 3.0F) * move, 0.0F, 0.0F);
        pose.rotate(RIGHT_LEG, rightToe * (3.0F + chase * 4.0F) * move, 0.0F, 0.0F);
        pose.rotate(RIGHT_FOOT, -rightToe * (2.0F + chase * 3.0F) * move, 0.0F, 0.0F);

        float trajectory = clamp(sample.vertical, -1.0F, 1.0F);
        pose.rotate(SPINE_2, -trajectory * 3.0F * move, 0.0F, 0.0F);
        pose.rotate(HEAD, trajectory * 2.0F * move, 0.0F, 0.0F);
    }

    private static void applyIdlePolish(AnimatedMesh.Pose pose, float time, float turn) {
        // The three sines have periods of about 74, 203 and 331 time units.
        float slow = (float) Math.sin(time * 0.085F);
        float slower = (float) Math.sin(time * 0.031F + 0.7F);
        float roll = (float) Math.sin(time * 0.019F + 1.8F);
        pose.translate(ARMATURE, 0.0F, slow * 0.0015F, 0.0F);
        pose.rotate(SPINE_2, slow * 0.75F, slower * 0.45F, -turn * 1.4F);
        pose.rotate(SPINE_1, slow * 0.35F, -slower * 0.30F, -turn * 0.8F);
        pose.rotate(SPINE, slow * 0.18F, -slower * 0.18F, 0.0F);
        pose.rotate(HEAD, -1.4F + roll * 1.2F, turn * 3.5F, slower * 0.35F);
        pose.rotate(NECK, -0.8F + roll * 0.7F, turn * 1.5F, -slower * 0.25F);
        pose.rotate(LEFT_FOREARM, 0.0F, 0.0F, slower * 0.7F);
        pose.rotate(RIGHT_FOREARM, 0.0F, 0.0F, -slower * 0.7F);
        pose.rotate(LEFT_SHOULDER, slow * 0.7F, 0.0F, slower * 0.45F);
        pose.rotate(RIGHT_SHOULDER, slow * 0.7F, 0.0F, -slower * 0.45F);
    }

    private void resetIfNeeded(float time) {
        // Resets on the first call (NaN), when time runs backwards, or after a gap over 8, so
        // stale timers and smoothing never carry across a jump.
        if (!Float.isFinite(lastTime) || time < lastTime || time - lastTime > 8.0F) {
            lastTime = time;
            visualGrabActive = false;
            visualReleaseStart = -1.0F;
            blockGrabUntil = -1.0F;
            grabSignalClearSince = -1.0F;
            recoveryStart = -1.0F;
            smoothMove = 0.0F;
            smoothTurn = 0.0F;
            smoothVertical = 0.0F;
        }
    }

    private static float smoothPositive(float value) {
        return smoother(clamp(value, 0.0F, 1.0F));
    }

    /**
     * Smoothstep 3t² - 2t³ on a clamped input; example: 0.3 gives 0.216.
     */
    private static float smoother(float value) {
        float t = clamp(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
