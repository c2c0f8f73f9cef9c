package com.caltalia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltalia.CaltaLia;
import com.caltalia.HostTest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import varmite.verity.entity.verity.VerityEntity;

class HouseJumpscareTest extends HostTest {
    /** A stone room: inside x and z 5 to 11, walls from y 0 to 2, the roof at 3, the grass floor at -1. */
    @BeforeEach
    void buildRoom() {
        run("fill 4 0 4 12 2 12 stone", "fill 5 0 5 11 2 11 air", "fill 4 3 4 12 3 12 stone");
    }

    /** Re-arms outdoors, steps in at x z with the yaw and waits for the scare. */
    private ScareEntity scareAfterEntering(double x, double y, double z, float yaw) {
        run("tp 0.5 0 0.5", "/verityjumpscare", "tick 1", "tp " + x + " " + y + " " + z + " " + yaw + " 0", "tick 11");
        List<ScareEntity> scares = scares();
        assertEquals(1, scares.size());
        return scares.get(0);
    }

    private static void assertAt(Entity entity, double x, double y, double z) {
        assertEquals(x, entity.m_20185_(), 1.0E-6);
        assertEquals(y, entity.m_20186_(), 1.0E-6);
        assertEquals(z, entity.m_20189_(), 1.0E-6);
    }

    @Test
    void walkingArmedIntoARoofedRoomSpawnsTheScareTenTicksLater() {
        run("/verityjumpscare");
        assertTrue(out.contains("message to Player: Verity house jumpscare armed - walk into a roofed room."));
        run("tick 1", "tp 8.5 0 8.5 0 0", "tick 10");
        assertTrue(scares().isEmpty());
        run("tick 1");
        ScareEntity scare = scares().get(0);
        assertTrue(scare.getKind() == 1 || scare.getKind() == 2);
        assertAt(scare, 8.5, 0.0, 9.5);
        assertEquals(-180.0F, scare.m_146908_(), 1.0E-3);
        assertTrue(out.contains("sound verity:jumpscare at 8.50 0.50 8.50"));
    }

