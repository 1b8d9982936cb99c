/*
 * Holds the settings of one stage light (on/off, speaker sync, speed, brightness, beam size, beam
 * range, colour, effect mode, disco spread), saves them in the block's tag and pushes changes to
 * clients and to the speaker wire network. The controller setters always record the calling
 * controller's position, clamp their input and resync only when the stored value actually changes.
 * Switching on or off goes through setActiveInternal, which also keeps the block state's ACTIVE
 * property in step. A static weak set of loaded instances lets handleNetworkChanged visit every
 * light in a level, reapplying its linked speaker's state or switching synced lights off when the
 * link is gone.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class StageLightBlockEntity extends BlockEntity {
    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 100;
    public static final int DEFAULT_SPEED = 50;

    public static final int DEFAULT_BRIGHTNESS = 100;
    public static final int DEFAULT_BEAM_SIZE = 65;
    public static final int MIN_BEAM_RANGE_BLOCKS = 32;
    public static final int DEFAULT_BEAM_RANGE_BLOCKS = 128;
    public static final int MAX_BEAM_RANGE_BLOCKS = 256;

    public static final int DEFAULT_LASER_COLOR = 0x32F6FF;
    public static final int DEFAULT_DISCO_COLOR = 0xFFFFFF;

    /**
     * Both sentinels have bit 24 set, so they lie outside the 24-bit RGB range that clampColor
     * masks ordinary colours into; clampColor passes these two values through unchanged.
     */
    public static final int RAINBOW_COLOR = 0x01000000;
    public static final int CYCLE_COLOR = 0x01000001;

    /**
     * Valid effect modes are therefore 0, 1 and 2; clampEffectMode pins anything else to that
     * range.
     */
    public static final int EFFECT_MODE_COUNT = 3;

    /**
     * The set holds entries weakly, so an instance that never reaches setRemoved can still be
     * collected. The synchronized wrapper guards single calls only, so iteration must hold the
     * set's own lock, as getLoadedLights does.
     */
    private static final Set<StageLightBlockEntity> LOADED_LIGHTS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private boolean active;
    private boolean syncWithSpeaker;
    private int speedPercent = DEFAULT_SPEED;
    private int brightnessPercent = DEFAULT_BRIGHTNESS;
    private int beamSizePercent = DEFAULT_BEAM_SIZE;
    private int beamRangeBlocks = DEFAULT_BEAM_RANGE_BLOCKS;
    private int colorRgb;
    private int effectMode;
    private boolean discoWideSpread;
    /**
     * Position of the last controller that called a setter; null until one does. applySpeakerSync
     * accepts updates only from this exact position.
     */
    @Nullable
    private BlockPos syncControllerPos;

    public StageLightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_LIGHT_BLOCK_ENTITY.get(), pos, state);
        // Starts from the block state's ACTIVE property so a freshly placed entity agrees with its
        // block; loadAdditional overwrites this for saved blocks.
        this.active = state.hasProperty(StageLightBlock.ACTIVE) && state.getValue(StageLightBlock.ACTIVE);
        // Disco balls default to DEFAULT_DISCO_COLOR and every other type to DEFAULT_LASER_COLOR,
        // including foreign blocks, which getLightTypeFromState treats as LASER.
        this.colorRgb = getDefaultColor(getLightTypeFromState(state));
    }

    /**
     * Inflated by 384 blocks in every direction, which exceeds MAX_BEAM_RANGE_BLOCKS of 256.
     */
    public AABB getRenderBoundingBox() {
        return new AABB(worldPosition).inflate(384.0D);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED_LIGHTS.add(this);
        // Only the server tells the wire network, so links can be re-evaluated with this light now
        // loaded.
        if (this.level != null && !this.level.isClientSide) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED_LIGHTS.remove(this);
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Active", this.active);
        tag.putBoolean("SyncWithSpeaker", this.syncWithSpeaker);
        tag.putInt("SpeedPercent", this.speedPercent);
        tag.putInt("BrightnessPercent", this.brightnessPercent);
        tag.putInt("BeamSizePercent", this.beamSizePercent);
        tag.putInt("BeamRangeBlocks", this.beamRangeBlocks);
        tag.putInt("ColorRgb", this.colorRgb);
        tag.putInt("EffectMode", this.effectMode);
        tag.putBoolean("DiscoWideSpread", this.discoWideSpread);

        // Stored as a packed long and only when set; an absent key reads back as null in
        // loadAdditional.
        if (this.syncControllerPos != null) {
            tag.putLong("SyncControllerPos", this.syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as false or 0 here, so Active, SyncWithSpeaker, EffectMode and
        // DiscoWideSpread need no contains check, unlike the fields whose defaults are not zero.
        this.active = tag.getBoolean("Active");
        this.syncWithSpeaker = tag.getBoolean("SyncWithSpeaker");
        this.speedPercent = tag.contains("SpeedPercent")
                ? clampSpeed(tag.getInt("SpeedPercent"))
                : DEFAULT_SPEED;
        this.brightnessPercent = tag.contains("BrightnessPercent")
                ? clampBrightness(tag.getInt("BrightnessPercent"))
                : DEFAULT_BRIGHTNESS;
        this.beamSizePercent = tag.contains("BeamSizePercent")
                ? clampBeamSize(tag.getInt("BeamSizePercent"))
                : DEFAULT_BEAM_SIZE;
        this.beamRangeBlocks = tag.contains("BeamRangeBlocks")
                ? clampBeamRange(tag.getInt("BeamRangeBlocks"))
                : DEFAULT_BEAM_RANGE_BLOCKS;
        // A missing colour falls back by light type, read from the current block state.
        this.colorRgb = tag.contains("ColorRgb")
                ? clampColor(tag.getInt("ColorRgb"))
                : getDefaultColor(getLightType());
        this.effectMode = clampEffectMode(tag.getInt("EffectMode"));
        this.discoWideSpread = tag.getBoolean("DiscoWideSpread");
        this.syncControllerPos = tag.contains("SyncControllerPos")
                ? BlockPos.of(tag.getLong("SyncControllerPos"))
                : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full save data, so every setting, including the controller position,
        // reaches the renderer.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag and goes out when syncState calls sendBlockUpdated.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public StageLightType getLightType() {
        return getLightTypeFromState(getBlockState());
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSyncWithSpeaker() {
        return syncWithSpeaker;
    }

    public int getSpeedPercent() {
        return speedPercent;
    }

    public int getBrightnessPercent() {
        return brightnessPercent;
    }

    public int getBeamSizePercent() {
        return beamSizePercent;
    }

    public int getBeamRangeBlocks() {
        return beamRangeBlocks;
    }

    public int getColorRgb() {
        return colorRgb;
    }

    public int getEffectMode() {
        return effectMode;
    }

    public boolean isDiscoWideSpread() {
        return discoWideSpread;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return syncControllerPos;
    }

    /**
     * While speaker sync is on, the manual value is ignored; the call still records the controller
     * and resyncs so clients see the new controller position.
     */
    public void setManualActive(boolean value, BlockPos controllerPos) {
        this.syncControllerPos = controllerPos.immutable();
        if (!this.syncWithSpeaker) {
            setActiveInternal(value);
        } else {
            syncState();
        }
    }

    /**
     * Enabling sync adopts the speaker's current state at once through setActiveInternal;
     * disabling keeps whatever active state the light already had.
     */
    public void setSyncWithSpeaker(boolean value, BlockPos controllerPos, boolean speakerActive) {
        this.syncControllerPos = controllerPos.immutable();
        this.syncWithSpeaker = value;
        if (value) {
            setActiveInternal(speakerActive);
        } else {
            syncState();
        }
    }

    /**
     * All the following setters share one pattern: record the controller, clamp, and save and send
     * only on change. For example, 150 clamps to 100, and if speed is already 100 nothing is saved
     * or sent.
     */
    public void setSpeedPercent(int value, BlockPos controllerPos) {
        int clampedValue = clampSpeed(value);
        this.syncControllerPos = controllerPos.immutable();
        if (this.speedPercent != clampedValue) {
            this.speedPercent = clampedValue;
            syncState();
        }
    }

    public void setBrightnessPercent(int value, BlockPos controllerPos) {
        int clampedValue = clampBrightness(value);
        this.syncControllerPos = controllerPos.immutable();
        if (this.brightnessPercent != clampedValue) {
            this.brightnessPercent = clampedValue;
            syncState();
        }
    }

    public void setBeamSizePercent(int value, BlockPos controllerPos) {
        int clampedValue = clampBeamSize(value);
        this.syncControllerPos = controllerPos.immutable();
        if (this.beamSizePercent != clampedValue) {
            this.beamSizePercent = clampedValue;
            syncState();
        }
    }

    public void setBeamRangeBlocks(int value, BlockPos controllerPos) {
        int clampedValue = clampBeamRange(value);
        this.syncControllerPos = controllerPos.immutable();
        if (this.beamRangeBlocks != clampedValue) {
            this.beamRangeBlocks = clampedValue;
            syncState();
        }
    }

    /**
     * Ordinary colours lose their top byte, so 0xFF123456 becomes 0x123456; the rainbow and cycle
     * sentinels are kept as they are.
     */
    public void setColorRgb(int value, BlockPos controllerPos) {
        int clampedValue = clampColor(value);
        this.syncControllerPos = controllerPos.immutable();
        if (this.colorRgb != clampedValue) {
            this.colorRgb = clampedValue;
            syncState();
        }
    }

    /**
     * Out-of-range modes are pinned, so 5 becomes 2 and -1 becomes 0.
     */
    public void setEffectMode(int value, BlockPos controllerPos) {
        int clampedValue = clampEffectMode(value);
        this.syncControllerPos = controllerPos.immutable();
        if (this.effectMode != clampedValue) {
            this.effectMode = clampedValue;
            syncState();
        }
    }

    public void setDiscoWideSpread(boolean value, BlockPos controllerPos) {
        this.syncControllerPos = controllerPos.immutable();
        if (this.discoWideSpread != value) {
            this.discoWideSpread = value;
            syncState();
        }
    }

    /**
     * Ignores speakers other than the recorded controller, and any update while sync is off.
     */
    public void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
        if (!this.syncWithSpeaker || this.syncControllerPos == null || !this.syncControllerPos.equals(controllerPos)) {
            return;
        }

        setActiveInternal(speakerActive);
    }

    /**
     * Lights under manual control keep their state when the link is lost; only synced lights go
     * dark.
     */
    public void turnOffAfterLinkLost() {
        if (this.syncWithSpeaker) {
            setActiveInternal(false);
        }
    }

    /**
     * A null level matches lights whose level is also null. The result is a fresh list, so callers
     * iterate without holding the lock and never touch the shared set.
     */
    public static List<StageLightBlockEntity> getLoadedLights(@Nullable Level level) {
        List<StageLightBlockEntity> lights = new ArrayList<>();
        synchronized (LOADED_LIGHTS) {
            for (StageLightBlockEntity light : LOADED_LIGHTS) {
                if (light != null && !light.isRemoved() && light.getLevel() == level) {
                    lights.add(light);
                }
            }
        }
        return lights;
    }

    /**
     * Runs on the server only. Each synced light with a controller either copies its speaker's
     * active state or switches off.
     */
    public static void handleNetworkChanged(Level level) {
        if (level.isClientSide) {
            return;
        }

        for (StageLightBlockEntity light : getLoadedLights(level)) {
            BlockPos controllerPos = light.getSyncControllerPos();
            if (!light.isSyncWithSpeaker() || controllerPos == null) {
                continue;
            }

            // The link must still exist and the controller position must still hold a speaker
            // entity; failing either counts as a lost link.
            if (StageBoxSpeakerWireNetwork.isLightConnectedToSpeaker(light, controllerPos)
                    && level.getBlockEntity(controllerPos) instanceof StageBoxSpeakerBlockEntity speaker) {
                light.applySpeakerSync(controllerPos, speaker.isActive());
            } else {
                light.turnOffAfterLinkLost();
            }
        }
    }

    /**
     * The block state is written only when its ACTIVE property differs. UPDATE_ALL both notifies
     * neighbours and sends the change to clients. The state can be corrected even when the field
     * already held the value, but the entity data is only resent when the field actually changed.
     */
    private void setActiveInternal(boolean value) {
        // Computed before the assignment; it decides whether entity data is resent, independently
        // of the block state correction below.
        boolean changed = this.active != value;
        this.active = value;

        if (this.level != null && !this.level.isClientSide) {
            BlockState state = getBlockState();
            if (state.hasProperty(StageLightBlock.ACTIVE) && state.getValue(StageLightBlock.ACTIVE) != value) {
                this.level.setBlock(this.worldPosition, state.setValue(StageLightBlock.ACTIVE, value), Block.UPDATE_ALL);
            }
        }

        if (changed) {
            syncState();
        }
    }

    /**
     * setChanged marks the chunk for saving, the wire network is told that some light changed, and
     * sendBlockUpdated with identical old and new states triggers the data packet to clients.
     */
    private void syncState() {
        setChanged();
        StageBoxSpeakerWireNetwork.markStageLightStateChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    private static StageLightType getLightTypeFromState(BlockState state) {
        if (state.getBlock() instanceof StageLightBlock lightBlock) {
            return lightBlock.getLightType();
        }
        // Non-stage-light blocks are treated as lasers, which also sets their default colour.
        return StageLightType.LASER;
    }

    private static int getDefaultColor(StageLightType lightType) {
        return lightType == StageLightType.DISCO_BALL ? DEFAULT_DISCO_COLOR : DEFAULT_LASER_COLOR;
    }

    private static int clampSpeed(int value) {
        return Mth.clamp(value, MIN_SPEED, MAX_SPEED);
    }

    private static int clampBrightness(int value) {
        // Brightness and beam size allow 0, unlike speed, whose minimum is 1.
        return Mth.clamp(value, 0, 100);
    }

    private static int clampBeamSize(int value) {
        return Mth.clamp(value, 0, 100);
    }

    private static int clampBeamRange(int value) {
        // Range is held between 32 and 256 blocks, so a saved 0 loads as 32.
        return Mth.clamp(value, MIN_BEAM_RANGE_BLOCKS, MAX_BEAM_RANGE_BLOCKS);
    }

    private static int clampColor(int value) {
        if (value == RAINBOW_COLOR || value == CYCLE_COLOR) {
            return value;
        }
        return value & 0xFFFFFF;
    }

    private static int clampEffectMode(int value) {
        return Mth.clamp(value, 0, EFFECT_MODE_COUNT - 1);
    }
}
