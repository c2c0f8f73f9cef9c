// Stand-in for the host (Minecraft 1.20.1): the built-in block registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry<>();

    static {
        // The vanilla blocks register themselves as their class loads.
        Blocks.AIR.defaultBlockState();
    }

    private BuiltInRegistries() {
    }
}
