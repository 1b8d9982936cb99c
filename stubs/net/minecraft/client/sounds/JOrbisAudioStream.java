// Stand-in for the game: its Ogg Vorbis decoder, handing the decoding to JOrbis, as the game does.
package net.minecraft.client.sounds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

public class JOrbisAudioStream implements AudioStream {
    private static final int READ_BYTES = 4096;
    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final DspState dsp = new DspState();
    private final Block block = new Block(this.dsp);
    private final AudioFormat format;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        this.sync.init();
        this.info.init();
        Comment comment = new Comment();
        comment.init();
        for (int header = 0; header < 3; header++) {
            if (!nextPacket() || this.info.synthesis_headerin(comment, this.packet) < 0) {
                throw new IOException("Not an Ogg Vorbis stream");
            }
        }
        this.dsp.synthesis_init(this.info);
        this.block.init(this.dsp);
        this.format = new AudioFormat(this.info.rate, 16, this.info.channels, true, false);
    }

    private boolean nextPacket() throws IOException {
        while (this.stream.packetout(this.packet) != 1) {
            while (this.sync.pageout(this.page) != 1) {
                int index = this.sync.buffer(READ_BYTES);
                int read = this.input.read(this.sync.data, index, READ_BYTES);
                if (read <= 0) {
                    return false;
                }
                this.sync.wrote(read);
            }
            if (this.page.bos() != 0) {
                this.stream.init(this.page.serialno());
            }
            this.stream.pagein(this.page);
        }
        return true;
    }

    @Override
    public AudioFormat getFormat() {
        return this.format;
    }

    /**
     * Decodes whole packets until the size is reached, as 16-bit little-endian samples.
     */
    @Override
    public ByteBuffer read(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        float[][][] pcm = new float[1][][];
        int[] offsets = new int[this.info.channels];
        while (out.size() < size) {
            int samples = this.dsp.synthesis_pcmout(pcm, offsets);
            if (samples > 0) {
                for (int i = 0; i < samples; i++) {
                    for (int channel = 0; channel < this.info.channels; channel++) {
                        float value = Math.max(-1.0F, Math.min(1.0F, pcm[0][channel][offsets[channel] + i]));
                        int sample = Math.round(value * Short.MAX_VALUE);
                        out.write(sample);
                        out.write(sample >> 8);
                    }
                }
                this.dsp.synthesis_read(samples);
            } else if (!nextPacket()) {
                break;
            } else if (this.block.synthesis(this.packet) == 0) {
                this.dsp.synthesis_blockin(this.block);
            }
        }
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }
}
