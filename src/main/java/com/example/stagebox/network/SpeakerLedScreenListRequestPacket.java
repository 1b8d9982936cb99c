/*
 * The client asks for the LED screens joined to a speaker, and the server answers with a
 * SpeakerLedScreenListPacket. The codec carries only the speaker position. The handler checks the
 * sender's distance through findSpeaker, turns each joined screen into a snapshot of its current
 * values, and sends the list back to the asking player alone.
 */
package com.example.stagebox.network;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpeakerLedScreenListRequestPacket(BlockPos pos) implements CustomPacketPayload {
    public static final Type<SpeakerLedScreenListRequestPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(StageBox.MOD_ID, "speaker_led_screen_list_request"));
    public static final StreamCodec<FriendlyByteBuf, SpeakerLedScreenListRequestPacket> STREAM_CODEC =
            StreamCodec.ofMember((packet, buf) -> buf.writeBlockPos(packet.pos()),
                    buf -> new SpeakerLedScreenListRequestPacket(buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Answers the asking player with the LED screens joined to the speaker, in position order.
     */
    static void handle(SpeakerLedScreenListRequestPacket packet, IPayloadContext context) {
        StageBoxSpeakerBlockEntity speaker = StageBoxNetwork.findSpeaker(context.player(), packet.pos());
        // The instanceof both guards against a non-server player and binds the ServerPlayer that
        // sendToPlayer needs.
        if (speaker == null || !(context.player() instanceof ServerPlayer player)) {
            return;
        }
        List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens = StageBoxSpeakerWireNetwork
                .getConnectedLedScreens(speaker.getLevel(), packet.pos()).stream()
                .map(SpeakerLedScreenListRequestPacket::snapshot)
                .toList();
        // The reply is sent even when no screens are joined, as an empty list. It echoes the
        // requested position.
        StageBoxNetwork.sendToPlayer(player, new SpeakerLedScreenListPacket(packet.pos(), screens));
    }

    /**
     * The snapshot's position is the screen's own block position, which the control packet later
     * compares with its rootPos.
     */
    private static SpeakerLedScreenListPacket.LedScreenSnapshot snapshot(StageLedScreenBlockEntity screen) {
        return new SpeakerLedScreenListPacket.LedScreenSnapshot(screen.getBlockPos(), screen.getText(),
                screen.getColorRgb(), screen.getMode(), screen.getSpeedPercent(), screen.getBrightnessPercent(),
                screen.getTextScalePercent(), screen.isScreenOn(), screen.isSyncWithSpeaker());
    }
}
