/*
 * Runs a command-triggered house jumpscare per player. The command arms the caller. Each server
 * player tick then moves that player from armed to pending to active, spawning a scare entity in
 * front of them once they walk into a roofed room with walls. The three UUID-keyed maps hold those
 * states, and each step removes the old entry before adding the next. The file also relocates a
 * player's Verity entity or item to a point, using a floor search.
 */
package com.caltalia.common;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.caltalia.CaltaLia;
import com.caltalia.client.ExtraAnimations;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.environment.items.ModItems;
import varmite.verity.environment.sounds.ModSounds;

@Mod.EventBusSubscriber(modid = CaltaLia.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HouseJumpscareEvents {
    /**
     * Per player: the x/z where the command was run, plus the outdoor flag from the previous tick.
     */
    private static final Map<UUID, Armed> ARMED = new ConcurrentHashMap<>();
    /**
     * Per player: the ticks left before the scare spawns.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Per player: the spawned scare and its remaining lifetime; while an entry exists, the pending
     * and armed checks are skipped.
     */
    private static final Map<UUID, Active> ACTIVE = new ConcurrentHashMap<>();

    private HouseJumpscareEvents() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // A bare literal with no argument nodes; RunCommand does the work.
        event.getDispatcher().register(Commands.m_82127_("verityjumpscare")
                .executes(new RunCommand()));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server-side players is handled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        ServerLevel level = player.m_284548_();

        // The natural controller runs on every tick, whatever state the command-driven maps hold
        // for this player.
        NaturalJumpscareController.tick(player, level);

        Active active = ACTIVE.get(id);
        if (active != null) {
            // The entry is cleared once the entity is removed or the lifetime countdown reaches
            // zero.
            if (active.entity.m_213877_() || --active.ticks <= 0) {
                ACTIVE.remove(id);
            }
            return;
        }

        Pending pending = PENDING.get(id);
        if (pending != null) {
            // Pending(10) spawns on the tenth tick after the trigger: the count drops 9, 8, and so
            // on, reaching 0 on that tick.
            if (--pending.ticks <= 0) {
                PENDING.remove(id);
                spawnHouseJumpscare(player, level);
            }
            return;
        }

        Armed armed = ARMED.get(id);
        if (armed == null) return;

        boolean outdoor = level.m_45527_(player.m_20183_());
        // Squared horizontal distance from the armed position; 1.44 below is 1.2 blocks squared.
        double moved = (player.m_20185_() - armed.startX) * (player.m_20185_() - armed.startX)
                + (player.m_20189_() - armed.startZ) * (player.m_20189_() - armed.startZ);
        boolean leftOutside = armed.wasOutdoors && !outdoor;
        boolean insideMovedToRoom = !outdoor && moved >= 1.44D && hasNearbyWalls(level, player.m_20183_());
        // Stored after leftOutside is computed, so the next tick compares against this tick's
        // state.
        armed.wasOutdoors = outdoor;
        // Either the player just stepped from outdoor to not outdoor beside walls, or is not
        // outdoor, walled, and has moved from the start. For example, arming indoors at (0, 0) and
        // walking to (1, 0.8) gives 1.64, which passes the 1.44 test.
        if ((leftOutside && hasNearbyWalls(level, player.m_20183_())) || insideMovedToRoom) {
            ARMED.remove(id);
            PENDING.put(id, new Pending(10));
        }
    }

    /**
     * Probes the four horizontal directions up to 4 blocks out. A direction counts as a wall when
     * the block at that spot, or the one above it, fails m_60795_. At least two walled directions
     * are needed: a corridor walled east and west passes, but a lone wall does not.
     */
    private static boolean hasNearbyWalls(ServerLevel level, BlockPos pos) {
        int sides = 0;
        for (int[] dir : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            boolean wall = false;
            for (int i = 1; i <= 4 && !wall; i++) {
                BlockPos p = pos.m_7918_(dir[0] * i, 0, dir[1] * i);
                wall = !level.m_8055_(p).m_60795_() || !level.m_8055_(p.m_7494_()).m_60795_();
            }
            if (wall) sides++;
        }
        return sides >= 2;
    }

    private static void spawnHouseJumpscare(ServerPlayer player, ServerLevel level) {
        // When m_20615_ returns null, nothing is spawned and no ACTIVE entry is made.
        ScareEntity entity = CaltaLia.SCARE_ENTITY.get().m_20615_(level);
        if (entity == null) return;
        Vec3 look = player.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down leaves no horizontal component, so +Z is used instead.
        if (horizontalLook.m_82556_() < 0.00001D) horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 spot = findConnectedIndoorSpot(player, level, horizontalLook.m_82541_());
        double x = spot.f_82479_;
        double y = spot.f_82480_;
        double z = spot.f_82481_;
        // Converts the angle of the spot-to-player offset (z first, then x) from radians to
        // degrees, then shifts it by 90, so the scare faces the player.
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - z, player.m_20185_() - x) * 57.2957763671875D) - 90.0F;
        // TWIXXEL has a 25% chance, otherwise HOUSE.
        int kind = level.f_46441_.m_188501_() < 0.25F ? ScareEntity.TWIXXEL : ScareEntity.HOUSE;
        entity.setKind(kind);
        entity.setOwnerUUID(player.m_20148_());
        entity.m_7678_(x, y, z, yaw, 0.0F);
        level.m_7967_(entity);
        level.m_5594_(null, player.m_20183_(), ModSounds.JUMPSCARE.get(), SoundSource.HOSTILE, 1.15F, 1.0F);
        // The lifetime for the chosen kind sets how many ticks onPlayerTick holds this player in
        // ACTIVE.
        ACTIVE.put(player.m_20148_(), new Active(entity, ExtraAnimations.lifetimeTicks(kind)));
    }

    /**
     * Breadth-first search over horizontally adjacent cells at the player's block height, within
     * Manhattan distance 4 of the origin. Each accepted cell is scored, and the highest score
     * wins.
     */
    private static Vec3 findConnectedIndoorSpot(ServerPlayer player, ServerLevel level, Vec3 look) {
        BlockPos origin = BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(origin);
        seen.add(origin);
        BlockPos best = null;
        double bestScore = -Double.MAX_VALUE;

        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            // Rejected cells are never expanded, so the search covers only the roofed floor
            // connected to the player.
            if (Math.abs(pos.m_123341_() - origin.m_123341_()) + Math.abs(pos.m_123343_() - origin.m_123343_()) > 4
                    || !isIndoorFloorSpace(level, pos)) {
                continue;
            }

            double tx = pos.m_123341_() + 0.5D;
            double tz = pos.m_123343_() + 0.5D;
            double dx = tx - player.m_20185_();
            double dz = tz - player.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            double front = dist < 0.00001D ? 0.0D : ((dx * look.f_82479_) + (dz * look.f_82481_)) / dist;
            // Favours cells ahead of the player at about 1.35 blocks. A cell 1.35 straight ahead
            // scores 4.0, one 1.35 behind scores -4.0, and one 3 ahead scores 4 - 1.65 * 1.25,
            // about 1.94.
            double score = front * 4.0D - Math.abs(dist - 1.35D) * 1.25D;
            if (dist < 0.35D) score -= 1.5D;

            // Strictly greater, so on a tie the cell dequeued first is kept.
            if (score > bestScore) {
                bestScore = score;
                best = pos;
            }
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.m_121945_(dir);
                // seen.add returns false for repeats, so each position is queued at most once.
                if (seen.add(next)) queue.addLast(next);
            }
        }

        // Reached when no cell qualified, including when the player's own cell fails. The player's
        // x/z is then used at a floor found by scanning down from one block above.
        if (best == null) {
            BlockPos column = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_());
            return new Vec3(player.m_20185_(), findFloor(level, column), player.m_20189_());
        }
        // Centre of the cell in x/z, and the cell's bottom in y.
        return new Vec3(best.m_123341_() + 0.5D, best.m_123342_(), best.m_123343_() + 0.5D);
    }

    /**
     * A cell qualifies when it and the block above both have empty collision shapes, the block
     * below passes m_60783_ for its upward face, and m_45527_ is false there.
     */
    private static boolean isIndoorFloorSpace(ServerLevel level, BlockPos pos) {
        BlockState at = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());
        BlockState below = level.m_8055_(pos.m_7495_());
        return at.m_60812_(level, pos).m_83281_()
                && above.m_60812_(level, pos.m_7494_()).m_83281_()
                && below.m_60783_(level, pos.m_7495_(), Direction.UP)
                && !level.m_45527_(pos);
    }

    /**
     * Tries three things in order: move a live VerityEntity, else move a dropped Verity item, else
     * take one Verity from the online owner's inventory and drop it at the point.
     */
    static void moveExistingVerityTo(ServerLevel level, UUID ownerId, double x, double y, double z) {
        ServerPlayer owner = ownerId == null ? null : level.m_7654_().m_6846_().m_11259_(ownerId);
        VerityEntity target = null;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof VerityEntity verity) || entity.m_213877_()) {
                continue;
            }
            // Entities owned by someone else are skipped; ownerless ones stay eligible.
            if (ownerId != null && !verity.getOwnerUUID().isEmpty() && !ownerId.equals(verity.getOwnerUUID().get())) {
                continue;
            }
            target = verity;
            // An exact owner match stops the scan at once. Otherwise the last eligible entity
            // wins, as it does for every entity when ownerId is null.
            if (ownerId != null && verity.getOwnerUUID().isPresent() && ownerId.equals(verity.getOwnerUUID().get())) {
                break;
            }
        }

        if (target != null) {
            target.m_7678_(x, findSafeReturnY(level, target, x, y, z) + 0.02D, z, target.m_146908_(), target.m_146909_());
            target.m_20256_(Vec3.f_82478_);
            target.f_19789_ = 0.0F;
            return;
        }

        ItemEntity dropped = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof ItemEntity item)
                    || entity.m_213877_()
                    || !item.m_32055_().m_150930_(ModItems.VERITY_ITEM.get())) {
                continue;
            }
            // With no online owner, every distance is 0, so the first matching item found is kept.
            double distance = owner == null ? 0.0D : entity.m_20280_(owner);
            if (distance < bestDistance) {
                bestDistance = distance;
                dropped = item;
            }
        }
        if (dropped != null) {
            dropped.m_7678_(x, findSafeReturnY(level, dropped, x, y, z) + 0.05D, z, dropped.m_146908_(), dropped.m_146909_());
            dropped.m_20256_(Vec3.f_82478_);
            dropped.m_32010_(40);
            return;
        }

        // The inventory fallback needs the owner to be online.
        if (owner == null) return;
        ItemStack restored = carriedVerity(owner);
        if (restored != null) {
            ItemEntity drop = new ItemEntity(level, x, y, z, restored);
            drop.m_7678_(x, findSafeReturnY(level, drop, x, y, z) + 0.05D, z, drop.m_146908_(), drop.m_146909_());
            drop.m_20256_(Vec3.f_82478_);
            drop.m_32010_(40);
            level.m_7967_(drop);
        }
    }

    /**
     * Scans the blocks from 7 below to 1 above the suggested block. For each block with a
     * non-empty collision shape, the entity's box is shifted so the entity's y sits on that
     * shape's top, and the spot is accepted when m_45756_ holds. The fitting top closest to
     * suggestedY wins; with tops at 64 and 60 and suggestedY 64.3, it returns 64.
     */
    private static double findSafeReturnY(ServerLevel level, Entity entity, double x, double suggestedY, double z) {
        double bestY = Double.NaN;
        double bestDiff = Double.MAX_VALUE;
        BlockPos column = BlockPos.m_274561_(x, suggestedY, z);
        // Look for the top of a nearby block where the entity fits, closest to the suggested height.
        for (int delta = -7; delta <= 1; delta++) {
            BlockPos blockPos = column.m_7918_(0, delta, 0);
            BlockState state = level.m_8055_(blockPos);
            VoxelShape shape = state.m_60812_(level, blockPos);
            if (shape.m_83281_()) continue;
            double candidateY = blockPos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
            AABB box = entity.m_20191_().m_82386_(
                    x - entity.m_20185_(),
                    candidateY - entity.m_20186_(),
                    z - entity.m_20189_());
            if (!level.m_45756_(entity, box.m_82406_(0.001D))) continue;
            double diff = Math.abs(candidateY - suggestedY);
            if (diff < bestDiff) {
                bestDiff = diff;
                bestY = candidateY;
            }
        }
        if (!Double.isNaN(bestY)) return bestY;

        // Without a floor, it steps upward in quarter blocks from suggestedY to 4 blocks above,
        // returning the first height that fits.
        for (int i = 0; i <= 16; i++) {
            double candidateY = suggestedY + i * 0.25D;
            AABB box = entity.m_20191_().m_82386_(x - entity.m_20185_(), candidateY - entity.m_20186_(), z - entity.m_20189_());
            if (level.m_45756_(entity, box.m_82406_(0.001D))) {
                return candidateY;
            }
        }
        // Returned when nothing fits, one step past the last tested height.
        return suggestedY + 4.25D;
    }

    private static ItemStack carriedVerity(ServerPlayer owner) {
        for (int slot = 0; slot < owner.m_150109_().m_6643_(); slot++) {
            ItemStack stack = owner.m_150109_().m_8020_(slot);
            if (stack.m_150930_(ModItems.VERITY_ITEM.get())) {
                // Only the first matching slot is used, and only a count of 1 is taken from it.
                ItemStack carried = owner.m_150109_().m_7407_(slot, 1);
                owner.m_150109_().m_6596_();
                return carried;
            }
        }
        return null;
    }

    /**
     * Scans from pos down to 7 blocks below for a spot where it and the block above pass m_60795_
     * over a block whose upward face passes m_60783_. It returns that spot's y, or pos y minus 2
     * when none is found.
     */
    private static double findFloor(ServerLevel level, BlockPos pos) {
        for (int i = 0; i >= -7; i--) {
            BlockPos p = pos.m_7918_(0, i, 0);
            BlockState floor = level.m_8055_(p.m_7495_());
            if (level.m_8055_(p).m_60795_()
                    && level.m_8055_(p.m_7494_()).m_60795_()
                    && floor.m_60783_(level, p.m_7495_(), Direction.UP)) {
                return p.m_123342_();
            }
        }
        return pos.m_123342_() - 2.0D;
    }

    private static final class Armed {
        final double startX;
        final double startZ;
        boolean wasOutdoors;

        Armed(double x, double z, boolean wasOutdoors) {
            this.startX = x;
            this.startZ = z;
            this.wasOutdoors = wasOutdoors;
        }
    }

    private static final class Pending {
        int ticks;

        Pending(int ticks) {
            this.ticks = ticks;
        }
    }

    private static final class Active {
        final ScareEntity entity;
        int ticks;

        Active(ScareEntity entity, int ticks) {
            this.entity = entity;
            this.ticks = ticks;
        }
    }

    /**
     * Resets the caller. It arms them with their current x/z and outdoor flag, drops any pending
     * spawn, and discards any active scare entity, so running the command again restarts the
     * sequence. It returns 1.
     */
    private static final class RunCommand implements Command<CommandSourceStack> {
        @Override
        public int run(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
            ServerPlayer player = context.getSource().m_81375_();
            boolean outdoor = player.m_284548_().m_45527_(player.m_20183_());
            ARMED.put(player.m_20148_(), new Armed(player.m_20185_(), player.m_20189_(), outdoor));
            PENDING.remove(player.m_20148_());
            Active active = ACTIVE.remove(player.m_20148_());
            if (active != null) active.entity.m_146870_();
            player.m_213846_(Component.m_237113_("Verity house jumpscare armed - walk into a roofed room."));
            return 1;
        }
    }
}
