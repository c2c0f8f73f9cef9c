/*
 * Takes a snapshot of one entity's crawl timer, hunt phase and demon state by reflection and keeps
 * it in static fields. The getters return that snapshot until the next update. Member lookups are
 * resolved once per class and cached, and every reflective failure becomes a default value rather
 * than an exception. Call update for an entity before reading, because the fields hold only the
 * latest entity's values.
 */
package com.caltalia.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a few client-side entity fields through reflection so no
 * compile-time link to the entity classes is needed.
 */
final class ExtraStateBridge {
    /**
     * Keyed by runtime class, so each entity class pays for the member search once;
     * computeIfAbsent on a ConcurrentHashMap builds each entry at most once per key.
     */
    private static final Map<Class<?>, Accessors> ACCESSORS = new ConcurrentHashMap<>();

    private static Object currentEntity;
    private static boolean crawling;
    /**
     * -1 means unknown: no entity, no matching method, a getter that throws, or a result that is
     * not a number.
     */
    private static int huntPhase = -1;
    private static int demonState = -1;

    private ExtraStateBridge() {
    }

    static void update(Object entity) {
        currentEntity = entity;
        // A null entity clears the snapshot, so isWindowScare stays false until a real entity
        // arrives.
        if (entity == null) {
            crawling = false;
            huntPhase = -1;
            demonState = -1;
            return;
        }

        Accessors acc = ACCESSORS.computeIfAbsent(entity.getClass(), Accessors::new);
        // A missing field or a failed read yields 0, which counts as not crawling.
        crawling = acc.crawlTimer(entity) > 0;
        huntPhase = acc.intValue(acc.getHuntPhase, entity, -1);
        demonState = acc.intValue(acc.getDemonState, entity, -1);
    }

    static Object currentEntity() {
        return currentEntity;
    }

    static boolean isCrawling() {
        return crawling;
    }

    static int huntPhase() {
        return huntPhase;
    }

    static int demonState() {
        return demonState;
    }

    static boolean isWindowScare() {
        return huntPhase == 0 && demonState == 0;
    }

    private static final class Accessors {
        final Method getHuntPhase;
        final Method getDemonState;
        final Field crawlTimer;

        Accessors(Class<?> type) {
            getHuntPhase = findMethod(type, "getHuntPhase");
            getDemonState = findMethod(type, "getDemonState");
            crawlTimer = findField(type, "crawlTimer");
        }

        /**
         * Any Number result is narrowed with intValue. A null or non-Number result, an exception
         * inside the getter, or a missing method all give the fallback.
         */
        int intValue(Method method, Object entity, int fallback) {
            if (method == null) {
                return fallback;
            }
            try {
                Object value = method.invoke(entity);
                if (value instanceof Number number) {
                    return number.intValue();
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
            return fallback;
        }

        int crawlTimer(Object entity) {
            if (crawlTimer == null) {
                return 0;
            }
            try {
                return crawlTimer.getInt(entity);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return 0;
            }
        }

        /**
         * getDeclaredMethod sees only members declared on that exact class, including private
         * ones, so the loop climbs the superclass chain. A class whose lookup or setAccessible
         * throws is skipped, and the search continues upward.
         */
        private static Method findMethod(Class<?> type, String name) {
            for (Class<?> cursor = type; cursor != null; cursor = cursor.getSuperclass()) {
                try {
                    Method method = cursor.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method;
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return null;
        }

        private static Field findField(Class<?> type, String name) {
            for (Class<?> cursor = type; cursor != null; cursor = cursor.getSuperclass()) {
                try {
                    Field field = cursor.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return null;
        }
    }
}
