/*
 * Exercises the mod's client code through the host. It covers how the body mesh is drawn (height
 * from the body scale, texture, light, turning), which sounds start animation poses or are muted,
 * and when the ambient tap plays. It also covers what AnimationTracker and the procedural animator
 * derive for a creature. Most checks render with host.render or advance time with tick commands,
 * then compare the result or the logged output lines.
 */
package com.caltalia.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltalia.HostTest;
import com.caltalia.common.ScareEntity;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import varmite.verity.entity.demon.VerityDemonEntity;

class ClientTest extends HostTest {
    private static final String BODY = "verity_exact_body:textures/entity/verity_demon.png";
    private static final String JUMPSCARE = "verity_exact_body:textures/entity/verity_jumpscare.png";

    /** The body's height at a body scale that shrinks from 1 to 0.08 over the fraction t. */
    private static double shrunk(double t) {
        // The fraction is eased by smoothstep t*t*(3-2t), and 0.92 of that is taken off a scale of
        // 1. So t=0 gives 2.05, t=1 gives 2.05*0.08=0.164, and t=0.6 gives
        // 2.05*(1-0.92*0.648)≈0.828.
        return 2.05 * (1.0 - 0.92 * t * t * (3.0 - 2.0 * t));
    }

    private void play(String id) {
        // Volume and pitch 1 at 0, 0, 0, so the host logs it as "sound <id> at 0.00 0.00 0.00",
        // the form the mute test expects.
        host.client.m_91106_().m_120367_(new SimpleSoundInstance(SoundEvent.m_262824_(new ResourceLocation(id)),
                SoundSource.HOSTILE, 1.0F, 1.0F, 0.0D, 0.0D, 0.0D));
    }

    private List<String> sounds(String id) {
        // A prefix match, so an empty id picks every line that begins with "sound ".
        return out.stream().filter(line -> line.startsWith("sound " + id)).toList();
    }

    private static boolean flag(String name) throws ReflectiveOperationException {
        var field = EnhancedAnimator.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reading with a null object works only for a static field, so these flags are class-wide
        // state, not kept per demon.
        return field.getBoolean(null);
    }

    /** The bone rotations that the procedural animation gives one creature's sample. */
    private static float[] procedural(Object creature, float time, float chase, float move, float grab)
            throws ReflectiveOperationException {
        ExtraStateBridge.update(creature);
        AnimatedMesh.Pose pose = AnimatedMesh.beginPose();
        ProceduralAnimatorBase.apply(pose, new AnimationTracker.Sample(time, 0, 0, move, chase, 0, 0, false, false, -1, grab, -1));
        var scratch = AnimatedMesh.Pose.class.getDeclaredField("scratch");
        scratch.setAccessible(true);
        var rotations = scratch.getType().getDeclaredField("deltaQuaternions");
        rotations.setAccessible(true);
        // Cloned so a later call that writes the same array cannot change a result already kept,
        // such as idleAt12 and idleAt13.
        return ((float[]) rotations.get(scratch.get(pose))).clone();
    }

    @Test
    void theBodyIsTheMeshScaledByTheBodyScaleWithTheKindsTextureAndLight() {
        VerityDemonEntity demon = (VerityDemonEntity) host.summon("demon", 30, 0, 30);
        MultiBufferSource.BufferSource young = host.render(demon);
        assertEquals(16, young.vertices.size());
        // A fresh demon draws at the smallest body scale, 0.08, the value shrunk(1) gives.
        assertEquals(2.05 * 0.08, young.height(), 1.0E-3);
        assertEquals(BODY, young.type.texture().toString());
        assertEquals(15728640, young.light);
        run("tick 21");
        assertEquals(2.05, host.render(demon).height(), 1.0E-3);

        ScareEntity[] scares = {summonScare(1, 2, 0, 2), summonScare(2, 2, 0, 2), summonScare(3, 2, 0, 2), summonScare(4, 2, 0, 2)};
        // 31 ticks at 20 a second make the 1.55 s that the timing comment below uses.
        run("fill 1 3 1 3 3 3 stone", "tick 31");
        // At 1.55 s: kind 1 is 0.3 s past its 1.25 s clip, kind 2 0.05 s past its 1.5 s clip, and
        // kind 4 0.05 s into the last 0.5 s of its 2 s clip; each shrinks over 0.5 s.
        double[] heights = {shrunk(0.6), shrunk(0.1), 2.05, shrunk(0.1)};
        // Kinds 1 and 2 swap to the jumpscare texture with light 15728880; kind 3 keeps the body
        // at full height. Each fraction is time into the 0.5 s shrink: 0.3/0.5 = 0.6 and 0.05/0.5
        // = 0.1.
        String[] textures = {JUMPSCARE, JUMPSCARE, BODY, BODY};
        int[] lights = {15728880, 15728880, 0, 0};
        for (int i = 0; i < 4; i++) {
            MultiBufferSource.BufferSource drawn = host.render(scares[i]);
            assertEquals(heights[i], drawn.height(), 1.0E-3);
            assertEquals(textures[i], drawn.type.texture().toString());
            assertEquals(lights[i], drawn.light);
        }
    }

