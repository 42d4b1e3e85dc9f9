package com.media.bestrecorder.audiorecorder;

import androidx.multidex.MultiDexApplication;

import unnamed.StartupOptions;

/**
 * Enables StartupOptions at process start, before any activity is created.
 */
public class RecorderApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        StartupOptions.setEnabled(true);
    }
}
