// Stand-in for the game: the client's handling of what the server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleBlockUpdate(BlockPos pos, BlockState state, @Nullable Packet<?> blockEntityPacket) {
        ClientLevel level = this.minecraft.level;
        if (level == null) {
            return;
        }
        // No update flags are passed here, unlike the game, which sets the server's block with
        // neighbour updates.
        level.setBlock(pos, state, 0);
        if (blockEntityPacket instanceof ClientboundBlockEntityDataPacket packet) {
            BlockEntity blockEntity = level.getBlockEntity(packet.pos());
            if (blockEntity != null && blockEntity.getType() == packet.type() && !packet.tag().isEmpty()) {
                blockEntity.handleUpdateTag(packet.tag().copy(), level.registryAccess());
            }
        }
    }

    public void handleOpenScreen(MenuType<?> type, int containerId, Component title, byte[] extraData) {
        AbstractContainerMenu menu = type.create(containerId, this.minecraft.player.getInventory(), new RegistryFriendlyByteBuf(extraData));
        this.minecraft.player.containerMenu = menu;
        this.minecraft.setScreen(MenuScreens.create(type, menu, this.minecraft.player.getInventory(), title));
    }

    public void handleContainerSetData(int containerId, int index, int value) {
        AbstractContainerMenu menu = this.minecraft.player.containerMenu;
        if (menu != null && menu.containerId == containerId) {
            menu.setData(index, value);
        }
    }

    public void handleContainerClose(int containerId) {
        // Closes only a menu with the matching id, unlike the game, which closes the open menu
        // whatever id arrives.
        if (this.minecraft.player.containerMenu != null && this.minecraft.player.containerMenu.containerId == containerId) {
            this.minecraft.player.clientSideCloseContainer();
        }
    }
}
