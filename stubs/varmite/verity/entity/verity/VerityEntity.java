// Stand-in for the base mod: the ball, which a player may own.
package varmite.verity.entity.verity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class VerityEntity extends Entity {
    private UUID owner;

    public VerityEntity(EntityType<? extends VerityEntity> type, Level level) {
        super(type, level);
    }

    public Optional<UUID> getOwnerUUID() {
        return Optional.ofNullable(owner);
    }

    public void setOwnerUUID(UUID owner) {
        this.owner = owner;
    }
}
