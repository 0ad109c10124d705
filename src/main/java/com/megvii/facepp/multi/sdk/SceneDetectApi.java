/*
 * Exposes native scene detection through a singleton, created on first use, that borrows the
 * native handle from FaceppApi. initSceneDetect precedes detectScene, which passes the image's
 * data, size, mode and angle straight to native and returns its SceneResult array unchanged.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.jni.SceneDetectJni;

/**
 * 场景检测，返回场景类型及其相似度，要求首先调用初始化函数 {@link #initSceneDetect()}
 */
public class SceneDetectApi {

    private static SceneDetectApi mInstance = null;

    private SceneDetectApi() {
    }

    public static SceneDetectApi getInstance() {
        if (mInstance == null) {
            mInstance = new SceneDetectApi();
        }
        return mInstance;
    }

    /**
     * Plain holder filled by native code with a scene name and its similarity score.
     */
    public static class SceneResult {
        /**
         * 场景名
         */
        public String name;

        /**
         * 相似度
         */
        public float prop;
    }

    /**
     * 检测图片中的场景类型，要求先调用初始化函数 {@link #initSceneDetect()}
     */
    public SceneResult[] detectScene(FacePPImage image) {
        SceneResult[] result = null;
        if (image == null) {
            return result;
        }
        // An image that fails checkContent returns null without touching native, the same as a
        // missing handle.
        if (image.checkContent()) {
            long nativeManager = FaceppApi.getInstance().getHandle();
            if (nativeManager == 0) {
                return null;
            }
            result = SceneDetectJni.instance().nativeDetectScene(nativeManager, image.getData(), image.getWidth(),
                    image.getHeight(), image.getMode(), image.getAngle());
        }
        return result;
    }

    /**
     * 初始化场景检测
     */
    public int initSceneDetect() {
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            return FaceppApi.MG_RETCODE_NO_MODEL;
        }
        // The native init result is passed through unchanged.
        return SceneDetectJni.instance().nativeInitSceneDetect(nativeManager);
    }

    /**
     * 释放场景检测能力
     */
    public void releaseSceneDetect() {
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            return;
        }

        SceneDetectJni.instance().nativeReleaseSceneDetect(nativeManager);
    }
}
