/*
 * Stand-in for the face part of the native library libMegFacePPMulti-jni-1.0.
 * Faces are the skin regions StubImage finds (left to right), less those narrower or lower than
 * the configured minFaceSize; per-face calls read the faces of the last nativeFaceDetect on that
 * handle. Rect, landmarks and feature come from the face's pixels; confidence is the share of skin
 * pixels in the ellipse inscribed in the face rect; compare is StubImage.similarity (0-100).
 * What a plain image cannot show gets neutral values: frontal pose (0), eyes open without glasses
 * (0), mouth closed (2), minority 0, blurness 0, age 0 (unknown), female/male 0.5, expression
 * neutral, nothing covered (occlusion 0), both eyes looking straight ahead (gaze centre 0.5, vector
 * (0, 0, 1), height/width ratio 0.35 of an open eye). The config keeps the values setFaceppConfig
 * sends and hands them back in the order getFaceppConfig reads; only minFaceSize is applied.
 */
package com.megvii.facepp.multi.stub;

import com.megvii.facepp.multi.sdk.FaceppApi;
import com.megvii.facepp.multi.sdk.jni.FaceDetectJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Implements(FaceDetectJni.class)
public class ShadowFaceDetectJni {

    /** Gaze of one eye: centre x, y, vector x, y, z, roll, pitch, yaw, height/width ratio. */
    private static final float[] EYE_GAZE = {0.5f, 0.5f, 0f, 0f, 1f, 0f, 0f, 0f, 0.35f};

    private final Map<Long, StubImage> images = new HashMap<>();
    private final Map<Long, float[]> configs = new HashMap<>();
    private final Map<Long, byte[]> features = new HashMap<>();

    /** The face rect of the last detection on the handle, null when there is no such face. */
    private int[] face(long handle, int index) {
        StubImage image = images.get(handle);
        return image == null || index < 0 || index >= image.faces.size() ? null : image.faces.get(index);
    }

    private float[] config(long handle) {
        float[] config = configs.get(handle);
        if (config == null) {
            config = new float[10];
            configs.put(handle, config);
        }
        return config;
    }

    @Implementation
    protected int nativeInitFaceDetect(long handle) {
        config(handle);
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected void nativeReleaseFaceDetect(long handle) {
        images.remove(handle);
        configs.remove(handle);
        features.remove(handle);
    }

    @Implementation
    protected int nativeFaceDetect(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation) {
        StubImage image = StubImage.decode(imgData, image_width, image_height, channel, orientation);
        float minFaceSize = config(handle)[0];
        image.faces.removeIf(f -> f[2] - f[0] < minFaceSize || f[3] - f[1] < minFaceSize);
        images.put(handle, image);
        return image.faces.size();
    }

    @Implementation
    protected int nativeResetTrack(long handle) {
        images.remove(handle);
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected float[] nativeGetFaceInfo(long handle, int index) {
        int[] f = face(handle, index);
        if (f == null) {
            return null;
        }
        StubImage image = images.get(handle);
        float[] info = new float[10 + 84 * 2];
        info[0] = index;
        info[1] = index;
        info[2] = confidence(image, f);
        for (int i = 0; i < 4; i++) {
            info[3 + i] = f[i];
        }
        System.arraycopy(image.landmarks(index, 84), 0, info, 10, 84 * 2);
        return info;
    }

    private static float confidence(StubImage image, int[] f) {
        double cx = (f[0] + f[2]) / 2.0, cy = (f[1] + f[3]) / 2.0;
        double rx = (f[2] - f[0]) / 2.0, ry = (f[3] - f[1]) / 2.0;
        int inside = 0, skin = 0;
        for (int y = f[1]; y < f[3]; y++) {
            for (int x = f[0]; x < f[2]; x++) {
                double dx = (x + 0.5 - cx) / rx, dy = (y + 0.5 - cy) / ry;
                if (dx * dx + dy * dy <= 1) {
                    inside++;
                    if (StubImage.skin(image.argb[y * image.width + x])) {
                        skin++;
                    }
                }
            }
        }
        return inside == 0 ? 0 : (float) skin / inside;
    }

    @Implementation
    protected float[] nativeGetLandmark(long handle, int index, int points_count, boolean image_mode) {
        return face(handle, index) == null ? null : images.get(handle).landmarks(index, points_count);
    }

    @Implementation
    protected float[] nativeGetRect(long handle, int index, boolean image_mode) {
        int[] f = face(handle, index);
        return f == null ? null : new float[]{f[0], f[1], f[2], f[3]};
    }

    @Implementation
    protected float[] nativeGetAttribute(long handle, int index) {
        return face(handle, index) == null ? null : new float[]{0, 0, 0, 0, 0, 2, 0, 0, 0, 0.5f, 0.5f};
    }

    @Implementation
    protected double nativeFaceCompare(long handle, byte[] faceToken1, byte[] faceToken2, int mode) {
        return StubImage.similarity(faceToken1, faceToken2);
    }

    @Implementation
    protected int nativeExtractFeature(long handle, int index) {
        if (face(handle, index) == null) {
            return 0;
        }
        byte[] feature = images.get(handle).feature(index);
        features.put(handle, feature);
        return feature.length;
    }

    @Implementation
    protected float[] nativeGetAgeGender(long handle, int index) {
        return face(handle, index) == null ? null : new float[]{0, 0.5f, 0.5f};
    }

    /** mode carries the byte length nativeExtractFeature returned. */
    @Implementation
    protected byte[] nativeGetFeatureData(long handle, int mode) {
        byte[] feature = features.get(handle);
        return feature == null ? null : Arrays.copyOf(feature, mode);
    }

    /**
     * The parameters are named by what FaceDetectApi.setFaceppConfig sends in each slot.
     */
    @Implementation
    protected int nativeSetFaceppConfig(long handle, int minFaceSize, int detectionMode, int roiLeft, int roiTop, int roiRight, int roiBottom, float faceConfidenceFilter, boolean isBackCamera, boolean isBindBigCpu) {
        float[] config = config(handle);
        config[0] = minFaceSize;
        config[2] = detectionMode;
        config[3] = roiLeft;
        config[4] = roiTop;
        config[5] = roiRight;
        config[6] = roiBottom;
        config[7] = faceConfidenceFilter;
        config[8] = isBackCamera ? 1 : 0;
        config[9] = isBindBigCpu ? 1 : 0;
        return FaceppApi.MG_RETCODE_OK;
    }

    /** [0] minFaceSize, [1] unused, [2] detectionMode, [3..6] roi, [7] confidence filter, [8] back camera, [9] big cpu. */
    @Implementation
    protected float[] nativeGetFaceppConfig(long handle) {
        return config(handle).clone();
    }

    @Implementation
    protected float[] nativeGetExpression(long handle, int index) {
        return face(handle, index) == null ? null : new float[]{0, 0, 0, 0, 0, 0, 1};
    }

    @Implementation
    protected float[] nativeGetOcclusion(long handle, int index) {
        return face(handle, index) == null ? null : new float[4];
    }

    @Implementation
    protected float[] nativeGetGaze(long handle, int index) {
        if (face(handle, index) == null) {
            return null;
        }
        float[] gaze = new float[18];
        System.arraycopy(EYE_GAZE, 0, gaze, 0, 9);
        System.arraycopy(EYE_GAZE, 0, gaze, 9, 9);
        return gaze;
    }

    @Implementation
    protected float[] nativeGetPose3D(long handle, int index) {
        return face(handle, index) == null ? null : new float[3];
    }
}
