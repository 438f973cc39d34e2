package com.galnelin.download.view;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap down, keeping its proportions, so that neither side exceeds maxSize pixels.
 * Smaller bitmaps are returned as they are.
 */
public class ImageTransform implements Transformation {

    private final int maxSize;

    public ImageTransform(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int longest = Math.max(source.getWidth(), source.getHeight());
        if (longest <= maxSize) {
            return source;
        }
        // For 600x400 and maxSize 300 the result is 300x200.
        Bitmap result = Bitmap.createScaledBitmap(source,
                source.getWidth() * maxSize / longest, source.getHeight() * maxSize / longest, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "max" + maxSize;
    }
}
