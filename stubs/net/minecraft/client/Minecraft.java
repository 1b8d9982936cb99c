// Stand-in for the game: the client, with its level, player, screen and sound manager.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /**
     * The GUI size is fixed here; the game takes it from the window's scaled width and height.
     */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final Font font = new Font();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final ClientPacketListener connection = new ClientPacketListener(this);

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /**
     * Null leaves no screen open here even with no level, while the game's setScreen opens the
     * title screen in that case.
     */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void tick() {
        if (this.screen != null) {
            this.screen.tick();
        }
        if (this.level != null) {
            this.level.tick();
        }
    }

    /**
     * Receives the server's level as the game's chunk data does: block states, and each block entity
     * from its update tag.
     */
    public void joinWorld(ServerLevel serverLevel, double x, double y, double z) {
        this.level = new ClientLevel();
        this.level.blockStates().putAll(serverLevel.blockStates());
        for (BlockEntity serverEntity : serverLevel.blockEntities()) {
            BlockEntity blockEntity = BlockEntity.loadStatic(serverEntity.getBlockPos(), serverEntity.getBlockState(),
                    serverEntity.getUpdateTag(serverLevel.registryAccess()), this.level.registryAccess());
            if (blockEntity != null) {
                this.level.setBlockEntity(blockEntity);
            }
        }
        this.player = new LocalPlayer(this.level, x, y, z);
    }

    public void disconnect() {
        setScreen(null);
        if (this.level != null) {
            this.level.blockEntities().forEach(BlockEntity::setRemoved);
        }
        this.soundManager.stop();
        this.level = null;
        this.player = null;
    }
}
