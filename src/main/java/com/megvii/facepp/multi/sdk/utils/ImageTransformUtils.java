/*
 * Converts between packed byte pixel arrays and Android Bitmaps: 3-byte BGR into an opaque
 * ARGB_8888 bitmap, a bitmap's pixel buffer into BGR, RGB or RGBA bytes, and encoded image bytes
 * into a bitmap. The bitmap-to-bytes methods read copyPixelsToBuffer output, whose bytes come in
 * R, G, B, A order for ARGB_8888, and they take four bytes per pixel.
 */
package com.megvii.facepp.multi.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

public class ImageTransformUtils {
    public static Bitmap bgr2Bitmap(byte[] bgrs, int width, int height) {
        int[] pixels = new int[width * height];
        /**
         * bgrs中的像素如下：
         *
         * blue 0
         * green 0
         * red 0 ...
         *
         * BGR中不存储a（透明度），而Int型的pixels中存储的是：
         * alpha(255)|red(0)|green(0)|blue(0)
         */
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // 按照像素点一个一个处理
                pixels[i * width + j] = 0xFF;

                // 先向左移8位即1个字节（Byte），最低位会补0
                pixels[i * width + j] <<= 8;
                // Example: bytes B 0x10, G 0x20 and R 0x30 build 0xFF, then 0xFF30, then 0xFF3020
                // and finally 0xFF302010; the & 0xFF stops negative bytes from sign-extending.
                pixels[i * width + j] += bgrs[(i * width + j) * 3 + 2] & 0xFF;

                pixels[i * width + j] <<= 8;
                pixels[i * width + j] += bgrs[(i * width + j) * 3 + 1] & 0xFF;

                pixels[i * width + j] <<= 8;
                pixels[i * width + j] += bgrs[(i * width + j) * 3 + 0] & 0xFF;

                // 例如：1110 0110（二进制表示）向左移动1位，最低位会填充0，结果为：1100 1100
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);//将像素转换成bmp图像

        return bitmap;
    }

    /**
     * 无透明度
     * @param bmp
     * @return
     */
    public static byte[] bitmap2BGR(Bitmap bmp) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bmp.getByteCount());
        // ARGB---->R G B A----->R G B
        bmp.copyPixelsToBuffer(byteBuffer);
        byte[] temp = byteBuffer.array();
        byte[] pixels = new byte[(temp.length / 4) * 3];
        for (int i = 0; i < temp.length / 4; i++) {
            // Reverses the first three bytes of each group into B, G, R and drops alpha.
            pixels[i * 3] = temp[i * 4 + 2];
            pixels[i * 3 + 1] = temp[i * 4 + 1];
            pixels[i * 3 + 2] = temp[i * 4 + 0];
        }
        return pixels;
    }
    public static byte[] bitmap2RGB(Bitmap bmp) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bmp.getByteCount());
        // ARGB---->R G B A----->R G B
        bmp.copyPixelsToBuffer(byteBuffer);
        byte[] temp = byteBuffer.array();
        byte[] pixels = new byte[(temp.length / 4) * 3];
        for (int i = 0; i < temp.length / 4; i++) {
            // Keeps the buffer's R, G, B order and drops alpha.
            pixels[i*3] = temp[i*4];
            pixels[i*3+1] = temp[i*4+1];
            pixels[i*3+2] = temp[i*4+2];
        }
        return pixels;
    }
    /**
     * R G B A 4 channel
     *
     * @param bmp
     * @return
     */
    public static byte[] bitmap2RGBA(Bitmap bmp) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(byteBuffer);
        // Returns the buffer's backing array directly, with no per-pixel copy.
        byte[] pixels = byteBuffer.array();
        return pixels;
    }

    /**
     * 将编码后的图片数据解码为 bitmap
     *
     * @param byteImg
     *
     * @return bitmap
     */
    public static Bitmap getBitmapFromByte(final byte[] byteImg) {
        if (null != byteImg) {
            // A null array returns null, and BitmapFactory also returns null when the bytes cannot
            // be decoded.
            return BitmapFactory.decodeByteArray(byteImg, 0, byteImg.length);
        }
        return null;
    }

}
