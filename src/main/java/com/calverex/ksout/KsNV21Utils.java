/*
 * Transforms NV21 frames, which hold width*height luma bytes followed by width*height/2 bytes of
 * interleaved V,U pairs at half resolution. Rotation builds a new array, mirroring works in place,
 * and clipping copies into a smaller array. Each writes its output data, and any changed
 * dimensions, into the NV21Frame passed in, so chained calls read width and height back from that
 * frame.
 */
package com.calverex.ksout;

import android.graphics.Rect;

import androidx.annotation.NonNull;

public class KsNV21Utils {
    /**
     * 按给定矩形裁减一个 NV21 格式图像
     *
     * @param clipRect 裁减的矩形
     * @param nv21 -- data
     * @param width -- 宽
     * @param height -- 高
     */
    public static void clipNV21(byte[] nv21, int width, int height,
                                Rect clipRect, NV21Frame frame) {
        // Delegates with the rectangle's left, top, width and height; the rectangle is
        // dereferenced, so it is required.
        clipNV21(nv21, width, height, clipRect.left, clipRect.top,
                clipRect.width(), clipRect.height(), frame);
    }


    /**
     * 对 NV21 格式的数据进行镜像翻转
     *
     * @param data nv21 数据
     * @param width 宽
     * @param height 高
     */
    public static void mirrorNV21(byte[] data, int width, int height, NV21Frame frame) {

        // ---y 分量交换
        int i=0, left = 0, right = 0;
        // Each luma row is reversed in place, and i tracks the start of the next row.
        for (int h = 0; h < height; h++) {
            // 设置当前行第 0 个元素为交换开始位置, i 记录行首位置
            left = i;
            // 设置行最后一个元素为交换末尾位置
            right = ((i = i + width) - 1);

            // 交换
            for ( ; left < right; left++, right--) {
                // 对应位置的元素值交换
                byte tmp = data[left];
                data[left] = data[right];
                data[right] = tmp;
            }

        }


        // ---uv 分量交换
        final int start = width * height;

        int line=0;
        // Chroma pairs are swapped as units so V stays before U. Example with width 4: bytes 0 and
        // 2 swap, then 1 and 3, after which left (2) passes right (-1) and the row ends.
        for (int h = 0; h < (height / 2); h++) {
            // 设置当前行第 0 个元素为交换开始位置
            left = start + line;
            // 设置行最后一个元素为交换末尾位置
            right = (left + width) - 2;

            // 交换
            for ( ; left < right; left++, right -= 3) {
                // 对应位置的元素值交换
                byte tmp = data[left];
                data[left] = data[right];
                data[right] = tmp;

                left++;
                right++;

                // 对应位置的元素值交换
                tmp = data[left];
                data[left] = data[right];
                data[right] = tmp;
            }

            line += width;
        }

        if (frame != null)
            frame.nv21 = data;

    }

    /**
     * 对 NV21 格式的数据进行旋转
     * @param firServer 原始数据
     * @param width 旋转之前的宽度
     * @param height 旋转之前的高度
     * @param angle 旋转角度，顺时针
     * @param frame 接收旋转后的数据和宽高
     */
    public static void rotateYUV420(byte[] firServer, final int width, final int height, int angle, NV21Frame frame) {
        byte[] des = null;
        int newWidth = width, newHeight = height;

        // Normalises any angle into 0..359, so -90 becomes 270 and 450 becomes 90; any other
        // result leaves the data and size untouched.
        switch (((angle % 360) + 360) % 360) {
            case 90:
                des = rotateYUV420Degree90(firServer, width, height);
                newWidth = height;
                newHeight = width;
                break;
            case 180:
                des = rotateYUV420Degree180(firServer, width, height);
                break;
            case 270:
                // A 270-degree turn is done as 90 then 180, with the second call given the already
                // swapped dimensions.
                des = rotateYUV420Degree90(firServer, width, height);
                des = rotateYUV420Degree180(des, height, width);
                newWidth = height;
                newHeight = width;
                break;
            default:
                des = firServer;
                break;
        }

        if (frame != null) {
            frame.nv21 = des;
            frame.width = newWidth;
            frame.height = newHeight;
        }
    }

