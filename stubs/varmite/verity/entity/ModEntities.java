// Stand-in for the base mod: its entity types, the demon and the ball.
package varmite.verity.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "verity");

    public static final RegistryObject<EntityType<VerityDemonEntity>> VERITY_DEMON_ENTITY = ENTITIES.register("verity_demon",
            () -> EntityType.Builder.m_20704_(VerityDemonEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 2.8F).m_20712_("verity:verity_demon"));
    public static final RegistryObject<EntityType<VerityEntity>> VERITY_ENTITY = ENTITIES.register("verity",
            () -> EntityType.Builder.m_20704_(VerityEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("verity:verity"));

    private ModEntities() {
    }
}
