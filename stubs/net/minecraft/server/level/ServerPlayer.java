// Stand-in for the game: the server's player; opens menus and keeps their data in sync with the client.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ServerPlayer extends Player {
    private int containerCounter;

    public ServerPlayer(ServerLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public OptionalInt openMenu(MenuProvider menuProvider, BlockPos pos) {
        // Here null means no menu is open, while the game checks against the player's inventory
        // menu, which is always present.
        if (this.containerMenu != null) {
            closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        AbstractContainerMenu menu = menuProvider.createMenu(this.containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf();
        extraData.writeBlockPos(pos);
        byte[] data = extraData.toByteArray();
        MenuType<?> type = menu.getType();
        Component title = menuProvider.getDisplayName();
        int containerId = menu.containerId;
        Connection.toClient(() -> Minecraft.getInstance().getConnection().handleOpenScreen(type, containerId, title, data));
        this.containerMenu = menu;
        // Data slots travel as shorts, as in the game's container data packet.
        menu.setSynchronizer((changed, index, value) -> Connection.toClient(() ->
                Minecraft.getInstance().getConnection().handleContainerSetData(changed.containerId, index, (short) value)));
        menu.broadcastChanges();
        return OptionalInt.of(containerId);
    }

    @Override
    public void closeContainer() {
        if (this.containerMenu != null) {
            int containerId = this.containerMenu.containerId;
            Connection.toClient(() -> Minecraft.getInstance().getConnection().handleContainerClose(containerId));
        }
        doCloseContainer();
    }

    public void doCloseContainer() {
        if (this.containerMenu != null) {
            this.containerMenu.removed(this);
        }
        // The game puts the inventory menu back here; this stub leaves null.
        this.containerMenu = null;
    }

    /**
     * The end of a server tick for this player: a menu that is no longer valid closes, else its data is sent.
     */
    public void tick() {
        if (this.containerMenu != null && !this.containerMenu.stillValid(this)) {
            closeContainer();
        } else if (this.containerMenu != null) {
            this.containerMenu.broadcastChanges();
        }
    }
}
