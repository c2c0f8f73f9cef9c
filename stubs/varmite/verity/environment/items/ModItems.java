// Stand-in for the base mod: its item, the ball as an item.
package varmite.verity.environment.items;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "verity");

    public static final RegistryObject<Item> VERITY_ITEM = ITEMS.register("verity", Item::new);

    private ModItems() {
    }
}
