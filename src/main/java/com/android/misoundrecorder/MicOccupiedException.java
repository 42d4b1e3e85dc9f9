package com.android.misoundrecorder;

/**
 * Thrown by a recorder when its first read from the microphone fails, because another app holds it.
 */
public class MicOccupiedException extends Exception {
    public MicOccupiedException(String message) {
        super(message);
    }
}
