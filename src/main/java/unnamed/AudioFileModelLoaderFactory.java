/*
 * Gives Glide a new AudioFileModelLoader on each build; teardown has nothing to free because the
 * loaders hold no state.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class AudioFileModelLoaderFactory implements ModelLoaderFactory<String, String> {
    @NonNull
    @Override
    public ModelLoader<String, String> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new AudioFileModelLoader();
    }

    @Override
    public void teardown() {
    }
}
