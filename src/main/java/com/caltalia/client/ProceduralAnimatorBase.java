/*
 * Drives a procedural pose for an animated mesh from per-frame motion samples, choosing one
 * behaviour per call: grabbing, ground feeding, releasing a grab, climbing, a timed kneel attack,
 * or a blend of idle breathing and walking. apply looks up a per-entity instance in STATES, keyed
 * by ExtraStateBridge.currentEntity(), and calls animate. animate first advances the attack state
 * machine, then tries each behaviour in a fixed priority and returns after the first that applies.
 * The behaviour methods are static and write bone rotations and armature translations into the
 * given pose. A few easing helpers at the end shape every curve.
 */
package com.caltalia.client;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class ProceduralAnimatorBase {
    /**
     * Bone indices given as the first argument of every pose.rotate and pose.translate call in
     * this class.
     */
    static final int HEAD = 2;
    static final int NECK = 1;
    static final int LEFT_HAND = 7;
    static final int LEFT_FOREARM = 10;
    static final int LEFT_ARM = 9;
    static final int LEFT_SHOULDER = 8;
    static final int RIGHT_HAND = 15;
    static final int RIGHT_FOREARM = 18;
    static final int RIGHT_ARM = 17;
    static final int RIGHT_SHOULDER = 16;
    static final int SPINE = 19;
    static final int SPINE_1 = 20;
    static final int SPINE_2 = 21;
    static final int LEFT_FOOT = 24;
    static final int LEFT_LEG = 25;
    static final int LEFT_UP_LEG = 26;
    static final int RIGHT_FOOT = 29;
    static final int RIGHT_LEG = 30;
    static final int RIGHT_UP_LEG = 31;
    static final int HIPS = 32;
    static final int ARMATURE = 34;

    /**
     * Turns the sample phase, in radians, into a fraction of one gait cycle in applyLocomotion.
     */
    private static final float TWO_PI = (float)(Math.PI * 2.0D);
    /**
     * Each entity has its own attack state, keyed weakly by the entity being rendered. NaN means no
     * sample has been seen yet, which forces a reset on the first call.
     */
    private static final Map<Object, ProceduralAnimatorBase> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Time of the previous sample; updateAttackState treats a backward step or a gap over 5 units
     * as a fresh start.
     */
    private float lastCombatTime = Float.NaN;
    /**
     * Set far in the past so that, before any attack starts, the elapsed attack time is well
     * outside the 27-unit window.
     */
    private float attackStartTime = -1000.0F;
    /**
     * attackActive holds while the kneel attack plays; attackArmed is set by a fast chase and
     * consumed when the attack starts.
     */
    private boolean attackActive = false;
    private boolean attackArmed = false;

    private ProceduralAnimatorBase() {
    }

    /**
     * computeIfAbsent creates one state object per entity key, and every later call for the same
     * entity reuses it.
     */
    static void apply(AnimatedMesh.Pose pose, AnimationTracker.Sample sample) {
        STATES.computeIfAbsent(ExtraStateBridge.currentEntity(), ignored -> new ProceduralAnimatorBase()).animate(pose, sample);
    }

    private void animate(AnimatedMesh.Pose pose, AnimationTracker.Sample sample) {
        // Runs before the higher-priority branches, so lastCombatTime keeps advancing while grab,
        // feeding, release or climbing override the pose; those branches then cancel any attack
        // that was just armed or started.
        updateAttackState(sample);
        // Priority is grab, eating, release, then climbing; a negative grabProgress or
        // releaseProgress means that action is not happening.
        if (sample.grabProgress >= 0.0F) {
            cancelAttack();
            applyGrab(pose, sample.grabProgress, 1.0F);
            return;
        }
        if (sample.eating) {
            cancelAttack();
            applyGroundFeeding(pose, sample.time, sample.eatProgress);
            return;
        }
        if (sample.releaseProgress >= 0.0F) {
            cancelAttack();
            // Release replays the fully extended grab pose and fades it out: releaseProgress 0.5
            // gives smoother(0.5) = 0.5, so strength 0.5.
            applyGrab(pose, 1.0F, 1.0F - smoother(sample.releaseProgress));
            return;
        }
        // Climbing only takes over above a small movement threshold; a nearly still climber falls
        // through to the attack or idle branches.
        if (sample.climbing && sample.move > 0.03F) {
            cancelAttack();
            applyClimb(pose, sample.phase, sample.move);
            return;
        }
        if (attackActive) {
            // The attack lasts 27 units, the sum of the phases in applyKneelAttack (7 + 5 + 5 +
            // 10); a negative elapsed time, from time jumping back, also ends it.
            float attackTime = sample.time - attackStartTime;
            if (attackTime >= 0.0F && attackTime < 27.0F) {
                applyKneelAttack(pose, attackTime);
                return;
            }
            attackActive = false;
        }
        // Idle and locomotion get complementary weights: move 0.5 eases to 0.5, so each gets 0.5;
        // at move 1 the idle weight is 0 and applyIdle returns at once.
        if (sample.move > 0.01F) {
            float eased = smoother(sample.move);
            applyIdle(pose, sample.time, sample.turn, 1.0F - eased);
            applyLocomotion(pose, sample, eased);
        } else {
            applyIdle(pose, sample.time, sample.turn, 1.0F);
        }
    }

    // Arms the kneel attack while chasing and starts it once the body comes almost to a stop.
    private void updateAttackState(AnimationTracker.Sample sample) {
        // A fresh start (no previous sample, time going backwards, or more than 5 units since the
        // last call) drops any running attack and re-arms only if the body is already moving fast.
        if (!Float.isFinite(lastCombatTime) || sample.time < lastCombatTime || sample.time - lastCombatTime > 5.0F) {
            attackActive = false;
            attackArmed = sample.move > 0.18F;
        }
        lastCombatTime = sample.time;

        // Arming needs real chase speed (chase above 0.45 while move is above 0.18); it then holds
        // across frames until the attack fires or is cancelled.
        if (sample.chase > 0.45F && sample.move > 0.18F) {
            attackArmed = true;
        }

        // Fires when an armed chase nearly stops: chase still above 0.55, move under 0.065, and
        // little vertical motion, so falling or jumping does not start it. Arming is consumed, so
        // one chase gives one attack.
        if (!attackActive && attackArmed && sample.chase > 0.55F && sample.move < 0.065F && Math.abs(sample.vertical) < 0.55F) {
            attackStartTime = sample.time;
            attackActive = true;
            attackArmed = false;
        }
    }

    private void cancelAttack() {
        attackActive = false;
        attackArmed = false;
    }

    /**
     * Breathing and drift come from three sine waves of different frequencies; turn bends the
     * spine, head and neck, and every term is scaled by the clamped weight.
     */
    private static void applyIdle(AnimatedMesh.Pose pose, float time, float turn, float weight) {
        float w = clamp(weight, 0.0F, 1.0F);
        // Tiny weights leave the pose untouched when locomotion fully replaces idle.
        if (w <= 0.0001F) {
            return;
        }

        float breath = (float)Math.sin(time * 0.090F);
        float breathSoft = (float)Math.sin(time * 0.038F);
        float drift = (float)Math.sin(time * 0.021F + 1.3F);

        pose.rotate(SPINE_2, (0.35F + breath * 0.42F) * w, breathSoft * 0.26F * w, (breathSoft * 0.12F - turn * 0.42F) * w);
        pose.rotate(SPINE_1, breath * 0.16F * w, -breathSoft * 0.13F * w, turn * 0.18F * w);
        pose.rotate(HEAD, -breath * 0.12F * w, breathSoft * 0.16F * w, (-breathSoft * 0.07F + turn * 0.24F) * w);
        pose.rotate(NECK, breath * 0.06F * w, -breathSoft * 0.08F * w, -turn * 0.12F * w);
        pose.rotate(LEFT_ARM, 0.0F, drift * 0.8F * w, (-1.2F + breathSoft * 0.35F) * w);
        pose.rotate(RIGHT_ARM, 0.0F, -drift * 0.8F * w, (1.2F + breathSoft * 0.35F) * w);
        pose.rotate(LEFT_SHOULDER, 0.0F, 0.0F, (4.2F + breath * 0.35F) * w);
        pose.rotate(RIGHT_SHOULDER, 0.0F, 0.0F, (-4.2F + breath * 0.35F) * w);
    }

    private static void applyLocomotion(AnimatedMesh.Pose pose, AnimationTracker.Sample sample, float blend) {
        float w = clamp(blend, 0.0F, 1.0F);
        // Gait amplitudes scale with chase, eased so they level off near 0 and 1.
        float easedSpeed = smoother(sample.chase);
        // Dividing the radian phase by 2π and wrapping gives a 0..1 cycle position; phase π gives
        // 0.5, and the other leg runs half a cycle apart, here at 0.0.
        float gaitPhase = wrap01(sample.phase / TWO_PI);
        float opposite = wrap01(gaitPhase + 0.5F);

        float leftThigh = gaitHip(gaitPhase, easedSpeed) * w;
        float rightThigh = gaitHip(opposite, easedSpeed) * w;
        float leftKnee = gaitKnee(gaitPhase, easedSpeed) * w;
        float rightKnee = gaitKnee(opposite, easedSpeed) * w;
        float leftFoot = gaitFoot(gaitPhase, easedSpeed) * w;
        float rightFoot = gaitFoot(opposite, easedSpeed) * w;

        pose.rotate(LEFT_UP_LEG, leftThigh, 0.0F, 0.0F);
        pose.rotate(RIGHT_UP_LEG, rightThigh, 0.0F, 0.0F);
        pose.rotate(LEFT_LEG, leftKnee, 0.0F, 0.0F);
        pose.rotate(RIGHT_LEG, rightKnee, 0.0F, 0.0F);
        pose.rotate(LEFT_FOOT, leftFoot, 0.0F, 0.0F);
        pose.rotate(RIGHT_FOOT, rightFoot, 0.0F, 0.0F);

        // Arms follow sin(phase) against the legs, while counterArm at twice the frequency repeats
        // once per step of either leg.
        float arm = (float)Math.sin(sample.phase);
        float counterArm = (float)Math.cos(sample.phase * 2.0F);
        float armSwing = -arm * (lerp(17.5F, 28.5F, easedSpeed) * w);
        float leftForearm = (4.5F + smoothPositive(arm) * lerp(7.0F, 15.0F, easedSpeed)) * w;
        float rightForearm = (4.5F + smoothPositive(-arm) * lerp(7.0F, 15.0F, easedSpeed)) * w;
        float shoulderLift = lerp(3.5F, 6.2F, easedSpeed) * w;

        pose.rotate(LEFT_ARM, -lerp(0.8F, 2.8F, easedSpeed) * w, armSwing, -arm * 0.6F * w);
        pose.rotate(RIGHT_ARM, -lerp(0.8F, 2.8F, easedSpeed) * w, -armSwing, -arm * 0.6F * w);
        pose.rotate(LEFT_FOREARM, 0.0F, leftForearm, -0.8F * arm * w);
        pose.rotate(RIGHT_FOREARM, 0.0F, -rightForearm, -0.8F * arm * w);
        pose.rotate(LEFT_HAND, 0.0F, -0.9F * arm * w, -1.2F * arm * w);
        pose.rotate(RIGHT_HAND, 0.0F, 0.9F * arm * w, -1.2F * arm * w);
        pose.rotate(LEFT_SHOULDER, 0.0F, 0.0F, shoulderLift + smoothPositive(-arm) * lerp(3.0F, 6.0F, easedSpeed) * w);
        pose.rotate(RIGHT_SHOULDER, 0.0F, 0.0F, -(shoulderLift + smoothPositive(arm) * lerp(3.0F, 6.0F, easedSpeed) * w));

        float bodyLeanAmount = lerp(2.0F, 7.0F, easedSpeed) * w;
        float hipYaw = arm * lerp(0.8F, 1.7F, easedSpeed) * w;
        float torsoTurn = -arm * lerp(1.5F, 3.8F, easedSpeed) * w;
        float turn = sample.turn;

        pose.rotate(HIPS, -bodyLeanAmount * 0.22F, hipYaw * 0.20F, -turn * lerp(0.28F, 0.52F, easedSpeed));
        pose.rotate(SPINE_2, bodyLeanAmount + (1.0F - counterArm) * lerp(0.16F, 0.42F, easedSpeed) * w, torsoTurn, -turn * lerp(0.60F, 0.95F, easedSpeed));
        pose.rotate(SPINE_1, -bodyLeanAmount * 0.18F, -torsoTurn * 0.52F, turn * lerp(0.20F, 0.40F, easedSpeed));
        pose.rotate(SPINE, bodyLeanAmount * 0.06F, -torsoTurn * 0.16F, turn * 0.10F);
        pose.rotate(HEAD, -bodyLeanAmount * 0.22F, torsoTurn * 0.16F, turn * lerp(0.42F, 0.70F, easedSpeed));
        pose.rotate(NECK, -bodyLeanAmount * 0.08F, -torsoTurn * 0.08F, -turn * 0.18F);

        // contactBob = (1 - cos 2·phase)/2 runs from 0 to 1, peaking at phase π/2 and 3π/2, so the
        // armature dips twice per cycle; vertical motion adds a separate offset.
        float contactBob = (1.0F - counterArm) * 0.5F;
        pose.translate(ARMATURE, 0.0F, -contactBob * lerp(0.0022F, 0.0048F, easedSpeed) * w + sample.vertical * 0.003F, 0.0F);
    }

    /**
     * Thigh moves from push to swing over the first 60% of the cycle and back over the last 40%;
     * at speed 0 and t 0.3, smoother(0.5) = 0.5 gives -17 + 31·0.5 = -1.5.
     */
    private static float gaitHip(float t, float speed) {
        float swing = lerp(14.0F, 22.0F, speed);
        float push = lerp(-17.0F, -26.0F, speed);
        if (t < 0.60F) {
            return lerp(push, swing, smoother(t / 0.60F));
        }
        return lerp(swing, push, smoother((t - 0.60F) / 0.40F));
    }

    /**
     * Knee stays near stance with a small sine flex for the first 52%, bends over the next 20% and
     * straightens over the last 28%; neighbouring segments meet at equal values, and t = 0 and t =
     * 1 both give stance, so the loop has no jumps.
     */
    private static float gaitKnee(float t, float speed) {
        float stance = lerp(-3.0F, -5.0F, speed);
        float bend = lerp(-28.0F, -43.0F, speed);
        if (t < 0.52F) {
            return stance - (float)Math.sin((t / 0.52F) * Math.PI) * lerp(1.5F, 3.0F, speed);
        }
        if (t < 0.72F) {
            return lerp(stance, bend, smoother((t - 0.52F) / 0.20F));
        }
        return lerp(bend, stance, smoother((t - 0.72F) / 0.28F));
    }

    /**
     * Foot goes liftLow to drop (0–48%), drop to toe (48–72%), then toe back to liftLow, so the
     * value at the end of the cycle matches the start.
     */
    private static float gaitFoot(float t, float speed) {
        float liftLow = lerp(5.0F, 8.0F, speed);
        float drop = lerp(-7.0F, -11.0F, speed);
        float toe = lerp(2.0F, 5.0F, speed);
        if (t < 0.48F) {
            return lerp(liftLow, drop, smoother(t / 0.48F));
        }
        if (t < 0.72F) {
            return lerp(drop, toe, smoother((t - 0.48F) / 0.24F));
        }
        return lerp(toe, liftLow, smoother((t - 0.72F) / 0.28F));
    }

    /**
     * Timeline in sample time: rise 0–7, lean 7–12, kneel 12–17, return 17–27; each later phase
     * holds the earlier amounts at 1.
     */
    private static void applyKneelAttack(AnimatedMesh.Pose pose, float t) {
        float riseAmount;
        float leanAmount = 0.0F;
        float kneelAmount = 0.0F;
        float returnAmount = 0.0F;

        if (t < 7.0F) {
            riseAmount = smoother(t / 7.0F);
        } else if (t < 12.0F) {
            riseAmount = 1.0F;
            leanAmount = smoother((t - 7.0F) / 5.0F);
        } else if (t < 17.0F) {
            riseAmount = 1.0F;
            leanAmount = 1.0F;
            kneelAmount = smoother((t - 12.0F) / 5.0F);
        } else {
            riseAmount = 1.0F;
            leanAmount = 1.0F;
            kneelAmount = 1.0F;
            returnAmount = smoother((t - 17.0F) / 10.0F);
        }

        // standing falls to 18% as the kneel completes, and both fade out during the return; at t
        // = 14.5 kneelAmount is smoother(0.5) = 0.5, so standing = 1 − 0.41 = 0.59 and kneel =
        // 0.5.
        float standing = riseAmount * (1.0F - kneelAmount * 0.82F) * (1.0F - returnAmount);
        float kneel = kneelAmount * (1.0F - returnAmount);
        // The sideways strike oscillates only while leaning and dies away as the kneel grows.
        float strike = (float)Math.sin(t * 2.7F) * leanAmount * (1.0F - kneelAmount) * 0.65F;

        pose.translate(ARMATURE, 0.0F, -0.105F * standing + 0.010F * kneel, 0.025F * standing);
        pose.rotate(HIPS, 8.0F * standing - 5.0F * kneel, 0.0F, 0.0F);
        pose.rotate(LEFT_UP_LEG, -26.0F * standing + 12.0F * kneel, 0.0F, 0.0F);
        pose.rotate(LEFT_LEG, 34.0F * standing + 20.0F * kneel, 0.0F, 0.0F);
        pose.rotate(LEFT_FOOT, -7.0F * standing - 7.0F * kneel, 0.0F, 0.0F);
        pose.rotate(RIGHT_UP_LEG, -61.0F * standing - 8.0F * kneel, 0.0F, 0.0F);
        pose.rotate(RIGHT_LEG, 48.0F * standing + 11.0F * kneel, 0.0F, 0.0F);
        pose.rotate(RIGHT_FOOT, -28.0F * standing - 5.0F * kneel, 0.0F, 0.0F);

        pose.rotate(SPINE_2, 17.0F * standing - 14.0F * kneel, strike, 0.0F);
        pose.rotate(SPINE_1, 5.0F * standing - 4.0F * kneel, -strike * 0.55F, 0.0F);
        pose.rotate(SPINE, 2.0F * standing, 0.0F, 0.0F);
        pose.rotate(NECK, -12.0F * standing + 9.0F * kneel, -strike * 0.25F, 0.0F);
        pose.rotate(HEAD, -10.0F * standing + 12.0F * kneel, strike * 0.35F, 0.0F);

        pose.rotate(RIGHT_SHOULDER, 0.0F, 0.0F, -18.0F * standing - 40.0F * kneel);
        pose.rotate(RIGHT_ARM, 0.0F, 18.0F * standing - 24.0F * kneel, -16.0F * standing - 62.0F * kneel);
        pose.rotate(RIGHT_FOREARM, 0.0F, -10.0F * standing - 30.0F * kneel, -2.0F * kneel);
        pose.rotate(RIGHT_HAND, 0.0F, -5.0F * kneel, 8.0F * kneel);
        pose.rotate(LEFT_SHOULDER, 0.0F, 0.0F, 14.0F * standing + 17.0F * kneel);
        pose.rotate(LEFT_ARM, 0.0F, -12.0F * standing + 15.0F * kneel, 11.0F * standing + 23.0F * kneel);
        pose.rotate(LEFT_FOREARM, 0.0F, 8.0F * standing + 10.0F * kneel, 0.0F);
    }

    /**
     * Left arm and right thigh follow s while right arm and left thigh follow c = -s, giving a
     * diagonal pattern; the reach terms keep only the positive half of each wave, and the armature
     * dips twice per cycle.
     */
    private static void applyClimb(AnimatedMesh.Pose pose, float phase, float amount) {
        float a = smoother(amount);
        float s = (float)Math.sin(phase);
        float c = -s;
        float reachLeft = smoothPositive(s);
        float reachRight = smoothPositive(c);

        pose.rotate(SPINE_2, 9.0F * a, 0.0F, s * 1.2F * a);
        pose.rotate(SPINE_1, 3.0F * a, 0.0F, -s * 0.7F * a);
        pose.rotate(HEAD, -5.0F * a, 0.0F, -s * 0.5F * a);

        pose.rotate(LEFT_ARM, 0.0F, (48.0F + 30.0F * s) * a, 0.0F);
        pose.rotate(RIGHT_ARM, 0.0F, -(48.0F + 30.0F * c) * a, 0.0F);
        pose.rotate(LEFT_FOREARM, 0.0F, (15.0F + 30.0F * reachLeft) * a, 0.0F);
        pose.rotate(RIGHT_FOREARM, 0.0F, -(15.0F + 30.0F * reachRight) * a, 0.0F);
        pose.rotate(LEFT_SHOULDER, 0.0F, 0.0F, (18.0F + 10.0F * reachLeft) * a);
        pose.rotate(RIGHT_SHOULDER, 0.0F, 0.0F, -(18.0F + 10.0F * reachRight) * a);

        pose.rotate(LEFT_UP_LEG, (-20.0F + 31.0F * c) * a, 0.0F, 0.0F);
        pose.rotate(RIGHT_UP_LEG, (-20.0F + 31.0F * s) * a, 0.0F, 0.0F);
        pose.rotate(LEFT_LEG, (-18.0F - 34.0F * reachRight) * a, 0.0F, 0.0F);
        pose.rotate(RIGHT_LEG, (-18.0F - 34.0F * reachLeft) * a, 0.0F, 0.0F);
        pose.rotate(LEFT_FOOT, (8.0F + 8.0F * reachRight) * a, 0.0F, 0.0F);
        pose.rotate(RIGHT_FOOT, (8.0F + 8.0F * reachLeft) * a, 0.0F, 0.0F);
        pose.translate(ARMATURE, 0.0F, -(1.0F - (float)Math.cos(phase * 2.0F)) * 0.003F * a, 0.0F);
    }

    private static void applyGroundFeeding(AnimatedMesh.Pose pose, float time, float progress) {
        float p = clamp(Math.max(progress, 0.0F), 0.0F, 1.0F);
        // Weight ramps in over the first 20% of progress and out over the last 16%: p 0.92 gives
        // smoother(0.08/0.16) = smoother(0.5) = 0.5; negative progress clamps to 0, so nothing
        // moves.
        float a = p < 0.20F ? smoother(p / 0.20F) : (p > 0.84F ? smoother((1.0F - p) / 0.16F) : 1.0F);
        // chew and snort already carry a, so terms such as chew * 2.0F * a fall off with a
        // squared.
        float chew = (float)Math.sin(time * 0.62F) * a;
        float snort = (float)Math.sin(time * 0.19F) * a;

        pose.translate(ARMATURE, 0.0F, -0.140F * a, 0.120F * a);
        pose.rotate(HIPS, (3.0F + snort * 0.70F) * a, 0.0F, 0.0F);
        pose.rotate(SPINE_2, (53.0F + chew * 2.0F) * a, 0.0F, snort * 0.70F);
        pose.rotate(SPINE_1, (7.0F + chew * 0.80F) * a, 0.0F, -snort * 0.35F);
        pose.rotate(SPINE, 2.0F * a, 0.0F, 0.0F);
        pose.rotate(HEAD, (16.0F + chew * 3.20F) * a, 0.0F, 0.0F);
        pose.rotate(NECK, (11.0F + chew * 2.20F) * a, 0.0F, snort * 0.40F);

        pose.rotate(LEFT_FOREARM, 0.0F, 0.0F, 2.0F * a);
        pose.rotate(RIGHT_FOREARM, 0.0F, 0.0F, -2.0F * a);
        pose.rotate(LEFT_ARM, 0.0F, 0.0F, (57.0F + chew * 2.0F) * a);
        pose.rotate(RIGHT_ARM, 0.0F, 0.0F, (-57.0F + chew * 2.0F) * a);
        pose.rotate(LEFT_SHOULDER, 0.0F, 0.0F, (28.0F + chew * 3.0F) * a);
        pose.rotate(RIGHT_SHOULDER, 0.0F, 0.0F, (-28.0F + chew * 3.0F) * a);
        pose.rotate(LEFT_HAND, 0.0F, 0.0F, -4.0F * a);
        pose.rotate(RIGHT_HAND, 0.0F, 0.0F, 4.0F * a);

        pose.rotate(LEFT_UP_LEG, -76.0F * a, 0.0F, 0.0F);
        pose.rotate(LEFT_LEG, -92.0F * a, 0.0F, 0.0F);
        pose.rotate(LEFT_FOOT, 34.0F * a, 0.0F, 0.0F);
        pose.rotate(RIGHT_UP_LEG, 30.0F * a, 0.0F, 0.0F);
        pose.rotate(RIGHT_LEG, -58.0F * a, 0.0F, 0.0F);
        pose.rotate(RIGHT_FOOT, 18.0F * a, 0.0F, 0.0F);
    }

    /**
     * Grab runs in three phases of progress: reach 0–0.2, support 0.2–0.8, drag 0.8–1; each phase
     * value stays 0 until its phase starts and 1 once it ends.
     */
    private static void applyGrab(AnimatedMesh.Pose pose, float progress, float strength) {
        float p = clamp(progress, 0.0F, 1.0F);
        float reach = p < 0.20F ? smoother(p / 0.20F) : 1.0F;
        float support = p < 0.20F ? 0.0F : (p < 0.80F ? smoother((p - 0.20F) / 0.60F) : 1.0F);
        float drag = p < 0.80F ? 0.0F : smoother((p - 0.80F) / 0.20F);
        float s = clamp(strength, 0.0F, 1.0F);

        // Nested lerps chain the phase targets, so each phase blends from where the previous one
        // ended; at p = 1 every phase is 1, giving armLift -4, armReach -28 and shoulder -58, each
        // times strength.
        float armLift = lerp(lerp(lerp(0.0F, 10.0F, reach), 7.0F, support), -4.0F, drag) * s;
        float armReach = lerp(lerp(lerp(0.0F, -58.0F, reach), -68.0F, support), -28.0F, drag) * s;
        float shoulder = lerp(lerp(lerp(0.0F, -18.0F, reach), -31.0F, support), -58.0F, drag) * s;
        float torsoForward = lerp(lerp(lerp(0.5F, -2.0F, reach), -4.5F, support), 10.0F, drag) * s;
        float bodySag = lerp(lerp(0.0F, 0.014F, support), -0.009F, drag) * s;
        float neckBack = lerp(lerp(0.0F, 4.5F, support), -4.5F, drag) * s;

        pose.rotate(RIGHT_FOREARM, 0.0F, 0.0F, -2.0F * reach * s);
        pose.rotate(RIGHT_ARM, 0.0F, armLift, armReach);
        pose.rotate(RIGHT_SHOULDER, 0.0F, 0.0F, shoulder);
        pose.rotate(RIGHT_HAND, 0.0F, -4.0F * reach * s, 5.0F * reach * s);

        pose.rotate(LEFT_ARM, 0.0F, 0.0F, 18.0F * (drag * s));
        pose.rotate(LEFT_SHOULDER, 0.0F, 0.0F, 12.0F * (drag * s));

        pose.rotate(SPINE_2, torsoForward, 0.0F, -1.0F * reach * s);
        pose.rotate(SPINE_1, -torsoForward * 0.26F, 0.0F, 0.4F * reach * s);
        pose.rotate(HEAD, neckBack * 0.55F, 0.0F, 0.0F);
        pose.rotate(NECK, neckBack * 0.45F, 0.0F, 0.0F);
        pose.translate(ARMATURE, 0.0F, bodySag, 0.0F);

        // The legs brace at 30% even before support begins, rising to full as support completes.
        float weightBack = (0.30F + 0.70F * support) * s;
        pose.rotate(LEFT_UP_LEG, -3.0F * weightBack, 0.0F, 0.0F);
        pose.rotate(RIGHT_UP_LEG, 4.0F * weightBack, 0.0F, 0.0F);
        pose.rotate(LEFT_LEG, -6.0F * weightBack, 0.0F, 0.0F);
        pose.rotate(RIGHT_LEG, -7.0F * weightBack, 0.0F, 0.0F);
        pose.rotate(HIPS, -torsoForward * 0.07F, 0.0F, 0.0F);
    }

    /**
     * Negative input gives 0, so a sine wave passed here counts only during its positive half.
     */
    private static float smoothPositive(float x) {
        float t = clamp(x, 0.0F, 1.0F);
        return smoother(t);
    }

    /**
     * Quintic ease with zero slope and curvature at both ends; input is clamped, so 0 gives 0, 0.5
     * gives 0.5, 1 gives 1, and values outside 0..1 saturate.
     */
    private static float smoother(float x) {
        float t = clamp(x, 0.0F, 1.0F);
        return t * t * t * (t * (t * 6.0F - 15.0F) + 10.0F);
    }

    /**
     * Java's % keeps the sign of the dividend, so -0.25 yields -0.25, which is shifted to 0.75.
     */
    private static float wrap01(float value) {
        float result = value % 1.0F;
        return result < 0.0F ? result + 1.0F : result;
    }

    /**
     * Unclamped: t outside 0..1 extrapolates past a or b.
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * A NaN value passes through, since Math.min and Math.max return NaN when either argument is
     * NaN.
     */
    private static float clamp(float value, float lo, float hi) {
        return Math.max(lo, Math.min(hi, value));
    }
}