    @Test
    void theBodyTurnsTowardTheEntitysYawAtMost20DegreesATick() {
        VerityDemonEntity demon = (VerityDemonEntity) host.summon("demon", 30, 0, 30);
        // On the first render the body takes the yaw at once: 180 less 90 puts the first vertex at
        // 90 degrees.
        demon.m_7678_(30, 0, 30, 90.0F, 0.0F);
        Vector3f first = host.render(demon).vertices.get(0);
        // The mesh's first vertex lies on +Z; the body is turned by 180 less the yaw.
        assertEquals(90.0, Math.toDegrees(Math.atan2(first.x, first.z)), 1.0E-3);
        demon.m_7678_(30, 0, 30, 0.0F, 0.0F);
        run("tick 1");
        Vector3f next = host.render(demon).vertices.get(0);
        // The yaw drops to 0, a target of 180 degrees, but one tick turns the body only 20
        // degrees, from 90 to 110.
        assertEquals(110.0, Math.toDegrees(Math.atan2(next.x, next.z)), 1.0E-3);
    }

    @Test
    void boneSnapAndJumpscareSoundsStartTheirPosesOnTheNextRenderOfADemon() throws ReflectiveOperationException {
        VerityDemonEntity demon = (VerityDemonEntity) host.summon("demon", 30, 0, 30);
        host.render(demon);
        run("tick 70");
        host.render(demon);
        assertFalse(flag("prepActive") || flag("jumpscareActive"));
        play("verity:step");
        play("verity:bone_snap");
        // Playing bone_snap only records it; the prep pose starts during the next render of a
        // demon.
        assertFalse(flag("prepActive"));
        host.render(demon);
        assertTrue(flag("prepActive"));
        assertFalse(flag("jumpscareActive"));
        play("verity:jumpscare");
        host.render(demon);
        assertTrue(flag("jumpscareActive"));
    }

    @Test
    void armedImpactSoundsOfAnyNamespaceAreMutedFor1point8Seconds() throws InterruptedException {
        ImpactMute.arm();
        play("verity:impact_0");
        play("other:impact_2");
        play("verity:step");
        // Both impact ids, in different namespaces, are dropped while armed; the empty prefix
        // shows the step as the only sound logged.
        assertEquals(List.of("sound verity:step at 0.00 0.00 0.00"), sounds(""));
        // 1850 ms is just past the 1.8 s window, so impact_1 plays again.
        Thread.sleep(1850);
        play("verity:impact_1");
        assertEquals(1, sounds("verity:impact_1").size());
    }

    @Test
    void theTapPlaysAfter900TicksThenEvery1200To3600AndPausesWhileTheDemonIsInState1() {
        LocalPlayer local = host.client.f_91074_;
        host.client.f_91074_ = null;
        run("tick 1");
        host.client.f_91074_ = local;
        VerityDemonEntity demon = (VerityDemonEntity) host.summon("demon", 30, 0, 30);
        demon.setDemonState(1);
        host.render(demon);
        // For these 2000 ticks the demon is in state 1, so the tap's wait is paused; with state 0
        // again, the 900 ticks count from here.
        run("tick 2000");
        demon.setDemonState(0);
        host.render(demon);
        run("tick 899");
        assertTrue(sounds("verity_exact_body:ambient_tap").isEmpty());
        run("tick 1");
        String[] tap = sounds("verity_exact_body:ambient_tap").get(0).split(" ");
        // The line reads "sound <id> at x y z", so fields 3, 4 and 5 are x, y and z. The tap lands
        // from 4 to under 10 blocks from 0.5, 0.5 across, at height 0.80.
        double distance = Math.hypot(Double.parseDouble(tap[3]) - 0.5, Double.parseDouble(tap[5]) - 0.5);
        assertTrue(distance >= 4.0 && distance < 10.0);
        assertEquals("0.80", tap[4]);
        run("tick 78");
        assertFalse(out.contains("sound stopped verity_exact_body:ambient_tap"));
        // The tap is stopped 79 to 81 ticks after it starts: not by 78, but by 81.
        run("tick 3");
        assertTrue(out.contains("sound stopped verity_exact_body:ambient_tap"));
        run("tick 1117");
        // 78+3+1117 = 1198 ticks after the first tap there is still only one; 2401 more make 3599,
        // by which a second has played.
        assertEquals(1, sounds("verity_exact_body:ambient_tap").size());
        run("tick 2401");
        assertTrue(sounds("verity_exact_body:ambient_tap").size() >= 2);
    }

