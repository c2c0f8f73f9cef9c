/*
 * Turns an idle Verity near a player into a window jumpscare. At the end of each server-side
 * player tick, it scans for VerityDemonEntity within 14 blocks of the player's bounding box. Each
 * Verity in demon state 0 and hunt phase 0 accumulates a start time in game ticks. Once it has
 * been seen for 30 consecutive ticks, glass around it is broken, it switches to hunt phase 1 and
 * state 1, it is aimed at the player, forced to crawl for 20 and given the jumpscare sound. Its
 * count is then cleared.
 */
package com.caltalia.common;

import com.caltalia.CaltaLia;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.environment.sounds.ModSounds;

@Mod.EventBusSubscriber(modid = CaltaLia.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WindowJumpscareEvents {

    /**
     * Keyed by Verity UUID, so players near the same Verity share one count. A Verity missed for a
     * tick has left range, so its count starts again when it is next seen.
     */
    private static final Map<UUID, Long> STARTS = new ConcurrentHashMap<>();
    /**
     * Holds the last game tick each Verity appeared in any player's scan. A gap above 1 shows the
     * Verity was missed.
     */
    private static final Map<UUID, Long> LAST_SEEN = new ConcurrentHashMap<>();
    private static final int SHATTER_TICK = 30;

    private WindowJumpscareEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        ServerLevel level = player.m_284548_();

        for (VerityDemonEntity verity : level.m_45976_(
                VerityDemonEntity.class,
                player.m_20191_().m_82400_(14.0D)
        )) {
            UUID uuid = verity.m_20148_();

            // A Verity already hunting or in another state loses its count, so it must stay idle
            // for 30 uninterrupted ticks.
            if (verity.getDemonState() != 0 || verity.getHuntPhase() != 0) {
                STARTS.remove(uuid);
                continue;
            }

            // When two players scan the same Verity in one tick, the second put sees a gap of 0,
            // and the count is kept.
            Long seen = LAST_SEEN.put(uuid, level.m_46467_());
            if (seen != null && level.m_46467_() - seen > 1) {
                STARTS.remove(uuid);
            }
            long start = STARTS.computeIfAbsent(uuid, id -> level.m_46467_());

            // For example, a Verity first counted at tick 1000 continues until tick 1030, when
            // 1030 - 1000 reaches 30.
            if (level.m_46467_() - start < SHATTER_TICK) {
                continue;
            }

            BlockPos verPos = verity.m_20183_();
            // Glass is broken before the state change, using the Verity's position at the moment
            // it fires.
            shatterNearbyGlass(level, verPos);

            verity.setHuntPhase(1);
            verity.setDemonState(1);
            verity.m_6710_(player);
            verity.forceCrawl(20);

            level.m_5594_(
                    null,
                    verPos,
                    ModSounds.JUMPSCARE.get(),
                    SoundSource.HOSTILE,
                    1.6F,
                    1.0F
            );

            // Clearing the start keeps a stale value from firing immediately if the Verity later
            // returns to idle.
            STARTS.remove(uuid);
        }
    }

    private static void shatterNearbyGlass(ServerLevel level, BlockPos center) {
        // The corners are inclusive, so the box spans x and z from -2 to 2 and y from -1 to 3
        // around the centre: 5 by 5 by 5, or 125 positions.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-2, -1, -2), center.m_7918_(2, 3, 2))) {
            BlockState state = level.m_8055_(pos);
            String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();

            // This is a substring match on the registry path, so any block whose id contains glass
            // or pane, such as tinted glass, is broken.
            if (id.contains("glass") || id.contains("pane")) {
                level.m_46961_(pos, false);
            }
        }
    }
}
