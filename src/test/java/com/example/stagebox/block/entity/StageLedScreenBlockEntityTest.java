/*
 * Checks the speaker's LED tab: it counts only screens that touch the speaker or a joined wire,
 * edits apply to the chosen screen alone, and the stored settings come back on the widgets and
 * after a restart. A second test turns sync on so a screen follows the speaker's play and stop,
 * and sends control packets directly to show that an unjoined screen is left alone and a joined
 * one has its values limited.
 */
package com.example.stagebox.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.StageBoxTestGame;
import com.example.stagebox.network.SpeakerLedScreenControlPacket;
import com.example.stagebox.network.StageBoxNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import org.junit.jupiter.api.Test;

class StageLedScreenBlockEntityTest {
    @Test
    void ledTabListsJoinedScreensAndApplyStoresTheEditor() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame("Party/A.ogg")) {
            // 2,64,0 joins through the wire, 0,65,0 touches the speaker, and 5,65,5 touches
            // neither, which gives "2 joined".
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            game.place(StageBox.SPEAKER_WIRE.get(), 1, 64, 0);
            game.place(StageBox.LED_SCREEN.get(), 2, 64, 0);
            game.place(StageBox.LED_SCREEN.get(), 0, 65, 0);
            game.place(StageBox.LED_SCREEN.get(), 5, 65, 5);
            game.open(0, 64, 0);
            game.click(172, 214);
            assertTrue(game.texts().containsAll(List.of("2 joined", "Screen 1")));
            // The edits that follow land on the screen at 0,65,0 only; the one at 2,64,0 keeps
            // empty text.
            game.click(76, 93);
            game.click(269, 69);
            "Hi!".chars().forEach(c -> game.client.screen.charTyped((char) c, 0));
            game.click(269, 135);
            game.click(269, 157);
            game.click(170, 178);
            game.click(368, 214);
            game.click(218, 91);
            // The server values are read only after this last click.
            game.click(324, 91);
            StageLedScreenBlockEntity screen = game.serverEntity(0, 65, 0);
            assertEquals("Hi!", screen.getText());
            assertEquals(0xFF4141, screen.getColorRgb());
            assertEquals(3, screen.getMode());
            assertEquals(1, screen.getSpeedPercent());
            assertEquals(2000, screen.getTextScalePercent());
            assertFalse(screen.isScreenOn());
            assertEquals("", game.<StageLedScreenBlockEntity>serverEntity(2, 64, 0).getText());
            // Going back to the screen shows the stored values on its widgets.
            game.click(76, 193);
            assertTrue(game.widgets().containsAll(List.of("Text Color: Red", "Mode: Blink", "Screen: Off")));
            game.server.restart();
            // The text survives a restart on the client as well.
            assertEquals("Hi!", game.<StageLedScreenBlockEntity>clientEntity(0, 65, 0).getText());
        }
    }

    @Test
    void syncedScreenFollowsTheSpeakerAndScreensNotJoinedAreLeftAlone() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame("Party/A.ogg")) {
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            game.place(StageBox.LED_SCREEN.get(), 0, 65, 0);
            game.place(StageBox.LED_SCREEN.get(), 5, 65, 5);
            game.open(0, 64, 0);
            game.click(172, 214);
            // With sync on, the screen stays off while the speaker is stopped.
            game.click(269, 113);
            game.click(324, 91);
            StageLedScreenBlockEntity screen = game.serverEntity(0, 65, 0);
            assertTrue(screen.isSyncWithSpeaker());
            assertFalse(screen.isScreenOn());
            game.click(38, 214);
            // Playing on the speaker tab turns the synced screen on at once; stopping turns it
            // off.
            game.click(360, 124);
            assertTrue(screen.isScreenOn());
            game.tick(1);
            game.click(360, 76);
            assertFalse(screen.isScreenOn());
            // 5,65,5 is not joined to the speaker, so this packet leaves its text empty.
            StageBoxNetwork.sendToServer(new SpeakerLedScreenControlPacket(new BlockPos(0, 64, 0), new BlockPos(5, 65, 5),
                    "x".repeat(300), 0x1000000, 40, 0, 300, 10, true, false));
            StageBoxNetwork.sendToServer(new SpeakerLedScreenControlPacket(new BlockPos(0, 64, 0), new BlockPos(0, 65, 0),
                    "x".repeat(300), 0x1000000, 40, 0, 300, 10, true, false));
            Connection.flush();
            assertEquals("", game.<StageLedScreenBlockEntity>serverEntity(5, 65, 5).getText());
            // The 300-character text is cut to 256, and the other values come back limited as the
            // assertions below show.
            assertEquals(256, screen.getText().length());
            assertEquals(0x1000000, screen.getColorRgb());
            assertEquals(11, screen.getMode());
            assertEquals(1, screen.getSpeedPercent());
            assertEquals(100, screen.getBrightnessPercent());
            assertEquals(50, screen.getTextScalePercent());
        }
    }
}
