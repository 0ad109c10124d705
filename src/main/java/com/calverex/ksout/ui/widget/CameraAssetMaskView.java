/*
 * Darkens the whole view with a translucent colour but leaves a centred capture area see-through.
 * onDraw first paints the area's shape, which is a rectangle, a square, a circle, or an opaque
 * image loaded from assets for the face outline. It then composites a view-sized colour bitmap
 * over it with SRC_OUT, so the colour lands only where nothing was drawn and the shape itself is
 * cleared to transparent. The mask and asset bitmaps are built lazily on first draw and dropped
 * when the view size, asset name or clip size changes. The setters only store values and post a
 * redraw.
 */
package com.calverex.ksout.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.calverex.ksout.R;
import com.calverex.ksout.ui.camera.CameraLensShape;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用于快拍的蒙层，快拍快的形状与大小需要处理是关键。
 */
public class CameraAssetMaskView extends View {

    /**
     * SRC_OUT keeps source pixels only where the destination is empty and erases the destination
     * where it is opaque, which turns the drawn shape into a hole.
     */
    private PorterDuffXfermode duffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private int maskColor;
    private Bitmap maskBitmap = null;

    private String assetName = "";               //资源器藏的资源文件名称
    private Bitmap assetBitmap = null;

    //快捕的形状，默认人脸
    private int shape;
    /**
     * Pixels; the circle branch uses half of the smaller of clipWidth and clipHeight as its
     * radius.
     */
    private int clipWidth;          //若为圆形时则代表直径
    private int clipHeight;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraAssetMaskView(Context context) {
        this(context, null);
    }

