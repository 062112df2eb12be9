/*
 * Glide load provider that decodes InputStream sources into Bitmaps and reuses the same stream
 * decoder for cached files. Raw source streams are written to the cache unchanged by a
 * StreamEncoder, and decoded bitmaps are written by a BitmapEncoder. The getters return the
 * instances built once at construction.
 */
package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.provider.DataLoadProvider;
import java.io.File;
import java.io.InputStream;

public class StreamBitmapLoaderSet implements DataLoadProvider<InputStream, Bitmap> {
    public final BitmapEncoder bitmapEncoder;
    public final FileToStreamDecoder<Bitmap> fileDecoder;
    public final StreamEncoder streamEncoderCache = new StreamEncoder();
    public final StreamBitmapDecoder streamDecoder;

    public StreamBitmapLoaderSet(BitmapPool disposable, DecodeFormat callback) {
        // Uses the given pool and decode format, for example a preferred pixel format, for every
        // bitmap this provider decodes.
        this.streamDecoder = new StreamBitmapDecoder(disposable, callback);
        this.bitmapEncoder = new BitmapEncoder();
        // Must follow the streamDecoder assignment. If the two lines were swapped, the file
        // decoder would wrap a null decoder.
        this.fileDecoder = new FileToStreamDecoder<>(this.streamDecoder);
    }

    @Override
    public Encoder<InputStream> getSourceEncoder() {
        return this.streamEncoderCache;
    }

    @Override
    public ResourceEncoder<Bitmap> getEncoder() {
        return this.bitmapEncoder;
    }

    @Override
    public ResourceDecoder<InputStream, Bitmap> getSourceDecoder() {
        return this.streamDecoder;
    }

    @Override
    public ResourceDecoder<File, Bitmap> getCacheDecoder() {
        return this.fileDecoder;
    }
}
