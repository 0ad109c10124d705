package com.calverex.ksout;

import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * NV21图像处理
 * NV21 为 NV12左右列互换
 * YUV420Planar 等于 I420
 * YUV420SemiPlanar 等于 NV12
 * YUV420SemiPlanarNV21 等于 NV21
 * 实际裁剪最小单位 4
 */

public class NV21Utils {

    /**
     * 截取NV21 <br/>
     * 要求 裁剪区域未越界,即:<br/>
     * left + clipWidth <= width && top + clipHeight <= height <br/>
     * 裁剪位置与尺寸均向下取整到4像素的倍数
     *
     * @param nv21       原始 nv21 数据
     * @param width      原始 nv21 图像宽
     * @param height     原始 nv21 图像高
     * @param left       截取 left 位置
     * @param top        截取 top 位置
     * @param clipWidth  截取宽
     * @param clipHeight 截取高
     * @param frame
     */
    public static void clipNV21(byte[] nv21, int width, int height, int left, int top, int clipWidth, int clipHeight, NV21Frame frame) {
        if (left <= width &&
                top <= height &&
                left + clipWidth <= width &&
                top + clipHeight <= height) {
            int min = 4;
            left = left / min * min;
            top = top / min * min;
            clipWidth = clipWidth / min * min;
            clipHeight = clipHeight / min * min;
            int clipFrameSize = 3 * clipWidth * clipHeight / 2;
            byte[] outputImg = new byte[clipFrameSize];
            // UV 写入偏移已减去起始行对应的 UV 行,便于直接用源行号计算目标位置
            int clipFrameUVItemWHSize = clipWidth * clipHeight - top / 2 * clipWidth;
            for (int yItemH = top; yItemH < top + clipHeight; yItemH++) {
                System.arraycopy(nv21, yItemH * width + left, outputImg, (yItemH - top) * clipWidth, clipWidth);
                if (yItemH % 2 == 0) {
                    System.arraycopy(nv21, width * height + (yItemH / 2) * width + left, outputImg, clipFrameUVItemWHSize + (yItemH / 2) * clipWidth, clipWidth);
                }
            }
            if (frame != null) {
                frame.nv21 = outputImg;
                frame.width = clipWidth;
                frame.height = clipHeight;
            }
        } else {
            if (frame != null) {
                frame.nv21 = null;
                frame.width = 0;
                frame.height = 0;
            }
        }
    }

    public static void clipNV21(byte[] nv21, int width, int height, Rect rect, NV21Frame frame){
        NV21Utils.clipNV21(nv21, width, height, rect.left, rect.top, rect.width(), rect.height(), frame);
    }

    public static void dealOriginalFrameIfN(@NonNull NV21Frame frame, int cameraDisplayOrientation, int horRev, Rect inputClipRect) {
        NV21Utils.rotateYUV420(frame.nv21, frame.width, frame.height, cameraDisplayOrientation, frame);
        if (horRev == 1) {
            NV21Utils.mirrorNV21(frame.nv21, frame.width, frame.height, frame);
        }
        NV21Utils.clipNV21(frame.nv21, frame.width, frame.height, inputClipRect, frame);
    }

    public static void mirrorNV21(byte[] nv21, int w, int h, NV21Frame frame) {
        int i;
        int left;
        int right;
        for (i = 0; i < h; i += 1) {
            left = w * i;
            right = w * i + w - 1;
            while (left < right) {
                byte temp = nv21[left];
                nv21[left] = nv21[right];
                nv21[right] = temp;
                left += 1;
                right -= 1;
            }
        }

        for (i = 0; i < h / 2; i += 1) {
            left = w * h + w * i;
            right = w * h + w * i + w - 2;
            while (left < right) {
                byte temp = nv21[left];
                nv21[left] = nv21[right];
                nv21[right] = temp;
                left += 1;
                right += 1;
                temp = nv21[left];
                nv21[left] = nv21[right];
                nv21[right] = temp;
                left += 1;
                right -= 3;
            }
        }

        if (frame != null) frame.nv21 = nv21;
    }

    /**
     * rotate nv21 data
     *
     * @param data     input data
     * @param imageW   input width
     * @param imageH   input height
     * @param rotation Rotation degree
     * @param frame    receives the rotated data and size
     */
    public static void rotateYUV420(byte[] data, int imageW, int imageH, int rotation, NV21Frame frame) {
        int outputW = imageW;
        int outputH = imageH;

        byte[] outputData = data;
        rotation = ((360 + rotation % 360) % 360);
        switch (rotation) {
            case 0:
                break;
            case 90:
                outputData = rotateYUV420Degree90(data, imageW, imageH);
                outputW = imageH;
                outputH = imageW;
                break;
            case 180:
                outputData = rotateYUV420Degree180(data, imageW, imageH);
                // No need for outputW and outputW
                break;
            case 270:
                data = rotateYUV420Degree90(data, imageW, imageH);
                outputData = rotateYUV420Degree180(data, imageH, imageW);
                outputW = imageH;
                outputH = imageW;
                break;
            default:
                break;
        }
        if (frame != null) {
            frame.nv21 = outputData;
            frame.width = outputW;
            frame.height = outputH;
        }
    }

    /**
     * rotate nv21 data 90Dgree
     *
     * @param data   input data
     * @param imageW input width
     * @param imageH input height
     * @return rotated data
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int imageW, int imageH) {
        byte[] yuv = new byte[imageW * imageH * 3 / 2];
        int i = 0;
        for (int x = 0; x < imageW; x++) {
            for (int y = imageH - 1; y >= 0; y--) {
                yuv[i] = data[y * imageW + x];
                i++;
            }
        }

        i = yuv.length - 1;
        for (int x = imageW - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageH / 2; y++) {
                yuv[i] = data[(imageW * imageH) + (y * imageW) + x];
                i--;
                yuv[i] = data[(imageW * imageH) + (y * imageW) + (x - 1)];
                i--;
            }
        }
        return yuv;
    }

    /**
     * rotate nv21 data 180Dgree
     *
     * @param data   input data
     * @param imageW input width
     * @param imageH input height
     * @return rotated data
     */
    public static byte[] rotateYUV420Degree180(byte[] data, int imageW, int imageH) {
        byte[] buf = new byte[imageW * imageH * 3 / 2];
        int size = imageW * imageH;
        int i, j;
        i = 0;
        for (j = size - 1; j >= 0; j--) {
            buf[i++] = data[j];
        }
        for (j = size * 3 / 2 - 1; j >= size; j -= 2) {
            buf[i++] = data[j - 1];
            buf[i++] = data[j];
        }
        return buf;
    }
}
