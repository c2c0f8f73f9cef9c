/*
 * Handles client sound playback events on the Forge bus: ImpactMute.maybeMute gets the first look
 * and a true result ends handling, then names matching bone_snap or jumpscare trigger the matching
 * EnhancedAnimator effect.
 */
package com.caltalia.client;

import com.caltalia.CaltaLia;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = CaltaLia.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SoundCueEvents {
    private SoundCueEvents() {
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        String name = event.getName();
        
        // Let ImpactMute suppress the sound first
        if (ImpactMute.maybeMute(event)) {
            return;
        }
        
        // Check for null sound name
        if (name == null) {
            return;
        }

        // Trigger effects based on sound events
        if (name.equals("bone_snap") || name.equals("verity:bone_snap") || name.endsWith(":bone_snap")) {
            EnhancedAnimator.triggerBoneCrack();
        }
        if (name.equals("jumpscare") || name.equals("verity:jumpscare") || name.endsWith(":jumpscare")) {
            EnhancedAnimator.triggerJumpscare();
        }
    }
}
