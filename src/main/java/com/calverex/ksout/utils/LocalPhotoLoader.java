/*
 * Loads a photo at reduced size in two passes: a bounds-only decode reads the dimensions, then a
 * full decode uses a power-of-two sample size chosen from them.
 */
package com.calverex.ksout.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地照片加载工具类
 */

public final class LocalPhotoLoader {

    /**
     * 按采样率缩小加载本地照片，结果宽高不小于要求的宽高（原图足够大时）
     *
     * @param path      照片路径
     * @param reqWidth  要求的最小宽度
     * @param reqHeight 要求的最小高度
     * @return 照片，无法解码时返回 null
     */
    public static Bitmap loadSmallPhoto(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // 采样率取 2 的幂，缩小后宽高仍不小于要求
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // For a 4000 x 3000 photo and a request of 1000 x 750, the halves are 2000 x 1500 and the
        // sample size grows 1 → 2 → 4. It stops at 4, so the decode is 1000 x 750.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
