/*
 * Fills the arc header with a picture by supplying BaseArcHeaderView's init and getShader hooks.
 * init decodes the ahv_src drawable when it is present, and setBitmap and setDrawableResource
 * replace it. getShader fits the stored bitmap to the view's current size each time it is called,
 * or falls back to a flat fill when there is no picture.
 */
package com.calverex.ksout.ui.widget.archeaderview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calverex.ksout.R;

/**
 * 填充图片的圆弧头部视图
 */
public class PictureArcHeaderView extends BaseArcHeaderView {
    //头部所填充到的图片bitmap
    private Bitmap bitmap;

    public PictureArcHeaderView(Context context) {
        super(context);
    }

    public PictureArcHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureArcHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    @NonNull
    protected Shader getShader() {
        // Without a picture the gradient uses the same colour at both ends, which gives a flat
        // light-grey fill.
        if (bitmap == null) {
            return new LinearGradient(
                    getWidth() / 2, 0, getWidth() / 2, getHeight(), 0xFFF2F2F2, 0xFFF2F2F2,
                    Shader.TileMode.MIRROR);
        } else {
            // When the bitmap is large enough in both dimensions, its centre is cropped at view
            // size; e.g. a 1200 by 800 bitmap in a 1080 by 600 view takes the region starting at
            // (60, 100).
            if (bitmap.getWidth() >= getWidth() && bitmap.getHeight() >= getHeight()) {
                int x = (bitmap.getWidth() - getWidth()) / 2;
                int y = (bitmap.getHeight() - getHeight()) / 2;
                Bitmap temp = Bitmap.createBitmap(bitmap, x, y, getWidth(), getHeight());
                return new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            } else {
                // When the bitmap is smaller in either dimension, it is stretched to the view size
                // without keeping its aspect ratio and without filtering.
                Bitmap temp = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), false);
                return new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
        }
    }

    @Override
    protected void init(Context context, TypedArray typedArray) {
        // -1 marks an absent ahv_src attribute, which leaves bitmap null so the grey fill is used.
        int resID = typedArray.getResourceId(R.styleable.BaseArcHeaderView_ahv_src, -1);
        if (resID != -1) {
            bitmap = BitmapFactory.decodeResource(getResources(), resID);
        }
    }

    /**
     * 设置图片背景
     * @param bitmap 填充的图片背景
     */
    public void setBitmap(@NonNull Bitmap bitmap) {
        resetShader();
        this.bitmap = bitmap;
        postInvalidate();
    }

    /**
     * Decodes the drawable and delegates to setBitmap, which resets the shader and posts a redraw.
     */
    public void setDrawableResource(@DrawableRes int resId){
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
