/*
 * Mutable holder for one NV21 image with its width, height, facing, rotation and clip settings;
 * NV21Utils methods overwrite nv21, width and height in place.
 */
package com.calverex.ksout;

import android.graphics.Rect;

public class NV21Frame {
    // 画面方向
    public int facing;
    // 帧旋转
    public int frameRotation;
    // 画面裁剪
    public int clip;
    // 裁剪矩形
    public Rect clipRect;
    // 图片帧
    public byte[] nv21;
    // 图片宽
    public int width;
    // 图片高
    public int height;

    // NV21 帧
    public NV21Frame(){
    }

    public NV21Frame(byte[] nv21, int width, int height) {
        // Delegates with facing -1, rotation 0, clip 0 and no clip rectangle, so only the image
        // data and its size are set.
        this(-1, 0, 0, null, nv21, width, height);
    }

    public NV21Frame(int facing, int frameRotation, int clip, Rect clipRect, byte[] nv21, int width, int height) {
        this.facing = facing;
        this.frameRotation = frameRotation;
        this.clip = clip;
        this.clipRect = clipRect;
        // The array reference is stored as given and not copied, so later writes to it show
        // through this frame.
        this.nv21 = nv21;
        this.width = width;
        this.height = height;
    }
}
