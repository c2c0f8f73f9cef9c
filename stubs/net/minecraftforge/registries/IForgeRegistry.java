// Stand-in for Forge: a game registry that mods register into.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    V register(ResourceLocation key, V value);

    V get(ResourceLocation key);
}
