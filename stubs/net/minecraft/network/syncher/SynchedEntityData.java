// Stand-in for the host (Minecraft 1.20.1): an entity's synced values, by accessor.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps an entity's values by accessor id, numbered per class after its superclasses.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<Integer, Object> values = new HashMap<>();

    /** Each class numbers its accessors after those of its superclasses. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.computeIfAbsent(owner, SynchedEntityData::firstId);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id);
    }

    private static int firstId(Class<?> owner) {
        return owner.getSuperclass() == null ? 0 : NEXT_ID.getOrDefault(owner.getSuperclass(), 0);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.putIfAbsent(key.id, value) != null) {
            throw new IllegalArgumentException("Duplicate id value for " + key.id);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return (T) values.get(key.id);
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id)) {
            throw new IllegalArgumentException("Unknown data key " + key.id);
        }
        // Only stores the value; Minecraft also marks changes dirty and notifies the entity.
        values.put(key.id, value);
    }
}
