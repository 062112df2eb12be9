/*
 * Lets the user crop an image handed over by intent and returns the cropped JPEG as the activity
 * result. onCreate picks a new file under the app's files/images directory and turns it into a
 * FileProvider uri, sourceUri, which every save writes to. The Done menu item starts a crop: note
 * mode keeps a user-resizable frame at the current quality, and other callers get 70×70 at quality
 * 80. The save callback checks the file size and recrops at lower quality until the file is small
 * enough, then returns the uri and path. CropHelper builds the launch intent and the files.
 */
package com.ralvalix.driver.ui.main.more.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.steelkiwi.cropiwa.CropIwaView;
import com.woma.driver.R;

import java.io.File;
import java.util.HashMap;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.UtilsKt;
import unnamed.ScheduleSupportKt;

public final class CropActivity extends AppCompatActivity {
    public static final CropHelper helper = new CropHelper(null);
    public boolean fromNote;
    /**
     * Lazily created map from view id to the view that findViewById returned.
     */
    public HashMap viewCache;
    /**
     * JPEG quality for the size-driven recrops: starts at 100 and drops by 10 per recrop.
     */
    public int quality = 100;
    public Uri sourceUri;

    public static final int access$getQuality$p(CropActivity cropActivity) {
        return cropActivity.quality;
    }

    public static final Uri access$getSourceUri$p(CropActivity cropActivity) {
        Uri uri2 = cropActivity.sourceUri;
        return uri2;
    }

