/*
 * Checks that using a speaker, and not a wire, opens its screen, and that the library panel lists
 * playlists and songs sorted without regard to case, scrolls with clamping, and filters by search
 * text.
 */
package com.example.stagebox.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.stagebox.StageBox;
import com.example.stagebox.StageBoxTestGame;

import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class StageBoxSpeakerScreenTest {
    @Test
    void usingASpeakerOpensItsScreen() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame()) {
            game.place(StageBox.SPEAKER_WIRE.get(), 1, 64, 0);
            // A wire opens no screen.
            game.open(1, 64, 0);
            assertNull(game.client.screen);
            game.place(StageBox.SPEAKER.get(), 2, 64, 1);
            StageBoxSpeakerScreen screen = game.open(2, 64, 1);
            assertEquals(new BlockPos(2, 64, 1), screen.getMenu().getBlockPos());
            List<String> texts = game.texts();
            assertTrue(texts.containsAll(List.of("Speaker", "OFF", "Playlists", "Songs")));
            // Some drawn text contains the music folder's path.
            assertTrue(texts.stream().anyMatch(text -> text.contains("stagebox_music")));
        }
    }

    @Test
    void libraryIsListedSortedSearchedAndScrolled() throws Exception {
        try (StageBoxTestGame game = new StageBoxTestGame("rock/Z.ogg", "Party/g.ogg", "Party/b.ogg", "Party/F.ogg",
                "Party/a.ogg", "Party/e.ogg", "Party/C.ogg", "Party/d.ogg")) {
            game.place(StageBox.SPEAKER.get(), 0, 64, 0);
            StageBoxSpeakerScreen screen = game.open(0, 64, 0);
            // Widget 0 is the search field. Playlists and songs sort ignoring case, the first
            // playlist is selected with "> ", and only six songs fit, so "g" is not shown.
            assertEquals(List.of("> Party", "  rock", "  a", "  b", "  C", "  d", "  e", "  F"), game.widgets().subList(1, 9));
            game.click(302, 98);
            // The list moved down one row, so "b" now sits where "a" was.
            assertEquals("  b", game.widgets().get(3));
            screen.mouseScrolled(screen.getGuiLeft() + 200, screen.getGuiTop() + 100, 0.0D, 1.0D);
            assertEquals("  a", game.widgets().get(3));
            screen.mouseScrolled(screen.getGuiLeft() + 200, screen.getGuiTop() + 100, 0.0D, -5.0D);
            // Scrolling down 5 rows stops at the last offset: seven songs with six shown leave one
            // row to move.
            assertEquals("  b", game.widgets().get(3));
            game.click(200, 49);
            "Z".chars().forEach(c -> screen.charTyped((char) c, 0));
            // Typing "Z" keeps only the playlist holding a matching song.
            assertEquals(List.of("Search", "  rock", "^"), game.widgets().subList(0, 3));
            game.click(60, 52);
            assertEquals("  Z", game.widgets().get(2));
        }
    }
}
