// Stand-in for the host (Minecraft 1.20.1): a block state, air or a full cube.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final boolean fullCube;

    public BlockState(Block block, boolean fullCube) {
        this.block = block;
        this.fullCube = fullCube;
    }

    public Block m_60734_() {
        return block;
    }

    /**
     * Any state that is not a full cube counts as air here, while the host counts only air blocks.
     */
    public boolean m_60795_() {
        return !fullCube;
    }

    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return fullCube;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return fullCube ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }
}
