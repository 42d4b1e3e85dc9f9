/*
 * Works as a Glide model loader that turns a recording's path string into its duration text. Each
 * load is keyed by the path. A DurationFetcher computes the text with FileUtils.formatDuration,
 * stores it in DurationCache and hands the bare text to Glide. DurationDecoder then wraps that
 * text unchanged, so the String that reaches the target is exactly the fetched text.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads a recording's duration text ("mm:ss") from its path, off the main thread, and caches it
 * in DurationCache.
 */
public class AudioFileModelLoader implements ModelLoader<String, String> {
    @Override
    public LoadData<String> buildLoadData(@NonNull String path, int width, int height, @NonNull Options options) {
        // The Glide key is the path alone, while DurationCache's key also includes the file's
        // modification time.
        return new LoadData<>(new ObjectKey(path), new DurationFetcher(path));
    }

    @Override
    public boolean handles(@NonNull String path) {
        // Accepts any string, so every String model reaching this loader is read as a file path.
        return true;
    }

    public static class DurationFetcher implements DataFetcher<String> {
        public final String path;

        public DurationFetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super String> callback) {
            String duration = FileUtils.formatDuration(path);
            // The cache copy gets the trailing "s" that DurationCache readers strip, while Glide
            // receives the text without it; for example, "03:25" is cached as "03:25s".
            DurationCache.put(path, duration + "s");
            callback.onDataReady(duration);
        }

        /**
         * loadData finishes within the call and holds nothing open, so there is nothing to release
         * here or to interrupt in cancel.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<String> getDataClass() {
            return String.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the text was produced on the device and not fetched remotely.
            return DataSource.LOCAL;
        }
    }

    // The duration text is already the resource: it is handed on as it is.
    public static class DurationDecoder implements ResourceDecoder<String, String> {
        @Override
        public boolean handles(@NonNull String source, @NonNull Options options) {
            return true;
        }

        @Override
        public Resource<String> decode(@NonNull String source, int width, int height, @NonNull Options options) {
            return new SimpleResource<>(source);
        }
    }
}
