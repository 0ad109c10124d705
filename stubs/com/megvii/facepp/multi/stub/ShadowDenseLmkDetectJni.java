/*
 * Stand-in for the dense-landmark part of the native library libMegFacePPMulti-jni-1.0.
 * The face is the rect the caller gives, else the bounding box of the caller's points, else the
 * first skin region StubImage finds; with none, detailNum stays 0 and MG_RETCODE_FAILED is returned.
 * Each requested part (bits 1..512; 1024 "Lmk81" is not produced) gets points placed by fixed
 * proportions of that rect: hairline and contour as the upper and lower half of the face ellipse,
 * brows, eyes, nose and mouth as small ellipses (eyes, nose, mouth and contour where StubImage's
 * landmarks put them), the two midlines as vertical lines; "left" is the image's left. The
 * descriptor point is the part's centre; the pupil radius (eyes only) is a fixed share of the
 * face width, as a plain image shows no iris.
 */
package com.megvii.facepp.multi.stub;

import com.megvii.facepp.multi.sdk.denselmk.DlmkFaceDetail;
import com.megvii.facepp.multi.sdk.denselmk.DlmkFaceLmks;
import com.megvii.facepp.multi.sdk.jni.DenseLmkDetectJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DenseLmkDetectJni.class)
public class ShadowDenseLmkDetectJni {

    /**
     * Per part bit 1 << i, as shares of the face rect: kind (0 ellipse arc, 1 line), centre x, y,
     * radius x, y (a line: start x, y, end x, y), start and end angle in degrees, point count.
     */
    private static final float[][] PARTS = {
            {0, 0.50f, 0.45f, 0.50f, 0.45f, 180, 360, 33},  // hairline
            {0, 0.30f, 0.30f, 0.13f, 0.04f, 0, 360, 32},    // left eyebrow
            {0, 0.70f, 0.30f, 0.13f, 0.04f, 0, 360, 32},    // right eyebrow
            {0, 0.30f, 0.40f, 0.12f, 0.04f, 0, 360, 32},    // left eye
            {0, 0.70f, 0.40f, 0.12f, 0.04f, 0, 360, 32},    // right eye
            {1, 0.50f, 0.40f, 0.50f, 0.65f, 0, 0, 20},      // nose midline
            {0, 0.50f, 0.55f, 0.06f, 0.10f, 0, 360, 32},    // nose
            {0, 0.50f, 0.75f, 0.16f, 0.05f, 0, 360, 64},    // mouth
            {0, 0.50f, 0.45f, 0.50f, 0.55f, 0, 180, 65},    // contour
            {1, 0.50f, 0.00f, 0.50f, 1.00f, 0, 0, 40},      // face midline
    };

    @Implementation
    protected int nativeInitDenseLmkDetect(long handle, boolean turnon_ff_1000, boolean turnon_ff_result, boolean turnon_ff_3d, boolean turnon_occlusion, boolean turnon_gender_age, boolean turnon_beauty, boolean turnon_expression, boolean turnon_attractive, boolean turnon_headpose, boolean turnon_dlmk_808) {
        return 0;
    }

    @Implementation
    protected void nativeReleaseDenseLmkDetect(long handle) {
    }

    @Implementation
    protected int nativeDetectDenseLmk(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation, float[] pointsOut, int[] visibilityOut, int maxFaceCount, DlmkFaceDetail detail) {
        float[] r;
        if (visibilityOut != null) {
            r = new float[]{visibilityOut[0], visibilityOut[1], visibilityOut[2], visibilityOut[3]};
        } else if (pointsOut != null) {
            r = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int i = 0; i + 1 < pointsOut.length; i += 2) {
                r[0] = Math.min(r[0], pointsOut[i]);
                r[1] = Math.min(r[1], pointsOut[i + 1]);
                r[2] = Math.max(r[2], pointsOut[i]);
                r[3] = Math.max(r[3], pointsOut[i + 1]);
            }
        } else {
            StubImage image = StubImage.decode(imgData, image_width, image_height, channel, orientation);
            if (image.faces.isEmpty()) {
                return 6;
            }
            int[] f = image.faces.get(0);
            r = new float[]{f[0], f[1], f[2], f[3]};
        }
        float w = r[2] - r[0], h = r[3] - r[1];
        for (int bit = 0; bit < PARTS.length; bit++) {
            if ((maxFaceCount & (1 << bit)) == 0) {
                continue;
            }
            float[] p = PARTS[bit];
            DlmkFaceLmks lmk = detail.lmk[detail.detailNum++];
            lmk.detailType = 1 << bit;
            lmk.pointNum = (int) p[7];
            for (int j = 0; j < lmk.pointNum; j++) {
                float t = j / (p[7] - (p[6] - p[5] == 360 ? 0 : 1));
                double a = Math.toRadians(p[5] + t * (p[6] - p[5]));
                lmk.data[j].x = r[0] + w * (p[0] == 0 ? p[1] + p[3] * (float) Math.cos(a) : p[1] + t * (p[3] - p[1]));
                lmk.data[j].y = r[1] + h * (p[0] == 0 ? p[2] + p[4] * (float) Math.sin(a) : p[2] + t * (p[4] - p[2]));
            }
            lmk.desc.point.x = r[0] + w * (p[0] == 0 ? p[1] : (p[1] + p[3]) / 2);
            lmk.desc.point.y = r[1] + h * (p[0] == 0 ? p[2] : (p[2] + p[4]) / 2);
            lmk.desc.pupilRadius = bit == 3 || bit == 4 ? 0.035f * w : 0;
        }
        return 0;
    }
}
