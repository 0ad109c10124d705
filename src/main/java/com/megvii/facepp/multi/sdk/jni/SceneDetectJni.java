/*
 * Wraps native scene detection in a lazily created singleton whose synchronized methods take the
 * handle. Unlike the detectors that fill a caller's object, detection here returns an array of
 * SceneDetectApi.SceneResult directly.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.SceneDetectApi;

public class SceneDetectJni {

    private static SceneDetectJni mInstance;

    private SceneDetectJni() {

    }

    public static synchronized SceneDetectJni instance() {
        if (mInstance == null) {
            mInstance = new SceneDetectJni();
        }
        return mInstance;
    }

    public synchronized native int nativeInitSceneDetect(long handle);

    public synchronized native void nativeReleaseSceneDetect(long handle);

    public synchronized native SceneDetectApi.SceneResult[] nativeDetectScene(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation);
}
