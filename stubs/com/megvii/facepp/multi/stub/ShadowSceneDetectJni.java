/*
 * Stand-in for the scene part of the native library libMegFacePPMulti-jni-1.0.
 * Every pixel gets one class and each class's prop is its share of the image: when StubImage finds
 * a face, the foreground pixels are "portrait"; the other pixels are "night" when dark
 * (luma < 60), else "sky" when blue is the largest channel, "greenery" when green is, otherwise
 * "plain". Classes with a share above 0 are returned, largest first.
 */
package com.megvii.facepp.multi.stub;

import com.megvii.facepp.multi.sdk.FaceppApi;
import com.megvii.facepp.multi.sdk.SceneDetectApi;
import com.megvii.facepp.multi.sdk.jni.SceneDetectJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(SceneDetectJni.class)
public class ShadowSceneDetectJni {

    private static final String[] NAMES = {"portrait", "night", "sky", "greenery", "plain"};

    @Implementation
    protected int nativeInitSceneDetect(long handle) {
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected void nativeReleaseSceneDetect(long handle) {
    }

    @Implementation
    protected SceneDetectApi.SceneResult[] nativeDetectScene(long handle, byte[] imgData, int image_width, int image_height, int channel, int orientation) {
        StubImage image = StubImage.decode(imgData, image_width, image_height, channel, orientation);
        int[] counts = new int[NAMES.length];
        for (int i = 0; i < image.argb.length; i++) {
            int r = image.argb[i] >> 16 & 0xff, g = image.argb[i] >> 8 & 0xff, b = image.argb[i] & 0xff;
            if (!image.faces.isEmpty() && image.foreground[i]) {
                counts[0]++;
            } else if (0.299 * r + 0.587 * g + 0.114 * b < 60) {
                counts[1]++;
            } else if (b > r && b > g) {
                counts[2]++;
            } else if (g > r && g > b) {
                counts[3]++;
            } else {
                counts[4]++;
            }
        }
        List<SceneDetectApi.SceneResult> results = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            if (counts[i] > 0) {
                SceneDetectApi.SceneResult result = new SceneDetectApi.SceneResult();
                result.name = NAMES[i];
                result.prop = counts[i] / (float) image.argb.length;
                results.add(result);
            }
        }
        results.sort((a, b) -> Float.compare(b.prop, a.prop));
        return results.toArray(new SceneDetectApi.SceneResult[0]);
    }
}
