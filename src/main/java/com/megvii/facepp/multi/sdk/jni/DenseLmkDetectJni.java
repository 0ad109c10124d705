/*
 * Wraps native dense-landmark detection in a lazily created singleton whose methods are
 * synchronized on that instance, so calls don't overlap. Initialization takes one boolean per
 * optional output. Detection passes image bytes, caller-allocated pointsOut and visibilityOut
 * arrays and a DlmkFaceDetail by reference, so the native side can write into them.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.denselmk.DlmkFaceDetail;

public class DenseLmkDetectJni {

    private static DenseLmkDetectJni mInstance;

    private DenseLmkDetectJni() {

    }

    public static synchronized DenseLmkDetectJni instance() {
        if (mInstance == null) {
            mInstance = new DenseLmkDetectJni();
        }
        return mInstance;
    }

    public synchronized native int nativeInitDenseLmkDetect(long handle, boolean turnon_ff_1000, boolean turnon_ff_result, boolean turnon_ff_3d, boolean turnon_occlusion, boolean turnon_gender_age, boolean turnon_beauty, boolean turnon_expression, boolean turnon_attractive, boolean turnon_headpose, boolean turnon_dlmk_808);

    public synchronized native void nativeReleaseDenseLmkDetect(long handle);

    public synchronized native int nativeDetectDenseLmk(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation, float[] pointsOut, int[] visibilityOut, int maxFaceCount, DlmkFaceDetail detail);


}
