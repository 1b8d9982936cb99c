/*
 * Client-to-server packet that sets one LED screen's text, color, mode, speed, brightness, text
 * scale, power and sync flag. On the wire it is the speaker position followed by one
 * LedScreenSnapshot, so it shares its layout with each entry of the list packet. A change to that
 * snapshot's format changes both packets. On the server, the handler checks that the sender is
 * near the speaker, walks the screens joined to it, and applies the values only to the screen
 * whose position equals rootPos.
 */
package com.example.stagebox.network;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SpeakerLedScreenControlPacket(BlockPos speakerPos, BlockPos rootPos, String text, int colorRgb, int mode,
                                            int speedPercent, int brightnessPercent, int textScalePercent,
                                            boolean screenOn, boolean syncWithSpeaker) implements CustomPacketPayload {
    public static final Type<SpeakerLedScreenControlPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(StageBox.MOD_ID, "speaker_led_screen_control"));
    public static final StreamCodec<FriendlyByteBuf, SpeakerLedScreenControlPacket> STREAM_CODEC =
            StreamCodec.ofMember(SpeakerLedScreenControlPacket::write, SpeakerLedScreenControlPacket::read);

    /**
     * The values after the speaker position travel as a snapshot, as in the list packet.
     */
    private static SpeakerLedScreenControlPacket read(FriendlyByteBuf buf) {
        // The speaker position comes first, ahead of the snapshot fields, mirroring write.
        BlockPos speakerPos = buf.readBlockPos();
        SpeakerLedScreenListPacket.LedScreenSnapshot values = SpeakerLedScreenListPacket.LedScreenSnapshot.read(buf);
        return new SpeakerLedScreenControlPacket(speakerPos, values.rootPos(), values.text(), values.colorRgb(),
                values.mode(), values.speedPercent(), values.brightnessPercent(), values.textScalePercent(),
                values.screenOn(), values.syncWithSpeaker());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(this.speakerPos);
        // A temporary snapshot reuses its write, so the field order always matches
        // LedScreenSnapshot.read.
        new SpeakerLedScreenListPacket.LedScreenSnapshot(this.rootPos, this.text, this.colorRgb, this.mode,
                this.speedPercent, this.brightnessPercent, this.textScalePercent, this.screenOn,
                this.syncWithSpeaker).write(buf);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Stores the values in the LED screen at the root position, only when it is joined to the speaker.
     */
    static void handle(SpeakerLedScreenControlPacket packet, IPayloadContext context) {
        StageBoxSpeakerBlockEntity speaker = StageBoxNetwork.findSpeaker(context.player(), packet.speakerPos());
        if (speaker == null) {
            return;
        }
        // A rootPos that belongs to no joined screen matches nothing, so no screen changes.
        for (StageLedScreenBlockEntity screen : StageBoxSpeakerWireNetwork.getConnectedLedScreens(speaker.getLevel(), packet.speakerPos())) {
            if (screen.getBlockPos().equals(packet.rootPos())) {
                // Besides the packet values, the screen receives the speaker's position and the
                // speaker's current on state.
                screen.applyControl(packet.speakerPos(), packet.text(), packet.colorRgb(), packet.mode(),
                        packet.speedPercent(), packet.brightnessPercent(), packet.textScalePercent(),
                        packet.screenOn(), packet.syncWithSpeaker(), speaker.isActive());
            }
        }
    }
}
