// Stand-in for the game: a byte buffer that payloads are written to and read from.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public FriendlyByteBuf() {
    }

    public FriendlyByteBuf(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeUtf(String value) {
        io(() -> {
            // Modified UTF-8 with a two-byte length here; the game writes a VarInt length and
            // standard UTF-8.
            out.writeUTF(value);
            return 0;
        });
        return this;
    }

    public String readUtf() {
        return io(in::readUTF);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        // Writes a fixed four-byte int here; the game's VarInt takes one to five bytes by size.
        return writeInt(value);
    }

    public int readVarInt() {
        return readInt();
    }

    public FriendlyByteBuf writeInt(int value) {
        io(() -> {
            out.writeInt(value);
            return 0;
        });
        return this;
    }

    public int readInt() {
        return io(in::readInt);
    }

    public FriendlyByteBuf writeLong(long value) {
        io(() -> {
            out.writeLong(value);
            return 0;
        });
        return this;
    }

    public long readLong() {
        return io(in::readLong);
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        io(() -> {
            out.writeBoolean(value);
            return 0;
        });
        return this;
    }

    public boolean readBoolean() {
        return io(in::readBoolean);
    }

    private interface IoCall<T> {
        T call() throws IOException;
    }

    private static <T> T io(IoCall<T> call) {
        try {
            return call.call();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
