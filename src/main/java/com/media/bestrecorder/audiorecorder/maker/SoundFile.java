/*
 * Builds a frame table from an MP3 or 16-bit PCM WAV file in a single forward pass over a buffered
 * stream, then copies frame ranges from the same file into a new file. create picks the reader by
 * file extension, and the reader fills the frame arrays through addFrame. The write methods read
 * back through RandomAccessFile: MP3 frames by their stored offset and length, WAV frames by index
 * times frame size from dataOffset. A progress listener that returns false ends reading early, and
 * the frames read so far are kept.
 */
package com.media.bestrecorder.audiorecorder.maker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

/**
 * A recording (.mp3 or .wav) read as a list of frames, each with a gain for the waveform, and
 * written back out frame by frame. MP3 frames are the MPEG audio frames themselves (their gain is
 * the largest global_gain of the frame's side info) and are copied whole; WAV (16-bit PCM) frames
 * are blocks of SAMPLES_PER_WAV_FRAME samples, with their peak level as the gain.
 */
public class SoundFile {
    public interface SoundProgressListener {
        boolean onProgress(double fractionComplete);
    }

    public static final int SAMPLES_PER_WAV_FRAME = 1024;
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private final File file;
    private final boolean wav;
    private int sampleRate;
    private int samplesPerFrame;
    private int bitrateKbps;
    private int numFrames;
    private int[] frameGains = new int[0];
    // MP3: offset and length of each frame in the file.
    private int[] frameOffsets = new int[0];
    private int[] frameLengths = new int[0];
    // WAV: where the PCM data starts, its length and the bytes of one sample for all channels.
    private long dataOffset;
    private long dataSize;
    private int channels;
    private int blockAlign;

    private SoundFile(File file, boolean wav) {
        this.file = file;
        this.wav = wav;
    }

    /** Returns null for a file that is neither .mp3 nor .wav. */
    public static SoundFile create(String path, SoundProgressListener listener) throws IOException {
        // Lower-casing is only for the extension test; the file itself is opened with the path as
        // given.
        String name = path.toLowerCase(Locale.US);
        if (!name.endsWith(".mp3") && !name.endsWith(".wav")) {
            return null;
        }
        SoundFile soundFile = new SoundFile(new File(path), name.endsWith(".wav"));
        // readMp3 needs mark and reset, which BufferedInputStream supports; 64 KB also covers the
        // 48-byte look-ahead.
        try (InputStream in = new BufferedInputStream(new FileInputStream(path), 65536)) {
            if (soundFile.wav) soundFile.readWav(in, listener);
            else soundFile.readMp3(in, listener);
        }
        return soundFile;
    }

