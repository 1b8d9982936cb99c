/*
 * Checks reading an Ogg song's length in ticks from its last page, with 0 for a missing, non-Ogg
 * or cut-off file, and formatting ticks as minutes and seconds.
 */
package com.example.stagebox.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StageBoxOggAudioCacheTest {
    @Test
    void readsDurationFromLastPage(@TempDir Path gameDir) throws Exception {
        FMLPaths.setGameDir(gameDir);
        Path song = gameDir.resolve("stagebox_music/Test/tone.ogg");
        // Missing at first: 0, and not cached, so the file is found once it exists.
        assertEquals(0, StageBoxOggAudioCache.getDurationTicks("Test/tone.ogg"));
        Files.createDirectories(song.getParent());
        try (InputStream in = getClass().getResourceAsStream("/stagebox_music/Test/tone.ogg")) {
            Files.copy(in, song);
        }
        // 25840 samples at 8000 Hz = 64.6 ticks, rounded down.
        assertEquals(64, StageBoxOggAudioCache.getDurationTicks("Test/tone.ogg"));
        // Text that is not Ogg data gives 0.
        Files.writeString(song.resolveSibling("bad.ogg"), "not an ogg file");
        assertEquals(0, StageBoxOggAudioCache.getDurationTicks("Test/bad.ogg"));
        // Only the first 70 bytes are kept, so the last page is gone and the length is 0.
        Files.write(song.resolveSibling("cut.ogg"), Arrays.copyOf(Files.readAllBytes(song), 70));
        assertEquals(0, StageBoxOggAudioCache.getDurationTicks("Test/cut.ogg"));

        // 64 ticks is 3.2 seconds, shown as "0:03"; 1300 ticks is 65 seconds, "1:05"; a negative
        // value shows "0:00".
        assertEquals("0:03", StageBoxOggAudioCache.formatTicks(64));
        assertEquals("1:05", StageBoxOggAudioCache.formatTicks(1300));
        assertEquals("0:00", StageBoxOggAudioCache.formatTicks(-40));
    }
}
