// The stand-in host's launcher: starts the mod as the game would (its mod class constructed with the
// mod bus, then the registration, payload and screen events), starts the integrated server and client,
// and reads commands from standard input, one a line. Its argument is the game directory.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

public final class StageBoxExample {
    private static final String MOD_CLASS = "com.example.stagebox.StageBox";
    private static final String MOD_ID = "stagebox";

    private final Minecraft client = new Minecraft();
    private final MinecraftServer server = new MinecraftServer(this.client);

    private StageBoxExample() {
    }

    public static void main(String[] args) throws IOException, ClassNotFoundException {
        FMLPaths.setGameDir(Path.of(args.length > 0 ? args[0] : "run"));
        ModLoader.loadMod(Class.forName(MOD_CLASS));
        StageBoxExample example = new StageBoxExample();
        System.out.println("Game directory: " + FMLPaths.GAMEDIR.get());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                example.run(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "");
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            Connection.flush();
        }
    }

    private void run(String command, String rest) throws IOException {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        ServerLevel level = this.server.overworld();
        switch (command) {
            case "place" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, a[0]));
                if (block == null) {
                    throw new IllegalArgumentException("unknown block " + a[0]);
                }
                level.setBlock(pos(a, 1), block.defaultBlockState(), Block.UPDATE_ALL);
            }
            case "break" -> level.removeBlock(pos(a, 0), false);
            case "open" -> {
                BlockPos pos = pos(a, 0);
                Connection.toServer(() -> level.getBlockState(pos).useWithoutItem(level, this.server.getPlayer(),
                        new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D), Direction.UP, pos, false)));
            }
            case "click" -> {
                AbstractContainerScreen<?> screen = screen();
                double x = screen.getGuiLeft() + Double.parseDouble(a[0]);
                double y = screen.getGuiTop() + Double.parseDouble(a[1]);
                screen.mouseClicked(x, y, 0);
                screen.mouseReleased(x, y, 0);
            }
            case "scroll" -> {
                AbstractContainerScreen<?> screen = screen();
                screen.mouseScrolled(screen.getGuiLeft() + Double.parseDouble(a[0]), screen.getGuiTop() + Double.parseDouble(a[1]),
                        0.0D, Double.parseDouble(a[2]));
            }
            case "type" -> rest.chars().forEach(c -> screen().charTyped((char) c, 0));
            case "key" -> screen().keyPressed(switch (a[0]) {
                case "backspace" -> 259;
                case "enter" -> 257;
                case "escape" -> 256;
                default -> throw new IllegalArgumentException("unknown key " + a[0]);
            }, 0, 0);
            case "tick" -> {
                for (int i = 0; i < (a.length > 0 ? Integer.parseInt(a[0]) : 1); i++) {
                    this.server.runTick();
                }
            }
            case "walk" -> {
                this.server.getPlayer().setPos(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                this.client.player.setPos(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            }
            case "show" -> show();
            case "png" -> ImageIO.write(render().image(), "png", new File(rest));
            case "state" -> state(level);
            case "restart" -> this.server.restart();
            default -> throw new IllegalArgumentException("unknown command " + command);
        }
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private AbstractContainerScreen<?> screen() {
        if (!(this.client.screen instanceof AbstractContainerScreen<?> screen)) {
            throw new IllegalStateException("no screen is open");
        }
        return screen;
    }

    private GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen().render(graphics, -1, -1, 0.0F);
        return graphics;
    }

    /**
     * Each visible widget with its place relative to the panel, then each string the screen drew.
     */
    private void show() {
        AbstractContainerScreen<?> screen = screen();
        GuiGraphics graphics = render();
        System.out.println("screen " + screen.getTitle().getString());
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible) {
                String text = widget instanceof EditBox box ? "[" + box.getValue() + "]" : widget.getMessage().getString();
                System.out.printf(Locale.ROOT, "widget %d,%d %dx%d %s %s%n", widget.getX() - screen.getGuiLeft(),
                        widget.getY() - screen.getGuiTop(), widget.getWidth(), widget.getHeight(),
                        widget.active ? "active" : "inactive", text);
            }
        }
        for (String drawn : graphics.drawnStrings()) {
            int space = drawn.indexOf(' ');
            String[] xy = drawn.substring(0, space).split(",");
            System.out.printf(Locale.ROOT, "text %d,%d %s%n", Integer.parseInt(xy[0]) - screen.getGuiLeft(),
                    Integer.parseInt(xy[1]) - screen.getGuiTop(), drawn.substring(space + 1));
        }
    }

    /**
     * Each server block entity's saved tag, then the sounds playing on the client.
     */
    private void state(ServerLevel level) {
        level.blockEntities().stream().sorted(Comparator.comparing(BlockEntity::getBlockPos)).forEach(blockEntity ->
                System.out.println("block " + BuiltInRegistries.BLOCK.getKey(blockEntity.getBlockState().getBlock()).path()
                        + " " + blockEntity.getBlockPos() + " " + blockEntity.getBlockState() + " "
                        + blockEntity.saveWithoutMetadata(level.registryAccess())));
        for (SoundInstance sound : this.client.getSoundManager().getPlayingSounds()) {
            System.out.printf(Locale.ROOT, "sound %s at %.1f,%.1f,%.1f volume %.2f %s%n", sound, sound.getX(), sound.getY(),
                    sound.getZ(), sound.getVolume(), this.client.getSoundManager().getStreamFigures(sound));
        }
    }
}
