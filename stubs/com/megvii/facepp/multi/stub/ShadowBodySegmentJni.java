/*
 * Stand-in for the body-segmentation part of the native library libMegFacePPMulti-jni-1.0.
 * The mask is StubImage's foreground (1 for the person, 0 for the background), width * height
 * floats row by row in the upright image. Threads, mode, demotion, smoothing and blur settings
 * change nothing here.
 */
package com.megvii.facepp.multi.stub;

import com.megvii.facepp.multi.sdk.FaceppApi;
import com.megvii.facepp.multi.sdk.jni.BodySegmentJni;
import com.megvii.facepp.multi.sdk.segment.SegmentResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BodySegmentJni.class)
public class ShadowBodySegmentJni {

    @Implementation
    protected int initBodySegment(long handle, int threadCount, int segment_Mode, int demotion, boolean isSmooth, boolean isBlur) {
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected float[] bodySegment(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation) {
        return StubImage.decode(imgData, image_width, image_height, channel, orientation).mask();
    }

    /**
     * BodySegmentApi.segmentFrame sends the image mode in the "orientation" slot and the rotation
     * in the "cameraid" slot.
     */
    @Implementation
    protected SegmentResult segmentFrame(long handle, byte[] i420, int width, int height, int mode, int rotation) {
        StubImage image = StubImage.decode(i420, width, height, mode, rotation);
        SegmentResult result = new SegmentResult();
        result.setOriginImage(i420);
        result.setSegResult(image.mask());
        result.setImageWidth(image.width);
        result.setImageHeight(image.height);
        return result;
    }

    @Implementation
    protected int reset(long handle) {
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected int releaseBodySegment(long handle) {
        return FaceppApi.MG_RETCODE_OK;
    }
}
