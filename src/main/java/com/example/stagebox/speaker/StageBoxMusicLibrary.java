/*
 * Finds the .ogg songs under a stagebox_music folder in the game directory and returns them as a
 * snapshot of playlists built with List.copyOf. Each song is keyed by a relative path
 * "playlist/file", which resolveSongPath turns back into a file path, and has a display name that
 * is the file name without its .ogg ending. scanLibrary reads the disk on every call. The
 * snapshot's lookups are linear loops that ignore case.
 */
package com.example.stagebox.speaker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;
import org.jetbrains.annotations.Nullable;

public final class StageBoxMusicLibrary {
    private StageBoxMusicLibrary() {
    }

    public static Path getMusicDirectory() {
        // Relative to the game directory, so each game directory has its own music.
        return FMLPaths.GAMEDIR.get().resolve("stagebox_music");
    }

    public static Path resolveSongPath(String relativePath) {
        // Reverses the relative path built in scanLibrary.
        return getMusicDirectory().resolve(relativePath);
    }

    /**
     * Each sub-folder is a playlist and each .ogg file directly inside it is a song. Playlists
     * without songs are left out.
     */
    public static MusicLibrarySnapshot scanLibrary() {
        Path directory = getMusicDirectory();
        // When the folder is missing, the result is always an empty snapshot, whether or not it
        // can be created.
        if (!Files.isDirectory(directory)) {
            // The folder is created so players can find where to put their music.
            try {
                Files.createDirectories(directory);
            } catch (IOException ignored) {
            }
            return MusicLibrarySnapshot.empty();
        }
        List<MusicPlaylist> playlists = new ArrayList<>();
        try (Stream<Path> folders = Files.list(directory)) {
            // Only folders one level down count. Loose files in the music folder and deeper
            // sub-folders are not scanned.
            for (Path folder : folders.filter(Files::isDirectory).toList()) {
                String playlistName = folder.getFileName().toString();
                List<MusicSong> songs = new ArrayList<>();
                // An IOException while listing any one folder ends the whole scan, and the empty
                // snapshot is returned.
                try (Stream<Path> files = Files.list(folder)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String fileName = file.getFileName().toString();
                        if (isOgg(fileName)) {
                            // The path always uses '/', whatever the OS separator is.
                            String relativePath = playlistName + "/" + fileName;
                            songs.add(new MusicSong(playlistName, relativePath, getSongDisplayName(relativePath)));
                        }
                    }
                }
                if (!songs.isEmpty()) {
                    // Sorted ignoring case. For example, "beta", "Gamma" and "zeta" keep that
                    // order.
                    songs.sort(Comparator.comparing(song -> song.displayName().toLowerCase(Locale.ROOT)));
                    playlists.add(new MusicPlaylist(playlistName, List.copyOf(songs)));
                }
            }
        } catch (IOException e) {
            // Any listing failure gives an empty snapshot, never a partial one.
            return MusicLibrarySnapshot.empty();
        }
        // Playlists are sorted by name, ignoring case, just as songs are.
        playlists.sort(Comparator.comparing(playlist -> playlist.name().toLowerCase(Locale.ROOT)));
        return new MusicLibrarySnapshot(List.copyOf(playlists));
    }

    public static String getSongDisplayName(String relativePath) {
        // Without a '/', lastIndexOf gives -1, and the +1 keeps the whole string. For example,
        // "Rock/Song.OGG" gives "Song.OGG" and then "Song".
        String fileName = relativePath.substring(relativePath.lastIndexOf('/') + 1);
        return isOgg(fileName) ? fileName.substring(0, fileName.length() - 4) : fileName;
    }

    private static boolean isOgg(String fileName) {
        // The comparison ignores case, so ".OGG" matches. Names shorter than four characters give
        // a negative offset, for which regionMatches returns false.
        return fileName.regionMatches(true, fileName.length() - 4, ".ogg", 0, 4);
    }

    public record MusicSong(String playlistName, String relativePath, String displayName) {
    }

    public record MusicPlaylist(String name, List<MusicSong> songs) {
    }

    public record MusicLibrarySnapshot(List<MusicPlaylist> playlists) {
        public static MusicLibrarySnapshot empty() {
            return new MusicLibrarySnapshot(List.of());
        }

        public boolean hasSongs() {
            // This relies on scanLibrary dropping empty playlists, so any playlist it returns
            // holds at least one song.
            return !this.playlists.isEmpty();
        }

        @Nullable
        public MusicPlaylist findPlaylist(String name) {
            for (MusicPlaylist playlist : this.playlists) {
                if (playlist.name().equalsIgnoreCase(name)) {
                    return playlist;
                }
            }
            return null;
        }

        public List<MusicSong> songsForPlaylist(String name) {
            MusicPlaylist playlist = findPlaylist(name);
            // An unknown name gives an empty list rather than null.
            return playlist == null ? List.of() : playlist.songs();
        }

        public List<MusicSong> allSongs() {
            // A new list is built on every call: playlists in order, and within each playlist its
            // songs in order.
            List<MusicSong> songs = new ArrayList<>();
            for (MusicPlaylist playlist : this.playlists) {
                songs.addAll(playlist.songs());
            }
            return songs;
        }

        @Nullable
        public MusicSong findSong(String relativePath) {
            // This rebuilds allSongs on each lookup and returns the first path equal to the given
            // one, ignoring case.
            for (MusicSong song : allSongs()) {
                if (song.relativePath().equalsIgnoreCase(relativePath)) {
                    return song;
                }
            }
            return null;
        }
    }
}
