/*
 * Drawable that paints a solid background, then a grid of faint white copies of one bitmap in
 * staggered columns, then a vertical gradient over the full bounds. The dp values set in the
 * initializer fix tile size, spacing and stagger. The constructor's width and height give both the
 * intrinsic size and the painted area. setAlpha and setColorFilter affect only the tile layer.
 */
package com.cyvanor.idream.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import app.deviceinfo.AppSetup;

class PatternDrawable extends Drawable {

    /**
     * Converted to pixels once per instance; the negative offsets start the grid up and to the
     * left of the bounds so partial tiles cover the edges.
     */
    final float offsetX, offsetY, tileSize, horizontalGap, verticalGap, staggerOffset;

    private int width;
    private int height;
    private int backgroundColor;
    private int gradientStartColor;
    private int gradientEndColor;
    private Bitmap tileBitmap;
    private Paint tilePaint;
    private Paint gradientPaint;
    private int alpha = 255;

    {
        offsetX = AppSetup.dp(-34.0F);
        offsetY = AppSetup.dp(-43.0F);
        tileSize = AppSetup.dp(68.0F);
        horizontalGap = AppSetup.dp(12.0F);
        verticalGap = AppSetup.dp(42.0F);
        staggerOffset = AppSetup.dp(62.0F);
    }

    public PatternDrawable(int width, int height, int backgroundColor, int gradientStartColor, int gradientEndColor, Bitmap tileBitmap) {
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
        this.tileBitmap = tileBitmap;
        this.tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        // Alpha 0x26 (38 of 255, about 15%), scaled by setAlpha, draws the tiles as faint white over
        // the background.
        tilePaint.setColor(0x26FFFFFF);
        // Example: after setAlpha(128) the tiles get 38*128/255 = 19 in integer math.
        tilePaint.setAlpha(0x26 * alpha / 255);

        float stepX = tileSize + horizontalGap;
        float stepY = tileSize + verticalGap;

        // The grid runs past each edge by the size of the offset, so after the -34dp shift the
        // columns cover from -34dp to width+34dp.
        float totalWidth = width + Math.abs(offsetX) * 2;
        float totalHeight = height + Math.abs(offsetY) * 2;

        canvas.save();
        canvas.translate(offsetX, offsetY);

        for (float x = 0; x < totalWidth; x += stepX) {
            for (float y = 0; y < totalHeight; y += stepY) {
                // every other column is shifted down to stagger the tiles
                float staggerY = (x / stepX) % 2 == 0 ? 0 : staggerOffset;
                // The whole bitmap is scaled into a tileSize square, whatever its own dimensions
                // are.
                Rect src = new Rect(0, 0, tileBitmap.getWidth(), tileBitmap.getHeight());
                RectF dst = new RectF(x, y + staggerY, x + tileSize, y + tileSize + staggerY);
                canvas.drawBitmap(tileBitmap, src, dst, tilePaint);
            }
        }

        // Restored before the gradient so that the gradient is drawn unshifted across 0..width by
        // 0..height; its paint is not touched by setAlpha or setColorFilter.
        canvas.restore();
        Shader shader = new LinearGradient(0, 0, 0, height, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);
        canvas.drawRect(new Rect(0, 0, width, height), gradientPaint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        tilePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
