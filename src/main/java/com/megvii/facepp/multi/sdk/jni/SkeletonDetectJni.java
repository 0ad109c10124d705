/*
 * Wraps native skeleton detection in a lazily created singleton with methods synchronized on that
 * instance. The frame and image variants take identical arguments, including a caller-created
 * SkeletonResult whose constructor fixes only the image width and height. That object's person,
 * joint and score fields have no Java setter.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.skeleton.SkeletonResult;

public class SkeletonDetectJni {

    private static SkeletonDetectJni mInstance;

    private SkeletonDetectJni() {

    }

    public static synchronized SkeletonDetectJni instance() {
        if (mInstance == null) {
            mInstance = new SkeletonDetectJni();
        }
        return mInstance;
    }

    public synchronized native int nativeInitSkeletonDetect(long handle);

    public synchronized native void nativeReleaseSkeleton(long handle);

    public synchronized native int nativeDetectSkeletonFrame(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation, SkeletonResult ret);
    public synchronized native int nativeDetectSkeletonImage(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation, SkeletonResult ret);

}
