package com.android.misoundrecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Java side of the native LAME MP3 encoder (JNI to libmp3lame). It hands the
 * work on to the pure-Java port de.sciss:jump3r. A handle is a key into the open encoders; 0 means
 * the parameters were refused.
 */
public class Lame {
    private static final Map<Long, Encoder> encoders = new HashMap<>();
    private static long nextHandle = 1;

    private static class Encoder {
        final de.sciss.jump3r.mp3.Lame lame = new de.sciss.jump3r.mp3.Lame();
        LameGlobalFlags flags;
        int channels;
    }

    public static synchronized long init(int sampleRate, int channels, int kbps, int quality) {
        Encoder e = new Encoder();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        e.lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(e.lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, e.lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(e.lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        e.flags = e.lame.lame_init();
        e.flags.num_channels = channels;
        e.flags.in_samplerate = sampleRate;
        e.flags.brate = kbps;
        e.flags.quality = quality;
        // A stream written once has no place for the tag LAME's front end rewrites at the end.
        e.flags.bWriteVbrTag = false;
        id3.id3tag_init(e.flags);
        e.flags.write_id3tag_automatic = false;
        e.channels = channels;
        if (e.lame.lame_init_params(e.flags) < 0) {
            return 0;
        }
        long handle = nextHandle++;
        encoders.put(handle, e);
        return handle;
    }

    /**
     * pcm holds samplesPerChannel frames, interleaved left/right when stereo. Returns the number
     * of MP3 bytes written to out, or a negative LAME error.
     */
    public static int encode(long handle, short[] pcm, int samplesPerChannel, byte[] out) {
        Encoder e = get(handle);
        int[] left = new int[samplesPerChannel];
        int[] right = new int[samplesPerChannel];
        for (int i = 0; i < samplesPerChannel; i++) {
            left[i] = pcm[i * e.channels] << 16;
            right[i] = pcm[i * e.channels + e.channels - 1] << 16;
        }
        return e.lame.lame_encode_buffer_int(e.flags, left, right, samplesPerChannel, out, 0, out.length);
    }

    public static int flush(long handle, byte[] out) {
        Encoder e = get(handle);
        return e.lame.lame_encode_flush(e.flags, out, 0, out.length);
    }

    public static void close(long handle) {
        Encoder e;
        synchronized (Lame.class) {
            e = encoders.remove(handle);
        }
        if (e != null) {
            e.lame.lame_close(e.flags);
        }
    }

    private static synchronized Encoder get(long handle) {
        return encoders.get(handle);
    }
}
