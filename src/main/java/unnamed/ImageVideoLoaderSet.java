package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

public class ImageVideoLoaderSet implements LoadProvider<ImageVideoSource, MixedResource> {
    public final Decoder<File, MixedResource> fileDecoder;
    public final ResultEncoder<MixedResource> encoder;
    public final Decoder<ImageVideoSource, MixedResource> videoDecoder;
    public final SourceEncoder<ImageVideoSource> sourceEncoder;

    /**
     * One MixedResourceDecoder built from both providers' source decoders serves sources directly
     * and files through a stream wrapper. The encoder combines both result encoders. The source
     * encoder is taken from the bitmap provider only; the animated provider's is never used.
     */
    public ImageVideoLoaderSet(LoadProvider<ImageVideoSource, Bitmap> bitmapProvider, LoadProvider<InputStream, AnimatedImage> animatedProvider, Disposable disposable) {
        MixedResourceDecoder decoder = new MixedResourceDecoder(bitmapProvider.getSourceDecoder(), animatedProvider.getSourceDecoder(), disposable);
        this.fileDecoder = new FileDecoder<>(new StreamMixedResourceDecoder(decoder));
        this.videoDecoder = decoder;
        this.encoder = new MixedResourceEncoder(bitmapProvider.getEncoder(), animatedProvider.getEncoder());
        this.sourceEncoder = bitmapProvider.getSourceEncoder();
    }

    @Override
    public SourceEncoder<ImageVideoSource> getSourceEncoder() {
        return this.sourceEncoder;
    }

    @Override
    public ResultEncoder<MixedResource> getEncoder() {
        return this.encoder;
    }

    @Override
    public Decoder<ImageVideoSource, MixedResource> getSourceDecoder() {
        return this.videoDecoder;
    }

    @Override
    public Decoder<File, MixedResource> getFileDecoder() {
        return this.fileDecoder;
    }
}
