/*
 * Keeps the speaker screen's values in sync. On the server the menu is built from a speaker block
 * entity: its data reads the speaker's on state and volume live, and takes the light slots from a
 * cached array. On the client it is built from the block position alone, and plain slots are
 * filled by the container sync. broadcastChanges re-reads the joined lights whenever the wire
 * network's version counter has moved, and only then lets the superclass send the slots that
 * changed. Every getter reads through data, so both sides return the same numbers.
 */
package com.example.stagebox.menu;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The speaker screen's menu. Its data slots carry the speaker's on/off and volume, and for each
 * light type the count of joined lights and the values of the first of them. Slots travel as
 * 16-bit values, so a color takes a low and a high slot.
 */
public class StageBoxSpeakerMenu extends AbstractContainerMenu {
    /**
     * Slot indexes for the speaker's own values; the light blocks begin at LIGHT_START.
     */
    private static final int ACTIVE = 0;
    private static final int VOLUME = 1;
    private static final int LIGHT_START = 2;

    /**
     * Offsets inside one light type's block of LIGHT_SLOTS slots. A type's block begins at data
     * index LIGHT_START + ordinal * LIGHT_SLOTS.
     */
    private static final int LIGHT_COUNT = 0;
    private static final int LIGHT_ACTIVE = 1;
    private static final int LIGHT_SYNC = 2;
    private static final int LIGHT_SPEED = 3;
    private static final int LIGHT_BRIGHTNESS = 4;
    private static final int LIGHT_BEAM_SIZE = 5;
    private static final int LIGHT_BEAM_RANGE = 6;
    private static final int LIGHT_COLOR_LOW = 7;
    private static final int LIGHT_COLOR_HIGH = 8;
    private static final int LIGHT_EFFECT = 9;
    private static final int LIGHT_SPREAD = 10;
    private static final int LIGHT_SLOTS = 11;

    /**
     * With two light types this is 2 + 2 * 11 = 24 slots. A new enum constant grows the slot count
     * and the cache with no other change here.
     */
    private static final int DATA_COUNT = LIGHT_START + StageLightType.values().length * LIGHT_SLOTS;
    /**
     * Squared, so it can be compared with distanceToSqr without a square root: a limit of 8
     * blocks.
     */
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final BlockPos blockPos;
    private final ContainerData data;
    @Nullable
    private final StageBoxSpeakerBlockEntity speaker;
    /**
     * Server-side cache of every light slot. Data index i maps to lightValues[i - LIGHT_START]. On
     * the client it stays all zeros.
     */
    private final int[] lightValues = new int[DATA_COUNT - LIGHT_START];
    /**
     * Network version the cache was read at. A different current version means the cache is stale.
     */
    private int lightStateVersion;

