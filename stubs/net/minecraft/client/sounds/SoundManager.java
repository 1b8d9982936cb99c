// Stand-in for the game: resolves each sound through its mod's sounds.json and reads a streamed
// sound's audio to its end, as the engine does when it feeds a source, but records the sounds that
// play instead of sending them to an audio device.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioFormat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private static final int FEED_BYTES = 65536;
    private final Map<SoundInstance, String> playing = new LinkedHashMap<>();

    /**
     * The first sound of the event's sounds.json entry whose file is packed, or null for an unknown
     * event.
     */
    private static Sound resolve(ResourceLocation event) {
        try (InputStream in = SoundManager.class.getResourceAsStream("/assets/" + event.namespace() + "/sounds.json")) {
            JsonObject entry = in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject(event.path());
            if (entry != null) {
                for (JsonElement element : entry.getAsJsonArray("sounds")) {
                    JsonObject sound = element.getAsJsonObject();
                    String[] name = sound.get("name").getAsString().split(":", 2);
                    if (SoundManager.class.getResource("/assets/" + name[0] + "/sounds/" + name[1] + ".ogg") != null) {
                        return new Sound(sound.has("stream") && sound.get("stream").getAsBoolean());
                    }
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void play(SoundInstance sound) {
        Sound resolved = resolve(sound.getLocation());
        if (resolved == null) {
            return;
        }
        String stream = "";
        if (resolved.shouldStream()) {
            try (AudioStream audio = sound.getStream(new SoundBufferLibrary(), resolved, false).join()) {
                AudioFormat format = audio.getFormat();
                long bytes = 0;
                for (ByteBuffer buffer = audio.read(FEED_BYTES); buffer != null && buffer.hasRemaining();
                        buffer = audio.read(FEED_BYTES)) {
                    bytes += buffer.remaining();
                }
                stream = String.format(Locale.ROOT, "stream %.0f Hz %d ch %.1f s", format.getSampleRate(),
                        format.getChannels(), bytes / format.getFrameSize() / format.getSampleRate());
            } catch (CompletionException | IOException e) {
                // The game plays nothing for a stream it cannot open.
                return;
            }
        }
        playing.put(sound, stream);
    }

    /**
     * What a playing streamed sound's stream gave: its format and seconds of audio.
     */
    public String getStreamFigures(SoundInstance sound) {
        return playing.get(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop() {
        playing.clear();
    }

    public List<SoundInstance> getPlayingSounds() {
        return List.copyOf(playing.keySet());
    }
}
