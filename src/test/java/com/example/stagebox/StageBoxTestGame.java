/*
 * Builds a fresh game directory with copied songs, loads the mod, and wraps a client and a server
 * so tests can place and break blocks, open a speaker's screen, click points relative to its
 * panel, run server ticks, move the player and read block entities or drawn text back. Each action
 * that changes the world or screen ends with Connection.flush(), and the tests read server and
 * client state right after these calls. The constructor must set the game directory before copying
 * songs and loading the mod. close() disconnects the client and then deletes the whole directory.
 */
package com.example.stagebox;

import com.example.stagebox.client.screen.StageBoxSpeakerScreen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Starts the mod in the stand-in host as the example does, with the given songs (each a copy of the
 * 64-tick test tone) in a new game directory.
 */
public class StageBoxTestGame implements AutoCloseable {
    public final Path gameDir;
    public final Minecraft client = new Minecraft();
    public final MinecraftServer server;

    public StageBoxTestGame(String... songs) throws IOException {
        // A new temporary directory per instance keeps songs from one test out of every other
        // test.
        this.gameDir = Files.createTempDirectory("stagebox");
        // Set before the songs are copied and the mod is loaded, since the music folder is
        // resolved under the game directory.
        FMLPaths.setGameDir(this.gameDir);
        for (String song : songs) {
            // A name such as "Party/A.ogg" puts the song in a "Party" playlist folder, created
            // below if missing.
            Path file = this.gameDir.resolve("stagebox_music").resolve(song);
            Files.createDirectories(file.getParent());
            try (InputStream in = StageBoxTestGame.class.getResourceAsStream("/stagebox_music/Test/tone.ogg")) {
                // Every song gets the same bytes, so each has the 64-tick duration the tests
                // assert. Files.copy throws if the target exists, so a name given twice fails the
                // constructor.
                Files.copy(in, file);
            }
        }
        ModLoader.loadMod(StageBox.class);
        this.server = new MinecraftServer(this.client);
    }

    public void place(Block block, int x, int y, int z) {
        this.server.overworld().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL);
        Connection.flush();
    }

    public void breakBlock(int x, int y, int z) {
        this.server.overworld().removeBlock(new BlockPos(x, y, z), false);
        Connection.flush();
    }

    public StageBoxSpeakerScreen open(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // Simulates an empty-hand use on the top face. If the block opens nothing, client.screen
        // stays null and the cast returns null, which the screen test checks for a wire.
        this.server.overworld().getBlockState(pos).useWithoutItem(this.server.overworld(), this.server.getPlayer(),
                new BlockHitResult(new Vec3(x, y, z), Direction.UP, pos, false));
        Connection.flush();
        return (StageBoxSpeakerScreen) this.client.screen;
    }

    /**
     * A click at a place relative to the screen's panel.
     */
    public void click(double x, double y) {
        StageBoxSpeakerScreen screen = (StageBoxSpeakerScreen) this.client.screen;
        // Coordinates are offset by the panel's left and top. Button 0 is the left button; both
        // press and release are sent so widgets that act on release also respond.
        screen.mouseClicked(screen.getGuiLeft() + x, screen.getGuiTop() + y, 0);
        screen.mouseReleased(screen.getGuiLeft() + x, screen.getGuiTop() + y, 0);
        Connection.flush();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.server.runTick();
        }
    }

    public void walk(double x, double y, double z) {
        // Server and client players are moved separately, since nothing here syncs them.
        this.server.getPlayer().setPos(x, y, z);
        this.client.player.setPos(x, y, z);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T serverEntity(int x, int y, int z) {
        return (T) this.server.overworld().getBlockEntity(new BlockPos(x, y, z));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T clientEntity(int x, int y, int z) {
        return (T) this.client.level.getBlockEntity(new BlockPos(x, y, z));
    }

    /**
     * Every string the open screen draws, without its place.
     */
    public List<String> texts() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        this.client.screen.render(graphics, -1, -1, 0.0F);
        // The part up to the first space is dropped; with no space, indexOf gives -1, so the whole
        // string is kept.
        return graphics.drawnStrings().stream().map(text -> text.substring(text.indexOf(' ') + 1)).toList();
    }

    /**
     * The visible widgets' texts, in the screen's order.
     */
    public List<String> widgets() {
        // Hidden widgets are skipped, so the list matches what a player would see.
        return this.client.screen.children().stream()
                .filter(child -> child instanceof AbstractWidget widget && widget.visible)
                .map(child -> ((AbstractWidget) child).getMessage().getString()).toList();
    }

    @Override
    public void close() throws IOException {
        this.client.disconnect();
        Connection.flush();
        try (var files = Files.walk(this.gameDir)) {
            // Reverse order puts children before their parent directories, so each directory is
            // empty when it is deleted.
            for (Path file : files.sorted(java.util.Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        }
    }
}