    public CameraAssetMaskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraAssetMaskView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CameraAssetMaskView, defStyle, 0);

        // Default 3 selects the asset-image branch in onDraw; values follow parse: 0 rectangle, 1
        // square, 2 circle, 3 face.
        shape = ta.getInt(R.styleable.CameraAssetMaskView_camCameraLensShape, 3);       //默认人脸

        if(ta.hasValue(R.styleable.CameraAssetMaskView_camAsset)){
            assetName = ta.getString(R.styleable.CameraAssetMaskView_camAsset);
        }

        //默认半透明蒙层色
        maskColor = ta.getColor(R.styleable.CameraAssetMaskView_camCoverAreaColor, 0x80333333);
        // The fallbacks are raw pixel counts, not dp, so the default area is 360 by 480 physical
        // pixels at every density.
        clipWidth = ta.getDimensionPixelSize(R.styleable.CameraAssetMaskView_camClipWidth, 360);
        clipHeight = ta.getDimensionPixelSize(R.styleable.CameraAssetMaskView_camClipHeight, 480);

        ta.recycle();

        // The SRC_OUT composite works inside the view's own layer, whose pixels start transparent,
        // so only this view's shape is cleared and not the content beneath it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        paint.setColor(Color.GRAY);
    }

    /**
     * Builds a clipWidth by clipHeight bitmap from the named asset, or from
     * base_default_camera_mask.png when no name is set. It scales by width only: a 720 by 960
     * source with clipWidth 360 gives factor 0.5 and fills 360 by 480 exactly, while a taller
     * source is cut off at clipHeight. If the asset cannot be opened, assetBitmap stays null and
     * the face branch draws neither a shape nor the mask.
     */
    private void createAssetBitmapIfN(){
        // Layout previews skip asset loading, so the face shape shows nothing in the editor.
        if(isInEditMode()){
            return;
        }

        if(assetBitmap != null){
            return;
        }

        InputStream is = null;
        try {
            if(TextUtils.isEmpty(assetName)){
                is = getResources().getAssets().open("base_default_camera_mask.png");
            }else{
                is = getResources().getAssets().open(assetName);
            }
            Bitmap source = BitmapFactory.decodeStream(is);

            // 按裁剪区域宽度缩放，高度保持原图宽高比
            float w = clipWidth * 1f / source.getWidth();
            // 取宽同比值来确定显示图片的大小
            float h = w;

            Matrix matrix = new Matrix();
            matrix.setScale(w, h);

            Bitmap newBm = Bitmap.createBitmap(clipWidth, clipHeight, source.getConfig());
            Canvas canvas = new Canvas(newBm);
            canvas.drawBitmap(source, matrix, new Paint(Paint.ANTI_ALIAS_FLAG));
            assetBitmap = newBm;
        } catch (IOException e) {
        }finally {
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建蒙层的位图
     */
    private void createMaskBitmapIfN() {
        // Sized to the view at first draw; onSizeChanged nulls it so the next draw rebuilds it at
        // the new size.
        if(maskBitmap == null) {
            //创建蒙层位图
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            //设置画布
            final Canvas full = new Canvas(maskBitmap);

            final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            fullPaint.setColor(maskColor);
            full.drawRect(new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), fullPaint);
        }
    }

    /**
     * Must run after the shape is drawn, since SRC_OUT reads what is already on the canvas; the
     * xfermode is cleared afterwards so later shape draws with paint are normal.
     */
    private void drawMask(Canvas canvas){
        paint.setXfermode(duffXfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);
    }

    /**
     * Maps a CameraLensShape key to the int stored in shape; -1 tells setShape the key is
     * unsupported.
     */
    private int parse(String shape){
        if(CameraLensShape.RECTANGLE.equals(shape)){
            return 0;
        }else if(CameraLensShape.SQUARE.equals(shape)){
            return 1;
        }else if(CameraLensShape.CIRCLE.equals(shape)){
            return 2;
        }else if(CameraLensShape.HUMAN_FACE.equals(shape)){
            return 3;
        }
        return -1;
    }

    /**
     * Called when switching to a non-image shape; createAssetBitmapIfN reloads the image if the
     * face shape returns.
     */
    private void releaseAssetsBitmap(){
        if(assetBitmap != null){
            assetBitmap.recycle();
            assetBitmap = null;
        }
    }

    /**
     * Centred clipWidth by clipHeight rectangle; e.g. a 1080 by 1920 view with a 360 by 480 clip
     * gives (360, 720, 720, 1200). For the square and circle shapes the visible hole is the
     * smaller centred square inside it.
     */
    public Rect getClipRect(){
        int clipLeft = (getWidth() - clipWidth) / 2;
        int clipTop = (getHeight() - clipHeight) / 2;
        return new Rect(clipLeft, clipTop, clipLeft + clipWidth, clipTop + clipHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        createMaskBitmapIfN();

        //裁剪区域的左顶点
        final int left = (getWidth() - clipWidth) / 2;
        final int top = (getHeight() - clipHeight) / 2;
        final int right = left + clipWidth;
        final int bottom = top + clipHeight;

        //绘制裁剪区域
        switch (shape){
            case 0: //矩形
                releaseAssetsBitmap();

                paint.setFilterBitmap(false);
                canvas.drawRect(left, top, right, bottom, paint);

                drawMask(canvas);
                break;
            case 1: //正方形（按当前大小绘制最小边）
                releaseAssetsBitmap();

                // The square side is the smaller clip dimension, recentred on the view: a 360 by
                // 480 clip gives a 360 square.
                int min = Math.min(clipWidth, clipHeight);

                final int leftF = (getWidth() - min) / 2;
                final int topF = (getHeight() - min) / 2;
                paint.setFilterBitmap(false);
                canvas.drawRect(leftF, topF, leftF + min, topF + min, paint);

                drawMask(canvas);
                break;
            case 2: //圆（按当前大小绘制最小边）
            {
                float radius = Math.min(clipWidth, clipHeight) / 2f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

                drawMask(canvas);
            }
                break;
            default: //人脸
                // The asset's opaque pixels, drawn at the clip rectangle's top-left, form the
                // hole; its transparent pixels stay masked.
                createAssetBitmapIfN();

                if (assetBitmap != null) {
                    paint.setFilterBitmap(false);
                    canvas.drawBitmap(assetBitmap, left, top, paint);

                    drawMask(canvas);
                }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //视图的大小改变时将mask清空
        maskBitmap = null;
        // The asset bitmap is cleared too, so it is rebuilt with the mask on the next draw.
        assetBitmap = null;
    }


    /**
     * 设置资源加载的名称并对内部的资源下载状态进行复位
     *
     * @param assetName  资源名称，如："ccos_default.png"
     */
    public void setAssetName(String assetName) {
        this.assetName = assetName;

        //重置资源文件
        assetBitmap = null;

        // postInvalidate may be called from any thread; the new asset is loaded on the next
        // onDraw.
        postInvalidate();
    }

    /**
     * Values are pixels; the view-sized mask is unaffected, but the asset bitmap is sized to the
     * clip and must be rebuilt.
     */
    public void setClipSize(int width, int height){
        this.clipWidth = width;
        this.clipHeight = height;

        //重置资源文件
        assetBitmap = null;

        postInvalidate();
    }

    /**
     * 设置快拍控件的快拍形状
     *
     * @param shape 快拍的形状
     */
    public void setShape(@CameraLensShape.Shape String shape) {
        // Unknown keys throw IllegalArgumentException; setting the current shape again returns
        // without redrawing.
        int s = parse(shape);
        if(s < 0){
            throw new IllegalArgumentException(shape + " isn't supported.");
        }

        if (this.shape == s) {
            return;
        }

        this.shape = s;

        //最后触发重绘
        postInvalidate();
    }
}