    /**
     * Client side: the buffer carries only the position, and the values arrive through data slot
     * sync.
     */
    public StageBoxSpeakerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, extraData.readBlockPos(), null);
    }

    /**
     * Server side: the data reads this speaker and its joined lights.
     */
    public StageBoxSpeakerMenu(int containerId, Inventory playerInventory, StageBoxSpeakerBlockEntity speaker) {
        this(containerId, speaker.getBlockPos(), speaker);
    }

    private StageBoxSpeakerMenu(int containerId, BlockPos blockPos, @Nullable StageBoxSpeakerBlockEntity speaker) {
        super(StageBox.SPEAKER_MENU.get(), containerId);
        this.blockPos = blockPos;
        this.speaker = speaker;
        // A null speaker gets plain storage that the sync writes into. A present speaker gets a
        // view that computes each value when it is asked for.
        this.data = speaker == null ? new SimpleContainerData(DATA_COUNT) : new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case ACTIVE -> speaker.isActive() ? 1 : 0;
                    case VOLUME -> speaker.getVolumePercent();
                    // For example, index 5 reads lightValues[3], which holds the LASER speed.
                    default -> StageBoxSpeakerMenu.this.lightValues[index - LIGHT_START];
                };
            }

            // Writes are dropped, because server values come only from the speaker and the cache.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
        // The cache is read here because lightStateVersion starts at 0. If the network version
        // were also 0, broadcastChanges would never fill it.
        if (speaker != null) {
            readLightValues();
        }
        addDataSlots(this.data);
    }

    /**
     * Reads the joined lights again when their values or the network changed since the last read.
     */
    @Override
    public void broadcastChanges() {
        // Only on the server, and only when the version moved, so an unchanged network costs no
        // re-read each tick.
        if (this.speaker != null && this.lightStateVersion != StageBoxSpeakerWireNetwork.getLightStateVersion()) {
            readLightValues();
        }
        // Sends the slots that changed since the last send, including any fresh light values.
        super.broadcastChanges();
    }

    private void readLightValues() {
        // The version is recorded before the early return, so a speaker with no level is not
        // retried until the version moves.
        this.lightStateVersion = StageBoxSpeakerWireNetwork.getLightStateVersion();
        // Zeroing first means a type with no lights shows a count of 0 and zero values, rather
        // than values left over from an earlier read.
        java.util.Arrays.fill(this.lightValues, 0);
        if (this.speaker.getLevel() == null) {
            return;
        }
        List<StageLightBlockEntity> lights = StageBoxSpeakerWireNetwork.getConnectedLights(this.speaker.getLevel(), this.blockPos);
        for (StageLightType type : StageLightType.values()) {
            // No LIGHT_START here, because the cache array already starts at the first light slot.
            int start = type.ordinal() * LIGHT_SLOTS;
            List<StageLightBlockEntity> ofType = lights.stream().filter(light -> light.getLightType() == type).toList();
            this.lightValues[start + LIGHT_COUNT] = ofType.size();
            if (ofType.isEmpty()) {
                continue;
            }
            // Only the first light of a type supplies the shown values. The others count only
            // toward the size.
            StageLightBlockEntity light = ofType.get(0);
            this.lightValues[start + LIGHT_ACTIVE] = light.isActive() ? 1 : 0;
            this.lightValues[start + LIGHT_SYNC] = light.isSyncWithSpeaker() ? 1 : 0;
            this.lightValues[start + LIGHT_SPEED] = light.getSpeedPercent();
            this.lightValues[start + LIGHT_BRIGHTNESS] = light.getBrightnessPercent();
            this.lightValues[start + LIGHT_BEAM_SIZE] = light.getBeamSizePercent();
            this.lightValues[start + LIGHT_BEAM_RANGE] = light.getBeamRangeBlocks();
            // A color is split to fit 16-bit slots. For example, 0xFF8040 becomes low 0x8040 and
            // high 0x00FF. The unsigned shift keeps the high part within 16 bits even when bit 31
            // is set.
            this.lightValues[start + LIGHT_COLOR_LOW] = light.getColorRgb() & 0xFFFF;
            this.lightValues[start + LIGHT_COLOR_HIGH] = light.getColorRgb() >>> 16;
            this.lightValues[start + LIGHT_EFFECT] = light.getEffectMode();
            this.lightValues[start + LIGHT_SPREAD] = light.isDiscoWideSpread() ? 1 : 0;
        }
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    /**
     * Reads through data, so on the client this is the last synced value.
     */
    public boolean isActive() {
        return this.data.get(ACTIVE) != 0;
    }

    public int getVolumePercent() {
        return this.data.get(VOLUME);
    }

    /**
     * True when either type has at least one joined light.
     */
    public boolean hasStageLights() {
        return hasLaserLights() || hasDiscoBallLights();
    }

    public boolean hasLaserLights() {
        return getLaserCount() > 0;
    }

    public boolean hasDiscoBallLights() {
        return getDiscoBallCount() > 0;
    }

    public int getLaserCount() {
        return lightValue(StageLightType.LASER, LIGHT_COUNT);
    }

    public boolean isLaserActive() {
        return lightValue(StageLightType.LASER, LIGHT_ACTIVE) != 0;
    }

    public boolean isLaserSynced() {
        return lightValue(StageLightType.LASER, LIGHT_SYNC) != 0;
    }

    public int getLaserSpeedPercent() {
        return lightValue(StageLightType.LASER, LIGHT_SPEED);
    }

    public int getLaserBrightnessPercent() {
        return lightValue(StageLightType.LASER, LIGHT_BRIGHTNESS);
    }

    public int getLaserBeamSizePercent() {
        return lightValue(StageLightType.LASER, LIGHT_BEAM_SIZE);
    }

    public int getLaserBeamRangeBlocks() {
        return lightValue(StageLightType.LASER, LIGHT_BEAM_RANGE);
    }

    public int getLaserColorRgb() {
        return lightColor(StageLightType.LASER);
    }

    public int getLaserEffectMode() {
        return lightValue(StageLightType.LASER, LIGHT_EFFECT);
    }

    public int getDiscoBallCount() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_COUNT);
    }

    public boolean isDiscoBallActive() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_ACTIVE) != 0;
    }

    public boolean isDiscoBallSynced() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_SYNC) != 0;
    }

    public int getDiscoBallSpeedPercent() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_SPEED);
    }

    public int getDiscoBallBrightnessPercent() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_BRIGHTNESS);
    }

    public int getDiscoBallBeamSizePercent() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_BEAM_SIZE);
    }

    public int getDiscoBallBeamRangeBlocks() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_BEAM_RANGE);
    }

    public int getDiscoBallColorRgb() {
        return lightColor(StageLightType.DISCO_BALL);
    }

    public int getDiscoBallEffectMode() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_EFFECT);
    }

    public boolean isDiscoBallWideSpread() {
        return lightValue(StageLightType.DISCO_BALL, LIGHT_SPREAD) != 0;
    }

    /**
     * For example, DISCO_BALL color high sits at 2 + 1 * 11 + 8 = 21.
     */
    private int lightValue(StageLightType type, int slot) {
        return this.data.get(LIGHT_START + type.ordinal() * LIGHT_SLOTS + slot);
    }

    /**
     * Each half is masked because a 16-bit slot can come back sign-extended. For example, low
     * 0x8040 may arrive as -32704, and masking with 0xFFFF restores 32832, which is 0x8040.
     */
    private int lightColor(StageLightType type) {
        return (lightValue(type, LIGHT_COLOR_HIGH) & 0xFFFF) << 16 | lightValue(type, LIGHT_COLOR_LOW) & 0xFFFF;
    }

    /**
     * The menu has no item slots, so there is nothing to move.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Requires a speaker that has not been removed, with its block center at most 8 blocks
        // from the player.
        return this.speaker != null && !this.speaker.isRemoved()
                && player.distanceToSqr(this.blockPos.getX() + 0.5D, this.blockPos.getY() + 0.5D,
                this.blockPos.getZ() + 0.5D) <= MAX_DISTANCE_SQR;
    }
}
