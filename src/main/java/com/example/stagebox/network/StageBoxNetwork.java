/*
 * Registers the mod's payloads and provides send helpers and the shared speaker lookup. Four
 * payloads go from client to server and one, the LED screen list, goes from server to client. Each
 * registration pairs a type, a codec and a handler. Every server handler starts with findSpeaker,
 * which turns a distant player or a position without a speaker into null.
 */
package com.example.stagebox.network;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

public final class StageBoxNetwork {
    /**
     * Version string passed to the registrar for every payload below.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Server handlers act only for a player within 8 blocks of the speaker.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private StageBoxNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Must run during the payload registration event, because a payload unknown to both sides
        // cannot be sent.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToServer(SpeakerActionPacket.TYPE, SpeakerActionPacket.STREAM_CODEC, SpeakerActionPacket::handle);
        registrar.playToServer(StageLightControlPacket.TYPE, StageLightControlPacket.STREAM_CODEC, StageLightControlPacket::handle);
        registrar.playToServer(SpeakerLedScreenListRequestPacket.TYPE, SpeakerLedScreenListRequestPacket.STREAM_CODEC,
                SpeakerLedScreenListRequestPacket::handle);
        registrar.playToServer(SpeakerLedScreenControlPacket.TYPE, SpeakerLedScreenControlPacket.STREAM_CODEC,
                SpeakerLedScreenControlPacket::handle);
        registrar.playToClient(SpeakerLedScreenListPacket.TYPE, SpeakerLedScreenListPacket.STREAM_CODEC,
                SpeakerLedScreenListPacket::handle);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * The speaker at the position, when the player is near enough to use it.
     */
    @Nullable
    static StageBoxSpeakerBlockEntity findSpeaker(Player player, BlockPos pos) {
        // Measured to the block center. For example, a player 9 blocks away gives 81 > 64 and
        // returns null, while exactly 8 blocks gives 64 and passes.
        if (player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > MAX_DISTANCE_SQR) {
            return null;
        }
        // Also null when the position holds no block entity or one of another kind.
        return player.level().getBlockEntity(pos) instanceof StageBoxSpeakerBlockEntity speaker ? speaker : null;
    }
}
