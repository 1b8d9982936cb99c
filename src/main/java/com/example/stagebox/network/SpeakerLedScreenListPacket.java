/*
 * Server-to-client reply listing the LED screens joined to a speaker, each as a LedScreenSnapshot
 * of its current values. On the wire it is the speaker position, a varint count, and then each
 * snapshot in list order; read mirrors write. LedScreenSnapshot also gives the control packet its
 * layout. On the client, the handler passes the list to the speaker screen only when that screen
 * is the one open.
 */
package com.example.stagebox.network;

import com.example.stagebox.StageBox;
import com.example.stagebox.client.screen.StageBoxSpeakerScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpeakerLedScreenListPacket(BlockPos speakerPos, List<LedScreenSnapshot> screens) implements CustomPacketPayload {
    public static final Type<SpeakerLedScreenListPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(StageBox.MOD_ID, "speaker_led_screen_list"));
    public static final StreamCodec<FriendlyByteBuf, SpeakerLedScreenListPacket> STREAM_CODEC =
            StreamCodec.ofMember(SpeakerLedScreenListPacket::write, SpeakerLedScreenListPacket::read);

    private static SpeakerLedScreenListPacket read(FriendlyByteBuf buf) {
        BlockPos speakerPos = buf.readBlockPos();
        // A count of 0 gives an empty list, which is still delivered to the screen.
        int count = buf.readVarInt();
        List<LedScreenSnapshot> screens = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            screens.add(LedScreenSnapshot.read(buf));
        }
        return new SpeakerLedScreenListPacket(speakerPos, screens);
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(this.speakerPos);
        buf.writeVarInt(this.screens.size());
        this.screens.forEach(screen -> screen.write(buf));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Client only: hands the list to the open speaker screen.
     */
    static void handle(SpeakerLedScreenListPacket packet, IPayloadContext context) {
        // When no screen or a different screen is open, the list is dropped and nothing is stored
        // for later.
        if (Minecraft.getInstance().screen instanceof StageBoxSpeakerScreen screen) {
            screen.handleLedScreenList(packet.speakerPos(), packet.screens());
        }
    }

    /**
     * Shared wire layout for one screen. read and write must keep the same field order, because
     * both packets rely on it.
     */
    public record LedScreenSnapshot(BlockPos rootPos, String text, int colorRgb, int mode, int speedPercent,
                                    int brightnessPercent, int textScalePercent, boolean screenOn,
                                    boolean syncWithSpeaker) {
        /**
         * Fields are read in declaration order: position, text, five varints, then the two flags.
         */
        static LedScreenSnapshot read(FriendlyByteBuf buf) {
            return new LedScreenSnapshot(buf.readBlockPos(), buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean());
        }

        void write(FriendlyByteBuf buf) {
            buf.writeBlockPos(this.rootPos);
            buf.writeUtf(this.text);
            // Written as a varint, so a color with bit 31 set is negative and takes five bytes,
            // while still round-tripping exactly.
            buf.writeVarInt(this.colorRgb);
            buf.writeVarInt(this.mode);
            buf.writeVarInt(this.speedPercent);
            buf.writeVarInt(this.brightnessPercent);
            buf.writeVarInt(this.textScalePercent);
            // The two flags come last, one byte each.
            buf.writeBoolean(this.screenOn);
            buf.writeBoolean(this.syncWithSpeaker);
        }
    }
}
