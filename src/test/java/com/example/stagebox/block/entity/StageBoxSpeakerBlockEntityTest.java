/*
 * Checks that speaker screen clicks change the server block entity and reach the client copy, that
 * playback counts one step per server tick, pauses while no player is near and ends at the song's
 * length, and that selection and volume are kept over a restart while an action from a player too
 * far away is ignored.
 */
package com.example.stagebox.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.StageBoxTestGame;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.StageBoxNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import org.junit.jupiter.api.Test;

class StageBoxSpeakerBlockEntityTest {
    @Test
    void screenActionsReachServerAndClientSpeaker() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame("Party/A.ogg", "Party/B.ogg")) {
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            game.open(0, 64, 0);
            StageBoxSpeakerBlockEntity speaker = game.serverEntity(0, 64, 0);
            // Selecting a song row only selects it; playback does not start.
            game.click(200, 76);
            assertEquals("Party/A.ogg", speaker.getSelectedSongPath());
            assertFalse(speaker.isActive());
            game.tick(1);
            game.click(360, 52);
            assertTrue(speaker.isActive());
            assertEquals("Party/A.ogg", speaker.getPlayingSongPath());
            // 64 is the length of the copied tone.
            assertEquals(64, speaker.getPlayingDurationTicks());
            game.click(360, 150);
            assertEquals(50, speaker.getVolumePercent());
            game.click(360, 174);
            // Half of the 64-tick song.
            assertEquals(32, speaker.getPlaybackTicks());
            game.click(360, 100);
            assertEquals("Party/B.ogg", speaker.getPlayingSongPath());
            StageBoxSpeakerBlockEntity clientSpeaker = game.clientEntity(0, 64, 0);
            // The client copy already shows the change without a tick, because each click is
            // flushed.
            assertEquals("Party/B.ogg", clientSpeaker.getPlayingSongPath());
            game.tick(1);
            game.click(360, 76);
            assertFalse(speaker.wantsPlayback());
            // Stopping clears the song on the client and resets the position to 0.
            assertEquals("", clientSpeaker.getPlayingSongPath());
            assertEquals(0, speaker.getPlaybackTicks());
        }
    }

    @Test
    void playbackAdvancesPausesWithoutPlayersAndStopsAtTheEnd() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame("Party/A.ogg")) {
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            game.open(0, 64, 0);
            game.click(360, 124);
            StageBoxSpeakerBlockEntity speaker = game.serverEntity(0, 64, 0);
            game.tick(10);
            assertEquals(10, speaker.getPlaybackTicks());
            game.walk(0, 64, 70);
            game.tick(5);
            // The position stays at 10, so playback was held from the first tick without a nearby
            // player.
            assertTrue(speaker.isAutoPaused());
            assertFalse(speaker.isActive());
            assertEquals(10, speaker.getPlaybackTicks());
            game.walk(0, 64, 50);
            game.tick(1);
            assertTrue(speaker.isActive());
            // Counting resumes on the very tick the player returns: 10 + 1.
            assertEquals(11, speaker.getPlaybackTicks());
            game.tick(53);
            // 11 + 53 = 64 ticks, the song's full length, so it stops exactly at its end.
            assertFalse(speaker.wantsPlayback());
            assertEquals("", speaker.getPlayingSongPath());
        }
    }

    @Test
    void selectionAndVolumeSurviveRestartAndFarPlayersAreIgnored() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame("Party/A.ogg")) {
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            game.open(0, 64, 0);
            game.click(200, 76);
            game.click(330, 150);
            // Values read after this come back from saved data.
            game.server.restart();
            StageBoxSpeakerBlockEntity speaker = game.serverEntity(0, 64, 0);
            assertEquals("Party/A.ogg", speaker.getSelectedSongPath());
            assertEquals(14, speaker.getVolumePercent());
            assertEquals(14, game.<StageBoxSpeakerBlockEntity>clientEntity(0, 64, 0).getVolumePercent());
            // A player 9 blocks away is already too far, so the play packet below changes nothing.
            game.walk(0, 64, 9);
            StageBoxNetwork.sendToServer(new SpeakerActionPacket(new BlockPos(0, 64, 0), SpeakerActionPacket.Action.PLAY,
                    "Party", "Party/A.ogg", 100, 0, 64));
            Connection.flush();
            assertFalse(speaker.wantsPlayback());
        }
    }
}
