/*
 * Keeps one process-wide instance that stores the application context and returns subfolders of
 * the app's external files directory, creating a folder on first request. init has to run before
 * getExternalFilesDir, because that method reads the stored context directly.
 */
package com.calverex.ksout;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * 本地文件管理单例，文件都放在应用的外部文件目录（Android/data）下
 */
public class LocalFileManager {

    private static LocalFileManager mInstance = null;

    private Context mContext = null; // 应用上下文

    private LocalFileManager() {
    }

    public static LocalFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocalFileManager();
        }
        return mInstance;
    }

    /**
     * 初始化，保存应用上下文，重复调用只有第一次生效
     *
     * @param context - 上下文
     */
    public void init(@NonNull Context context) {
        if (mContext == null)
            mContext = context.getApplicationContext();
    }

    /**
     * 获取应用外部文件目录下的子文件夹，不存在时创建
     *
     * @param type - 子文件夹名
     * @return 已存在的文件夹
     */
    public File getExternalFilesDir(String type) {
        // Android returns null here when shared storage is not available, and that null goes back
        // to the caller unchanged.
        File dir = mContext.getExternalFilesDir(type);
        if (dir != null && !dir.exists())
            dir.mkdirs();

        return dir;
    }
}
