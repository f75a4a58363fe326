/*
 * Displays images loaded by Universal Image Loader with rounded corners. display wraps each bitmap
 * in a RoundedDrawable and hands it to the ImageView. The drawable paints the bitmap through a
 * clamped shader and recomputes a center-crop scale and offset whenever its bounds change. It then
 * draws a rounded rectangle filled by that shader.
 */
package com.teldevio.home.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class HKRoundedBitmapDisplayer implements BitmapDisplayer {

  /**
   * The corner radius in pixels and the per-side margin are passed unchanged to every
   * RoundedDrawable.
   */
  protected final int cornerRadius;
  protected final int margin;

  /**
   * @param cornerRadius display round-corner bitmap with round corner radius equal to cornerRadius
   */
  public HKRoundedBitmapDisplayer(int cornerRadius) {
    this(cornerRadius, 0);
  }

  /**
   * @param cornerRadius display round-corner bitmap with round corner radius equal to cornerRadius
   * @param margin       display round-corner bitmap with margin equal to margin
   */
  public HKRoundedBitmapDisplayer(int cornerRadius, int margin) {
    this.cornerRadius = cornerRadius;
    this.margin = margin;
  }

  @Override
  public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
    // Only an ImageViewAware is accepted; any other ImageAware makes display throw.
    if (!(imageAware instanceof ImageViewAware)) {
      throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
    }

    imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
  }

  public static class RoundedDrawable extends Drawable {

    protected final float cornerRadius;
    protected final int margin;
    protected final RectF mBitmapRect;
    protected final BitmapShader mBitmapShader;
    protected final Paint paint;

    protected final RectF mBorderRect = new RectF();

    private final Matrix mShaderMatrix = new Matrix();

    private float scale = 1;

    private int mBitmapWidth;
    private int mBitmapHeight;
    private float dx;
    private float dy;
    private int mBorderWidth = 0;

    public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
      this.cornerRadius = cornerRadius;
      this.margin = margin;

        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();
        // CLAMP repeats edge pixels beyond the bitmap. The center-crop matrix makes the bitmap
        // cover the whole drawn rectangle anyway.
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

      mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setShader(mBitmapShader);
      paint.setFilterBitmap(true);
      paint.setDither(true);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      // The drawn rectangle is the bounds shrunk by margin on every side.
      mBorderRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
      mBorderRect.inset(mBorderWidth/2,mBorderWidth/2);

      mShaderMatrix.reset();
      dx = 0;
      dy = 0;
      // Comparing cross products picks the side to fit without dividing. A 200x100 bitmap in
      // 100x100 bounds gives 20000 > 10000, so the height fits: scale = 1 and dx = (100 - 200) *
      // 0.5 = -50.
      if ((mBitmapWidth * mBorderRect.height()) > (mBorderRect.width() * mBitmapHeight)) {
        // Horizontal
        scale = mBorderRect.height() / (float) mBitmapHeight;
        dx = (mBorderRect.width() - (mBitmapWidth * scale)) * 0.5f;
      } else {
        // Vertical
        scale = mBorderRect.width() / (float) mBitmapWidth;
        dy = (mBorderRect.height() - (mBitmapHeight * scale)) * 0.5f;
      }
      mShaderMatrix.setScale(scale, scale);
      // Offsets are rounded by adding 0.5 and casting, which truncates toward zero, so dx = -50
      // becomes (int)-49.5 = -49.
      mShaderMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth/2, (int) (dy + 0.5f) +mBorderWidth/2);
      mBitmapShader.setLocalMatrix(mShaderMatrix);

    }

    @Override
    public void draw(Canvas canvas) {
      canvas.drawRoundRect(mBorderRect, cornerRadius, cornerRadius, paint);

    }

    @Override
    public int getOpacity() {
      // Reported translucent because the area outside the rounded corners stays transparent.
      return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
      // Alpha and color filter go to the single paint, so they take effect on the next draw.
      paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
      paint.setColorFilter(cf);
    }

  }
}
