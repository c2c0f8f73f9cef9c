/*
 * A short-lived entity that plays one of four scare kinds and then removes itself. Its kind and
 * lifetime are synced data fields, so clients receive both. On the server, once the tick counter
 * f_19797_ reaches the lifetime, the HOUSE and TWIXXEL kinds ask HouseJumpscareEvents to move the
 * owner's existing Verity to this entity's position. Every kind then emits particles and calls
 * m_146870_. The kind and owner are saved to NBT. The lifetime is not saved and is always rebuilt
 * from the kind.
 */
package com.caltalia.common;

import com.caltalia.client.ExtraAnimations;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class ScareEntity extends Entity {

    public static final int HOUSE = 1;
    public static final int TWIXXEL = 2;
    public static final int DEATH = 3;
    public static final int CRASHOUT = 4;

    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.m_135353_(ScareEntity.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.m_135353_(ScareEntity.class, EntityDataSerializers.f_135028_);

    private UUID ownerUUID;

    public ScareEntity(EntityType<? extends ScareEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // The defaults give a spawned entity a HOUSE kind and a matching lifetime even if setKind
        // is never called.
        this.f_19804_.m_135372_(KIND, HOUSE);
        this.f_19804_.m_135372_(LIFETIME, ExtraAnimations.houseLifetimeTicks(false));
    }

    public int getKind() {
        return this.f_19804_.m_135370_(KIND);
    }

    /**
     * The lifetime is reset along with the kind, so the two always match. Setting the kind late
     * restarts nothing, because the age counter keeps running.
     */
    public void setKind(int kind) {
        this.f_19804_.m_135381_(KIND, kind);
        this.f_19804_.m_135381_(LIFETIME, ExtraAnimations.lifetimeTicks(kind));
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The check runs only server-side. Using >= means an entity already past its lifetime, for
        // example after a kind change shortens it, still expires on its next tick.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= this.f_19804_.m_135370_(LIFETIME)) {
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                // The DEATH and CRASHOUT kinds skip the relocation and only emit particles.
                if (getKind() == HOUSE || getKind() == TWIXXEL) {
                    HouseJumpscareEvents.moveExistingVerityTo(
                            serverLevel,
                            this.ownerUUID,
                            this.m_20185_(),
                            this.m_20186_(),
                            this.m_20189_()
                    );
                }

                // Emits 28 particles at 1.6 above the entity's base, spread 0.35, 0.7 and 0.35 on
                // the three axes, with speed 0.025.
                serverLevel.m_8767_(
                        ParticleTypes.f_123762_,
                        this.m_20185_(),
                        this.m_20186_() + 1.6D,
                        this.m_20189_(),
                        28,
                        0.35D,
                        0.7D,
                        0.35D,
                        0.025D
                );
            }

            this.m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Returns true for every damage source.
        return true;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // setKind recomputes the lifetime from the loaded kind, since the lifetime is never
        // written.
        this.setKind(tag.m_128451_("AnimationKind"));

        // The Owner tag is read only when present, matching the save below, which writes it only
        // when an owner was set.
        if (tag.m_128403_("Owner")) {
            this.ownerUUID = tag.m_128342_("Owner");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("AnimationKind", this.getKind());

        if (this.ownerUUID != null) {
            tag.m_128362_("Owner", this.ownerUUID);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so the client can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
