/*
 * Glide load provider that decodes ImageVideoWrapper sources and cached files into
 * GifBitmapWrapper results, which hold either a bitmap or a GIF. It combines a bitmap provider
 * with an animated GIF provider. All four parts are built once in the constructor, and each getter
 * returns the same instance on every call.
 */
package unnamed;

import android.graphics.Bitmap;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResourceDecoder;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResourceEncoder;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperStreamResourceDecoder;
import com.bumptech.glide.provider.DataLoadProvider;
import java.io.File;
import java.io.InputStream;

public class ImageVideoLoaderSet implements DataLoadProvider<ImageVideoWrapper, GifBitmapWrapper> {
    /**
     * Reads a cached file by opening it as a stream and passing it through the same combined
     * decoder that handles sources.
     */
    public final ResourceDecoder<File, GifBitmapWrapper> fileDecoder;
    /**
     * Writes a decoded GifBitmapWrapper to the cache with either the bitmap provider's encoder or
     * the animated provider's encoder.
     */
    public final ResourceEncoder<GifBitmapWrapper> encoder;
    /**
     * The combined decoder itself, used for source data in the ImageVideoWrapper form.
     */
    public final ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> videoDecoder;
    public final Encoder<ImageVideoWrapper> sourceEncoder;

    /**
     * One GifBitmapWrapperResourceDecoder built from both providers' source decoders serves sources
     * directly and files through a stream wrapper. The encoder combines both result encoders. The source
     * encoder is taken from the bitmap provider only; the animated provider's is never used.
     */
    public ImageVideoLoaderSet(DataLoadProvider<ImageVideoWrapper, Bitmap> bitmapProvider, DataLoadProvider<InputStream, GifDrawable> animatedProvider, BitmapPool disposable) {
        GifBitmapWrapperResourceDecoder decoder = new GifBitmapWrapperResourceDecoder(bitmapProvider.getSourceDecoder(), animatedProvider.getSourceDecoder(), disposable);
        // Requires the decoder built on the line above. The file path and the source path
        // therefore share one decoder and one BitmapPool.
        this.fileDecoder = new FileToStreamDecoder<>(new GifBitmapWrapperStreamResourceDecoder(decoder));
        this.videoDecoder = decoder;
        this.encoder = new GifBitmapWrapperResourceEncoder(bitmapProvider.getEncoder(), animatedProvider.getEncoder());
        this.sourceEncoder = bitmapProvider.getSourceEncoder();
    }

    @Override
    public Encoder<ImageVideoWrapper> getSourceEncoder() {
        return this.sourceEncoder;
    }

    @Override
    public ResourceEncoder<GifBitmapWrapper> getEncoder() {
        return this.encoder;
    }

    @Override
    public ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> getSourceDecoder() {
        return this.videoDecoder;
    }

    @Override
    public ResourceDecoder<File, GifBitmapWrapper> getCacheDecoder() {
        return this.fileDecoder;
    }
}
