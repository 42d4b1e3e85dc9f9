package com.media.bestrecorder.audiorecorder.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import unnamed.AudioFileModelLoader;
import unnamed.AudioFileModelLoaderFactory;

@GlideModule
public class AudioGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // String paths go to AudioFileModelLoader, whose duration text is its own resource.
        // applyOptions stays empty, which keeps Glide's builder defaults.
        registry.prepend(String.class, String.class, new AudioFileModelLoaderFactory());
        registry.append(String.class, String.class, new AudioFileModelLoader.DurationDecoder());
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

}
