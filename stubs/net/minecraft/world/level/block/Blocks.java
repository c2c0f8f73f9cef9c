// Stand-in for the host (Minecraft 1.20.1): the blocks the example builds with, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = register("air", false);
    public static final Block STONE = register("stone", true);
    public static final Block GLASS = register("glass", true);
    /**
     * This is a full cube here, while the host's glass pane has a thin pane shape.
     */
    public static final Block GLASS_PANE = register("glass_pane", true);
    public static final Block OAK_PLANKS = register("oak_planks", true);
    public static final Block GRASS_BLOCK = register("grass_block", true);

    private Blocks() {
    }

    private static Block register(String id, boolean fullCube) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation(id), new Block(fullCube));
    }
}
