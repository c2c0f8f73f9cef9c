// Stand-in for the host (Minecraft 1.20.1): a level of blocks (a map, air where nothing was set;
// each block air or a full cube) and entities. What the world does is written to Level.out.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    /** Where the host reports what the world does; the example prints it. */
    public static Consumer<String> out = line -> { };
    /** How an entity is named in those lines. */
    public static Function<Entity, String> describe = Entity::toString;

    public final RandomSource f_46441_;
    public final boolean f_46443_;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private int highestBlock = Integer.MIN_VALUE;
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean clientSide, RandomSource random) {
        this.f_46443_ = clientSide;
        this.f_46441_ = random;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
            highestBlock = Math.max(highestBlock, pos.m_123342_());
        }
    }

    /** True when nothing but air stands above the position. */
    public boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_() + 1; y <= highestBlock; y++) {
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    /** False when the box meets a full cube. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only blocks are checked here, while the host also checks the world border and entities
        // that collide like blocks.
        BlockPos min = BlockPos.m_274561_(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.m_274561_(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            int x = pos.m_123341_();
            int y = pos.m_123342_();
            int z = pos.m_123343_();
            if (!m_8055_(pos).m_60795_() && box.intersects(x, y, z, x + 1, y + 1, z + 1)) {
                return false;
            }
        }
        return true;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().intersects(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        // The drop flag is ignored, so no items drop and no break effect plays, unlike in the
        // host.
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        setBlock(pos, Blocks.AIR.defaultBlockState());
        out.accept("block broken " + BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()) + " at " + pos);
        return true;
    }

    public boolean m_7967_(Entity entity) {
        // This always adds the entity and returns true, while the host can refuse an entity and
        // posts Forge's join event first.
        entities.add(entity);
        out.accept("added " + describe.apply(entity));
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            out.accept("removed " + describe.apply(entity));
        }
    }

    /** As in single-player, a sound played in the level reaches the client's sound manager. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The excluded player is ignored here, while the host's server level sends the sound to
        // nearby players other than that one.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch,
                    pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D));
        }
    }
}
