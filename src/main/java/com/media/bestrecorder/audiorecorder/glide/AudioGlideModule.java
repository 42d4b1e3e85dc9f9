package com.media.bestrecorder.audiorecorder.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import unnamed.AudioFileModelLoader;
import unnamed.GlideModuleBase;
import unnamed.AudioFileModelLoaderFactory;
import unnamed.ModelRegistry;

public class AudioGlideModule extends GlideModuleBase {
    @Override
    public void registerComponents(Context context, Glide glide, ModelRegistry registry) {
        // String models go to AudioFileModelLoader. applyOptions stays empty, which keeps Glide's
        // builder defaults.
        registry.register(String.class, AudioFileModelLoader.class, new AudioFileModelLoaderFactory());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

}
