package com.caltalia.client;

import com.caltalia.CaltaLia;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays the ambient tap near the player at random intervals while a player
 * exists and the demon state is not 1.
 */
@Mod.EventBusSubscriber(modid = CaltaLia.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AmbientTickEvents {
    private static boolean half = false;
    private static int ticks = 900;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client tick events fire in both START and END phases; skipping every other call counts
        // each game tick once.
        if (half) {
            half = false;
            return;
        }
        half = true;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            // Resetting gives each new session the initial 900-count delay, about 45 seconds.
            ticks = 900;
            return;
        }
        // The countdown pauses here rather than resetting.
        if (ExtraStateBridge.demonState() == 1) {
            return;
        }
        if (--ticks <= 0) {
            AmbientTapPlayer.playNearPlayer();
            // Space ticks ~60-180 seconds apart
            ticks = 1200 + (int) (Math.random() * 2400);
        }
    }
}
