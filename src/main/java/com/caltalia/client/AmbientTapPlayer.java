package com.caltalia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Plays the ambient tap sound at a random spot 4 to 10 blocks around the
 * local player by pushing it through the client SoundManager.
 */
public final class AmbientTapPlayer {
    public static void playNearPlayer() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Nothing plays without a local player.
        if (player == null) return;
        double angle = Math.random() * Math.PI * 2.0D;
        // Distance falls in [4, 10); angle 0 with distance 4 places the sound 4 blocks along +x.
        double distance = 4.0D + Math.random() * 6.0D;
        double x = player.m_20185_() + Math.cos(angle) * distance;
        double y = player.m_20186_() + 0.8D;
        double z = player.m_20189_() + Math.sin(angle) * distance;
        minecraft.m_91106_().m_120367_(new AmbientTapSoundInstance(x, y, z));
    }
}
