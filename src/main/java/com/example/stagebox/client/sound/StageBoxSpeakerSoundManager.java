/*
 * Keeps at most one playing sound per speaker position on the client. Each client tick of a
 * speaker calls tickSpeaker. It stops the sound when the speaker is inactive and keeps it while it
 * still matches the synced song, volume and position. Otherwise it replaces the sound with a new
 * SpeakerSound started at the synced position. SpeakerSound opens the song file itself, decodes
 * it, drops the audio before its start, and compares each newly synced position with its own
 * elapsed game time to detect seeks.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.speaker.StageBoxMusicLibrary;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Client only: plays each active speaker's song from this client's own music folder, at the speaker.
 */
public final class StageBoxSpeakerSoundManager {
    /**
     * Its id, stagebox:speaker, is the key the sound manager looks up in the sound definitions.
     */
    private static final SoundEvent SPEAKER_SOUND =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(StageBox.MOD_ID, "speaker"));
    /**
     * When a newly synced position is further than this from where the sound is, it was a seek, so
     * the sound starts again from the synced position.
     */
    private static final int RESYNC_TICKS = 10;
    /**
     * Keyed by block position, so each speaker has at most one sound here.
     */
    private static final Map<BlockPos, SpeakerSound> SOUNDS = new HashMap<>();

    private StageBoxSpeakerSoundManager() {
    }

    /**
     * Runs each client tick for each speaker: starts, keeps or restarts its sound from the synced
     * song, position and volume.
     */
    public static void tickSpeaker(StageBoxSpeakerBlockEntity speaker) {
        BlockPos pos = speaker.getBlockPos();
        SpeakerSound sound = SOUNDS.get(pos);
        // An inactive or auto-paused speaker is silenced, and a later tick restarts it from the
        // synced position.
        if (!speaker.isActive()) {
            stopSpeaker(pos);
            return;
        }
        // Game time is the clock the sound compares with the synced position.
        long gameTime = speaker.getLevel().getGameTime();
        if (sound != null && sound.follows(speaker, gameTime)) {
            return;
        }
        // The old sound is stopped before a new one replaces it, for example after a song, volume
        // or seek change.
        stopSpeaker(pos);
        // A client that lacks the file plays nothing.
        if (!Files.isRegularFile(StageBoxMusicLibrary.resolveSongPath(speaker.getPlayingSongPath()))) {
            return;
        }
        // Starts from the speaker's last synced position, not from zero.
        sound = new SpeakerSound(pos, speaker.getPlayingSongPath(), speaker.getPlaybackTicks(), speaker.getVolumePercent(), gameTime);
        SOUNDS.put(pos, sound);
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    public static void stopSpeaker(BlockPos pos) {
        SpeakerSound sound = SOUNDS.remove(pos);
        if (sound != null) {
            Minecraft.getInstance().getSoundManager().stop(sound);
        }
    }

    private static final class SpeakerSound extends AbstractSoundInstance {
        private final String songPath;
        private final int startTicks;
        private final int volumePercent;
        private final long startGameTime;
        private int lastSyncedTicks;

        SpeakerSound(BlockPos pos, String songPath, int startTicks, int volumePercent, long startGameTime) {
            // The records sound category, so the player's volume setting for that category scales
            // this sound.
            super(SPEAKER_SOUND, SoundSource.RECORDS, RandomSource.create());
            this.songPath = songPath;
            this.startTicks = startTicks;
            this.volumePercent = volumePercent;
            this.startGameTime = startGameTime;
            this.lastSyncedTicks = startTicks;
            // Volume 75 gives 0.75.
            this.volume = volumePercent / 100.0F;
            this.x = pos.getX() + 0.5D;
            this.y = pos.getY() + 0.5D;
            this.z = pos.getZ() + 0.5D;
        }

        /**
         * The song from this client's music folder instead of the placeholder that sounds.json names,
         * from the start position on.
         */
        @Override
        public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
            // Opening and skipping run off the calling thread. The checked IOException is wrapped
            // because a supplier can't throw it.
            return CompletableFuture.supplyAsync(() -> {
                try {
                    return openFromStart();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }

        private AudioStream openFromStart() throws IOException {
            AudioStream stream = new JOrbisAudioStream(Files.newInputStream(StageBoxMusicLibrary.resolveSongPath(this.songPath)));
            AudioFormat format = stream.getFormat();
            // The decoded audio before the start position is read and dropped.
            long skip = (long) (this.startTicks / 20.0D * format.getSampleRate()) * format.getFrameSize();
            ByteBuffer head = ByteBuffer.allocate(0);
            // Reads at most 64 KiB at a time. Stops when enough is dropped, or when the stream
            // ends with null or an empty buffer.
            while (skip > 0 && (head = stream.read((int) Math.min(skip, 65536))) != null && head.hasRemaining()) {
                // The last chunk may be only partly dropped; its position moves past the dropped
                // bytes.
                int dropped = (int) Math.min(skip, head.remaining());
                head.position(head.position() + dropped);
                skip -= dropped;
            }
            // What remains of that last chunk is played first, so no audio after the start is
            // lost.
            ByteBuffer rest = head;
            return new AudioStream() {
                private ByteBuffer first = rest;

                @Override
                public AudioFormat getFormat() {
                    return format;
                }

                @Override
                public ByteBuffer read(int size) throws IOException {
                    // The first read returns the leftover, whatever size is asked for; later reads
                    // go straight to the decoder.
                    ByteBuffer next = this.first != null && this.first.hasRemaining() ? this.first : stream.read(size);
                    this.first = null;
                    return next;
                }

                @Override
                public void close() throws IOException {
                    stream.close();
                }
            };
        }

        boolean follows(StageBoxSpeakerBlockEntity speaker, long gameTime) {
            // A new song or volume needs a new sound, because both are fixed at construction.
            if (!this.songPath.equals(speaker.getPlayingSongPath()) || this.volumePercent != speaker.getVolumePercent()) {
                return false;
            }
            // The server sends the position now and then; only a newly sent one is compared.
            if (speaker.getPlaybackTicks() != this.lastSyncedTicks) {
                this.lastSyncedTicks = speaker.getPlaybackTicks();
                // The expected position is the start plus elapsed game time. A sound started at
                // 100 at game time 1000 expects 160 at 1060. A synced 200 differs by 40, which is
                // over 10, so the sound is replaced.
                return Math.abs(this.startTicks + gameTime - this.startGameTime - this.lastSyncedTicks) <= RESYNC_TICKS;
            }
            return true;
        }

        @Override
        public String toString() {
            return this.songPath + " from " + StageBoxOggAudioCache.formatTicks(this.startTicks)
                    + " (tick " + this.startTicks + ") at volume " + this.volumePercent + "%";
        }
    }
}
