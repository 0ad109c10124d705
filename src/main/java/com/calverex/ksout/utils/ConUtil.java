/*
 * Groups small independent helpers: converting degrees to radians, reading a whole asset into
 * memory, drawing a cut-out portrait onto a solid-colour canvas, and resolving a gallery Uri to a
 * file path. The methods share no state and can be called in any order.
 */
package com.calverex.ksout.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.ColorInt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 通用工具类
 */

public final class ConUtil {

    /**
     * 角度转弧度
     *
     * @param degree 角度
     * @return 弧度
     */
    public static double toRadian(double degree) {
        // For example 180 degrees gives π and 90 gives π/2.
        return degree * Math.PI / 180;
    }

    /**
     * 读取 assets 中的整个文件
     *
     * @param context   上下文
     * @param assetName 文件名
     * @return 文件内容，读取失败返回 null
     */
    public static byte[] readAssetsData(Context context, String assetName) {
        // The try-with-resources block closes both streams even when reading fails; an IOException
        // is printed and becomes a null result, so callers must check for null.
        try (InputStream is = context.getAssets().open(assetName);
             ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 生成纯色背景图，并把抠出的人像（透明度已处理）水平居中、底部对齐画在背景上
     *
     * @param color      背景颜色
     * @param width      图片宽度
     * @param height     图片高度
     * @param foreground 人像
     * @return 合成后的图片
     */
    public static Bitmap getImage(@ColorInt int color, int width, int height, Bitmap foreground) {
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.drawColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // A 400 x 600 portrait on a 480 x 640 canvas lands at (40, 40), touching the bottom edge;
        // a portrait taller than the canvas is placed at y = 0 and its lower part is cut off.
        canvas.drawBitmap(foreground, Math.abs((width - foreground.getWidth()) / 2),
                Math.max(height - foreground.getHeight(), 0), paint);
        return background;
    }

    /**
     * 相册返回的 Uri 转为文件路径
     *
     * @param context 上下文
     * @param uri     file: 或 content: 形式的 Uri
     * @return 文件路径，查询不到返回 null
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // Any Uri that is not content: returns its path part directly, which for a file: Uri is
        // the file path.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // The path stays null when the query gives no cursor or no row; getColumnIndexOrThrow
        // throws if the provider lacks the data column.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
