/*
 * Wraps native hand detection in a lazily created singleton; every method takes the handle and is
 * synchronized on the one instance, so calls from different threads don't overlap. Detection takes
 * image bytes and returns an int. The info and point calls take a caller-supplied HandInfo instead
 * of returning a new object, which lets the caller reuse one holder across calls.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.handskeleton.HandInfo;

public class HandDetectJni {

    private static HandDetectJni mInstance;

    private HandDetectJni() {

    }

    public static synchronized HandDetectJni instance() {
        if (mInstance == null) {
            mInstance = new HandDetectJni();
        }
        return mInstance;
    }

    public synchronized native int nativeInitHandDetect(long handle);

    public synchronized native int nativeReleaseHandDetect(long handle);

    public synchronized native int nativeDetectHand(long handle, byte[] nv21Data, int image_width, int image_height, int channel, int orientation);

    public synchronized native int nativeSetConfig(long handle, int detectionMode, int maxHandNum, int minHandSize, int roll, int threshold);

    public synchronized native float[] nativeGetConfig(long handle);

    public synchronized native int nativeGetHandInfo(long handle, int index, HandInfo info);

    public synchronized native int nativeGetHandPoint(long handle, int index, HandInfo info);

    public synchronized native float[] nativePredictGesture(long handle, int index);
}
