/*
 * Rewrites the first 44 bytes of a file as a RIFF/WAVE PCM header and treats everything after them
 * as sample data. The sizes come from the file's length at the time of the call, so it belongs
 * after the last sample has been written.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the 44-byte RIFF/WAVE header of a PCM file in place at offset 0, with the chunk sizes
 * taken from the file's current length.
 */
public class WavHeaderWriter {

    public static class WavFormat {
        public final int sampleRate;
        public final short channels;
        public final short bitsPerSample;

        public WavFormat(int sampleRate, short channels, short bitsPerSample) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.bitsPerSample = bitsPerSample;
        }
    }

    public static void write(WavFormat format, String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // A file shorter than the header counts as empty, and the writes below extend it to 44
            // bytes.
            long dataSize = Math.max(0, file.length() - 44);
            // Example: mono 16-bit gives 2 bytes per frame, which makes a byte rate of 88200 at
            // 44100 Hz.
            int blockAlign = format.channels * format.bitsPerSample / 8;
            file.seek(0);
            file.writeBytes("RIFF");
            // RandomAccessFile writes big-endian, so each number is byte-reversed into the
            // little-endian order WAV uses; dataSize + 36 equals the file length minus 8.
            file.writeInt(Integer.reverseBytes((int) (dataSize + 36)));
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes(format.channels));
            file.writeInt(Integer.reverseBytes(format.sampleRate));
            file.writeInt(Integer.reverseBytes(format.sampleRate * blockAlign));
            file.writeShort(Short.reverseBytes((short) blockAlign));
            file.writeShort(Short.reverseBytes(format.bitsPerSample));
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes((int) dataSize));
        }
    }
}
