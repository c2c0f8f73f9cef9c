/*
 * Checks what loading the mod sets up: the scare entity type sized 0.6 by 4.8, a
 * VerityExactRenderer for both a new scare and a summoned demon, and the verityjumpscare command,
 * which fails when its source has no player.
 */
package com.caltalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.caltalia.client.VerityExactRenderer;
import com.caltalia.common.ScareEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class StartTest extends HostTest {
    @Test
    void loadingTheModRegistersItsEntityItsRenderersAndItsCommand() {
        EntityType<ScareEntity> type = CaltaLia.SCARE_ENTITY.get();
        assertEquals(0.6F, type.getWidth());
        assertEquals(4.8F, type.getHeight());
        ScareEntity scare = assertInstanceOf(ScareEntity.class, type.m_20615_(host.level));
        var renderers = host.client.getEntityRenderDispatcher();
        assertInstanceOf(VerityExactRenderer.class, renderers.getRenderer(scare));
        assertInstanceOf(VerityExactRenderer.class, renderers.getRenderer(host.summon("demon", 3, 0, 3)));

        // The source is built with null, so it has no player, and execute throws the syntax
        // exception whose message is checked next.
        CommandSyntaxException error = assertThrows(CommandSyntaxException.class, () ->
                host.server.getCommands().getDispatcher().execute("verityjumpscare", new CommandSourceStack(null)));
        assertEquals("A player is required to run this command here", error.getMessage());
    }
}
