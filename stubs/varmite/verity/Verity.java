// Stand-in for the base mod (mod id "verity"): its main class hands its registers to its mod bus.
package varmite.verity;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import varmite.verity.entity.ModEntities;
import varmite.verity.environment.items.ModItems;
import varmite.verity.environment.sounds.ModSounds;

@Mod("verity")
public final class Verity {
    public Verity() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.ENTITIES.register(bus);
        ModItems.ITEMS.register(bus);
        ModSounds.SOUNDS.register(bus);
    }
}
