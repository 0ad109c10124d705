/*
 * Gives Java access to native face detection, tracking, attribute and comparison calls through a
 * lazily created singleton, each taking the handle first. Every method is synchronized on the one
 * instance, so no two calls on this class run at once. A detect call followed by per-face getters
 * is still not locked as a whole, so another thread may call in between. Per-face getters take an
 * index alongside the handle and return the native values as arrays.
 */
package com.megvii.facepp.multi.sdk.jni;

public class FaceDetectJni {

    private static FaceDetectJni mInstance;

    private FaceDetectJni() {

    }

    public static synchronized FaceDetectJni instance() {
        if (mInstance == null) {
            mInstance = new FaceDetectJni();
        }
        return mInstance;
    }

    public synchronized native int nativeInitFaceDetect(long handle);

    public synchronized native void nativeReleaseFaceDetect(long handle);

    public synchronized native int nativeFaceDetect(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation);

    public synchronized native int nativeResetTrack(long handle);

    /**
     * The float-array getters leave the meaning of each slot to the native side; this class only
     * passes the handle and the index through.
     */
    public synchronized native float[] nativeGetFaceInfo(long handle, int index);

    public synchronized native float[] nativeGetLandmark(long handle, int index, int points_count, boolean image_mode);

    public synchronized native float[] nativeGetRect(long handle, int index, boolean image_mode);

    public synchronized native float[] nativeGetAttribute(long handle, int index);

    /**
     * nativeFaceCompare returns a double computed natively from two byte arrays, which are the
     * same type nativeGetFeatureData returns, and passes mode through unchanged.
     */
    public synchronized native double nativeFaceCompare(long handle, byte[] faceToken1, byte[] faceToken2, int mode);

    public synchronized native int nativeExtractFeature(long handle, int index);

    public synchronized native float[] nativeGetAgeGender(long handle, int index);

    public synchronized native byte[] nativeGetFeatureData(long handle, int mode);

    public synchronized native int nativeSetFaceppConfig(long handle, int detection_mode, int max_face_count, int tracking_mode, int min_face_size, int rotation, int orientation, float face_confidence_filter, boolean one_face_tracking, boolean tracking_smooth);

    public synchronized native float[] nativeGetFaceppConfig(long handle);

    public synchronized native float[] nativeGetExpression(long handle, int index);

    public synchronized native float[] nativeGetOcclusion(long handle, int index);

    public synchronized native float[] nativeGetGaze(long handle, int index);

    public synchronized native float[] nativeGetPose3D(long handle, int index);
}
