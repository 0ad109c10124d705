/*
 * Stand-in for the body-skeleton part of the native library libMegFacePPMulti-jni-1.0.
 * One person when StubImage finds any foreground, none otherwise. The body rect is the
 * foreground's bounding box. The 15 joints (SkeletonResult's order; "left" is the image's left)
 * are placed by fixed proportions: the head at the centre of the largest skin region (without one,
 * a tenth of the box below its top), the other joints below it in units of that region's height
 * (without one, a fifth of the box's height), sideways in shares of 0.35 of the box's width
 * (shoulders 15% in from the sides of a centred body). A joint scores 80 where it lies on the
 * foreground inside the image, else 20 (under the 30 SkeletonResult counts as weak). Still image
 * and video frame are treated alike; depth (z) is 0, as a plain image has none.
 */
package com.megvii.facepp.multi.stub;

import com.megvii.facepp.multi.sdk.FaceppApi;
import com.megvii.facepp.multi.sdk.jni.SkeletonDetectJni;
import com.megvii.facepp.multi.sdk.skeleton.SkeletonResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

@Implements(SkeletonDetectJni.class)
public class ShadowSkeletonDetectJni {

    /** Per joint: sideways offset in shares of 0.35 * box width, downward offset from the head in head heights. */
    private static final float[][] JOINTS = {
            {0, 0}, {0, 0.75f}, {0, 2.5f},                     // head, neck, torso middle
            {-1.1f, 3.8f}, {-1.1f, 2.5f}, {-1, 1.1f},          // left hand, elbow, shoulder
            {1.1f, 3.8f}, {1.1f, 2.5f}, {1, 1.1f},             // right hand, elbow, shoulder
            {-0.5f, 3.9f}, {-0.5f, 5.6f}, {-0.5f, 7.3f},       // left buttock, knee, foot
            {0.5f, 3.9f}, {0.5f, 5.6f}, {0.5f, 7.3f},          // right buttock, knee, foot
    };

    @Implementation
    protected int nativeInitSkeletonDetect(long handle) {
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected void nativeReleaseSkeleton(long handle) {
    }

    @Implementation
    protected int nativeDetectSkeletonFrame(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation, SkeletonResult ret) {
        return detect(StubImage.decode(imgData, image_width, image_height, channel, orientation), ret);
    }

    @Implementation
    protected int nativeDetectSkeletonImage(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation, SkeletonResult ret) {
        return detect(StubImage.decode(imgData, image_width, image_height, channel, orientation), ret);
    }

    private static int detect(StubImage image, SkeletonResult ret) {
        int l = image.width, t = image.height, r = 0, b = 0;
        for (int i = 0; i < image.foreground.length; i++) {
            if (image.foreground[i]) {
                l = Math.min(l, i % image.width);
                t = Math.min(t, i / image.width);
                r = Math.max(r, i % image.width + 1);
                b = Math.max(b, i / image.width + 1);
            }
        }
        if (r == 0) {
            return FaceppApi.MG_RETCODE_OK;
        }
        float headX = (l + r) / 2f, headY = t + 0.1f * (b - t), unit = 0.2f * (b - t);
        int[] face = null;
        for (int[] f : image.faces) {
            if (face == null || (f[2] - f[0]) * (f[3] - f[1]) > (face[2] - face[0]) * (face[3] - face[1])) {
                face = f;
            }
        }
        if (face != null) {
            headX = (face[0] + face[2]) / 2f;
            headY = (face[1] + face[3]) / 2f;
            unit = face[3] - face[1];
        }
        float[] skeleton = new float[JOINTS.length * 3];
        float[] landmark = new float[JOINTS.length * 3];
        for (int j = 0; j < JOINTS.length; j++) {
            float x = headX + JOINTS[j][0] * 0.35f * (r - l), y = headY + JOINTS[j][1] * unit;
            boolean seen = x >= 0 && y >= 0 && x < image.width && y < image.height
                    && image.foreground[(int) y * image.width + (int) x];
            skeleton[j * 3] = landmark[j * 3] = x;
            skeleton[j * 3 + 1] = landmark[j * 3 + 1] = y;
            skeleton[j * 3 + 2] = seen ? 80 : 20;
        }
        set(ret, "m_persons", 1);
        set(ret, "m_skeletonCount", JOINTS.length);
        set(ret, "m_skeletonLength", JOINTS.length * 3);
        set(ret, "m_skeletonLists", skeleton);
        set(ret, "m_landmarkLists", landmark);
        set(ret, "m_bodyRect", new int[]{l, t, r, b});
        return FaceppApi.MG_RETCODE_OK;
    }

    private static void set(SkeletonResult ret, String name, Object value) {
        try {
            Field field = SkeletonResult.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(ret, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
