// Stand-in for CropIwa (com.steelkiwi:cropiwa, not served by the registry): where and how CropIwaView.crop
// writes the cropped image: destination Uri, compress format, quality and, when set, the exact output size.
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {
    private final Uri dstUri;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;
    private final int width;
    private final int height;

    private CropIwaSaveConfig(Builder b) {
        dstUri = b.dstUri;
        compressFormat = b.compressFormat;
        quality = b.quality;
        width = b.width;
        height = b.height;
    }

    public Uri getDstUri() {
        return dstUri;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    /** 0 keeps the cropped region's own width. */
    public int getWidth() {
        return width;
    }

    /** 0 keeps the cropped region's own height. */
    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final Uri dstUri;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private int quality = 90;
        private int width;
        private int height;

        public Builder(Uri dstPath) {
            dstUri = dstPath;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = Math.max(0, Math.min(100, quality));
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CropIwaSaveConfig build() {
            return new CropIwaSaveConfig(this);
        }
    }
}
