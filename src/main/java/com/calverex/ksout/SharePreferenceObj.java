/*
 * Wraps one private SharedPreferences file in a lazily created singleton, so any code can read and
 * write ints and strings by key. init opens the file, and every accessor then uses the stored
 * instance, so init must run first. Writes go through apply, which updates the in-memory values at
 * once and saves them to disk in the background.
 */
package com.calverex.ksout;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 全局的 SharedPreferences 数据单例
 */
public class SharePreferenceObj {

    private static SharePreferenceObj mInstance = null;

    private SharedPreferences sp = null;

    private SharePreferenceObj() {
    }

    public static SharePreferenceObj getInstance() {
        if (mInstance == null) {
            mInstance = new SharePreferenceObj();
        }
        return mInstance;
    }

    /**
     * 初始化，重复调用只有第一次生效
     *
     * @param context - 上下文
     * @param spName  - SharedPreferences 文件名
     */
    public void init(@NonNull Context context, String spName) {
        // A later call with a different spName is ignored, so the file named in the first call
        // stays in use for as long as the process lives.
        if (sp == null)
            sp = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * 是否保存过这个键
     */
    public boolean has(String key) {
        return sp.contains(key);
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * @return 没有保存过时返回 null
     */
    @Nullable
    public String getString(String key) {
        return sp.getString(key, null);
    }
}
