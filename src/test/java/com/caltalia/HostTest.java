/*
 * Base class for the tests. Before each test it sends the host's output lines to the shared out
 * list and starts a new host. Subclasses drive that host with text commands through run, then
 * inspect it with scares or seed it with summonScare.
 */
package com.caltalia;

import com.caltalia.common.ScareEntity;

import host.Example;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;

/** Each test gets the example's fresh world, with the mod loaded once as Forge loads it. */
public abstract class HostTest {
    protected final List<String> out = new ArrayList<>();
    protected Example host;

    @BeforeEach
    void startHost() {
        // Level.out is set on the class, not on an instance, so each test rebinds it to its own
        // list before the host starts.
        Level.out = out::add;
        host = new Example();
    }

    protected void run(String... lines) {
        for (String line : lines) {
            host.run(line);
        }
    }

    protected List<ScareEntity> scares() {
        List<ScareEntity> scares = new ArrayList<>();
        host.level.m_8583_().forEach(entity -> {
            if (entity instanceof ScareEntity scare) {
                scares.add(scare);
            }
        });
        return scares;
    }

    /** A scare entity as the host summons one. */
    protected ScareEntity summonScare(int kind, double x, double y, double z) {
        ScareEntity scare = CaltaLia.SCARE_ENTITY.get().m_20615_(host.level);
        scare.setKind(kind);
        scare.setOwnerUUID(host.player.m_20148_());
        scare.m_7678_(x, y, z, 0.0F, 0.0F);
        host.level.m_7967_(scare);
        return scare;
    }
}
