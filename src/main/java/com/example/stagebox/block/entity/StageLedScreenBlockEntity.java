/*
 * Holds one LED screen's display settings: text, color or rainbow, mode, speed, brightness, text
 * scale, power, and whether its power follows a speaker. applyControl replaces all settings at
 * once and records which speaker sent them, and applySpeakerSync lets that speaker switch a synced
 * screen on or off. Every value is clamped when set and again when loaded. Each change is saved
 * and sent to clients as the full saved state.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * One LED screen block; its root position is its own position.
 */
public class StageLedScreenBlockEntity extends BlockEntity {
    /**
     * Longer text is cut to this many chars.
     */
    public static final int MAX_TEXT_LENGTH = 256;
    /**
     * One above the largest 24-bit color, so no RGB value masked by clampColor can equal it.
     */
    public static final int RAINBOW_COLOR = 0x1000000;
    /**
     * Modes run from 0 to 11.
     */
    public static final int MODE_COUNT = 12;
    public static final int DEFAULT_COLOR = 0xFFFFFF;
    public static final int DEFAULT_MODE = 2;
    public static final int DEFAULT_SPEED = 45;
    public static final int DEFAULT_BRIGHTNESS = 100;
    public static final int DEFAULT_TEXT_SCALE = 100;

    private String text = "";
    private int colorRgb = DEFAULT_COLOR;
    private int mode = DEFAULT_MODE;
    private int speedPercent = DEFAULT_SPEED;
    private int brightnessPercent = DEFAULT_BRIGHTNESS;
    private int textScalePercent = DEFAULT_TEXT_SCALE;
    /**
     * A new screen starts on.
     */
    private boolean screenOn = true;
    private boolean syncWithSpeaker;
    /**
     * The speaker that last called applyControl. It is null until then, and while null no
     * speaker's sync matches.
     */
    @Nullable
    private BlockPos syncControllerPos;

    public StageLedScreenBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.LED_SCREEN_BLOCK_ENTITY.get(), pos, state);
    }

    public String getText() {
        return text;
    }

    public int getColorRgb() {
        return colorRgb;
    }

    public int getMode() {
        return mode;
    }

    public int getSpeedPercent() {
        return speedPercent;
    }

    public int getBrightnessPercent() {
        return brightnessPercent;
    }

    public int getTextScalePercent() {
        return textScalePercent;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isSyncWithSpeaker() {
        return syncWithSpeaker;
    }

    /**
     * Stores every value from the speaker screen. While synced, power follows the speaker instead of
     * the requested value.
     */
    public void applyControl(BlockPos controllerPos, String text, int colorRgb, int mode, int speedPercent,
                             int brightnessPercent, int textScalePercent, boolean screenOn,
                             boolean syncWithSpeaker, boolean speakerActive) {
        // immutable() stops a mutable position passed in from changing the stored one later.
        this.syncControllerPos = controllerPos.immutable();
        this.text = clampText(text);
        this.colorRgb = clampColor(colorRgb);
        this.mode = clampMode(mode);
        this.speedPercent = clampSpeed(speedPercent);
        this.brightnessPercent = clampBrightness(brightnessPercent);
        this.textScalePercent = clampTextScale(textScalePercent);
        this.syncWithSpeaker = syncWithSpeaker;
        // With sync on and the speaker playing, a request to turn the screen off still leaves it
        // on.
        this.screenOn = syncWithSpeaker ? speakerActive : screenOn;
        syncState();
    }

    /**
     * Only the speaker that last set a synced screen turns it on or off.
     */
    public void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
        // Nothing is sent when power would not change.
        if (this.syncWithSpeaker && controllerPos.equals(this.syncControllerPos) && this.screenOn != speakerActive) {
            this.screenOn = speakerActive;
            syncState();
        }
    }

    private void syncState() {
        setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Text", this.text);
        tag.putInt("ColorRgb", this.colorRgb);
        tag.putInt("Mode", this.mode);
        tag.putInt("SpeedPercent", this.speedPercent);
        tag.putInt("BrightnessPercent", this.brightnessPercent);
        tag.putInt("TextScalePercent", this.textScalePercent);
        tag.putBoolean("ScreenOn", this.screenOn);
        tag.putBoolean("SyncWithSpeaker", this.syncWithSpeaker);
        // Left out when null, and loadAdditional reads a missing key back as null.
        if (this.syncControllerPos != null) {
            tag.putLong("SyncControllerPos", this.syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.text = clampText(tag.getString("Text"));
        // Missing keys take the defaults rather than getInt's 0, which would give black text or
        // zero brightness.
        this.colorRgb = tag.contains("ColorRgb") ? clampColor(tag.getInt("ColorRgb")) : DEFAULT_COLOR;
        this.mode = tag.contains("Mode") ? clampMode(tag.getInt("Mode")) : DEFAULT_MODE;
        this.speedPercent = tag.contains("SpeedPercent") ? clampSpeed(tag.getInt("SpeedPercent")) : DEFAULT_SPEED;
        this.brightnessPercent = tag.contains("BrightnessPercent")
                ? clampBrightness(tag.getInt("BrightnessPercent"))
                : DEFAULT_BRIGHTNESS;
        this.textScalePercent = tag.contains("TextScalePercent")
                ? clampTextScale(tag.getInt("TextScalePercent"))
                : DEFAULT_TEXT_SCALE;
        // A missing value means on, matching a new screen.
        this.screenOn = !tag.contains("ScreenOn") || tag.getBoolean("ScreenOn");
        this.syncWithSpeaker = tag.getBoolean("SyncWithSpeaker");
        // Stored as a packed long by asLong and unpacked by BlockPos.of.
        this.syncControllerPos = tag.contains("SyncControllerPos") ? BlockPos.of(tag.getLong("SyncControllerPos")) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Public so other code can clamp the same way. Out-of-range values move to the nearest bound,
     * so mode 15 becomes 11.
     */
    public static int clampMode(int value) {
        return Mth.clamp(value, 0, MODE_COUNT - 1);
    }

    public static int clampSpeed(int value) {
        // Speed can't go below 1.
        return Mth.clamp(value, 1, 100);
    }

    public static int clampBrightness(int value) {
        return Mth.clamp(value, 0, 100);
    }

    public static int clampTextScale(int value) {
        // Text scale runs from 50 to 2000 percent.
        return Mth.clamp(value, 50, 2000);
    }

    /**
     * Keeps a 24-bit RGB color or the rainbow value.
     */
    private static int clampColor(int value) {
        // For example, 0x12345678 becomes 0x345678, while the rainbow value is kept as is.
        return value == RAINBOW_COLOR ? value : value & 0xFFFFFF;
    }

    private static String clampText(String value) {
        // A 300-char text keeps its first 256 chars.
        return value.length() > MAX_TEXT_LENGTH ? value.substring(0, MAX_TEXT_LENGTH) : value;
    }
}
