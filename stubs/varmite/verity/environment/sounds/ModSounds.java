// Stand-in for the base mod: its jumpscare sound, "verity:jumpscare".
package varmite.verity.environment.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "verity");

    public static final RegistryObject<SoundEvent> JUMPSCARE = SOUNDS.register("jumpscare",
            () -> SoundEvent.m_262824_(new ResourceLocation("verity", "jumpscare")));

    private ModSounds() {
    }
}
