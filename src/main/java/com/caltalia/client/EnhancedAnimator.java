/*
 * Poses entities with the extra clip set and reports whether it did so. A ScareEntity plays a clip
 * chosen by its kind and age. Other entities go through a fixed priority: window scare, cue-driven
 * jumpscare, cue-driven ready-attack, crawl, climb, spawn unfold, walk, run, idle. apply returns
 * false for grab, release and eating, leaving those cases to the caller, and bodyScale supplies
 * the matching grow and shrink factor. Cue counters and the jumpscare and prep timers are static
 * and shared by all entities; only window-scare start times are kept per entity.
 */
package com.caltalia.client;

import com.caltalia.common.ScareEntity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

final class EnhancedAnimator {
    /**
     * A handled copy that differs from its counter marks a pending cue.
     */
    private static volatile int boneSerial, jumpscareSerial;
    private static int handledBoneSerial, handledJumpscareSerial;
    private static boolean prepActive, jumpscareActive;
    private static float prepStartTick, jumpscareStartTick, lastTime = Float.NaN;
    private static final Map<Object, Float> WINDOW_STARTS = Collections.synchronizedMap(new WeakHashMap<>());
    private EnhancedAnimator() {}
    static void triggerBoneCrack() { boneSerial++; }
    static void triggerJumpscare() { jumpscareSerial++; }
    static boolean apply(AnimatedMesh.Pose pose, AnimationTracker.Sample sample) {
        Object source = ExtraStateBridge.currentEntity();
        if (source instanceof ScareEntity scare) { applyScare(pose, scare); return true; }
        // resetIfTimeJumped runs before consumeCues, so a pending jumpscare cue is discarded on a
        // time jump, while a bone cue is still taken.
        resetIfTimeJumped(sample.time); consumeCues(sample.time);
        // Grab, release and eating also cancel the ready-attack clip.
        if (sample.grabProgress >= 0.0F || sample.releaseProgress >= 0.0F || sample.eating) { prepActive = false; return false; }
        if (ExtraStateBridge.isWindowScare() && source != null) {
            // The start is taken from the first window-scare frame, and the clip holds its last
            // pose once time passes its duration.
            float start = WINDOW_STARTS.computeIfAbsent(source, ignored -> sample.time);
            float time = Math.max(0.0F, (sample.time - start) / 20.0F);
            ExtraAnimations.WINDOW_JUMPSCARE.apply(pose, Math.min(time, ExtraAnimations.WINDOW_JUMPSCARE.duration), false, 1.0F);
            return true;
        }
        // Leaving the window scare forgets the start, so the next one plays from the beginning.
        if (source != null) WINDOW_STARTS.remove(source);
        if (jumpscareActive) {
            float time = Math.max(0.0F, (sample.time - jumpscareStartTick) / 20.0F);
            if (time <= ExtraAnimations.JUMPSCARE.duration) { ExtraAnimations.JUMPSCARE.apply(pose, time, false, 1.0F); return true; }
            jumpscareActive = false;
        }
        if (prepActive) {
            float time = Math.max(0.0F, (sample.time - prepStartTick) / 20.0F);
            if (time <= ExtraAnimations.READY_ATTACK.duration) { ExtraAnimations.READY_ATTACK.apply(pose, time, false, 1.0F); return true; }
            prepActive = false;
        }
        if (ExtraStateBridge.isCrawling()) { ExtraAnimations.CRAWL.apply(pose, locomotionTime(sample.phase, ExtraAnimations.CRAWL.duration), true, 1.0F); return true; }
        if (sample.climbing) { ExtraAnimations.CLIMB.apply(pose, sample.time / 20.0F, true, 1.0F); return true; }
        // Freshly spawned entities unfold from the ball form first
        if (source instanceof Entity real && real.f_19797_ <= Math.ceil(ExtraAnimations.BALL_TO_MONSTER.duration * 20.0F)) {
            // The window runs to the ceiling of duration × 20, so a duration of 1.5 lasts through
            // f_19797_ 30.
            ExtraAnimations.BALL_TO_MONSTER.apply(pose, real.f_19797_ / 20.0F, false, 1.0F); return true;
        }
        // Walking needs a low chase; otherwise any chase above 0.05 loops RUN on sample.time
        // rather than the gait phase.
        if (sample.move > 0.025F && sample.chase < 0.45F) { ExtraAnimations.WALK.apply(pose, locomotionTime(sample.phase, ExtraAnimations.WALK.duration), true, 1.0F); return true; }
        if (sample.chase > 0.05F) { KeyframedAnimations.RUN.apply(pose, (sample.time / 20.0F) % KeyframedAnimations.RUN.duration, true, 1.0F); return true; }
        ExtraAnimations.IDLE.apply(pose, sample.time / 20.0F, true, 1.0F); return true;
    }
    static float bodyScale(AnimationTracker.Sample sample) {
        Object source = ExtraStateBridge.currentEntity();
        if (source instanceof ScareEntity scare) {
            float age = scare.f_19797_ / 20.0F;
            // HOUSE and TWIXXEL shrink after their jumpscare clip, and CRASHOUT shrinks during the
            // last MONSTER_TO_BALL length of its clip. In both cases the scale goes from 1 to 0.08.
            if (scare.getKind() == ScareEntity.HOUSE || scare.getKind() == ScareEntity.TWIXXEL) {
                float clip = scare.getKind() == ScareEntity.TWIXXEL ? ExtraAnimations.TWIXXEL_JUMPSCARE.duration : ExtraAnimations.JUMPSCARE.duration;
                // smooth(0.5) is 0.5, so halfway through the shrink the scale is 1 - 0.46 = 0.54.
                if (age > clip) return 1.0F - 0.92F*smooth((age-clip)/ExtraAnimations.MONSTER_TO_BALL.duration);
            } else if (scare.getKind() == ScareEntity.CRASHOUT) {
                float start = Math.max(0.0F, ExtraAnimations.CRASHOUT.duration - ExtraAnimations.MONSTER_TO_BALL.duration);
                if (age > start) return 1.0F - 0.92F*smooth((age-start)/ExtraAnimations.MONSTER_TO_BALL.duration);
            }
            return 1.0F;
        }
        if (source instanceof Entity e) {
            // The 0.001 floor avoids dividing by zero; scale grows from 0.08 at f_19797_ 0 to 1
            // over the BALL_TO_MONSTER span.
            float duration = Math.max(0.001F, ExtraAnimations.BALL_TO_MONSTER.duration * 20.0F);
            if (e.f_19797_ <= duration) return 0.08F + 0.92F * smooth(e.f_19797_ / duration);
        }
        return 1.0F;
    }
    private static void applyScare(AnimatedMesh.Pose pose, ScareEntity scare) {
        float age = scare.f_19797_ / 20.0F;
        if (scare.getKind() == ScareEntity.DEATH) ExtraAnimations.DEATH.apply(pose, age, false, 1.0F);
        else if (scare.getKind() == ScareEntity.CRASHOUT) ExtraAnimations.CRASHOUT.apply(pose, age, false, 1.0F);
        else {
            // TWIXXEL uses its own clip. Any kind other than TWIXXEL, DEATH or CRASHOUT uses
            // JUMPSCARE, then shrinks via MONSTER_TO_BALL.
            KeyframedAnimations.Clip chosen = scare.getKind() == ScareEntity.TWIXXEL ? ExtraAnimations.TWIXXEL_JUMPSCARE : ExtraAnimations.JUMPSCARE;
            if (age <= chosen.duration) chosen.apply(pose, age, false, 1.0F);
            else ExtraAnimations.MONSTER_TO_BALL.apply(pose, age-chosen.duration, false, 1.0F);
        }
    }
    private static void consumeCues(float time) {
        // A bone cue restarts ready-attack and ends a running jumpscare; a jumpscare cue taken in
        // the same call still starts, and jumpscare wins in apply.
        if (boneSerial != handledBoneSerial) { handledBoneSerial = boneSerial; prepStartTick = time; prepActive = true; jumpscareActive=false; }
        if (jumpscareSerial != handledJumpscareSerial) { handledJumpscareSerial = jumpscareSerial; jumpscareStartTick = time; jumpscareActive = true; }
    }
    private static float locomotionTime(float phase, float duration) {
        // The phase is wrapped into [0, 2π) and scaled to clip time, so π gives half the duration.
        float value = phase % ((float)Math.PI*2.0F); if (value < 0.0F) value += (float)Math.PI*2.0F;
        return value / ((float)Math.PI*2.0F) * Math.max(0.001F, duration);
    }
    private static void resetIfTimeJumped(float time) {
        // Any backward step resets, as does a forward jump of more than 80; pending jumpscare cues
        // are marked handled.
        if (Float.isNaN(lastTime) || time < lastTime || time - lastTime > 80.0F) { prepActive=false; jumpscareActive=false; WINDOW_STARTS.clear(); handledJumpscareSerial=jumpscareSerial; }
        lastTime = time;
    }
    private static float smooth(float value) { float t=Math.max(0.0F,Math.min(1.0F,value)); return t*t*(3.0F-2.0F*t); }
}
