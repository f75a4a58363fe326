/*
 * ImageView that clips its drawing to a rounded rectangle with 20-pixel corners covering the whole
 * view. It rebuilds the clip path on every draw, so the clip follows the current size.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewcon extends ImageView {
    Path clipPath;
    public ImageViewcon(Context context) {
        super(context);
        initData();
    }

    public ImageViewcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    private void initData() {
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0,0,w,h),20,20, Path.Direction.CW);

        // The clip must be set before super.onDraw so the image itself is drawn inside it.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

}
