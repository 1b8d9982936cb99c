// Stand-in for the game: the client's player; closing its menu tells the server.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public void closeContainer() {
        Connection.toServer(() -> MinecraftServer.getCurrent().getPlayer().doCloseContainer());
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
