/*
 * Fills the arc header with a vertical linear gradient by supplying BaseArcHeaderView's init and
 * getShader hooks. init reads the start and end colours from the styled attributes, getShader
 * builds the gradient from them at the current size, and setColors replaces both colours.
 */
package com.calverex.ksout.ui.widget.archeaderview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calverex.ksout.R;

/**
 * 渐变色的圆弧头部视图，若需要使用渐变，使用本类
 */
public class LGradientArcHeaderView extends BaseArcHeaderView {
    //渐变的起始色
    private int startColor;
    //渐变的终止色
    private int endColor;

    public LGradientArcHeaderView(Context context) {
        super(context);
    }

    public LGradientArcHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LGradientArcHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getEndColor() {
        return endColor;
    }

    @Override
    @NonNull
    protected Shader getShader() {
        // Both points share x at mid-width, so colour changes only from top to bottom: startColor
        // at y 0 and endColor at the view's height; MIRROR affects only pixels outside that span.
        return new LinearGradient(
                getWidth() / 2, 0, getWidth() / 2, getHeight(), startColor,
                endColor, Shader.TileMode.MIRROR);
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    protected void init(Context context, TypedArray typedArray){
        // The defaults apply when the ahv_start_color or ahv_end_color attributes are absent.
        startColor =
                typedArray.getColor(R.styleable.BaseArcHeaderView_ahv_start_color, 0xFFFF3A80);
        endColor = typedArray.getColor(R.styleable.BaseArcHeaderView_ahv_end_color, 0xFFFF3745);
    }

    /**
     * 设置渐变的起始色与终止色，并重置着色器。
     *
     * @param startColor 渐变的起始色
     * @param endColor 渐变的终止色
     */
    public void setColors(@ColorInt int startColor, @ColorInt int endColor){
        // Stores both colours between resetShader and postInvalidate; postInvalidate may be called
        // from any thread.
        resetShader();
        this.startColor = startColor;
        this.endColor = endColor;
        postInvalidate();
    }
}
