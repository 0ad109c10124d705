/*
 * Holds the mask settings a callback may change before the preview lays out its mask: a shape
 * number that defaults to 3, and the straightened frame size used to place the transparent area.
 * Camera1Fragment builds one each time it lays out the preview, then reads the shape field and the
 * rectangle after createMaskBuilder.
 */
package com.calverex.ksout.ui.c1;

import android.graphics.Rect;

/**
 * 相机遮罩构建：遮罩形状，以及遮罩透明区域在帧（旋转摆正后）中的位置
 */
public class Camera1MaskBuilder {

    // 遮罩形状，编号同 CameraAssetMaskView：0 矩形，1 正方形，2 圆形，3 人脸
    int shape = 3;

    // 旋转摆正后的帧宽高
    private final int frameWidth;
    private final int frameHeight;

    Camera1MaskBuilder(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * 设置遮罩形状
     *
     * @param shape 0 矩形，1 正方形，2 圆形，3 人脸
     */
    public Camera1MaskBuilder shape(int shape) {
        this.shape = shape;
        return this;
    }

    /**
     * 遮罩透明区域在旋转摆正后的帧中的矩形：居中，宽高 3:4，宽不超过 480（标准照的宽度）
     */
    public Rect getTransparentRectInFrame() {
        // Example: a 1080x1920 frame gives min(480, min(1080, 1440)) = 480 wide and 640 high, at
        // left 300 and top 640. A 640x480 frame gives 360 wide and 480 high, at left 140 and top
        // 0.
        int width = Math.min(480, Math.min(frameWidth, frameHeight * 3 / 4));
        int height = width * 4 / 3;
        int left = (frameWidth - width) / 2;
        int top = (frameHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
