/*
 * Defines a decoder contract: canHandle tests whether a model is supported, and decode turns a
 * model plus a target width, height and options into a DecodeResult that pairs a cache key with a
 * resource fetcher.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public interface Decoder {

    DecodeResult decode(Object model, int width, int height, LoadOptions options);

    boolean canHandle(Object model);

    public static class DecodeResult {
        public final List fallbackKeys;
        public final CacheKey key;
        public final ResourceFetcher data;

        public DecodeResult(CacheKey key, ResourceFetcher data) {
            // Uses an empty fallback-key list when only one key exists.
            this(key, Collections.emptyList(), data);
        }

        public DecodeResult(CacheKey key, List fallbackKeys, ResourceFetcher data) {
            this.key = Checks.notNull(key);
            this.fallbackKeys = Checks.notNull(fallbackKeys);
            this.data = Checks.notNull(data);
        }
    }
}
