/*
 * Records microphone audio on its own thread into a WAV file and reports the outcome as
 * RecorderStateEvent codes over EventBus. run opens an AudioRecord and an output stream on
 * filePath and writes a header. It then loops while RecorderService reports recording, appending
 * each short as two bytes and posting buffers to any AudioBufferEvent subscriber. Pause state, the
 * timer and the final path live in static RecorderService members. On exit the microphone is
 * released, the header is written again and the .temp file is renamed to .wav.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.misoundrecorder.MicOccupiedException;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.UtilsFun;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class AudioRecorderThread extends Thread {
    public final String filePath;
    public final int sampleRate;
    public final int channelCount;
    public final int audioFormat;
    /**
     * Minimum AudioRecord buffer size for the given rate, channels and encoding, used both as the
     * short array length and as the count passed to each read.
     */
    public final int bufferSize;
    public final Context context;

    public AudioRecorderThread(Context context, String filePath, int sampleRate, int channelCount, int audioFormat) {
        this.context = context;
        this.filePath = filePath;

        this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount, audioFormat);
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.audioFormat = audioFormat;
    }

    /**
     * Sets the shared state to stopped and posts event code 4, the path taken when the first read
     * fails.
     */
    public final void stopRecording() {
        RecorderService.AUDIO_RECORD_STATE = RecorderService.STATE_STOP;

        EventBus.getDefault().post(new RecorderStateEvent(4));
    }

    /**
     * Same stop, but posts code 3; taken when permission is missing or an IOException or
     * IllegalStateException ends the run.
     */
    public final void cancelRecording() {
        RecorderService.AUDIO_RECORD_STATE = RecorderService.STATE_STOP;

        EventBus.getDefault().post(new RecorderStateEvent(3));
    }

    @Override
    public void run() {
        AudioRecord audioRecord = null;
        DataOutputStream dos = null;

        short[] buffer = new short[bufferSize];

        // Any channel mask other than CHANNEL_IN_MONO counts as two channels, and any encoding
        // other than 8-bit PCM counts as 16 bits.
        short nChannels = (short) (channelCount == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
        short bitsPerSample = (short) (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);

        try {
            // Stays 0 until the first successful read; a failed first read means the mic is busy.
            int counter = 0;

            // Without RECORD_AUDIO permission the recorder stays null and the run cancels at once;
            // the finally block then has nothing to release or rename.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelCount, audioFormat, bufferSize);
            }

            if (audioRecord == null) {
                cancelRecording();
                return;
            }
            audioRecord.startRecording();

            dos = new DataOutputStream(new BufferedOutputStream(
                    context
                            .getContentResolver()
                            .openOutputStream(
                                    Uri.fromFile(new File(filePath))
                            )
            ));

            WavHeaderWriter.WavFormat format = new WavHeaderWriter.WavFormat(sampleRate, nChannels, bitsPerSample);
            WavHeaderWriter.write(format, filePath);
            RecorderService.isNeedRun = true;
            while (RecorderService.isRecording()) {
                // While paused, what the microphone captures is read and dropped, so the loop waits on
                // the microphone and the paused span never reaches the file.
                if (RecorderService.AUDIO_RECORD_STATE == RecorderService.STATE_PAUSE) {
                    RecorderService.stopTimer();
                    audioRecord.read(buffer, 0, bufferSize);
                    continue;
                }

                // A positive count is the number of shorts filled; zero or a negative error code
                // falls to the else branch.
                int numReadShort = audioRecord.read(buffer, 0, bufferSize);
                if (numReadShort > 0) {
                    if (counter <= 0) {
                        counter = 1;
                    }
                    RecorderService.timeCounter();
                    // The event is only built when someone listens, and it carries the same array
                    // that the next read refills.
                    if (EventBus.getDefault().hasSubscriberForEvent(AudioBufferEvent.class)) {
                        EventBus.getDefault().post(new AudioBufferEvent(buffer));
                    }
                    // Samples are written little-endian.
                    for (int i = 0; i < numReadShort; i++) {
                        // For example the sample -2 (0xFFFE) is written as 0xFE, then 0xFF.
                        dos.writeByte(buffer[i] & 0x00FF);
                        dos.writeByte((buffer[i] >> 8) & 0x00FF);
                    }
                } else {
                    if (counter == 0) {
                        Log.d("RecorderService" , "lan dau tien");
                        MicOccupiedException e = new MicOccupiedException("mic occupied by another app");
                        dos.close();
                        throw e;
                    } else {
                        // A failed read after data has arrived ends the loop normally, so the
                        // partial recording is still finalized in the finally block.
                        break;
                    }
                }

            }
        } catch (IOException e) {
            cancelRecording();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            cancelRecording();
            e.printStackTrace();
        } catch (MicOccupiedException e) {
            stopRecording();
            e.printStackTrace();
        } finally {
            // The microphone is released on every path, the error paths included.
            if (audioRecord != null) {
                try {
                    // stop can throw IllegalStateException, so it is caught here to let release
                    // still run.
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                audioRecord.release();
            }
            if (dos != null) {
                try {
                    dos.flush();
                    dos.close();

                    // The header is written again once the stream is closed and every sample is on
                    // disk.
                    WavHeaderWriter.write(new WavHeaderWriter.WavFormat(sampleRate, nChannels, bitsPerSample), filePath);
                    // With scoped storage the file moves into the music directory and the new path
                    // is handed to RecorderService; otherwise it is renamed in place and
                    // broadcast.
                    if (FileUtils.isScopedStorageRequired()) {
                        String musicDir = FileUtils.getMusicDirPath();
                        // For example, a file named rec.temp becomes rec.wav under the music
                        // directory.
                        String wavFilePath = musicDir + File.separator + new File(filePath).getName().replace(".temp", ".wav");
                        boolean isNotRename = !new File(filePath).renameTo(new File(wavFilePath));
                        // A failed rename is only logged; the .wav path is used either way.
                        if (isNotRename) {
                            Log.e("AudioRecorderThread", "Tomas: PCM file was not renamed.");
                        }
                        RecorderService.setFilePath(wavFilePath);
                    } else {
                        String wavFilePath = filePath.replace(".temp", ".wav");
                        boolean isNotRename = !new File(filePath).renameTo(new File(wavFilePath));
                        if (isNotRename) {
                            Log.e("AudioRecorderThread", "Tomas: PCM file was not renamed.");
                        }

                        UtilsFun.sendBroadcastFile(context, wavFilePath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("AudioRecorderThread", "Tomas: IOException occurred for audioFile" + filePath);
                }
            }
        }


    }

}
