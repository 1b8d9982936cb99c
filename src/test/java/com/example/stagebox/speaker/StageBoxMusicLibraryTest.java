/*
 * Checks that scanning the music folder creates it when missing, turns subfolders holding .ogg
 * files into playlists sorted ignoring case, and finds songs and playlists by name regardless of
 * case.
 */
package com.example.stagebox.speaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StageBoxMusicLibraryTest {
    @Test
    void scansPlaylistsAndSongsSorted(@TempDir Path gameDir) throws Exception {
        FMLPaths.setGameDir(gameDir);
        Path music = gameDir.resolve("stagebox_music");
        // A missing folder gives an empty library and is created.
        assertFalse(StageBoxMusicLibrary.scanLibrary().hasSongs());
        assertTrue(Files.isDirectory(music));

        // notes.txt is not a song, the upper-case .OGG is, and the empty folder below gives no
        // playlist.
        for (String file : List.of("Rock/b.ogg", "Rock/A.OGG", "Rock/notes.txt", "chill/song.ogg")) {
            Files.createDirectories(music.resolve(file).getParent());
            Files.writeString(music.resolve(file), "x");
        }
        Files.createDirectories(music.resolve("Empty"));

        StageBoxMusicLibrary.MusicLibrarySnapshot library = StageBoxMusicLibrary.scanLibrary();
        // "chill" sorts before "Rock" because case is ignored.
        assertEquals(List.of("chill", "Rock"), library.playlists().stream().map(StageBoxMusicLibrary.MusicPlaylist::name).toList());
        assertEquals(List.of("Rock/A.OGG", "Rock/b.ogg"),
                library.songsForPlaylist("ROCK").stream().map(StageBoxMusicLibrary.MusicSong::relativePath).toList());
        // Song lookup ignores case, and the display name drops the folder and extension.
        assertEquals("A", library.findSong("rock/a.ogg").displayName());
        assertEquals("b", StageBoxMusicLibrary.getSongDisplayName("Rock/b.ogg"));
    }
}
