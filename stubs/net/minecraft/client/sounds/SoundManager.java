// Stand-in for the host (Minecraft 1.20.1): the client's sound manager. Playing a sound posts Forge's
// PlaySoundEvent, then plays what the event holds (nothing when a handler cleared it); tickable
// sounds are ticked each client tick until they stop. Nothing is heard: plays go to Level.out.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound.getLocation().toString(), sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance played = event.getSound();
        if (played == null) {
            return;
        }
        Level.out.accept(String.format("sound %s at %.2f %.2f %.2f",
                played.getLocation(), played.getX(), played.getY(), played.getZ()));
        if (played instanceof TickableSoundInstance tickable) {
            ticking.add(tickable);
        }
    }

    public void tick() {
        for (TickableSoundInstance sound : new ArrayList<>(ticking)) {
            sound.m_7788_();
            if (sound.isStopped()) {
                ticking.remove(sound);
                Level.out.accept("sound stopped " + sound.getLocation());
            }
        }
    }
}
