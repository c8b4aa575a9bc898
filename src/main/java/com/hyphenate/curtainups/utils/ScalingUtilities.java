package com.hyphenate.curtainups.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales pictures down without loading more pixels than needed.
 */
public class ScalingUtilities {

    /** FIT: the whole picture fits in the box, aspect ratio kept. */
    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes the file, subsampled by a power of two while the picture stays at least as large
     * as needed to fit the box. Null if the file is not a picture.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        int sampleSize = 1;
        if (srcWidth > 0 && srcHeight > 0) {
            // the side that limits the fit decides
            boolean widthLimits = (float) srcWidth / srcHeight > (float) dstWidth / dstHeight;
            while (widthLimits ? srcWidth / (sampleSize * 2) >= dstWidth : srcHeight / (sampleSize * 2) >= dstHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap scaled to fit the box, e.g. 1000x500 into 200x200 gives 200x100. */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(), (float) dstHeight / unscaledBitmap.getHeight());
        int width = Math.max(1, Math.round(unscaledBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(unscaledBitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
    }
}
