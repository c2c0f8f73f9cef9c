// Stand-in for the host (Minecraft 1.20.1): an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.stack = stack;
        m_7678_(x, y, z, 0.0F, 0.0F);
    }

    public ItemStack m_32055_() {
        return stack;
    }

    public void m_32010_(int delay) {
        this.pickupDelay = delay;
    }

    public int getPickUpDelay() {
        return pickupDelay;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The delay only counts down here, while the host's item entity also falls, merges and
        // despawns with age.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
    }
}
