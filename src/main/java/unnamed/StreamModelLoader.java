package unnamed;

import android.content.Context;

import java.io.InputStream;

/**
 * Turns an ImageUrl into a UrlFetcher, reusing an equal model already held in the cache.
 */
public class StreamModelLoader implements ResourceLoader {

    public final KeyedCache<ImageUrl, ImageUrl> modelCache;

    public static class Factory implements ResourceLoaderFactory<ImageUrl, InputStream> {
        /**
         * One 500-entry cache per Factory, shared by every loader it builds.
         */
        public final KeyedCache<ImageUrl, ImageUrl> cache = new KeyedCache<>(500);

        @Override
        public ResourceLoader<ImageUrl, InputStream> build(Context context, LoaderFactories factories) {
            return new StreamModelLoader(this.cache);
        }

        @Override
        public void teardown() {
        }
    }

    public StreamModelLoader() {
        // With no cache, each call builds a fetcher on the model exactly as given.
        this(null);
    }

    @Override
    public ResourceFetcher buildLoadData(Object obj, int i, int i2) {
        return buildLoadData((ImageUrl) obj, i, i2);
    }

    public StreamModelLoader(KeyedCache<ImageUrl, ImageUrl> cache) {
        this.modelCache = cache;
    }

    public ResourceFetcher<InputStream> buildLoadData(ImageUrl model, int i, int i2) {
        KeyedCache<ImageUrl, ImageUrl> cache = this.modelCache;
        if (cache != null) {
            // Width and height keys are fixed at 0, so the requested size never affects the
            // lookup.
            ImageUrl cached = cache.get(model, 0, 0);
            if (cached == null) {
                this.modelCache.put(model, 0, 0, model);
            } else {
                // Reuses the first equal instance seen rather than the new one.
                model = cached;
            }
        }
        return new UrlFetcher(model);
    }
}
