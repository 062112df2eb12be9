/*
 * Glide model loader that turns a GlideUrl into an HttpUrlFetcher that returns an InputStream.
 */
package unnamed;

import android.content.Context;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import java.io.InputStream;

/**
 * Turns a GlideUrl into an HttpUrlFetcher, reusing an equal model already held in the cache.
 */
public class StreamModelLoader implements ModelLoader {

    public final ModelCache<GlideUrl, GlideUrl> modelCache;

    /**
     * Builds loaders that all share this factory's one cache of up to 500 URLs. teardown leaves
     * the cache as it is.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<>(500);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new StreamModelLoader(this.cache);
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Gives a loader with no cache, so each URL is used as passed.
     */
    public StreamModelLoader() {
        this(null);
    }

    @Override
    public DataFetcher getResourceFetcher(Object obj, int i, int i2) {
        // Raw bridge for the untyped ModelLoader interface. It casts the model to GlideUrl, so any
        // other model type throws.
        return getResourceFetcher((GlideUrl) obj, i, i2);
    }

    public StreamModelLoader(ModelCache<GlideUrl, GlideUrl> cache) {
        this.modelCache = cache;
    }

    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int i, int i2) {
        ModelCache<GlideUrl, GlideUrl> cache = this.modelCache;
        if (cache != null) {
            // The lookup uses a size of 0 by 0, so cache entries depend on the URL alone and
            // ignore the requested width and height, which this method never reads.
            GlideUrl cached = cache.get(model, 0, 0);
            if (cached == null) {
                // The first time a URL is seen, it is stored as its own value. Later equal URLs
                // are swapped for this stored instance.
                this.modelCache.put(model, 0, 0, model);
            } else {
                model = cached;
            }
        }
        return new HttpUrlFetcher(model);
    }
}
