/*
 * Paints its bitmap through a clamped BitmapShader inside an oval that fills the current bounds.
 * The shader is set once in the constructor, draw only recomputes the oval, and alpha and
 * colour-filter changes go to the shared paint followed by a redraw request.
 */
package com.ralbedex.apps.location.sharing.sms.locator.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a circle (an oval when its bounds are not square); its intrinsic size
 * is the bitmap's.
 */
public class RoundImage extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint;
    private final RectF oval = new RectF();

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader places bitmap pixels from the canvas origin without scaling, so with 200x200
        // bounds over a 100x100 bitmap, CLAMP stretches the edge pixels to fill the rest of the
        // oval.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        oval.set(getBounds());
        canvas.drawOval(oval, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the oval are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
