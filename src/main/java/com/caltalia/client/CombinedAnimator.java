/*
 * For each entity, picks the keyframed clip or procedural pose to apply for a Sample, and runs a
 * small attack state machine. apply looks up the entity's instance in a weak map, and animate runs
 * one branch per frame. Each branch stores sample.move as previousMove for the next frame's stop
 * test. An attack starts either from a bone-crack cue counted by triggerBoneCrack or from a fast
 * chase that ends in an abrupt stop, and a cooldown follows it.
 */
package com.caltalia.client;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each entity has its own attack sequence, keyed weakly by the entity being rendered. Branch order
 * in apply is the priority: grab, release, eating, climbing, attack, run, then procedural.
 */
final class CombinedAnimator {
    private static final float TWO_PI = (float)Math.PI * 2.0F;
    // Clip time where the grab part of GRAB_THROW ends and the throw part begins
    private static final float GRAB_THROW_SPLIT = 1.75F;
    /**
     * WeakHashMap accepts a null key, so a null current entity shares one instance.
     */
    private static final Map<Object, CombinedAnimator> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * lastTime starts as NaN, so the first frame resets all attack state.
     */
    private float lastTime = Float.NaN, previousMove = 0.0F;
    private boolean attackArmed = false, attackActive = false;
    private float attackStartTick = -1.0F, attackCooldownUntil = -1.0F;
    /**
     * handledBoneCrackSerial is static, so one increment is consumed by the first instance to
     * reach consumeBoneCrackCue.
     */
    private static volatile int boneCrackSerial = 0;
    private static int handledBoneCrackSerial = 0;
    private CombinedAnimator() {}
    static void triggerBoneCrack() { boneCrackSerial++; }
    static void apply(AnimatedMesh.Pose pose, AnimationTracker.Sample sample) {
        STATES.computeIfAbsent(ExtraStateBridge.currentEntity(), ignored -> new CombinedAnimator()).animate(pose, sample);
    }
    private void animate(AnimatedMesh.Pose pose, AnimationTracker.Sample sample) {
        resetIfTimeJumped(sample.time);
        // Grab progress is eased and mapped onto clip time 0 to GRAB_THROW_SPLIT, dropping any
        // attack in progress.
        if (sample.grabProgress >= 0.0F) {
            cancelAttack();
            float progress = smoother(sample.grabProgress);
            KeyframedAnimations.GRAB_THROW.apply(pose, progress * GRAB_THROW_SPLIT, false, 1.0F);
            previousMove = sample.move; return;
        }
        if (sample.releaseProgress >= 0.0F) {
            cancelAttack();
            float progress = smoother(sample.releaseProgress);
            // Release plays the rest of the clip: with a duration of 3.0, progress 0.5 gives 1.75
            // + 0.5 × 1.25 = 2.375; the max holds time at the split if the clip is shorter.
            float time = GRAB_THROW_SPLIT + progress * Math.max(0.0F, KeyframedAnimations.GRAB_THROW.duration - GRAB_THROW_SPLIT);
            KeyframedAnimations.GRAB_THROW.apply(pose, time, false, 1.0F);
            previousMove = sample.move; return;
        }
        if (sample.eating && sample.eatProgress >= 0.0F) {
            cancelAttack();
            // eatProgress from 0 to 1 plays clip time 0 to 3.
            KeyframedAnimations.EATING.apply(pose, sample.eatProgress * 3.0F, false, 1.0F);
            previousMove = sample.move; return;
        }
        if (sample.climbing) {
            cancelAttack();
            ProceduralAnimator.apply(pose, sample);
            previousMove = sample.move; return;
        }
        // The cue is checked before the chase test, so it starts an attack regardless of armed
        // state or cooldown.
        consumeBoneCrackCue(sample); updateAttackState(sample);
        if (attackActive) {
            // Clip time is the elapsed renderTime divided by 20.
            float time = (sample.time - attackStartTick) / 20.0F;
            if (time <= KeyframedAnimations.READY_ATTACK.duration) {
                KeyframedAnimations.READY_ATTACK.apply(pose, time, false, 1.0F);
                previousMove = sample.move; return;
            }
            // Once the clip has finished, an 8-unit cooldown blocks re-arming.
            attackActive = false; attackCooldownUntil = sample.time + 8.0F;
        }
        if (sample.move > 0.015F) {
            // The gait phase maps onto one RUN cycle; the weight reaches 1 once move is about
            // 0.74.
            float cycle = sample.phase % TWO_PI; if (cycle < 0.0F) cycle += TWO_PI;
            float time = cycle / TWO_PI * KeyframedAnimations.RUN.duration;
            float weight = smoother(clamp(sample.move * 1.35F, 0.0F, 1.0F));
            KeyframedAnimations.RUN.apply(pose, time, true, weight);
            previousMove = sample.move; return;
        }
        ProceduralAnimator.apply(pose, sample);
        previousMove = sample.move;
    }
    
    private void consumeBoneCrackCue(AnimationTracker.Sample s) {
        int c = boneCrackSerial; if (c == handledBoneCrackSerial) return;
        handledBoneCrackSerial = c; attackActive = true; attackArmed = false;
        // The cooldown covers the clip plus 6 units; when animate sees the clip finish, it
        // replaces this with time + 8.
        attackStartTick = s.time; attackCooldownUntil = s.time + KeyframedAnimations.READY_ATTACK.duration * 20.0F + 6.0F;
    }
    // Arms during a fast chase and fires the attack when the chaser stops abruptly
    private void updateAttackState(AnimationTracker.Sample s) {
        // During an attack or cooldown only previousMove is tracked, so the stop test stays
        // current.
        if (attackActive || s.time < attackCooldownUntil) { previousMove = s.move; return; }
        if (s.chase > 0.45F && s.move > 0.14F) attackArmed = true;
        // move 0.2 followed by 0.05 counts as a stop; 0.1 followed by 0.05 does not.
        boolean stopped = previousMove > 0.12F && s.move < 0.075F;
        if (attackArmed && s.chase > 0.50F && stopped && Math.abs(s.vertical) < 0.6F) {
            attackActive = true; attackArmed = false; attackStartTick = s.time;
        }
    }
    private void cancelAttack() { attackActive = false; attackArmed = false; attackStartTick = -1.0F; }
    private void resetIfTimeJumped(float time) {
        // Resets on the first frame, when time runs back more than 1 unit, or when it jumps
        // forward more than 100.
        if (!Float.isFinite(lastTime) || time < lastTime - 1.0F || time - lastTime > 100.0F) {
            previousMove = 0.0F; attackArmed = false; attackActive = false; attackStartTick = -1.0F; attackCooldownUntil = -1.0F;
        }
        lastTime = time;
    }
    /**
     * Smoothstep on [0, 1]; 0.25 maps to 0.15625.
     */
    private static float smoother(float x) { float c = clamp(x, 0.0F, 1.0F); return c * c * (3.0F - 2.0F * c); }
    private static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }
}
