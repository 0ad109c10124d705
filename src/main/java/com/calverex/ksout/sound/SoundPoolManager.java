/*
 * Plays short prompt sounds by name through one shared SoundPool. register builds the pool and
 * starts loading two raw resources, mapping "shutter" and "error" to the sound ids it gets back.
 * playPromptSound looks a name up and plays that sound. unregister releases the pool and empties
 * the map, so a later register builds everything again.
 */
package com.calverex.ksout.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import androidx.annotation.NonNull;

import com.calverex.ksout.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示音播放单例，提示音按名字播放："shutter" 快门声，"error" 错误提示
 */
public class SoundPoolManager {

    private static SoundPoolManager mInstance = null;

    private SoundPool soundPool = null;
    private final Map<String, Integer> soundIds = new HashMap<>(); // 名字 -> 声音 id

    private SoundPoolManager() {
    }

    public static SoundPoolManager getInstance() {
        if (mInstance == null) {
            mInstance = new SoundPoolManager();
        }
        return mInstance;
    }

    /**
     * 创建 SoundPool 并加载提示音，重复调用只有第一次生效
     *
     * @param context - 上下文
     */
    public void register(@NonNull Context context) {
        if (soundPool != null)
            return;

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Two streams let a shutter sound and an error sound overlap.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(attributes)
                .build();

        // load returns at once and decodes in the background, so a play issued right after
        // register can stay silent until loading has finished.
        soundIds.put("shutter", soundPool.load(context, R.raw.shutter, 1));
        soundIds.put("error", soundPool.load(context, R.raw.error, 1));
    }

    /**
     * 释放 SoundPool
     */
    public void unregister() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Once the map is empty, playPromptSound finds no id and returns until register runs
        // again.
        soundIds.clear();
    }

    /**
     * 播放提示音，未注册或声音还没加载完时不播放
     *
     * @param name - "shutter" 或 "error"
     */
    public void playPromptSound(String name) {
        Integer soundId = soundIds.get(name);
        if (soundPool == null || soundId == null)
            return;

        // Plays at full left and right volume with priority 1, no loop (0) and normal speed (1f).
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
