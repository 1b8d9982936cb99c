/*
 * Client-to-server request for a speaker action. Each packet carries the position, the action, and
 * all six arguments, whichever action is sent. write puts the fields on the wire in declaration
 * order, and the private constructor reads them back in the same order. On the server, handle
 * finds the speaker near the sender and passes it the whole packet.
 */
package com.example.stagebox.network;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpeakerActionPacket(BlockPos pos, Action action, String playlistName, String songPath,
                                  int volumePercent, int playbackTicks, int durationTicks) implements CustomPacketPayload {
    public static final Type<SpeakerActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(StageBox.MOD_ID, "speaker_action"));
    public static final StreamCodec<FriendlyByteBuf, SpeakerActionPacket> STREAM_CODEC =
            StreamCodec.ofMember(SpeakerActionPacket::write, SpeakerActionPacket::new);

    /**
     * The read order must match write field for field, or every later value is misread.
     */
    private SpeakerActionPacket(FriendlyByteBuf buf) {
        this(buf.readBlockPos(), buf.readEnum(Action.class), buf.readUtf(), buf.readUtf(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(this.pos);
        buf.writeEnum(this.action);
        buf.writeUtf(this.playlistName);
        buf.writeUtf(this.songPath);
        buf.writeVarInt(this.volumePercent);
        buf.writeVarInt(this.playbackTicks);
        buf.writeVarInt(this.durationTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(SpeakerActionPacket packet, IPayloadContext context) {
        StageBoxSpeakerBlockEntity speaker = StageBoxNetwork.findSpeaker(context.player(), packet.pos());
        // findSpeaker gives null when the sender is over 8 blocks away or no speaker is at the
        // position. The packet is then dropped without a reply.
        if (speaker != null) {
            speaker.handleAction(packet);
        }
    }

    /**
     * Sent by writeEnum as its ordinal, so reordering these constants changes what existing
     * numbers mean.
     */
    public enum Action {
        SELECT,
        PLAY,
        STOP,
        VOLUME,
        SEEK
    }
}
