package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

/**
 * Provides encoders and decoders for loading a Bitmap from an InputStream.
 */
public class StreamBitmapLoaderSet implements LoadProvider<InputStream, Bitmap> {
    public final BitmapEncoder bitmapEncoder;
    public final FileDecoder<Bitmap> fileDecoder;
    /**
     * The same source encoder instance is returned on every call.
     */
    public final StreamSourceEncoder streamEncoderCache = new StreamSourceEncoder();
    public final StreamBitmapDecoder streamDecoder;

    public StreamBitmapLoaderSet(Disposable disposable, Callback callback) {
        this.streamDecoder = new StreamBitmapDecoder(disposable, callback);
        this.bitmapEncoder = new BitmapEncoder();
        // Files are decoded through the same stream decoder, so file and stream input are handled
        // alike. This needs streamDecoder assigned first.
        this.fileDecoder = new FileDecoder<>(this.streamDecoder);
    }

    @Override
    public SourceEncoder<InputStream> getSourceEncoder() {
        return this.streamEncoderCache;
    }

    @Override
    public ResultEncoder<Bitmap> getEncoder() {
        return this.bitmapEncoder;
    }

    @Override
    public Decoder<InputStream, Bitmap> getSourceDecoder() {
        return this.streamDecoder;
    }

    @Override
    public Decoder<File, Bitmap> getFileDecoder() {
        return this.fileDecoder;
    }
}
