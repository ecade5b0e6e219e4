/*
 * Stand-in for the Twilio Client SDK's WAV reader (not served by any registry), used by the
 * vendored AwesomeSoundPoolLoadThread: it reads a RIFF/WAVE stream, checks that it holds the
 * format the sound pool plays (PCM, 44100 Hz, 16 bit, stereo) and gives its sample bytes.
 */
package com.twilio.client.impl.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WaveFile {

    private final byte[] bytes;
    private byte[] data;

    public WaveFile(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1)
            buffer.write(chunk, 0, n);
        bytes = buffer.toByteArray();
    }

    /**
     * Throws when the stream is not a WAV file in the sound pool's format or has no data chunk.
     */
    public void validateHeaders() throws IOException {
        if (bytes.length < 12 || !tag(0, "RIFF") || !tag(8, "WAVE"))
            throw new IOException("Not a RIFF/WAVE file");
        boolean formatSeen = false;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            int size = int32(pos + 4);
            int body = pos + 8;
            if (size < 0 || body + size > bytes.length) size = bytes.length - body;
            if (tag(pos, "fmt ")) {
                int format = int16(body);
                int channels = int16(body + 2);
                int sampleRate = int32(body + 4);
                int bits = int16(body + 14);
                if (format != 1 || channels != 2 || sampleRate != 44100 || bits != 16)
                    throw new IOException("Unsupported WAV format: format " + format + ", " + channels
                            + " channels, " + sampleRate + " Hz, " + bits + " bit");
                formatSeen = true;
            } else if (tag(pos, "data")) {
                if (!formatSeen) throw new IOException("WAV data chunk before its format chunk");
                data = new byte[size];
                System.arraycopy(bytes, body, data, 0, size);
                return;
            }
            // Chunks are padded to an even size.
            pos = body + size + (size & 1);
        }
        throw new IOException("WAV file has no data chunk");
    }

    /** The sample bytes; null until validateHeaders has found them. */
    public byte[] getData() {
        return data;
    }

    private boolean tag(int pos, String name) {
        for (int i = 0; i < 4; i++)
            if (bytes[pos + i] != (byte) name.charAt(i)) return false;
        return true;
    }

    private int int16(int pos) {
        return (bytes[pos] & 0xFF) | (bytes[pos + 1] & 0xFF) << 8;
    }

    private int int32(int pos) {
        return int16(pos) | int16(pos + 2) << 16;
    }
}