    public static final void access$setQuality$p(CropActivity cropActivity, int i) {
        cropActivity.quality = i;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.crop_activity);
        setSupportActionBar((Toolbar) _$_findCachedViewById(R.id.toolbar));
        setTitle("");
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The input image is read under the same extra key that CropHelper.newIntent writes.
        Uri uri2 = (Uri) getIntent().getParcelableExtra("https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg");
        CropHelper cropHelper = helper;
        CropActivity cropActivity = this;
        // Mask 2 marks fileName as omitted, so the file is named after the current time in
        // milliseconds.
        final File imageFile = CropHelper.createImageFile$default(cropHelper, cropActivity, null, 2, null);
        // Despite its name, sourceUri is the destination of every crop save, not the picked image.
        this.sourceUri = cropHelper.getUriForFile(cropActivity, imageFile);
        boolean booleanExtra = getIntent().getBooleanExtra("fromNote", false);
        this.fromNote = booleanExtra;
        // Only note mode turns on dynamic crop, so the frame can be resized instead of keeping its
        // default shape.
        if (booleanExtra) {
            CropIwaOverlayConfig config = ((CropIwaView) _$_findCachedViewById(R.id.crop_view)).configureOverlay();
            config.setDynamicCrop(true);
            config.apply();
        }
        ((CropIwaView) _$_findCachedViewById(R.id.crop_view)).setImageUri(uri2);
        ((CropIwaView) _$_findCachedViewById(R.id.crop_view)).setCropSaveCompleteListener(new CropIwaView.CropSaveCompleteListener() {
            @Override
            public final void onCroppedRegionSaved(Uri uri) {
                // Integer division to KB, then division to MB: 3,500,000 bytes gives 3417 KB,
                // about 3.34 MB, which is over 2, so another crop follows.
                float length = (float) (imageFile.length() / 1024);
                float f = length / ((float) 1024);
                // Recrop with lower quality while the saved file is over 2 MB
                if (f <= ((float) 2) || CropActivity.access$getQuality$p(CropActivity.this) <= 20) {
                    UtilsKt.hideProgress();
                    Intent intent = new Intent();
                    intent.putExtra("data", uri);
                    intent.putExtra("file", imageFile.getAbsolutePath());
                    // -1 is RESULT_OK; the caller gets the saved uri under "data" and the file
                    // path under "file".
                    CropActivity.this.setResult(-1, intent);
                    CropActivity.this.finish();
                    return;
                }
                // From 100 the field steps to 90, 80, … 20, so at most eight recrops happen before
                // the quality check accepts the file whatever its size.
                CropActivity.access$setQuality$p(CropActivity.this, CropActivity.access$getQuality$p(CropActivity.this) - 10);
                CropIwaView cropIwaView = (CropIwaView) CropActivity.this._$_findCachedViewById(R.id.crop_view);
                CropIwaSaveConfig.Builder builder = new CropIwaSaveConfig.Builder(CropActivity.access$getSourceUri$p(CropActivity.this));
                builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
                builder.setQuality(CropActivity.access$getQuality$p(CropActivity.this));
                cropIwaView.crop(builder.build());
            }
        });
        ((CropIwaView) _$_findCachedViewById(R.id.crop_view)).setErrorListener(new CropIwaView.ErrorListener() {
            @Override
            public final void onError(Throwable th) {
                // No result is set, so the caller receives the default RESULT_CANCELED.
                CropActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item other than Done goes to the default handling.
        if (menuItem.getItemId() != R.id.actionDone) {
            return super.onOptionsItemSelected(menuItem);
        }
        ScheduleSupportKt.hideKeyboard(this);
        if (this.fromNote) {
            CropIwaView cropIwaView = (CropIwaView) _$_findCachedViewById(R.id.crop_view);
            Uri uri2 = this.sourceUri;
            CropIwaSaveConfig.Builder builder = new CropIwaSaveConfig.Builder(uri2);
            builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
            builder.setQuality(this.quality);
            cropIwaView.crop(builder.build());
        } else {
            CropIwaView cropIwaView2 = (CropIwaView) _$_findCachedViewById(R.id.crop_view);
            Uri uri3 = this.sourceUri;
            CropIwaSaveConfig.Builder builder2 = new CropIwaSaveConfig.Builder(uri3);
            builder2.setCompressFormat(Bitmap.CompressFormat.JPEG);
            // The profile path always saves a fixed 70×70 image at quality 80.
            builder2.setSize(70, 70);
            builder2.setQuality(80);
            cropIwaView2.crop(builder2.build());
        }
        return true;
    }

    public static final class CropHelper {
        public CropHelper() {
        }

        public CropHelper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * In the $default helpers each bit of i marks an omitted argument; here bit 4 stands for
         * fromNote, which then defaults to false.
         */
        public static Intent newIntent$default(CropHelper cropHelper, Context context, Uri uri, boolean fromNote, int i, Object obj) {
            if ((i & 4) != 0) {
                fromNote = false;
            }
            return cropHelper.newIntent(context, uri, fromNote);
        }

        public static File createImageFile$default(CropHelper cropHelper, Context context, String fileName, int i, Object obj) {
            if ((i & 2) != 0) {
                fileName = null;
            }
            return cropHelper.createImageFile(context, fileName);
        }

        public static Uri getUriForFile$default(CropHelper cropHelper, Context context, File file, int i, Object obj) {
            if ((i & 2) != 0) {
                file = null;
            }
            return cropHelper.getUriForFile(context, file);
        }

        public final Uri getUriForFile(Context context, File file) {
            // With no file given, a new timestamp-named file in the images directory is used.
            Uri uriForFile = FileProvider.getUriForFile(context, "com.woma.driver.provider", file != null ? file : createImageFile$default(this, context, null, 2, null));
            return uriForFile;
        }

        public final File createImageFile(Context context, String fileName) {
            File imagesDir = getImagesDir(context);
            if (fileName == null) {
                // Two calls within the same millisecond get the same name and so the same file.
                fileName = System.currentTimeMillis() + ".png";
            }
            return new File(imagesDir, fileName);
        }

        public final File createAudioFile(Context context) {
            File imagesDir = getImagesDir(context);
            return new File(imagesDir, System.currentTimeMillis() + ".m4p");
        }

        public final Intent newIntent(Context context, Uri uri, boolean fromNote) {
            return new Intent(context, CropActivity.class).putExtra("https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg", uri).putExtra("fromNote", fromNote);
        }

        public final File getImagesDir(Context context) {
            File file = new File(context.getFilesDir(), "images");
            // Returns null when the directory neither exists nor can be created.
            if (file.exists() || file.mkdirs()) {
                return file;
            }
            return null;
        }
    }

    /**
     * A null lookup result is also stored, but get then returns null, so findViewById runs again
     * on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
