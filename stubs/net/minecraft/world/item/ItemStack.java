// Stand-in for the host (Minecraft 1.20.1): a count of one item.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public boolean m_150930_(Item other) {
        return !isEmpty() && item == other;
    }

    public int getCount() {
        return count;
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, count);
        count -= taken;
        return taken <= 0 ? EMPTY : new ItemStack(item, taken);
    }
}
