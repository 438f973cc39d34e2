/*
 * A Picasso transformation that first cuts the largest centered square out of the source image. It
 * then paints that square through a bitmap shader onto a new bitmap of the same size as an
 * anti-aliased circle.
 */
package com.galnelin.download.uttils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a bitmap to a centered circle.
 */
public class CircleTransformation implements Transformation
{
    @Override
    public Bitmap transform(Bitmap source)
    {
        // The square side is the shorter dimension, so a 400x300 source gives 300.
        int size = Math.min(source.getWidth(), source.getHeight());

        // The offsets center the square: for 400x300, x is (400 - 300) / 2 = 50 and y is 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

        // When the crop covers the whole image, createBitmap can return the source itself. The
        // source is recycled only when a separate copy was made, because recycling it otherwise
        // would destroy pixels still needed below.
        if (squaredBitmap != source)
        {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A radius of half the side, centered at (r, r), makes the circle touch all four edges of
        // the square.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // The circle is already drawn into the new bitmap, so the intermediate square is no longer
        // needed.
        squaredBitmap.recycle();

        return bitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key when caching transformed results, and it is the same constant for
        // every call.
        return "circle";
    }
}
