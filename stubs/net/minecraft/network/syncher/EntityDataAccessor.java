// Stand-in for the host (Minecraft 1.20.1): the key of one synced entity value.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    final int id;

    EntityDataAccessor(int id) {
        this.id = id;
    }
}
