/*
 * Each onDraw renders the drawable, centre-cropped, into a square bitmap the size of the view's
 * shorter side, then paints that bitmap through a shader as a circle centred in the view.
 */
package com.cn.melribex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture, scaled to fill, as a circle.
 */
public class CircleImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int size = Math.min(getWidth(), getHeight());
        if (drawable == null || size == 0) {
            return;
        }
        // A drawable without an intrinsic size, such as a colour, fills the square.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        // The larger scale covers the square: a 400x200 drawable in a 100-pixel square gets 0.5
        // and becomes 200x100, and left = (100 - 200) / 2 = -50 crops the sides.
        float scale = Math.max((float) size / w, (float) size / h);
        int left = (int) (size - w * scale) / 2;
        int top = (int) (size - h * scale) / 2;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(left, top, size - left, size - top);
        drawable.draw(new Canvas(bitmap));
        // The old bounds are put back so that after drawing, the drawable's bounds are as
        // ImageView set them.
        drawable.setBounds(bounds);
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, mPaint);
        canvas.restore();
    }
}
