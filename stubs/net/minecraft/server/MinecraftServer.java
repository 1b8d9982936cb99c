// Stand-in for the game: the integrated server with one level and one player. It ticks, and saves and
// reloads the world through each block entity's saved tag.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer {
    private static MinecraftServer current;
    private final Minecraft client;
    private ServerLevel level;
    private ServerPlayer player;

    public MinecraftServer(Minecraft client) {
        current = this;
        this.client = client;
        load(Map.of(), Map.of(), 0.5D, 64.0D, 0.5D);
    }

    public static MinecraftServer getCurrent() {
        return current;
    }

    public ServerLevel overworld() {
        return level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void tickServer() {
        level.tick();
        player.tick();
    }

    /**
     * One game tick of the server and then the client, with the packets between them delivered.
     */
    public void runTick() {
        tickServer();
        Connection.flush();
        client.tick();
        Connection.flush();
    }

    /**
     * Saves every block and block entity tag, unloads both levels and loads the world again.
     */
    public void restart() {
        Map<BlockPos, BlockState> states = new HashMap<>(level.blockStates());
        Map<BlockPos, CompoundTag> tags = new HashMap<>();
        for (BlockEntity blockEntity : level.blockEntities()) {
            tags.put(blockEntity.getBlockPos(), blockEntity.saveWithoutMetadata(level.registryAccess()));
            blockEntity.setRemoved();
        }
        player.doCloseContainer();
        client.disconnect();
        Connection.flush();
        load(states, tags, player.getX(), player.getY(), player.getZ());
    }

    private void load(Map<BlockPos, BlockState> states, Map<BlockPos, CompoundTag> tags, double x, double y, double z) {
        this.level = new ServerLevel();
        this.level.blockStates().putAll(states);
        tags.forEach((pos, tag) -> {
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, states.get(pos), tag, level.registryAccess());
            if (blockEntity != null) {
                level.setBlockEntity(blockEntity);
            }
        });
        this.player = new ServerPlayer(level, x, y, z);
        this.level.players().add(player);
        ServerLevel joined = this.level;
        Connection.toClient(() -> client.joinWorld(joined, x, y, z));
        Connection.flush();
    }
}
