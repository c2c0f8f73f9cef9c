// Stand-in for the host (Minecraft with Forge), the example: it loads the mod as Forge does, makes a
// flat world with one player, and reads lines from standard input until it ends:
//   /<command>                      the player's command       console /<command>   the console's
//   tick N                          N game ticks, server then client
//   tp X Y Z [YAW PITCH]            moves the player
//   fill X1 Y1 Z1 X2 Y2 Z2 BLOCK    sets a box of blocks (air, stone, glass, glass_pane, ...)
//   summon demon|verity|item X Y Z  the base mod's demon, its ball owned by the player, its item
//   give verity                     the base mod's item into the player's inventory
//   kill player [by demon] | kill demon
//   render                          draws every entity through its renderer
// and prints one line for each thing the world does.
package host;

import com.caltalia.common.ScareEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import varmite.verity.entity.ModEntities;
import varmite.verity.entity.demon.VerityDemonEntity;
import varmite.verity.entity.verity.VerityEntity;
import varmite.verity.environment.items.ModItems;

public final class Example {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client;

    /** Loads the mod (once), starts a server with a flat world of grass at y -1, and the player at 0.5 0 0.5. */
    public Example() {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer(1L);
        level = server.overworld();
        fill(-32, -1, -32, 32, -1, 32, "grass_block");
        player = new ServerPlayer(level, "Player");
        player.m_7678_(0.5D, 0.0D, 0.5D, 0.0F, 0.0F);
        server.m_6846_().placeNewPlayer(player);
        client = Minecraft.m_91087_();
        client.f_91074_ = new LocalPlayer(level, "Player");
        syncClientPlayer();
    }

    public static void main(String[] args) throws IOException {
        Level.out = System.out::println;
        Level.describe = entity -> entity + (entity instanceof ScareEntity scare ? " kind " + scare.getKind() : "");
        Example example = new Example();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                example.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    public void run(String line) {
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(player), line);
            return;
        }
        switch (w[0]) {
            case "console" -> server.getCommands().performPrefixedCommand(new CommandSourceStack(null), w[1]);
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "tp" -> player.m_7678_(d(w[1]), d(w[2]), d(w[3]),
                    w.length > 4 ? (float) d(w[4]) : player.m_146908_(), w.length > 5 ? (float) d(w[5]) : player.m_146909_());
            case "fill" -> fill((int) d(w[1]), (int) d(w[2]), (int) d(w[3]), (int) d(w[4]), (int) d(w[5]), (int) d(w[6]), w[7]);
            case "summon" -> summon(w[1], d(w[2]), d(w[3]), d(w[4]));
            case "give" -> player.m_150109_().add(new ItemStack(ModItems.VERITY_ITEM.get(), 1));
            case "kill" -> kill(w[1].equals("demon") ? nearestDemon() : player, w[1].equals("demon") ? player : w.length > 3 ? nearestDemon() : null);
            case "render" -> level.m_8583_().forEach(this::render);
            case "" -> { }
            default -> Level.out.accept("unknown: " + line);
        }
    }

    /** Each tick the server ticks its level, the client takes the player's place, then ticks itself. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            syncClientPlayer();
            client.tick();
        }
    }

    private void syncClientPlayer() {
        if (client.f_91074_ != null) {
            client.f_91074_.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        }
    }

    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, String block) {
        var state = BuiltInRegistries.f_256975_.get(new ResourceLocation(block)).defaultBlockState();
        BlockPos.m_121940_(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2)).forEach(pos -> level.setBlock(pos, state));
    }

    public Entity summon(String what, double x, double y, double z) {
        Entity entity = switch (what) {
            case "demon" -> ModEntities.VERITY_DEMON_ENTITY.get().m_20615_(level);
            case "verity" -> ModEntities.VERITY_ENTITY.get().m_20615_(level);
            default -> new ItemEntity(level, x, y, z, new ItemStack(ModItems.VERITY_ITEM.get(), 1));
        };
        if (entity instanceof VerityEntity verity) {
            verity.setOwnerUUID(player.m_20148_());
        }
        entity.m_7678_(x, y, z, 0.0F, 0.0F);
        level.m_7967_(entity);
        return entity;
    }

    /** The victim dies, killed by the killer (null for no one). */
    public void kill(LivingEntity victim, Entity killer) {
        victim.die(new DamageSource(killer, killer));
    }

    public VerityDemonEntity nearestDemon() {
        return level.m_45976_(VerityDemonEntity.class, player.m_20191_().m_82400_(1000.0D)).stream()
                .min(Comparator.comparingDouble(demon -> demon.m_20280_(player))).orElseThrow();
    }

    /** Draws the entity once through its renderer, with sky light where it sees the sky; null when it has none. */
    public MultiBufferSource.BufferSource render(Entity entity) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        int light = level.m_45527_(entity.m_20183_()) ? 15728640 : 0;
        if (!client.getEntityRenderDispatcher().render(entity, 0.0F, new PoseStack(), buffers, light)) {
            return null;
        }
        Level.out.accept(String.format("render %s: %d vertices, height %.2f, texture %s, light %d", Level.describe.apply(entity),
                buffers.vertices.size(), buffers.height(), buffers.type.texture(), buffers.light));
        return buffers;
    }

    private static double d(String number) {
        return Double.parseDouble(number);
    }
}
