// Stand-in for the host (Minecraft 1.20.1): a block, either air or a full cube, with one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState state;

    public Block(boolean fullCube) {
        this.state = new BlockState(this, fullCube);
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
