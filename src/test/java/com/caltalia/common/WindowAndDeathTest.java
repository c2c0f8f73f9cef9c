/*
 * Covers two server behaviours, with crashing switched on before each test. A demon idle near the
 * player for 30 ticks breaks the glass around it and starts a hunt. A player's death caused by a
 * demon puts a crashout scare where the killer stood, removes demons near the player and turns
 * crashing off. Other tests pin down how the killer is chosen and the death scare a demon leaves
 * when it dies itself.
 */
package com.caltalia.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltalia.HostTest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import varmite.verity.VerityConfig;
import varmite.verity.entity.demon.VerityDemonEntity;

class WindowAndDeathTest extends HostTest {
    @BeforeEach
    void crashOn() {
        VerityConfig.CAN_CRASH.set(true);
    }

    private VerityDemonEntity demon(double x) {
        // Every demon stands at y 0 and z 0.5, so x alone sets its distance from the others.
        return (VerityDemonEntity) host.summon("demon", x, 0, 0.5);
    }

    private boolean isAir(int x, int y, int z) {
        return host.level.m_8055_(new BlockPos(x, y, z)).m_60795_();
    }

    @Test
    void anIdleDemonNearAPlayerFor30TicksBreaksTheGlassAroundItAndStartsTheHunt() throws Exception {
        // A glass hut around the demon, with a pane and a stone block in its east wall; glass one
        // block past the box, sideways and above.
        run("fill 2 0 2 6 3 6 glass", "fill 3 0 3 5 3 5 air", "fill 6 1 4 6 1 4 glass_pane", "fill 6 2 4 6 2 4 stone",
                "fill 7 0 4 7 0 4 glass", "fill 4 4 4 4 4 4 glass");
        VerityDemonEntity demon = (VerityDemonEntity) host.summon("demon", 4.5, 0, 4.5);
        run("tick 30");
        assertFalse(isAir(2, 0, 2));
        // Nothing broke after 30 idle ticks; the break comes on the 31st.
        run("tick 1");
        assertTrue(isAir(2, 0, 2) && isAir(6, 3, 6) && isAir(6, 1, 4));
        // The hut's glass and the pane go, but the stone block stays, and so does the glass one
        // block outside the hut's faces.
        assertFalse(isAir(6, 2, 4) || isAir(7, 0, 4) || isAir(4, 4, 4));
        assertEquals(1, demon.getHuntPhase());
        assertEquals(1, demon.getDemonState());
        assertSame(host.player, demon.m_5448_());
        var crawlTimer = VerityDemonEntity.class.getDeclaredField("crawlTimer");
        crawlTimer.setAccessible(true);
        // Set to 20, and the demon has ticked once since.
        assertEquals(19, crawlTimer.getInt(demon));
        assertTrue(out.contains("sound verity:jumpscare at 4.50 0.50 4.50"));
    }

    @Test
    void theCountNeeds30UninterruptedIdleTicksWithin14Blocks() {
        run("fill 2 0 2 2 0 2 glass", "fill 17 0 0 17 0 0 glass");
        VerityDemonEntity demon = (VerityDemonEntity) host.summon("demon", 3.5, 0, 3.5);
        host.summon("demon", 16.5, 0, 0.5);
        run("tick 20");
        demon.setDemonState(2);
        // One tick in state 2 after 20 idle ticks restarts the count: 30 more idle ticks break
        // nothing, and the 31st does.
        run("tick 1");
        demon.setDemonState(0);
        run("tick 30");
        assertFalse(isAir(2, 0, 2));
        run("tick 1");
        assertTrue(isAir(2, 0, 2));
        // The glass by the second demon, at x 16.5, stays, as that demon is past the 14-block
        // range.
        assertFalse(isAir(17, 0, 0));
    }

