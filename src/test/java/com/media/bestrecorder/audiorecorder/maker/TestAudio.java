package com.media.bestrecorder.audiorecorder.maker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Audio files for the editor tests, written in code. */
final class TestAudio {
    static final int MP3_FRAME_BYTES = 417; // MPEG 1 layer III, 128 kbps, 44.1 kHz, no padding

    /** A 16-bit mono 8 kHz WAV: one 1024-sample frame per level, each a square wave of that peak. */
    static File wav(File file, int... levels) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44 + levels.length * 2048).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + levels.length * 2048).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(levels.length * 2048);
        for (int level : levels) {
            for (int i = 0; i < 1024; i++) b.putShort((short) (i % 2 == 0 ? level : -level));
        }
        return write(file, b.array());
    }

    /** Silent mono MP3 frames whose side info carries the given global gains. */
    static byte[] mp3Frames(int... gains) {
        byte[] out = new byte[gains.length * MP3_FRAME_BYTES];
        for (int f = 0; f < gains.length; f++) {
            int o = f * MP3_FRAME_BYTES;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFB;
            out[o + 2] = (byte) 0x90;
            out[o + 3] = (byte) 0xC0;
            // global_gain of granule 0 sits at bits 39..46 of the side info, which starts at byte 4.
            int bits = gains[f] << 17;
            out[o + 4 + 4] |= (byte) (bits >> 24);
            out[o + 4 + 5] |= (byte) (bits >> 16);
        }
        return out;
    }

    static File write(File file, byte[]... parts) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) out.write(part);
        }
        return file;
    }

    private TestAudio() {
    }
}
