// Stand-in for the host (Minecraft 1.20.1): math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }
}
