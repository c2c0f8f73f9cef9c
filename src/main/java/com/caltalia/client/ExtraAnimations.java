/*
 * Loads the body's keyframed clips once, when the class is first used, and turns clip durations
 * into lifetimes at 20 ticks per second plus two ticks of slack. lifetimeTicks picks a formula by
 * scare kind, and houseLifetimeTicks adds a jumpscare clip to the return-to-ball clip.
 */
package com.caltalia.client;

import com.caltalia.common.ScareEntity;

/** Additional keyframed clips and the lifetimes derived from their durations. */
public final class ExtraAnimations {
    /**
     * Each clip loads during class initialisation, and Clip.load throws on a missing or malformed
     * file, so that failure surfaces on first use of this class.
     */
    static final KeyframedAnimations.Clip IDLE = clip("idle");
    static final KeyframedAnimations.Clip WALK = clip("walk");
    static final KeyframedAnimations.Clip CRAWL = clip("crawl");
    static final KeyframedAnimations.Clip CLIMB = clip("climb");
    static final KeyframedAnimations.Clip JUMPSCARE = clip("jumpscare");
    static final KeyframedAnimations.Clip TWIXXEL_JUMPSCARE = clip("twixxel_jumpscare");
    static final KeyframedAnimations.Clip WINDOW_JUMPSCARE = clip("window_jumpscare");
    static final KeyframedAnimations.Clip READY_ATTACK = clip("ready_attack");
    static final KeyframedAnimations.Clip DEATH = clip("death");
    static final KeyframedAnimations.Clip BALL_TO_MONSTER = clip("ball_to_monster");
    static final KeyframedAnimations.Clip MONSTER_TO_BALL = clip("monster_to_ball");
    static final KeyframedAnimations.Clip CRASHOUT = clip("crashout");

    private ExtraAnimations() {
    }

    private static KeyframedAnimations.Clip clip(String name) {
        return KeyframedAnimations.Clip.load("/assets/verity_exact_body/animations/" + name + ".van");
    }

    /**
     * DEATH and CRASHOUT use their own clip. Every other value, including negatives, falls to the
     * plain house lifetime.
     */
    public static int lifetimeTicks(int kind) {
        return switch (kind) {
            // Twixxel jumpscare followed by the step back to ball form.
            case ScareEntity.TWIXXEL -> houseLifetimeTicks(true);
            // Example: a 1.5 s clip gives ceil(30.0) + 2 = 32 ticks.
            case ScareEntity.DEATH -> (int) Math.ceil(DEATH.duration * 20.0F) + 2;
            case ScareEntity.CRASHOUT -> (int) Math.ceil(CRASHOUT.duration * 20.0F) + 2;
            default -> houseLifetimeTicks(false);
        };
    }

    public static int houseLifetimeTicks(boolean twixxel) {
        float jumpscare = twixxel ? TWIXXEL_JUMPSCARE.duration : JUMPSCARE.duration;
        // Example: a 1.25 s jumpscare plus a 0.75 s return gives ceil(40.0) + 2 = 42 ticks.
        // Clip.load rejects negative durations, so the result is at least 2.
        return Math.max(2, (int) Math.ceil((jumpscare + MONSTER_TO_BALL.duration) * 20.0F) + 2);
    }
}
