/*
 * Draws a header shape, a rectangle whose bottom edge bulges down in a curve, filled through a
 * shader that a subclass supplies. The constructor reads the BaseArcHeaderView styled attributes,
 * hands them to the subclass's init and then recycles them. onSizeChanged rebuilds the outline
 * path for the new size and drops the cached shader. onDraw then asks getShader for a new shader
 * on the first draw at that size, and reuses it until resetShader or the next size change clears
 * it.
 */
package com.calverex.ksout.ui.widget.archeaderview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calverex.ksout.R;

/**
 * 圆弧头部视图基类：上方为矩形，底边为向下凸出的圆弧，用 {@link #getShader()} 提供的着色器填充
 */
public abstract class BaseArcHeaderView extends View {
    // 圆弧的高度占视图高度的比例
    private static final float ARC_HEIGHT_RATIO = 0.25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    // 着色器，视图有了尺寸之后在绘制时创建
    private Shader shader = null;

    public BaseArcHeaderView(Context context) {
        this(context, null);
    }

    public BaseArcHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseArcHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseArcHeaderView, defStyleAttr, 0);
        init(context, typedArray);
        typedArray.recycle();
    }

    /**
     * 填充头部的着色器，按当前视图的宽高创建
     */
    @NonNull
    protected abstract Shader getShader();

    /**
     * 读取自定义属性，在构造方法中调用（子类的字段还没有初始化）
     *
     * @param context    - 上下文
     * @param typedArray - BaseArcHeaderView 的属性
     */
    protected abstract void init(Context context, TypedArray typedArray);

    /**
     * 丢弃当前的着色器，下次绘制时重新创建
     */
    protected void resetShader() {
        shader = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The straight sides end at three quarters of the height, so for h = 400 the curve starts
        // at y = 300.
        float arcTop = h * (1 - ARC_HEIGHT_RATIO);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, arcTop);
        // 控制点在底边之下，使圆弧的最低点正好在底边中间
        path.quadTo(w / 2f, 2 * h - arcTop, 0, arcTop);
        path.close();
        resetShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped until layout gives a size, so getShader is never asked to build a
        // shader for a zero width or height.
        if (getWidth() <= 0 || getHeight() <= 0)
            return;

        if (shader == null) {
            shader = getShader();
            paint.setShader(shader);
        }
        canvas.drawPath(path, paint);
    }
}