    @NonNull
    public static byte[] rotateYUV420Degree180(byte[] firServer, int width, int height) {
        byte[] desServer;
        int k = 0;
        int frameSize = width * height;
        int last = frameSize * 3 / 2;
        desServer = new byte[last];

        // Luma bytes are reversed. Chroma is walked backwards one pair at a time, copying j-1
        // before j so each pair keeps V first.
        for (int i = frameSize - 1; i >= 0; i--) {
            desServer[k++] = firServer[i];
        }
        for (int j = (last - 1); j >= frameSize; j -= 2) {
            desServer[k++] = firServer[j - 1];
            desServer[k++] = firServer[j];
        }
        return desServer;
    }

    @NonNull
    public static byte[] rotateYUV420Degree90(byte[] firServer, int width, int height) {
        byte[] desServer;
        int k = 0;
        int frameSize = width * height;
        int last = frameSize * 3 / 2;
        desServer = new byte[last];

        // Y 分量顺时针旋转 90 度：逐列从下往上读取
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                desServer[k++] = firServer[width * j + i];
            }
        }

        // UV 分量从输出末尾往前填写
        int i, j, line;
        // Filling backwards from the end makes the forward output rows the source pair columns
        // from left to right, each read from bottom to top, which is the same clockwise turn
        // applied to luma.
        k = last - 1;
        for (i = width - 1; i > 0 ; i -= 2) {
            line = 0;
            for (j = 0; j < height / 2; j++) {
                desServer[k--] = firServer[frameSize + line + i];
                desServer[k--] = firServer[frameSize + line + (i - 1)];

                line += width;
            }
        }
        return desServer;
    }


    /**
     * 裁减一个 NV21 格式的数据，只要在区域内的东西输出到图片
     * 区域不在图片内时，frame 的数据置空，宽高置 0
     *
     * @param nv21 -- data
     * @param width -- 宽
     * @param height -- 高
     * @param left -- 裁减矩形的 left 位置
     * @param top -- 裁减矩形的 top 位置
     * @param clipWidth --裁减的宽
     * @param clipHeight --裁减的高
     */
    public static void clipNV21(byte[] nv21, int width, int height,
                                int left, int top, int clipWidth, int clipHeight, NV21Frame frame) {
        // 截取区域不在图片内
        if (left > width || top > height || (left + clipWidth) > width || (top + clipHeight) > height) {
            // An out-of-bounds request clears the frame, and callers detect it by the null data.
            if (frame != null) {
                frame.nv21 = null;
                frame.width = 0;
                frame.height = 0;
            }

            return;
        }

        // Rounding down to multiples of 4 keeps offsets and sizes even, so chroma rows start on a
        // V,U pair; for example, left 6 and width 101 become left 4 and width 100.
        left = left / 4 * 4;
        top = top / 4 * 4;
        clipWidth = clipWidth / 4 * 4;
        clipHeight = clipHeight / 4 * 4;

        int i = 0;//处理截图单像素y分量

        // 裁减之后的数据
        byte[] clipData = new byte[ (clipWidth * clipHeight) * 3 / 2];

        // clipWidth * clipHeight is unit y size
        final int planeSize = clipWidth * clipHeight;
        // Offset so that the chroma row for h = top lands at planeSize. With a 100 by 100 clip and
        // top 8, startSize is 9600, and 9600 + 4*100 = 10000.
        int startSize = planeSize - top / 2 * clipWidth;
        int startLine = 0;

        int start = (height * width) + left; //定位UV分量在原始帧中的偏移位置
        for (int h = top; h < (top + clipHeight); h++) {
            System.arraycopy(nv21, (h * width) + left, clipData, (i++) * clipWidth, clipWidth);
            // Only even source rows copy chroma, because one chroma row serves two luma rows.
            if (h % 2 == 0) {
                startLine = (h >> 1) * width;
                // copy uv
                System.arraycopy(nv21, start + startLine, clipData, startSize + (h >> 1) * clipWidth, clipWidth);
            }
        }

        if (frame != null) {
            frame.nv21 = clipData;
            frame.width = clipWidth;
            frame.height = clipHeight;
        }
    }


}
