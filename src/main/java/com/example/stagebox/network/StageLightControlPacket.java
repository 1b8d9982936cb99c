/*
 * Client-to-server change to one setting on every joined light of one type. Each packet names the
 * speaker, the light type, an action, and one int value. That value is read according to the
 * action: as a flag (any non-zero is on), a percent, a count of blocks, a mode, or a packed RGB
 * color. The handler checks the sender's distance through findSpeaker, walks the lights joined to
 * the speaker, skips other types, and calls the matching setter with the speaker position.
 */
package com.example.stagebox.network;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StageLightControlPacket(BlockPos pos, StageLightType lightType, Action action, int value)
        implements CustomPacketPayload {
    public static final Type<StageLightControlPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(StageBox.MOD_ID, "stage_light_control"));
    public static final StreamCodec<FriendlyByteBuf, StageLightControlPacket> STREAM_CODEC =
            StreamCodec.ofMember(StageLightControlPacket::write, StageLightControlPacket::new);

    private StageLightControlPacket(FriendlyByteBuf buf) {
        // The order must match write: position, type, action, value.
        this(buf.readBlockPos(), buf.readEnum(StageLightType.class), buf.readEnum(Action.class), buf.readVarInt());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(this.pos);
        buf.writeEnum(this.lightType);
        buf.writeEnum(this.action);
        buf.writeVarInt(this.value);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The action goes to every light of the type joined to the speaker.
     */
    static void handle(StageLightControlPacket packet, IPayloadContext context) {
        StageBoxSpeakerBlockEntity speaker = StageBoxNetwork.findSpeaker(context.player(), packet.pos());
        if (speaker == null) {
            return;
        }
        BlockPos pos = packet.pos();
        // For the flag actions, 0 means off and any other number means on, so both 1 and -1 turn a
        // flag on.
        int value = packet.value();
        for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.getConnectedLights(speaker.getLevel(), pos)) {
            if (light.getLightType() != packet.lightType()) {
                continue;
            }
            // The switch has no default, so an Action constant without a case would change
            // nothing.
            switch (packet.action()) {
                case ACTIVE -> light.setManualActive(value != 0, pos);
                // SYNC also passes the speaker's current on state.
                case SYNC -> light.setSyncWithSpeaker(value != 0, pos, speaker.isActive());
                case SPEED -> light.setSpeedPercent(value, pos);
                case BRIGHTNESS -> light.setBrightnessPercent(value, pos);
                case BEAM_SIZE -> light.setBeamSizePercent(value, pos);
                case BEAM_RANGE -> light.setBeamRangeBlocks(value, pos);
                case COLOR -> light.setColorRgb(value, pos);
                case EFFECT -> light.setEffectMode(value, pos);
                case DISCO_SPREAD -> light.setDiscoWideSpread(value != 0, pos);
            }
        }
    }

    /**
     * Sent as an ordinal by writeEnum, so the order of these constants is part of the wire format.
     */
    public enum Action {
        ACTIVE,
        SYNC,
        SPEED,
        BRIGHTNESS,
        BEAM_SIZE,
        BEAM_RANGE,
        COLOR,
        EFFECT,
        DISCO_SPREAD
    }
}
