// Stand-in for the game: a player with a position, a level and an open menu.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Player {
    private final Inventory inventory = new Inventory(this);
    private Level level;
    private double x;
    private double y;
    private double z;
    @Nullable
    public AbstractContainerMenu containerMenu;

    public Player(Level level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    public Level level() {
        return level;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isAlive() {
        // Always true in this stub, while the game's living entities report false once removed or
        // out of health.
        return true;
    }

    /**
     * NeoForge's menu opening with the block position as extra data; only a server player opens one.
     */
    public OptionalInt openMenu(MenuProvider menuProvider, BlockPos pos) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        // The game resets this to the inventory menu, never to null.
        this.containerMenu = null;
    }
}
