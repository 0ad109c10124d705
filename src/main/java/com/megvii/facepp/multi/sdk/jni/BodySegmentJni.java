/*
 * Exposes native body-segmentation calls through a lazily created singleton, and every call takes
 * a native handle. Each method is synchronized on that one instance, so calls from different
 * threads run one at a time. initBodySegment takes the same settings, in the same order, that
 * SegmentConfig holds. segmentFrame hands back a SegmentResult.
 */
package com.megvii.facepp.multi.sdk.jni;

import com.megvii.facepp.multi.sdk.segment.SegmentResult;

public class BodySegmentJni {

    private static BodySegmentJni mInstance;

    private BodySegmentJni() {

    }

    public static synchronized BodySegmentJni instance() {
        if (mInstance == null) {
            mInstance = new BodySegmentJni();
        }
        return mInstance;
    }

    public synchronized native int  initBodySegment(long handle, int threadCount,int segment_Mode, int demotion, boolean isSmooth, boolean isBlur);

    public synchronized native float[] bodySegment(long handle, byte[] imgData, int image_width,
                                                   int image_height, int channel,
                                                   int orientation);

    public synchronized native SegmentResult segmentFrame(long handle, byte[] i420, int width,
                                              int height, int orientation,
                                              int cameraid);

    public synchronized native int reset(long handle);

    public synchronized native int releaseBodySegment(long handle);
}