    @Test
    void theDemonsStatesAreReadFromItByReflection() {
        VerityDemonEntity demon = (VerityDemonEntity) host.summon("demon", 30, 0, 30);
        demon.setDemonState(2);
        demon.setHuntPhase(1);
        demon.forceCrawl(5);
        demon.setClimbing(true);
        host.render(demon);
        assertEquals(2, ExtraStateBridge.demonState());
        assertEquals(1, ExtraStateBridge.huntPhase());
        assertTrue(ExtraStateBridge.isCrawling());
        assertFalse(ExtraStateBridge.isWindowScare());
        assertTrue(new AnimationTracker().sample(demon, 0.0F, 0.0F).climbing);
        // forceCrawl(5) lasts five ticks, so after these the bridge reports no crawl.
        run("tick 5");
        demon.setDemonState(0);
        demon.setHuntPhase(0);
        host.render(demon);
        assertFalse(ExtraStateBridge.isCrawling());
        assertTrue(ExtraStateBridge.isWindowScare());
    }

    @Test
    void eachCreatureKneelsOnlyAfterItsOwnChaseStopsAndOnlyItsOwnGrabCancelsIt() throws ReflectiveOperationException {
        Entity chaser = host.summon("demon", 3, 0, 3), walker = host.summon("demon", 6, 0, 6), alone = host.summon("demon", 9, 0, 9);
        float[] idleAt12 = procedural(alone, 12, 0, 0, -1), idleAt13 = procedural(alone, 13, 0, 0, -1);
        for (int time = 5; time < 10; time++) {
            procedural(chaser, time, 1, 1, -1);
            procedural(walker, time, 0, 0.5F, -1);
        }
        procedural(chaser, 10, 1, 0, -1);
        // The walker never chased, so at 12 it matches the idle pose, untouched by the chaser's
        // stop.
        assertArrayEquals(idleAt12, procedural(walker, 12, 0, 0, -1));
        procedural(walker, 12.5F, 0, 0, 0.5F);
        // The grab at 12.5 was the walker's, so the chaser's pose at 13 still differs from idle.
        assertFalse(Arrays.equals(idleAt13, procedural(chaser, 13, 1, 0, -1)));
    }

    @ParameterizedTest
    @CsvSource({"/clips/missing.van, Missing", "/clips/bad_header.van, Bad Verity animation header",
            "/clips/bad_sizes.van, Bad Verity animation sizes", "/clips/truncated.van, ''"})
    void aBrokenClipFailsWithItsPath(String path, String reason) {
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> KeyframedAnimations.Clip.load(path));
        assertEquals("Could not load Verity animation " + path, error.getMessage());
        // String.valueOf turns a null cause message into "null" so the check cannot throw. The
        // truncated case has an empty reason, so only its wrapper message is really checked.
        assertTrue(String.valueOf(error.getCause().getMessage()).startsWith(reason));
    }

    @Test
    void theTrackerBlendsMovementAndChaseAndTimesGrabReleaseAndEating() {
        AnimationTracker tracker = new AnimationTracker();
        VerityDemonEntity demon = (VerityDemonEntity) host.summon("demon", 30, 0, 30);
        AnimationTracker.Sample still = tracker.sample(demon, 0.0F, 0.0F);
        assertEquals(0.0F, still.move);
        assertEquals(0.0F, still.chase);
        assertEquals(-1.0F, still.grabProgress);
        demon.setDemonState(1);
        demon.m_20256_(new Vec3(0.3, 0, 0));
        AnimationTracker.Sample running = still;
        for (int i = 0; i < 10; i++) {
            run("tick 1");
            running = tracker.sample(demon, 0.0F, 0.0F);
        }
        // The speed eases in, and the move blend eases toward the speed's target of 1.
        assertTrue(running.move > 0.95F && running.move < 1.0F);
        // The chase blend closes 22% of its gap to 1 each tick, starting from 0, so after 10 ticks
        // it is 1-0.78^10 ≈ 0.917.
        assertEquals(1.0F - Math.pow(0.78, 10), running.chase, 1.0E-3);

        demon.setGrabbedEntity(host.player);
        assertEquals(0.0F, tracker.sample(demon, 0.0F, 0.0F).grabProgress);
        run("tick 19");
        assertEquals(0.5F, tracker.sample(demon, 0.0F, 0.0F).grabProgress, 1.0E-4);
        run("tick 20");
        assertEquals(1.0F, tracker.sample(demon, 0.0F, 0.0F).grabProgress);
        demon.setGrabbedEntity(null);
        AnimationTracker.Sample released = tracker.sample(demon, 0.0F, 0.0F);
        assertEquals(0.0F, released.releaseProgress);
        assertEquals(-1.0F, released.grabProgress);
        run("tick 12");
        assertEquals(1.0F, tracker.sample(demon, 0.0F, 0.0F).releaseProgress);
        // A second sample with no tick between already reports -1, so a finished release shows as
        // 1 only once.
        assertEquals(-1.0F, tracker.sample(demon, 0.0F, 0.0F).releaseProgress);

        demon.setEating(true);
        assertEquals(0.0F, tracker.sample(demon, 0.0F, 0.0F).eatProgress);
        run("tick 30");
        assertEquals(0.5F, tracker.sample(demon, 0.0F, 0.0F).eatProgress, 1.0E-4);
        run("tick 40");
        AnimationTracker.Sample eating = tracker.sample(demon, 0.0F, 0.0F);
        assertEquals(1.0F, eating.eatProgress);
        assertTrue(eating.eating);
    }
}
