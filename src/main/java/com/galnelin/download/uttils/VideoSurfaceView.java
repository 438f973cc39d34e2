/*
 * A SurfaceView that can clip what it draws in dispatchDraw to a circle. setClipCircle builds the
 * path and setClipEnabled switches the clip on or off and requests a redraw.
 */
package com.galnelin.download.uttils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {
    /**
     * Null until setClipCircle runs, so clipping must not be enabled before a circle is set.
     */
    private Path clipPath;
    private boolean clipEnabled;


    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only builds the path. Clipping starts once setClipEnabled(true) is called.
     */
    public void setClipCircle(float circleCenterX, float circleCenterY, int radius) {
        clipPath = new Path();
        // Coordinates are in the view's own pixels, so a center of (100, 100) with radius 100
        // fills the 200-pixel square at the top-left.
        clipPath.addCircle(circleCenterX,circleCenterY,radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The clip is applied before super draws, so everything drawn in this pass is limited to
        // the circle.
        if (clipEnabled) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);

    }

    public void setClipEnabled(boolean enable) {
        clipEnabled = enable;
        // Invalidating redraws at once. A new circle from setClipCircle shows only at the next
        // redraw, because that method does not invalidate.
        invalidate();
    }

}
