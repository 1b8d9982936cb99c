// Stand-in for NeoForge: sends payloads between the client and the server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Both methods drop the extra payloads, which NeoForge also sends; sendToPlayer also ignores
     * its player argument.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Connection.toServer(PayloadRegistrar.encode(payload, true, () -> MinecraftServer.getCurrent().getPlayer()));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Connection.toClient(PayloadRegistrar.encode(payload, false, () -> Minecraft.getInstance().player));
    }
}
