/*
 * Plain JUnit tests of SoundFile that parse and write files assembled by TestAudio in a temporary
 * folder. The MP3 test places four audio frames behind an ID3 tag, a Xing frame and three stray
 * bytes, with a "TAG" trailer after them. It checks that only the audio frames are counted and
 * that a cut copies whole frames byte for byte. The WAV test checks the per-frame peaks and the
 * RIFF header fields of a duplicated output.
 */
package com.media.bestrecorder.audiorecorder.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class SoundFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mp3FramesAreFoundPastTagsAndTheXingFrameAndCopiedWhole() throws Exception {
        // An ID3v2 header: "ID3", version 3, no flags and a size of 4 in four 7-bit bytes, so the
        // tag body is the next 4 bytes, which look like a frame sync that the parser has to skip.
        byte[] id3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 4, (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0};
        byte[] xing = TestAudio.mp3Frames(0);
        // In a mono MPEG-1 frame the 17 bytes of side info follow the 4-byte header, and "Xing"
        // sits at offset 21.
        System.arraycopy("Xing".getBytes(), 0, xing, 4 + 17, 4);
        byte[] audio = TestAudio.mp3Frames(10, 200, 30, 140);
        File in = TestAudio.write(tmp.newFile("a.mp3"), id3, xing, new byte[]{1, 2, 3}, audio, "TAG tail".getBytes());

        SoundFile sound = SoundFile.create(in.getPath(), f -> true);
        // Only the audio frames count: gains 10, 200, 30 and 140, with the Xing frame left out.
        assertEquals(4, sound.getNumFrames());
        assertArrayEquals(new int[]{10, 200, 30, 140}, Arrays.copyOf(sound.getFrameGains(), 4));
        assertEquals(44100, sound.getSampleRate());
        assertEquals(128, sound.getBitrateKbps());

        File out = tmp.newFile("cut.mp3");
        sound.writeFileCut(out, 0, 1, 2, 9);
        // Frame 0 followed by frames 2 and 3, so the second range, which ends at 9, stops at the
        // file's fourth frame.
        byte[] expected = Arrays.copyOf(audio, 3 * TestAudio.MP3_FRAME_BYTES);
        System.arraycopy(audio, 2 * TestAudio.MP3_FRAME_BYTES, expected, TestAudio.MP3_FRAME_BYTES, 2 * TestAudio.MP3_FRAME_BYTES);
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void wavFramesCarryTheirPeakAndTheOutputHeaderHasTheWrittenSizes() throws Exception {
        File in = TestAudio.wav(tmp.newFile("a.wav"), 100, 2000, 300, 4000, 500);
        SoundFile sound = SoundFile.create(in.getPath(), f -> true);
        assertEquals(5, sound.getNumFrames());
        // The peak of frame 3 is its level, 4000.
        assertEquals(4000, sound.getFrameGains()[3]);

        File out = tmp.newFile("dup.wav");
        // Frames 0 to 2 and then 1 to 4 give 7 output frames of 2048 bytes (1024 16-bit samples).
        sound.writeFileDuplicated(out, 0, 3, 1, 4);
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 7 * 2048, b.limit());
        // Bytes 4, 24 and 40 of the header hold the RIFF size, the sample rate and the data size.
        assertEquals(36 + 7 * 2048, b.getInt(4));
        assertEquals(8000, b.getInt(24));
        assertEquals(7 * 2048, b.getInt(40));
        // Each frame begins with the positive sample of its level, so 2000 at the start of the
        // fourth output frame identifies frame 1.
        assertEquals(2000, b.getShort(44 + 3 * 2048)); // the second range starts again at frame 1
    }

    @Test
    public void otherFileTypesAreNotOpened() throws Exception {
        // An empty .ogg file gives null.
        assertNull(SoundFile.create(tmp.newFile("a.ogg").getPath(), f -> true));
    }
}
