// Stand-in for the base mod: the demon. It holds its states and nothing moves it (no AI); its crawl
// timer counts down as it ticks.
package varmite.verity.entity.demon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class VerityDemonEntity extends Mob {
    private int demonState;
    private int huntPhase;
    private Entity grabbed;
    private boolean eating;
    private boolean climbing;
    private int crawlTimer;

    public VerityDemonEntity(EntityType<? extends VerityDemonEntity> type, Level level) {
        super(type, level);
    }

    public int getDemonState() {
        return demonState;
    }

    public void setDemonState(int demonState) {
        this.demonState = demonState;
    }

    public int getHuntPhase() {
        return huntPhase;
    }

    public void setHuntPhase(int huntPhase) {
        this.huntPhase = huntPhase;
    }

    public boolean isGrabbing() {
        return grabbed != null;
    }

    public Entity getGrabbedEntity() {
        return grabbed;
    }

    /** Grabs the entity, or lets go with null. */
    public void setGrabbedEntity(Entity grabbed) {
        this.grabbed = grabbed;
    }

    public boolean isEating() {
        return eating;
    }

    public void setEating(boolean eating) {
        this.eating = eating;
    }

    @Override
    public boolean m_6147_() {
        return climbing;
    }

    public void setClimbing(boolean climbing) {
        this.climbing = climbing;
    }

    public void forceCrawl(int ticks) {
        this.crawlTimer = ticks;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (crawlTimer > 0) {
            crawlTimer--;
        }
    }
}
