// Stand-in for the host (Minecraft 1.20.1): a sound ticked while it plays, until it stops.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void m_7788_();
}
