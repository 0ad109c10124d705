/*
 * Stand-in for the hand part of the native library libMegFacePPMulti-jni-1.0.
 * Rule: a hand is every skin region StubImage finds except the largest one, which is taken to be
 * the face; hands whose longer side is under minHandSize, or whose centre lies outside a
 * non-empty roi, are left out. Confidence is the share of foreground pixels in the hand's rect.
 * The 21 points (wrist, then thumb to little finger, base to tip) are placed by fixed proportions
 * of the rect, fingers up.
 * Gesture probabilities come from the rect's height/width ratio only: near 1 a fist, near 1.5 an
 * open hand, near 2.5 an index finger up, with a small fixed share for unknown; they sum to 1 and
 * every other gesture, which a plain shape cannot tell, gets 0. The config keeps the five values
 * setConfig sends (roi left, top, right, bottom, minHandSize) and hands them back.
 */
package com.megvii.facepp.multi.stub;

import com.megvii.facepp.multi.sdk.FaceppApi;
import com.megvii.facepp.multi.sdk.handskeleton.HandInfo;
import com.megvii.facepp.multi.sdk.handskeleton.HandPoint;
import com.megvii.facepp.multi.sdk.handskeleton.HandRect;
import com.megvii.facepp.multi.sdk.jni.HandDetectJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(HandDetectJni.class)
public class ShadowHandDetectJni {

    /** Finger base x and tip y as shares of the rect, thumb to little finger; bases sit at 0.6 (thumb 0.75) of the height. */
    private static final float[] FINGER_X = {0.1f, 0.3f, 0.5f, 0.7f, 0.9f};
    private static final float[] TIP_Y = {0.45f, 0.05f, 0f, 0.05f, 0.15f};

    private final float[] config = new float[5];
    private final List<float[]> hands = new ArrayList<>(); // left, top, right, bottom, confidence

    @Implementation
    protected int nativeInitHandDetect(long handle) {
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected int nativeReleaseHandDetect(long handle) {
        hands.clear();
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected int nativeDetectHand(long handle, byte[] nv21Data, int image_width, int image_height, int channel, int orientation) {
        StubImage image = StubImage.decode(nv21Data, image_width, image_height, channel, orientation);
        hands.clear();
        int face = -1;
        for (int i = 0; i < image.faces.size(); i++) {
            if (face < 0 || area(image.faces.get(i)) > area(image.faces.get(face))) {
                face = i;
            }
        }
        for (int i = 0; i < image.faces.size(); i++) {
            int[] r = image.faces.get(i);
            float cx = (r[0] + r[2]) / 2f, cy = (r[1] + r[3]) / 2f;
            boolean roi = config[2] > config[0] && config[3] > config[1];
            if (i == face || Math.max(r[2] - r[0], r[3] - r[1]) < config[4]
                    || roi && (cx < config[0] || cx >= config[2] || cy < config[1] || cy >= config[3])) {
                continue;
            }
            int fg = 0;
            for (int y = r[1]; y < r[3]; y++) {
                for (int x = r[0]; x < r[2]; x++) {
                    fg += image.foreground[y * image.width + x] ? 1 : 0;
                }
            }
            hands.add(new float[]{r[0], r[1], r[2], r[3], fg / (float) area(r)});
        }
        return hands.size();
    }

    @Implementation
    protected int nativeSetConfig(long handle, int detectionMode, int maxHandNum, int minHandSize, int roll, int threshold) {
        // HandDetectApi.setConfig sends roi left, top, right, bottom and minHandSize in these five slots
        config[0] = detectionMode;
        config[1] = maxHandNum;
        config[2] = minHandSize;
        config[3] = roll;
        config[4] = threshold;
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected float[] nativeGetConfig(long handle) {
        return config.clone();
    }

    @Implementation
    protected int nativeGetHandInfo(long handle, int index, HandInfo info) {
        if (index < 0 || index >= hands.size()) {
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }
        float[] h = hands.get(index);
        HandRect rect = info.getHandRect();
        rect.left = (int) h[0];
        rect.top = (int) h[1];
        rect.right = (int) h[2];
        rect.bottom = (int) h[3];
        info.setConfidence(h[4]);
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected int nativeGetHandPoint(long handle, int index, HandInfo info) {
        if (index < 0 || index >= hands.size()) {
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }
        float[] h = hands.get(index);
        float w = h[2] - h[0], hh = h[3] - h[1];
        HandPoint[] points = info.getPointDetails();
        points[0].x = h[0] + 0.5f * w;
        points[0].y = h[3];
        for (int f = 0; f < 5; f++) {
            float base = f == 0 ? 0.75f : 0.6f;
            for (int k = 0; k < 4; k++) {
                points[1 + f * 4 + k].x = h[0] + FINGER_X[f] * w;
                points[1 + f * 4 + k].y = h[1] + (base + k / 3f * (TIP_Y[f] - base)) * hh;
            }
        }
        info.setDetailNum(21);
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected float[] nativePredictGesture(long handle, int index) {
        if (index < 0 || index >= hands.size()) {
            return null;
        }
        float[] h = hands.get(index);
        double ratio = (h[3] - h[1]) / (double) (h[2] - h[0]);
        float[] p = new float[HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_TYPE_COUNT.ordinal()];
        p[HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_UNKNOWN.ordinal()] = 0.05f;
        p[HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_FIST.ordinal()] = (float) Math.exp(-Math.pow((ratio - 1.0) / 0.3, 2));
        p[HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HAND_OPEN.ordinal()] = (float) Math.exp(-Math.pow((ratio - 1.5) / 0.3, 2));
        p[HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_INDEX_FINGER_UP.ordinal()] = (float) Math.exp(-Math.pow((ratio - 2.5) / 0.5, 2));
        float sum = 0;
        for (float v : p) {
            sum += v;
        }
        for (int i = 0; i < p.length; i++) {
            p[i] /= sum;
        }
        return p;
    }

    private static int area(int[] r) {
        return (r[2] - r[0]) * (r[3] - r[1]);
    }
}
