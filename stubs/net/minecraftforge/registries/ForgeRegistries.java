// Stand-in for Forge: the registries that the mods here fill.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new Forge<>();
    public static final IForgeRegistry<Item> ITEMS = new Forge<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Forge<>();
    /** The order in which the host fires their registration. */
    public static final List<IForgeRegistry<?>> ALL = List.of(SOUND_EVENTS, ITEMS, ENTITY_TYPES);

    private ForgeRegistries() {
    }

    private static final class Forge<V> extends Registry<V> implements IForgeRegistry<V> {
    }
}
