/*
 * Checks that the client plays the synced song from the speaker's position, keeps one sound while
 * nothing changes, and replaces it when the position, volume or play state changes. Breaking the
 * speaker or missing the song file on the client leaves nothing playing.
 */
package com.example.stagebox.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.StageBoxTestGame;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import org.junit.jupiter.api.Test;

class StageBoxSpeakerSoundManagerTest {
    private static List<SoundInstance> sounds(StageBoxTestGame game) {
        return game.client.getSoundManager().getPlayingSounds();
    }

    @Test
    void clientPlaysTheSyncedSongAtTheSpeakerAndFollowsEachChange() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame("Party/A.ogg")) {
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            game.open(0, 64, 0);
            game.click(360, 124);
            game.tick(1);
            SoundInstance sound = sounds(game).get(0);
            // Playback starts from the beginning of the song.
            assertTrue(sound.toString().startsWith("Party/A.ogg from 0:00"));
            // 64.5 is the middle of the speaker block at y 64.
            assertEquals(64.5D, sound.getY());
            assertEquals(1.0F, sound.getVolume());
            game.tick(20);
            // Still the same instance after 20 ticks, so the sound is not restarted each tick.
            assertEquals(List.of(sound), sounds(game));
            game.click(360, 174);
            game.tick(1);
            // After seeking, the sound starts again from tick 32.
            assertTrue(sounds(game).get(0).toString().contains("(tick 32)"));
            // The stream gives only the rest of the 64-tick song.
            assertEquals("stream 8000 Hz 1 ch 1.6 s", game.client.getSoundManager().getStreamFigures(sounds(game).get(0)));
            game.click(339, 150);
            game.tick(1);
            // The volume click gives 25%, shown as 0.25.
            assertEquals(0.25F, sounds(game).get(0).getVolume());
            game.click(360, 76);
            game.tick(1);
            assertEquals(List.of(), sounds(game));
        }
    }

    @Test
    void aClientWithoutTheFileOrWithoutTheSpeakerPlaysNothing() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame("Party/A.ogg")) {
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            game.open(0, 64, 0);
            game.click(360, 124);
            game.tick(1);
            assertEquals(1, sounds(game).size());
            game.breakBlock(0, 64, 0);
            // Breaking the block stops the sound without waiting for a tick.
            assertEquals(List.of(), sounds(game));
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            game.open(0, 64, 0);
            Files.delete(game.gameDir.resolve("stagebox_music/Party/A.ogg"));
            game.click(360, 124);
            game.tick(1);
            // The server still plays, but the client has no file, so no sound starts.
            assertTrue(game.<StageBoxSpeakerBlockEntity>serverEntity(0, 64, 0).isActive());
            assertEquals(List.of(), sounds(game));
        }
    }
}
