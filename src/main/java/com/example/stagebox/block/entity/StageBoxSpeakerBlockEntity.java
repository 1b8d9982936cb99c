/*
 * Holds one speaker's state: the chosen playlist and song, the one actually playing, the volume,
 * the position and length in ticks, and whether playback is wanted or paused for lack of players.
 * On the server, handleAction applies screen actions and serverTick advances the position. Both
 * end in syncState, which saves and pushes the full state to clients through the block entity data
 * packet. When the speaker turns on or off, syncState also tells the lights and screens on its
 * wire network. On the client, each tick hands the synced state to the sound manager.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.client.sound.StageBoxSpeakerSoundManager;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class StageBoxSpeakerBlockEntity extends BlockEntity implements MenuProvider {
    public static final int DEFAULT_VOLUME = 100;
    /**
     * Playback pauses while no player is within this many blocks.
     */
    public static final double AUTO_PAUSE_DISTANCE = 64.0D;
    /**
     * While playing, the position is sent to clients this often, so their progress bars follow.
     */
    private static final int SYNC_INTERVAL_TICKS = 20;

    /**
     * The selected pair is what the screen has chosen and the playing pair is what sounds. SELECT
     * changes only the first, PLAY sets both, and stop() clears only the playing pair.
     */
    private String selectedPlaylistName = "";
    private String selectedSongPath = "";
    private String playingPlaylistName = "";
    private String playingSongPath = "";
    private int volumePercent = DEFAULT_VOLUME;
    /**
     * Position and length are in game ticks, 20 per second. A length of 0 means unknown: the song
     * then never ends on its own, and seeks are only kept non-negative.
     */
    private int playbackTicks;
    private int playingDurationTicks;
    private boolean wantsPlayback;
    private boolean autoPaused;

    public StageBoxSpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.SPEAKER_BLOCK_ENTITY.get(), pos, state);
    }

    public String getSelectedPlaylistName() {
        return selectedPlaylistName;
    }

    public String getSelectedSongPath() {
        return selectedSongPath;
    }

    public String getPlayingPlaylistName() {
        return playingPlaylistName;
    }

    public String getPlayingSongPath() {
        return playingSongPath;
    }

    public int getVolumePercent() {
        return volumePercent;
    }

    public int getPlaybackTicks() {
        return playbackTicks;
    }

    public int getPlayingDurationTicks() {
        return playingDurationTicks;
    }

    public boolean wantsPlayback() {
        return wantsPlayback;
    }

    public boolean isAutoPaused() {
        return autoPaused;
    }

    /**
     * Playing: playback is wanted and not paused for lack of nearby players.
     */
    public boolean isActive() {
        return wantsPlayback && !autoPaused;
    }

    /**
     * Server only: applies an action from the speaker screen.
     */
    public void handleAction(SpeakerActionPacket packet) {
        // Taken before the change so syncState can tell whether the speaker turned on or off.
        boolean wasActive = isActive();
        switch (packet.action()) {
            case SELECT -> {
                this.selectedPlaylistName = packet.playlistName();
                this.selectedSongPath = packet.songPath();
            }
            case PLAY -> {
                this.selectedPlaylistName = packet.playlistName();
                this.selectedSongPath = packet.songPath();
                this.playingPlaylistName = packet.playlistName();
                this.playingSongPath = packet.songPath();
                // The length must be set before the position is clamped, because the clamp reads
                // it. A negative length from the packet becomes 0.
                this.playingDurationTicks = Math.max(0, packet.durationTicks());
                this.playbackTicks = clampPlaybackTicks(packet.playbackTicks());
                // For example, 150 becomes 100 and -5 becomes 0.
                this.volumePercent = Mth.clamp(packet.volumePercent(), 0, 100);
                this.wantsPlayback = true;
                // Cleared here; the next server tick checks again for nearby players.
                this.autoPaused = false;
            }
            case STOP -> stop();
            case VOLUME -> this.volumePercent = Mth.clamp(packet.volumePercent(), 0, 100);
            case SEEK -> {
                // A seek with nothing playing is ignored.
                if (!this.playingSongPath.isBlank()) {
                    this.playbackTicks = clampPlaybackTicks(packet.playbackTicks());
                }
            }
        }
        // Every action syncs, even SELECT, so each client sees the new selection.
        syncState(wasActive);
    }

    /**
     * Advances the position while playing, stops at the song's end, and pauses while no player is
     * near; the position is kept through a pause.
     */
    public void serverTick() {
        // Nothing runs when playback is not wanted or before the block entity has a level.
        if (!this.wantsPlayback || this.level == null) {
            return;
        }
        boolean wasActive = isActive();
        BlockPos pos = this.worldPosition;
        // The distance is measured from the block's centre.
        this.autoPaused = !this.level.hasNearbyAlivePlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                AUTO_PAUSE_DISTANCE);
        // The position only advances while not paused, so a pause keeps it. With a length of 2400,
        // the tick that reaches 2400 stops the song and clears the playing state.
        if (!this.autoPaused) {
            this.playbackTicks++;
            if (this.playingDurationTicks > 0 && this.playbackTicks >= this.playingDurationTicks) {
                stop();
            }
        }
        // Syncs on an on/off change, and while playing whenever the position is a multiple of 20,
        // such as 20 or 40. A paused speaker sends nothing periodic, because its position doesn't
        // move.
        if (wasActive != isActive() || (isActive() && this.playbackTicks % SYNC_INTERVAL_TICKS == 0)) {
            syncState(wasActive);
        }
    }

    public void clientTick() {
        StageBoxSpeakerSoundManager.tickSpeaker(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // On the client, removing the block entity also stops its sound.
        if (this.level != null && this.level.isClientSide) {
            StageBoxSpeakerSoundManager.stopSpeaker(this.worldPosition);
        }
    }

    /**
     * The selection and volume are kept, so the screen still shows them.
     */
    private void stop() {
        this.playingPlaylistName = "";
        this.playingSongPath = "";
        this.playbackTicks = 0;
        this.playingDurationTicks = 0;
        this.wantsPlayback = false;
        this.autoPaused = false;
    }

    /**
     * For a 2400-tick song a request of 3000 becomes 2399, one tick before the end, and -10
     * becomes 0.
     */
    private int clampPlaybackTicks(int ticks) {
        return this.playingDurationTicks > 0
                ? Mth.clamp(ticks, 0, this.playingDurationTicks - 1)
                : Math.max(0, ticks);
    }

    /**
     * Saves and sends the state; when the speaker turned on or off, the synced lights and LED
     * screens joined to it follow.
     */
    private void syncState(boolean wasActive) {
        // Marks the chunk as needing to be saved.
        setChanged();
        if (this.level == null) {
            return;
        }
        // Lights and screens are updated only on the server and only when the active state flips,
        // not on every periodic sync.
        if (wasActive != isActive() && !this.level.isClientSide) {
            for (StageLightBlockEntity light : StageBoxSpeakerWireNetwork.getConnectedLights(this.level, this.worldPosition)) {
                light.applySpeakerSync(this.worldPosition, isActive());
            }
            for (StageLedScreenBlockEntity screen : StageBoxSpeakerWireNetwork.getConnectedLedScreens(this.level, this.worldPosition)) {
                screen.applySpeakerSync(this.worldPosition, isActive());
            }
        }
        // The old and new state are the same; the call makes the level send getUpdatePacket to
        // clients watching this block.
        this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("SelectedPlaylist", this.selectedPlaylistName);
        tag.putString("SelectedSong", this.selectedSongPath);
        tag.putString("PlayingPlaylist", this.playingPlaylistName);
        tag.putString("PlayingSong", this.playingSongPath);
        tag.putInt("VolumePercent", this.volumePercent);
        tag.putInt("PlaybackTicks", this.playbackTicks);
        tag.putInt("DurationTicks", this.playingDurationTicks);
        tag.putBoolean("WantsPlayback", this.wantsPlayback);
        tag.putBoolean("AutoPaused", this.autoPaused);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.selectedPlaylistName = tag.getString("SelectedPlaylist");
        this.selectedSongPath = tag.getString("SelectedSong");
        this.playingPlaylistName = tag.getString("PlayingPlaylist");
        this.playingSongPath = tag.getString("PlayingSong");
        // A missing volume falls back to the default rather than to 0, which would mute the
        // speaker.
        this.volumePercent = tag.contains("VolumePercent") ? Mth.clamp(tag.getInt("VolumePercent"), 0, 100) : DEFAULT_VOLUME;
        // Length is read before position, keeping the same clamp order as PLAY.
        this.playingDurationTicks = Math.max(0, tag.getInt("DurationTicks"));
        this.playbackTicks = clampPlaybackTicks(tag.getInt("PlaybackTicks"));
        this.wantsPlayback = tag.getBoolean("WantsPlayback");
        this.autoPaused = tag.getBoolean("AutoPaused");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved state, without position and id, when the chunk is sent.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // This packet carries getUpdateTag's content and is sent on each sendBlockUpdated.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.stagebox.speaker");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new StageBoxSpeakerMenu(containerId, playerInventory, this);
    }
}
