/*
 * Reads an Ogg Vorbis song's length in game ticks by walking its Ogg pages, and caches each length
 * found in a concurrent map keyed by the song's relative path. Also formats ticks as minutes and
 * seconds.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.speaker.StageBoxMusicLibrary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StageBoxOggAudioCache {
    private static final Map<String, Integer> DURATION_TICKS = new ConcurrentHashMap<>();

    private StageBoxOggAudioCache() {
    }

    public static int getDurationTicks(String relativePath) {
        // A blank path means no song and gives 0.
        if (relativePath.isBlank()) {
            return 0;
        }
        Integer cached = DURATION_TICKS.get(relativePath);
        if (cached != null) {
            return cached;
        }
        int ticks = readDurationTicks(relativePath);
        // 0 is not cached, so a song that is added or fixed later is read again.
        if (ticks > 0) {
            DURATION_TICKS.put(relativePath, ticks);
        }
        return ticks;
    }

    private static int readDurationTicks(String relativePath) {
        try {
            byte[] data = Files.readAllBytes(StageBoxMusicLibrary.resolveSongPath(relativePath));
            // Ogg header fields are little-endian.
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            long sampleRate = 0;
            long samples = 0;
            int offset = 0;
            // Each page is a 27-byte header, a segment table and a body as long as the table's sum.
            while (offset < data.length && new String(data, offset, 4, StandardCharsets.US_ASCII).equals("OggS")) {
                // Byte 26 of the header is the segment count. Each table byte is one segment's
                // length, 0 to 255.
                int segments = buffer.get(offset + 26) & 0xFF;
                int body = offset + 27 + segments;
                int bodySize = 0;
                for (int i = 0; i < segments; i++) {
                    bodySize += buffer.get(offset + 27 + i) & 0xFF;
                }
                // Only the first page holds the Vorbis identification header: packet type 1
                // followed by vorbis. Its sample rate is the unsigned int at byte 12.
                if (offset == 0 && buffer.get(body) == 1
                        && new String(data, body + 1, 6, StandardCharsets.US_ASCII).equals("vorbis")) {
                    sampleRate = buffer.getInt(body + 12) & 0xFFFFFFFFL;
                }
                // The granule position of the last page is the total sample count.
                samples = buffer.getLong(offset + 6);
                offset = body + bodySize;
            }
            // For 441000 samples at 44100 Hz this is 441000 * 20 / 44100 = 200 ticks, which is ten
            // seconds.
            return sampleRate > 0 ? (int) Math.max(0, samples * 20 / sampleRate) : 0;
        } catch (IOException | IndexOutOfBoundsException e) {
            // A short or cut-off file throws IndexOutOfBoundsException and counts as unknown.
            return 0;
        }
    }

    public static String formatTicks(int ticks) {
        // For example, 2450 ticks is 122 seconds, shown as 2:02.
        int seconds = Math.max(0, ticks) / 20;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
