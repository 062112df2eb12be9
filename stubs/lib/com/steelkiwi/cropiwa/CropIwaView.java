// Stand-in for CropIwa (com.steelkiwi:cropiwa, not served by the registry): shows an image under a crop
// area (a centred square, resizable by its corners when the overlay has dynamic crop); the image can be
// moved with one finger and zoomed with two, always covering the crop area. crop(config) cuts the region
// under the crop area out of the image, scales it to the requested size, compresses it with the requested
// format and quality to the destination Uri and then tells the CropSaveCompleteListener (or the
// ErrorListener) on the main thread.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends FrameLayout {
    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private static final int MAX_IMAGE_SIZE = 2048;
    private static final float CROP_FRACTION = 0.8f;

    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Matrix imageMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minCropSize;
    private Bitmap bitmap;
    private CropSaveCompleteListener cropSaveCompleteListener;
    private ErrorListener errorListener;
    private float lastX;
    private float lastY;
    private int draggedCorner = -1;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropIwaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minCropSize = 48 * density;
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom has no limit here beyond covering the crop area, whereas the library's
                // image view config caps the scale with a minimum and maximum.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepImageOverCrop();
                invalidate();
                return true;
            }
        });
        overlayConfig.addConfigChangeListener(() -> {
            if (!overlayConfig.isDynamicCrop()) resetCropRect();
            invalidate();
        });
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        cropSaveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** Loads the image (scaled down to at most 2048 px a side); a failure goes to the ErrorListener. */
    public void setImageUri(Uri uri) {
        try {
            // Decoding runs on the calling thread, so the bitmap is already set when setImageUri
            // returns. The library loads the image in a background task and shows it later.
            setImage(decode(uri));
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void setImage(Bitmap image) {
        bitmap = image;
        resetCropRect();
        invalidate();
    }

    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null) throw new IOException("No image uri");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = open(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) throw new IOException("Cannot decode image " + uri);
        return decoded;
    }

    /** file: Uris are read directly, others through the ContentResolver. */
    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) return new FileInputStream(uri.getPath());
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot read " + uri);
        return in;
    }

    private OutputStream create(Uri uri) throws IOException {
        if (uri == null) throw new IOException("No destination uri");
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) return new FileOutputStream(uri.getPath());
        return getContext().getContentResolver().openOutputStream(uri);
    }

    // --- cropping ---------------------------------------------------------------------------

    /** Crops, scales, compresses and writes the image; the outcome reaches the listeners on the main thread. */
    public void crop(CropIwaSaveConfig saveConfig) {
        // Cropping, scaling, compressing and writing all happen synchronously on the calling
        // thread, and only the listener calls are posted. The library runs the crop in a
        // background task.
        try {
            if (bitmap == null) throw new IllegalStateException("No image to crop");
            Rect region = cropRegion();
            Bitmap cropped = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
            if (saveConfig.getWidth() > 0 && saveConfig.getHeight() > 0) {
                cropped = Bitmap.createScaledBitmap(cropped, saveConfig.getWidth(), saveConfig.getHeight(), true);
            }
            Uri dst = saveConfig.getDstUri();
            try (OutputStream out = create(dst)) {
                if (out == null) throw new IOException("Cannot write " + dst);
                if (!cropped.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out)) {
                    throw new IOException("Cannot compress the cropped image");
                }
            }
            mainHandler.post(() -> {
                if (cropSaveCompleteListener != null) cropSaveCompleteListener.onCroppedRegionSaved(dst);
            });
        } catch (Exception e) {
            reportError(e);
        }
    }

    /** The part of the bitmap under the crop area; before layout, the largest centred square. */
    private Rect cropRegion() {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (cropRect.isEmpty()) {
            int side = Math.min(bw, bh);
            int l = (bw - side) / 2;
            int t = (bh - side) / 2;
            return new Rect(l, t, l + side, t + side);
        }
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF mapped = new RectF(cropRect);
        inverse.mapRect(mapped);
        Rect r = new Rect(Math.round(mapped.left), Math.round(mapped.top), Math.round(mapped.right), Math.round(mapped.bottom));
        if (!r.intersect(0, 0, bw, bh) || r.isEmpty()) r.set(0, 0, bw, bh);
        return r;
    }

    private void reportError(Throwable e) {
        mainHandler.post(() -> {
            if (errorListener != null) errorListener.onError(e);
        });
    }

    // --- geometry ---------------------------------------------------------------------------

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropRect();
    }

    /** A centred square of 80% of the shorter side, with the image scaled to cover it. */
    private void resetCropRect() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            cropRect.setEmpty();
            return;
        }
        // The crop area is always a square of 80% of the shorter side. This view reads no aspect
        // ratio or crop shape from the overlay config, both of which the library applies to its
        // crop area.
        float side = Math.min(w, h) * CROP_FRACTION;
        cropRect.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        imageMatrix.reset();
        if (bitmap != null) {
            float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2f,
                    cropRect.centerY() - bitmap.getHeight() * scale / 2f);
        }
    }

    private RectF imageBounds() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(r);
        return r;
    }

    /** Scales up and moves the image so it always covers the crop area. */
    private void keepImageOverCrop() {
        if (bitmap == null || cropRect.isEmpty()) return;
        RectF img = imageBounds();
        float scale = Math.max(cropRect.width() / img.width(), cropRect.height() / img.height());
        if (scale > 1f) {
            imageMatrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            img = imageBounds();
        }
        float dx = 0;
        float dy = 0;
        if (img.left > cropRect.left) dx = cropRect.left - img.left;
        else if (img.right < cropRect.right) dx = cropRect.right - img.right;
        if (img.top > cropRect.top) dy = cropRect.top - img.top;
        else if (img.bottom < cropRect.bottom) dy = cropRect.bottom - img.bottom;
        imageMatrix.postTranslate(dx, dy);
    }

    /** 0..3 = top-left, top-right, bottom-right, bottom-left corner within reach of (x, y), else -1. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) <= touchSlop && Math.abs(corners[i][1] - y) <= touchSlop) return i;
        }
        return -1;
    }

    private void moveCorner(int corner, float x, float y) {
        x = Math.max(0, Math.min(getWidth(), x));
        y = Math.max(0, Math.min(getHeight(), y));
        if (corner == 0 || corner == 3) cropRect.left = Math.min(x, cropRect.right - minCropSize);
        else cropRect.right = Math.max(x, cropRect.left + minCropSize);
        if (corner == 0 || corner == 1) cropRect.top = Math.min(y, cropRect.bottom - minCropSize);
        else cropRect.bottom = Math.max(y, cropRect.top + minCropSize);
        keepImageOverCrop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect.isEmpty()) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                draggedCorner = overlayConfig.isDynamicCrop() ? cornerAt(lastX, lastY) : -1;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (draggedCorner >= 0) {
                        moveCorner(draggedCorner, event.getX(), event.getY());
                    } else {
                        imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepImageOverCrop();
                    }
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedCorner = -1;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        if (cropRect.isEmpty()) return;
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        // Only a dimmed surround and a border are drawn. The library's overlay can also draw
        // corner handles and a grid.
        canvas.drawRect(cropRect, borderPaint);
    }
}
