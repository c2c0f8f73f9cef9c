/*
 * Registers a scare entity type in a deferred entity register and attaches that register to the
 * mod event bus when the mod is constructed. On the client, it gives VerityExactRenderer to both
 * that entity and the demon entity from ModEntities. The renderer handler calls
 * SCARE_ENTITY.get(), so registration must happen in the constructor first.
 */
package com.caltalia;

import com.caltalia.client.VerityExactRenderer;
import com.caltalia.common.ScareEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import varmite.verity.entity.ModEntities;

@Mod(CaltaLia.MOD_ID)
public final class CaltaLia {
    /**
     * Serves as the register's namespace and builds the "verity_exact_body:scare_entity" id passed
     * to the builder.
     */
    public static final String MOD_ID = "verity_exact_body";

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    /**
     * The supplier runs only when the register fires, so get() is unusable before then.
     */
    public static final RegistryObject<EntityType<ScareEntity>> SCARE_ENTITY =
            ENTITIES.register("scare_entity", () -> EntityType.Builder
                    .m_20704_(ScareEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 4.8F)
                    .m_20702_(12)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(false)
                    .m_20712_(MOD_ID + ":scare_entity"));

    public CaltaLia() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Without this call the scare entity type is never registered.
        ENTITIES.register(bus);
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ClientEvents {
        private ClientEvents() {
        }

        // Lowest priority so these registrations run after the other handlers
        // and their renderers take precedence.
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.VERITY_DEMON_ENTITY.get(), VerityExactRenderer::new);
            // Both entity types share one renderer class.
            event.registerEntityRenderer(SCARE_ENTITY.get(), VerityExactRenderer::new);
        }
    }
}
