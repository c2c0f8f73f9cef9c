// Stand-in for the host (Minecraft 1.20.1): a living entity; its death is posted to Forge, and a
// dead one other than a player is removed 20 ticks later.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private boolean dead;
    private int deathTime;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean m_6147_() {
        return false;
    }

    public void die(DamageSource source) {
        if (!dead) {
            dead = true;
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        }
    }

    public boolean isDeadOrDying() {
        return dead;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (dead && !(this instanceof Player) && ++deathTime >= 20) {
            m_146870_();
        }
    }
}