    @Test
    void aQuarterOfTheScaresAreTheSecondKind() {
        Set<Integer> kinds = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            kinds.add(scareAfterEntering(8.5, 0, 8.5, 0).getKind());
        }
        assertEquals(Set.of(1, 2), kinds);
    }

    @Test
    void reArmingCancelsAPendingScareAndRemovesAnActiveOne() {
        run("/verityjumpscare", "tick 1", "tp 8.5 0 8.5 0 0", "tick 5", "/verityjumpscare", "tick 20");
        assertTrue(scares().isEmpty());
        ScareEntity active = scareAfterEntering(8.5, 0, 8.5, 0);
        run("/verityjumpscare");
        assertTrue(active.m_213877_());
    }

    @Test
    void theConsoleArmsNothing() {
        run("console /verityjumpscare", "tick 1", "tp 8.5 0 8.5 0 0", "tick 20");
        assertTrue(scares().isEmpty());
    }

    @Test
    void armedIndoorsItTriggersOnceThePlayerHasMovedAtLeast1point2Blocks() {
        run("tp 8.5 0 8.5", "/verityjumpscare", "tick 1", "tp 9.5 0 8.5", "tick 20");
        assertTrue(scares().isEmpty());
        run("tp 9.75 0 8.5", "tick 11");
        assertEquals(1, scares().size());
    }

    @Test
    void aRoofedSpotNeedsWallsOnTwoSidesWithinFourBlocks() {
        // A roof with a wall 3 blocks east of the spot, and one 5 blocks west, which is too far.
        run("fill 18 3 0 26 3 4 stone", "fill 25 0 0 25 2 4 stone", "fill 17 0 0 17 2 4 stone");
        run("/verityjumpscare", "tick 1", "tp 22.5 0 2.5", "tick 20");
        assertTrue(scares().isEmpty());
        // A block at head height 2 blocks north is a second wall.
        run("fill 22 1 0 22 1 0 stone", "tp 0.5 0 0.5", "tick 1", "tp 22.5 0 2.5", "tick 11");
        assertEquals(1, scares().size());
    }

    @Test
    void theScareTakesTheConnectedIndoorCellThatBestFacesTheLook() {
        // A corridor along x at z 8, inside the room.
        run("fill 5 0 7 11 2 7 stone", "fill 5 0 9 11 2 9 stone");
        assertAt(scareAfterEntering(8.5, 0, 8.5, 90), 7.5, 0.0, 8.5);
        assertAt(scareAfterEntering(8.5, 0, 8.5, -90), 9.5, 0.0, 8.5);
        // Open to the sky, or without a floor, a cell is no indoor floor, and the cells past it are
        // not connected: the player's own cell is left.
        run("fill 7 3 8 7 3 8 air");
        assertAt(scareAfterEntering(8.5, 0, 8.5, 90), 8.5, 0.0, 8.5);
        run("fill 7 3 8 7 3 8 stone", "fill 7 -1 8 7 -1 8 air");
        assertAt(scareAfterEntering(8.5, 0, 8.5, 90), 8.5, 0.0, 8.5);
        // A cell that holds a block does not count either.
        run("fill 7 -1 8 7 -1 8 stone", "fill 7 0 8 7 0 8 stone");
        assertAt(scareAfterEntering(8.5, 0, 8.5, 90), 8.5, 0.0, 8.5);
    }

    @Test
    void withNoIndoorCellTheScareStandsOnTheFloorBelowThePlayer() {
        // Up under the roof, the player's own cell has no room above: no cell qualifies.
        assertAt(scareAfterEntering(8.25, 2, 8.5, 0), 8.25, 0.0, 8.5);
        // With no floor in the 8 blocks searched, two below the search's start is taken.
        run("fill 8 -1 8 8 -1 8 air");
        assertAt(scareAfterEntering(8.25, 2, 8.5, 0), 8.25, 1.0, 8.5);
    }

    @Test
    void atItsEndTheScareBringsTheOwnersBallToItsSpotThenVanishes() {
        VerityEntity ball = (VerityEntity) host.summon("verity", 20, 0, 20);
        VerityEntity othersBall = (VerityEntity) host.summon("verity", 22, 0, 22);
        othersBall.setOwnerUUID(UUID.randomUUID());
        ScareEntity scare = scareAfterEntering(8.5, 0, 8.5, 0);
        int lifetime = scare.getKind() == 2 ? 42 : 37;
        run("tick " + (lifetime - 1));
        assertAt(ball, 20, 0, 20);
        run("tick 1");
        assertTrue(scare.m_213877_());
        assertAt(ball, 8.5, 0.02, 9.5);
        assertAt(othersBall, 22, 0, 22);
        assertTrue(out.contains("particles 28 at 8.50 1.60 9.50"));
    }

    @Test
    void withoutABallTheNearestDroppedItemComesElseOneFromTheInventory() {
        Entity near = host.summon("item", 2, 0, 2);
        Entity far = host.summon("item", 25, 0, 25);
        summonScare(1, 8.5, 0, 9.5);
        run("tick 37");
        assertAt(near, 8.5, 0.05, 9.5);
        assertAt(far, 25, 0, 25);

        near.m_146870_();
        far.m_146870_();
        run("give verity", "give verity");
        summonScare(1, 8.5, 0, 9.5);
        run("tick 37");
        assertEquals(1, host.player.m_150109_().m_8020_(1).getCount() + host.player.m_150109_().m_8020_(0).getCount());
        ItemEntity dropped = (ItemEntity) host.level.m_45976_(ItemEntity.class, host.player.m_20191_().m_82400_(50)).get(0);
        assertAt(dropped, 8.5, 0.05, 9.5);
    }

    @Test
    void theBallIsPutOnTheNearestBlockTopWhereItFitsElseRaisedUntilItFits() {
        VerityEntity ball = (VerityEntity) host.summon("verity", 20, 0, 20);
        run("fill 30 0 30 30 0 30 stone");
        summonScare(1, 30.5, 0, 30.5);
        run("tick 37");
        assertAt(ball, 30.5, 1.02, 30.5);
        // Every block top from 7 below to 1 above is taken, so the ball rises in quarter steps.
        run("fill 40 10 40 40 13 40 stone");
        summonScare(1, 40.5, 11, 40.5);
        run("tick 37");
        assertAt(ball, 40.5, 14.02, 40.5);
    }

    @Test
    void aSavedScareLoadsWithItsKindItsOwnerAndTheLifetimeOfThatKind() {
        VerityEntity ball = (VerityEntity) host.summon("verity", 20, 0, 20);
        ((VerityEntity) host.summon("verity", 22, 0, 22)).setOwnerUUID(UUID.randomUUID());
        ScareEntity saved = CaltaLia.SCARE_ENTITY.get().m_20615_(host.level);
        saved.setKind(2);
        saved.setOwnerUUID(host.player.m_20148_());
        CompoundTag tag = saved.saveWithoutId(new CompoundTag());

        ScareEntity loaded = CaltaLia.SCARE_ENTITY.get().m_20615_(host.level);
        loaded.load(tag);
        assertEquals(2, loaded.getKind());
        loaded.m_7678_(8.5, 0, 9.5, 0, 0);
        host.level.m_7967_(loaded);
        run("tick 41");
        assertFalse(loaded.m_213877_());
        run("tick 1");
        assertTrue(loaded.m_213877_());
        assertAt(ball, 8.5, 0.02, 9.5);
    }

    @Test
    void theNaturalTimerArmsTheTriggerAfterOneToThreeDays() {
        run("tick 23999", "tp 8.5 0 8.5", "tick 11");
        assertTrue(scares().isEmpty());
        run("tp 0.5 0 0.5", "tick 48002", "tp 8.5 0 8.5", "tick 11");
        assertEquals(1, scares().size());
    }
}
