// Stand-in for Minecraft's RegistryFriendlyByteBuf: a byte buffer with var-ints and length-capped UTF-8 strings.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reading;

    public void writeBoolean(boolean value) { written.write(value ? 1 : 0); }
    public void writeInt(int value) { written.writeBytes(ByteBuffer.allocate(4).putInt(value).array()); }

    /** Seven bits a byte, lowest first; the high bit says more follow. */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
    }

    /** Refuses a string of more than max characters; reading refuses one too. */
    public void writeUtf(String text, int max) {
        // Minecraft throws Netty's EncoderException here, and DecoderException when reading, while
        // this stub throws IllegalStateException.
        if (text.length() > max) throw new IllegalStateException("A string of " + text.length() + " characters is over the cap of " + max);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        written.writeBytes(bytes);
    }

    public boolean readBoolean() { return reader().get() != 0; }
    public int readInt() { return reader().getInt(); }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = reader().get();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }

    public String readUtf(int max) {
        int length = readVarInt();
        if (length > max * 3) throw new IllegalStateException("A received string of " + length + " bytes is over the cap of " + max * 3);
        byte[] bytes = new byte[length];
        reader().get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > max) throw new IllegalStateException("A received string of " + text.length() + " characters is over the cap of " + max);
        return text;
    }

    private ByteBuffer reader() {
        // This stub copies the bytes once, at the first read, so anything written later is never
        // read, unlike a Netty buffer.
        if (reading == null) reading = ByteBuffer.wrap(written.toByteArray());
        return reading;
    }
}