    @Test
    void aPlayerKilledByADemonGetsTheCrashoutAndTheDemonsWithin128BlocksGo() {
        Entity ball = host.summon("verity", 20, 0, 20);
        VerityDemonEntity killer = demon(4.5);
        killer.m_7678_(4.5, 0, 0.5, 30.0F, 10.0F);
        VerityDemonEntity near = demon(128.0);
        VerityDemonEntity alsoNear = demon(-60.0);
        // Counted from the player at x 0.5, the demon at 128 is 127.5 away and the one at 129 is
        // 128.5, just past 128. Counted from the killer at 4.5, both would be in range.
        VerityDemonEntity far = demon(129.0);
        run("kill player by demon");
        assertFalse(VerityConfig.CAN_CRASH.get());
        ScareEntity crashout = scares().get(0);
        assertEquals(ScareEntity.CRASHOUT, crashout.getKind());
        assertEquals(4.5, crashout.m_20185_());
        assertEquals(30.0F, crashout.m_146908_());
        assertEquals(10.0F, crashout.m_146909_());
        assertTrue(killer.m_213877_() && near.m_213877_() && alsoNear.m_213877_());
        assertFalse(far.m_213877_());
        run("tick 41");
        assertFalse(crashout.m_213877_());
        run("tick 1");
        assertTrue(crashout.m_213877_());
        assertTrue(out.contains("particles 28 at 4.50 1.60 0.50"));
        // Unlike the house scare, the crashout moves no ball.
        assertEquals(20.0, ball.m_20185_());
    }

    @Test
    void aDeathWithNoDemonInvolvedChangesNothing() {
        VerityDemonEntity demon = demon(4.5);
        run("kill player");
        assertTrue(VerityConfig.CAN_CRASH.get());
        assertTrue(scares().isEmpty());
        assertFalse(demon.m_213877_());
    }

    @ParameterizedTest
    @CsvSource({"attacker, 10.5", "direct, 5.5", "grabber, 20.5", "target, 5.5", "beyond 32, -1"})
    void theKillerIsTheAttackerThenTheDirectOneThenTheGrabberThenTheNearestTargetWithin32(String how, double killerX) {
        VerityDemonEntity a = demon(10.5);
        VerityDemonEntity b = demon(5.5);
        VerityDemonEntity c = demon(20.5);
        VerityDemonEntity d = demon(40.5);
        // A source with neither entity, so in the last three cases the killer comes from a grab or
        // a target.
        DamageSource source = new DamageSource(null, null);
        switch (how) {
            case "attacker" -> source = new DamageSource(b, a);
            case "direct" -> source = new DamageSource(b, host.player);
            case "grabber" -> {
                b.m_6710_(host.player);
                // The grabber c wins over b, which only targets the player.
                c.setGrabbedEntity(host.player);
            }
            case "target" -> {
                a.m_6710_(host.player);
                // Both target the player; b, at 5.5, is the nearer and is taken.
                b.m_6710_(host.player);
            }
            // d at 40.5 is about 40 blocks from the player, past 32, so no scare appears.
            default -> d.m_6710_(host.player);
        }
        host.player.die(source);
        List<ScareEntity> scares = scares();
        if (killerX < 0) {
            assertTrue(scares.isEmpty());
        } else {
            assertEquals(killerX, scares.get(0).m_20185_());
        }
    }

    @Test
    void aDemonsOwnDeathLeavesItsDeathAnimationWhichMovesNoBall() {
        Entity ball = host.summon("verity", 20, 0, 20);
        VerityDemonEntity demon = demon(4.5);
        run("kill demon");
        ScareEntity death = scares().get(0);
        assertEquals(ScareEntity.DEATH, death.getKind());
        assertEquals(4.5, death.m_20185_());
        assertTrue(demon.isInvisible());
        // The death scare lasts 32 ticks, against 42 for the crashout.
        run("tick 31");
        assertFalse(death.m_213877_());
        run("tick 1");
        assertTrue(death.m_213877_());
        assertTrue(out.contains("particles 28 at 4.50 1.60 0.50"));
        assertEquals(20.0, ball.m_20185_());
    }
}
