// Stand-in for the host (Minecraft 1.20.1): a collision shape, empty or the full unit cube.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(false);
    public static final VoxelShape BLOCK = new VoxelShape(true);

    private final boolean full;

    private VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean m_83281_() {
        return !full;
    }

    /** The highest coordinate along the axis: 1 for the cube; an empty shape has none. */
    public double m_83297_(Direction.Axis axis) {
        return full ? 1.0D : Double.NEGATIVE_INFINITY;
    }
}
