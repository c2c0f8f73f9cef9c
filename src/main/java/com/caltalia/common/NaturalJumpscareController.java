/*
 * Schedules a house jumpscare for each player at a random interval, arming it by writing into the
 * static maps of HouseJumpscareEvents through reflection. tick reads the player's UUID (m_20148_)
 * and a time value from the level (m_46468_). A player's first tick only schedules. Later ticks
 * wait until that time is reached, then call armIfFree and reschedule. NEXT is the only state
 * shared between calls, and any failure inside tick is swallowed, so a tick never throws.
 */
package com.caltalia.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public final class NaturalJumpscareController {

    private static final long MIN_DELAY = 24000L;   // 1 Minecraft day
    /**
     * nextLong excludes its upper bound, so delays fall between 24000 and 72000 inclusive.
     */
    private static final long MAX_DELAY_EXCLUSIVE = 72001L; // up to 3 days

    private static final Map<UUID, Long> NEXT = new ConcurrentHashMap<>();

    private NaturalJumpscareController() {
    }

    public static void tick(Object player, Object level) {
        try {
            UUID uuid = (UUID) invokeNoArg(player, "m_20148_");
            long time = ((Number) invokeNoArg(level, "m_46468_")).longValue();

            Long next = NEXT.get(uuid);

            // An unseen player is never armed on their first tick. The first tick only sets a
            // deadline, for example time 5000 plus a 30000 delay gives 35000.
            if (next == null) {
                NEXT.put(uuid, time + randomDelay());
                return;
            }

            if (time < next) {
                return;
            }

            // armIfFree can throw. If it does, the catch below skips the reschedule, so the next
            // tick tries again.
            armIfFree(player, level, uuid);
            // This also runs when armIfFree returned early because the player already had a scare,
            // so that player waits a whole new delay.
            NEXT.put(uuid, time + randomDelay());

        } catch (Throwable ignored) {
        }
    }

    private static long randomDelay() {
        return ThreadLocalRandom.current()
                .nextLong(MIN_DELAY, MAX_DELAY_EXCLUSIVE);
    }

    @SuppressWarnings("unchecked")
    private static void armIfFree(Object player, Object level, UUID uuid) throws Exception {
        Class<?> c = Class.forName("com.caltalia.common.HouseJumpscareEvents");

        Field armedField = c.getDeclaredField("ARMED");
        Field pendingField = c.getDeclaredField("PENDING");
        Field activeField = c.getDeclaredField("ACTIVE");

        armedField.setAccessible(true);
        pendingField.setAccessible(true);
        activeField.setAccessible(true);

        Map<UUID, Object> armed = (Map<UUID, Object>) armedField.get(null);
        Map<UUID, Object> pending = (Map<UUID, Object>) pendingField.get(null);
        Map<UUID, Object> active = (Map<UUID, Object>) activeField.get(null);

        // A player present in any of the three maps gets no new trigger, which keeps scares from
        // stacking.
        if (armed.containsKey(uuid) || pending.containsKey(uuid) || active.containsKey(uuid)) {
            return;
        }

        double x = ((Number) invokeNoArg(player, "m_20185_")).doubleValue();
        double z = ((Number) invokeNoArg(player, "m_20189_")).doubleValue();
        Object pos = invokeNoArg(player, "m_20183_");

        boolean outside = false;

        // Sky visibility at the player's block position
        for (Method m : level.getClass().getMethods()) {
            // Only the first public method with this name and one parameter is called. If it
            // returns something other than a Boolean, outside stays false.
            if (m.getName().equals("m_45527_") && m.getParameterCount() == 1) {
                Object result = m.invoke(level, pos);

                if (result instanceof Boolean b) {
                    outside = b;
                }

                break;
            }
        }

        Class<?> armedClass = Class.forName("com.caltalia.common.HouseJumpscareEvents$Armed");

        Constructor<?> ctor = armedClass.getDeclaredConstructor(
                double.class,
                double.class,
                boolean.class
        );

        ctor.setAccessible(true);

        Object armedTrigger = ctor.newInstance(x, z, outside);

        armed.put(uuid, armedTrigger);
    }

    private static Object invokeNoArg(Object target, String name) throws Exception {
        // getMethod finds only public methods, including inherited ones, which is why the methods
        // of a subclass instance resolve here.
        Method m = target.getClass().getMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
