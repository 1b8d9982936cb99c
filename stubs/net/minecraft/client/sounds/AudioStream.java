// Stand-in for the game: decoded audio that the sound engine reads to feed a source.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    /**
     * At least the given number of bytes, or fewer at the end of the stream (an empty buffer once it
     * is over).
     */
    ByteBuffer read(int size) throws IOException;
}
