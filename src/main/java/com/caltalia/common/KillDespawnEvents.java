package com.caltalia.common;

import com.caltalia.CaltaLia;

import java.lang.reflect.Method;
import java.util.stream.StreamSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.demon.VerityDemonEntity;

@Mod.EventBusSubscriber(modid = CaltaLia.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KillDespawnEvents {
    private KillDespawnEvents() {}

    /**
     * Highest priority lets this run before lower-priority listeners of the same death.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player && player.m_9236_() instanceof ServerLevel level) {
            VerityDemonEntity demon = findKiller(event, player, level);
            // Only a death caused by a Verity demon disables the crash kick.
            if (demon == null) return;
            // The setting is switched off before the CRASHOUT animation spawns at the demon. The
            // killer and every other demon within 128 blocks of the player (16384 is 128 squared)
            // are then removed.
            disableVerityCrashKick();
            spawnAnimation(level, demon, ScareEntity.CRASHOUT);
            demon.m_146870_();
            // A copy, because each discard takes the demon out of the level's live entity list.
            for (Entity entity : StreamSupport.stream(level.m_8583_().spliterator(), false).toList()) {
                if (entity instanceof VerityDemonEntity other && other != demon && other.m_20280_(player) <= 16384.0D) {
                    other.m_146870_();
                }
            }
            return;
        }

        if (event.getEntity() instanceof VerityDemonEntity demon && demon.m_9236_() instanceof ServerLevel level) {
            // A demon's own death spawns the DEATH animation at its position.
            spawnAnimation(level, demon, ScareEntity.DEATH);
            demon.m_6842_(true);
        }
    }

    /**
     * The damage source's entities are checked first. After that, a demon grabbing the player
     * returns at once, otherwise the nearest demon targeting the player within 32 blocks is used,
     * or null.
     */
    private static VerityDemonEntity findKiller(LivingDeathEvent event, Player player, ServerLevel level) {
        if (event.getSource().m_7639_() instanceof VerityDemonEntity demon) return demon;
        if (event.getSource().m_7640_() instanceof VerityDemonEntity demon) return demon;
        VerityDemonEntity nearest = null;
        double nearestDistance = 32.0D * 32.0D;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof VerityDemonEntity other) || other.m_213877_()) continue;
            if (other.isGrabbing() && other.getGrabbedEntity() == player) return other;
            if (other.m_5448_() == player) {
                double distance = other.m_20280_(player);
                if (distance < nearestDistance) {
                    nearest = other;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }

    private static void spawnAnimation(ServerLevel level, VerityDemonEntity demon, int kind) {
        ScareEntity animation = CaltaLia.SCARE_ENTITY.get().m_20615_(level);
        if (animation == null) return;
        animation.setKind(kind);
        animation.m_7678_(demon.m_20185_(), demon.m_20186_(), demon.m_20189_(), demon.m_146908_(), demon.m_146909_());
        level.m_7967_(animation);
    }

    private static void disableVerityCrashKick() {
        try {
            // Reflection avoids a compile-time dependency. The first public one-argument method
            // named set receives false, and any failure leaves the setting unchanged.
            Class<?> config = Class.forName("varmite.verity.VerityConfig");
            Object key = config.getField("CAN_CRASH").get(null);
            for (Method method : key.getClass().getMethods()) {
                if (method.getName().equals("set") && method.getParameterCount() == 1) {
                    method.invoke(key, Boolean.FALSE);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // Left unchanged when the config cannot be reached.
        }
    }
}