    public String getFileType() {
        return wav ? "WAV" : "MP3";
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitrateKbps() {
        return bitrateKbps;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    private void addFrame(int gain, int offset, int length) {
        // Arrays start empty and grow to 64, then double (64, 128, 256…), and all three always
        // keep the same length.
        if (numFrames == frameGains.length) {
            int size = Math.max(64, numFrames * 2);
            frameGains = Arrays.copyOf(frameGains, size);
            frameOffsets = Arrays.copyOf(frameOffsets, size);
            frameLengths = Arrays.copyOf(frameLengths, size);
        }
        frameGains[numFrames] = gain;
        frameOffsets[numFrames] = offset;
        frameLengths[numFrames] = length;
        numFrames++;
    }

    /**
     * Returns fewer than len bytes only at end of stream, which callers test for.
     */
    private static int readFully(InputStream in, byte[] buf, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = in.read(buf, n, len - n);
            if (r < 0) break;
            n += r;
        }
        return n;
    }

    /**
     * skip may return 0 without being at the end, so one byte is read to tell the two cases apart;
     * at end of stream it returns quietly.
     */
    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) return;
                s = 1;
            }
            n -= s;
        }
    }

    /**
     * Reads count bits big-endian, with bit 0 as the top bit of b[0]; for example bits(b, 4, 8)
     * joins the low nibble of b[0] with the high nibble of b[1].
     */
    private static int bits(byte[] b, int bitPos, int count) {
        int v = 0;
        for (int i = 0; i < count; i++, bitPos++) {
            v = (v << 1) | ((b[bitPos >> 3] >> (7 - (bitPos & 7))) & 1);
        }
        return v;
    }

    private void readMp3(InputStream in, SoundProgressListener listener) throws IOException {
        long fileSize = file.length();
        byte[] h = new byte[48];
        long pos = 0;
        int bitrateSum = 0;
        // Marks before the 10-byte probe so a file without an ID3 tag can be reset to byte 0.
        in.mark(10);
        if (readFully(in, h, 10) == 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
            // ID3v2 tag: a 10-byte header, a 28-bit size and an optional 10-byte footer.
            long size = ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f);
            // Syncsafe size: 7 bits per byte, so bytes 00 00 02 01 give 2*128+1 = 257 and the
            // audio starts at 267, or 277 with a footer.
            pos = 10 + size + ((h[5] & 0x10) != 0 ? 10 : 0);
            // The 10 header bytes were already read, so only the rest is skipped.
            skipFully(in, pos - 10);
        } else {
            in.reset();
        }
        while (pos + 4 <= fileSize) {
            // Peeks 48 bytes without consuming them, so the stream stays at pos; 48 covers a
            // header, a CRC, the largest side info and the 4-byte tag.
            in.mark(h.length);
            int n = readFully(in, h, h.length);
            in.reset();
            if (n < 4) break;
            int version = (h[1] >> 3) & 3; // 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
            int bitrateIndex = (h[2] >> 4) & 15;
            int rateIndex = (h[2] >> 2) & 3;
            // Layer III only, with a valid bitrate and sample rate.
            if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0 || version == 1 || ((h[1] >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                skipFully(in, 1);
                pos++;
                continue;
            }
            boolean v1 = version == 3;
            // MPEG 2 halves the MPEG 1 rate and MPEG 2.5 quarters it: index 0 gives 44100, 22050
            // or 11025 Hz.
            int rate = SAMPLE_RATES_V1[rateIndex] >> (v1 ? 0 : version == 2 ? 1 : 2);
            int bitrate = (v1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex];
            // For example MPEG 1 at 128 kbps and 44100 Hz gives 144*128000/44100 = 417 bytes, 418
            // with the padding bit set.
            int length = (v1 ? 144 : 72) * bitrate * 1000 / rate + ((h[2] >> 1) & 1);
            // A frame cut short by the end of the file is left out.
            if (pos + length > fileSize) break;
            boolean mono = ((h[3] >> 6) & 3) == 3;
            int nch = mono ? 1 : 2;
            int sideStart = (h[1] & 1) == 0 ? 6 : 4; // after the CRC, if any
            int sideLength = v1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
            String tag = new String(h, sideStart + sideLength, 4, "ISO-8859-1");
            // A Xing/Info frame at the start carries the file's length, not audio.
            if (!(numFrames == 0 && (tag.equals("Xing") || tag.equals("Info")))) {
                // Skips main_data_begin, private bits and, in MPEG 1, the scfsi bits to reach the
                // first granule/channel block.
                int bit = sideStart * 8 + (v1 ? 9 + (mono ? 5 : 3) + 4 * nch : 8 + nch);
                int gain = 0;
                for (int gr = 0; gr < (v1 ? 2 : 1); gr++) {
                    for (int ch = 0; ch < nch; ch++) {
                        // global_gain follows part2_3_length (12 bits) and big_values (9 bits) in
                        // each block; blocks are 59 bits in MPEG 1 and 63 in MPEG 2.
                        gain = Math.max(gain, bits(h, bit + 21, 8));
                        bit += v1 ? 59 : 63;
                    }
                }
                addFrame(gain, (int) pos, length);
                bitrateSum += bitrate;
                sampleRate = rate;
                samplesPerFrame = v1 ? 1152 : 576;
            }
            skipFully(in, length);
            pos += length;
            // Progress is reported every 64 frames, as the fraction of file bytes passed.
            if (numFrames % 64 == 0 && listener != null && !listener.onProgress((double) pos / fileSize)) {
                break;
            }
        }
        // The average over all frames, so a variable-bitrate file gets its mean rate.
        bitrateKbps = numFrames > 0 ? bitrateSum / numFrames : 0;
    }

    /**
     * Little-endian value of len bytes; for example 44 AC 00 00 gives 44100.
     */
    private static int le(byte[] b, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    private void readWav(InputStream in, SoundProgressListener listener) throws IOException {
        byte[] h = new byte[16];
        if (readFully(in, h, 12) < 12 || !new String(h, 0, 4, "US-ASCII").equals("RIFF")
                || !new String(h, 8, 4, "US-ASCII").equals("WAVE")) {
            throw new IOException("Not a WAV file");
        }
        long pos = 12;
        int bitsPerSample = 0;
        while (true) {
            if (readFully(in, h, 8) < 8) throw new IOException("No data chunk");
            String id = new String(h, 0, 4, "US-ASCII");
            // Chunk sizes are unsigned 32-bit, so the mask keeps sizes above 2^31 positive.
            long size = le(h, 4, 4) & 0xffffffffL;
            pos += 8;
            if (id.equals("fmt ")) {
                readFully(in, h, 16);
                // Format code 1 is uncompressed PCM.
                if (le(h, 0, 2) != 1) throw new IOException("Not PCM");
                channels = le(h, 2, 2);
                sampleRate = le(h, 4, 4);
                blockAlign = le(h, 12, 2);
                bitsPerSample = le(h, 14, 2);
                // Skips any fmt bytes past the 16 read and the pad byte of an odd-sized chunk.
                skipFully(in, size - 16 + (size & 1));
            } else if (id.equals("data")) {
                break;
            } else {
                skipFully(in, size + (size & 1));
            }
            // Chunks are padded to an even length, so a 5-byte chunk takes 6 bytes.
            pos += size + (size & 1);
        }
        if (bitsPerSample != 16 || channels < 1) throw new IOException("Not 16-bit PCM");
        // pos already counts the data chunk's 8-byte header, so it is where the samples start.
        dataOffset = pos;
        // h still holds the data chunk header, because the loop broke right after reading it.
        long size = le(h, 4, 4) & 0xffffffffL;
        // A header that was never finished (size 0) or is too large: the data runs to the end.
        dataSize = (size == 0 || size > file.length() - pos) ? file.length() - pos : size;
        // Keeps whole sample blocks only: with blockAlign 4, 10 bytes become 8.
        dataSize -= dataSize % blockAlign;
        samplesPerFrame = SAMPLES_PER_WAV_FRAME;
        // For example 44100 Hz with blockAlign 4 gives 1411 kbps.
        bitrateKbps = sampleRate * blockAlign * 8 / 1000;
        int frameBytes = SAMPLES_PER_WAV_FRAME * blockAlign;
        byte[] buf = new byte[frameBytes];
        for (long done = 0; done < dataSize; done += frameBytes) {
            int n = readFully(in, buf, (int) Math.min(frameBytes, dataSize - done));
            int peak = 0;
            // Takes every 16-bit sample of every channel; the short cast sign-extends, so -32768
            // counts as 32768.
            for (int i = 0; i + 1 < n; i += 2) {
                peak = Math.max(peak, Math.abs((short) le(buf, i, 2)));
            }
            // WAV frames need no stored offset or length, as they are found by index.
            addFrame(peak, 0, 0);
            if (numFrames % 64 == 0 && listener != null && !listener.onProgress((double) done / dataSize)) {
                break;
            }
        }
    }

    /** Writes numFrames frames from startFrame into outFile. */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        writeRanges(outFile, startFrame, numFrames);
    }

    /** Writes two frame ranges one after the other, leaving out what lies between them. */
    public void writeFileCut(File outFile, int start1, int num1, int start2, int num2) throws IOException {
        writeRanges(outFile, start1, num1, start2, num2);
    }

    /** Writes two overlapping frame ranges one after the other, so the overlap is heard twice. */
    public void writeFileDuplicated(File outFile, int start1, int num1, int start2, int num2) throws IOException {
        writeRanges(outFile, start1, num1, start2, num2);
    }

    // ranges: start, count pairs, clamped to the frames there are.
    private void writeRanges(File outFile, int... ranges) throws IOException {
        long frameBytes = (long) SAMPLES_PER_WAV_FRAME * blockAlign;
        long total = 0;
        for (int i = 0; i < ranges.length; i += 2) {
            // Each range is clamped in place: with 100 frames, (90, 20) becomes (90, 10) and (-5,
            // 3) becomes (0, 3).
            ranges[i] = Math.max(0, Math.min(ranges[i], this.numFrames));
            ranges[i + 1] = Math.max(0, Math.min(ranges[i + 1], this.numFrames - ranges[i]));
            if (wav) {
                // The last frame may be partial, so the end is limited to dataSize before the
                // start is subtracted.
                total += Math.min(dataSize, (ranges[i] + ranges[i + 1]) * frameBytes) - ranges[i] * frameBytes;
            }
        }
        // At least one WAV frame; it grows below when an MP3 frame is longer.
        byte[] buf = new byte[(int) Math.max(4096, frameBytes)];
        try (RandomAccessFile src = new RandomAccessFile(file, "r");
             OutputStream out = new FileOutputStream(outFile)) {
            if (wav) {
                // MP3 output is only the copied frames, with no ID3 tag and no Xing frame; WAV
                // output gets a 44-byte header first.
                out.write(wavHeader(total));
            }
            for (int i = 0; i < ranges.length; i += 2) {
                for (int f = ranges[i]; f < ranges[i] + ranges[i + 1]; f++) {
                    long offset = wav ? dataOffset + f * frameBytes : frameOffsets[f];
                    int length = (int) (wav ? Math.min(frameBytes, dataSize - f * frameBytes) : frameLengths[f]);
                    if (length > buf.length) buf = new byte[length];
                    src.seek(offset);
                    src.readFully(buf, 0, length);
                    out.write(buf, 0, length);
                }
            }
        }
    }

    private byte[] wavHeader(long dataBytes) {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        putLe(h, 4, 36 + dataBytes);
        putAscii(h, 8, "WAVEfmt ");
        putLe(h, 16, 16);
        // Two 2-byte fields in one 4-byte write: format 1 in the low half, the channel count in
        // the high half.
        putLe(h, 20, 1 | (channels << 16));
        putLe(h, 24, sampleRate);
        putLe(h, 28, (long) sampleRate * blockAlign);
        // Block align in the low half and 16 bits per sample in the high half.
        putLe(h, 32, blockAlign | (16 << 16));
        putAscii(h, 36, "data");
        putLe(h, 40, dataBytes);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) b[off + i] = (byte) s.charAt(i);
    }

    private static void putLe(byte[] b, int off, long v) {
        // Writes only the low 4 bytes of v, little-endian.
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    public void release() {
        // After this, getNumFrames is 0 and every write range clamps to no frames.
        frameGains = new int[0];
        frameOffsets = new int[0];
        frameLengths = new int[0];
        numFrames = 0;
    }
}
