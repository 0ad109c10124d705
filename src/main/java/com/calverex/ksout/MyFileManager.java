package com.calverex.ksout;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import java.io.File;

public class MyFileManager {

    /**
     * 获取一个图片文件
     * @param context - 上下文，一般在 {@link android.app.Activity} 或 {@link android.app.Fragment} 中
     * @param fileName - 文件名
     * @return 采集文件夹不存在时返回 null
     */
    public static File getCollectPhoto(@NonNull Context context, String fileName) {
        File collectDir = getPhotoCollectDir(context);

        return collectDir.exists() ? new File(collectDir, fileName) : null;
    }

    /**
     * 获取采集文件夹
     *
     * @param context - 上下文，一般在 {@link android.app.Activity} 或 {@link android.app.Fragment} 中
     * @return
     */
    public static File getPhotoCollectDir(@NonNull Context context) {
        File collectDir = new File(getRootDir(context), "photoCollect");
        if (!collectDir.exists())
            collectDir.mkdirs();

        return collectDir;
    }

    /**
     * 在 Android/data下 建立单独的文件夹，卸载的时候会同步卸载
     * 在 Android/data 下建立的文件夹不需要申请SD卡的访问写入的权限
     */
    public static File getRootDir(@NonNull Context context) {
        File rootDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        rootDir = new File(rootDir, "calverex");

        if (!rootDir.exists())
            rootDir.mkdirs();

        return rootDir;
    }
}
