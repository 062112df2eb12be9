/*
 * Checks that two loaders built from one Factory share its cache. A fetcher asked for a URL at
 * 10×20 leaves that GlideUrl in the cache. Another loader's request for an equal URL at 300×400
 * then still finds the first instance, even when looked up with sizes 0×0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bumptech.glide.load.model.GlideUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Glide 3 URL loader copy: loaders of one factory share one cache keyed without the size. */
@RunWith(RobolectricTestRunner.class)
public class StreamModelLoaderTest {
    @Test
    public void loadersOfOneFactoryKeepTheFirstEqualUrlWhateverTheSize() {
        String url = "https://example.org/a.png";
        StreamModelLoader.Factory factory = new StreamModelLoader.Factory();
        GlideUrl first = new GlideUrl(url);
        ((StreamModelLoader) factory.build(null, null)).getResourceFetcher(first, 10, 20);
        StreamModelLoader second = (StreamModelLoader) factory.build(null, null);
        assertEquals(url, second.getResourceFetcher(new GlideUrl(url), 300, 400).getId());
        // assertSame shows the first object is kept, not replaced by the later equal URL.
        assertSame(first, factory.cache.get(new GlideUrl(url), 0, 0));
    }
}
