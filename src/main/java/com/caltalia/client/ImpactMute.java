package com.caltalia.client;

import java.lang.reflect.Method;

/**
 * Mutes the three impact sounds for a short time after {@link #arm()}.
 * A sound object whose name ends in ":impact_0", ":impact_1" or ":impact_2"
 * gets its sound cleared through {@code setSound(null)}; other sounds are
 * left untouched.
 */
public final class ImpactMute {
    /** Muting window (ms) started by {@link #arm()}. */
    private static final long MUTE_WINDOW_MS = 1800L;

    /** Expiry timestamp of the current muting window; 0 means not armed. */
    private static volatile long muteUntilMs = 0L;

    private ImpactMute() {
    }

    /** Start muting impact sounds for {@link #MUTE_WINDOW_MS}. */
    public static void arm() {
        muteUntilMs = System.currentTimeMillis() + MUTE_WINDOW_MS;
    }

    /**
     * Mutes the given sound object if it is an impact sound and the muting
     * window is active. Returns true if a mute happened.
     */
    public static boolean maybeMute(Object event) {
        try {
            // A never-armed value of 0 is always in the past, so nothing is muted until arm()
            // runs.
            if (System.currentTimeMillis() > muteUntilMs) {
                return false;
            }
            // getMethod finds only public methods. If there is none, the exception is caught below
            // and no mute happens.
            if (!(event.getClass().getMethod("getName").invoke(event) instanceof String s)) {
                return false;
            }
            // Any namespace matches, as long as the name ends in one of the three suffixes.
            boolean isImpact =
                s.equals("verity:impact_0")
                    || s.equals("verity:impact_1")
                    || s.equals("verity:impact_2")
                    || s.endsWith(":impact_0")
                    || s.endsWith(":impact_1")
                    || s.endsWith(":impact_2");
            if (!isImpact) {
                return false;
            }
            // Replace the sound with null so nothing plays.
            for (Method method : event.getClass().getMethods()) {
                if (method.getName().equals("setSound") && method.getParameterCount() == 1) {
                    method.invoke(event, new Object[]{null});
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
