package com.calverex.ksout.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * NV21 数据转 Bitmap（ARGB_8888），按 BT.601 全范围（JPEG 同款）公式换算。
 * 转换缓冲区可复用，可在工作线程转换、主线程销毁。
 */

public class NV212BitmapTransfer {

    private int[] argb = null; // 复用的像素缓冲区

    /**
     * @param context 上下文（纯 Java 换算，不持有）
     */
    public NV212BitmapTransfer(Context context) {
    }

    /**
     * NV21 转 Bitmap
     *
     * @param nv21   NV21 数据（width * height 的 Y，后接交错的 VU）
     * @param width  宽度
     * @param height 高度
     * @return width * height 的 Bitmap
     */
    public synchronized Bitmap transfer(byte[] nv21, int width, int height) {
        int size = width * height;
        if (argb == null || argb.length != size) {
            argb = new int[size];
        }
        for (int j = 0; j < height; j++) {
            int uvRow = size + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = nv21[j * width + i] & 0xff;
                int uvIndex = uvRow + (i & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int r = clamp(y + ((359 * v) >> 8));
                int g = clamp(y - ((88 * u + 183 * v) >> 8));
                int b = clamp(y + ((454 * u) >> 8));
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * 释放缓冲区
     */
    public synchronized void destroy() {
        argb = null;
    }
}
