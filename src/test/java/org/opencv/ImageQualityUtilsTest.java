/*
 * Runs the face engine's photo-standard check under Robolectric on a real sample photo and on
 * images built in the test. One test shows that a sharp photo passes and a box-blurred copy fails
 * only on clarity. The other turns on the brightness check through a shared FaceParameterConfig
 * and expects drawn dark and bright portraits to fail. The engine must be ready before each check,
 * and the config is reset after each test.
 */
package org.opencv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.FaceParameterConfig;
import com.calverex.ksout.result.FaceResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.uniplugin.compliancecheck.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ImageQualityUtilsTest {

    /**
     * The config set with setFaceParameterConfig is shared engine state, so clearing it keeps the
     * brightness setting from reaching later tests.
     */
    @After
    public void defaultConfig() {
        FaceEngineUtils.setFaceParameterConfig(null);
    }

    @Test
    public void sharpPhotoPassesAndBlurredCopyFailsClarity() throws Exception {
        // verifyPhotoToStandard is called only after the engine has finished starting.
        TestSupport.awaitEngine();
        Bitmap sharp = BitmapFactory.decodeFile(TestSupport.assetFile("5222101052.jpg").getPath());

        FaceResult<Bitmap> passed = FaceEngineUtils.verifyPhotoToStandard(sharp, false);
        // Radius 2 averages a 5x5 window, which is enough to push this photo under the clarity
        // limit.
        FaceResult<Bitmap> blurred = FaceEngineUtils.verifyPhotoToStandard(boxBlur(sharp, 2), false);

        assertTrue(passed.eligibleMsg, passed.eligible);
        assertFalse(blurred.eligible);
        // The message is matched exactly, with its trailing newline, so clarity must be the only
        // failed item.
        assertEquals("•清晰度偏低\n", blurred.eligibleMsg);
    }

    @Test
    public void withBrightnessCheckDarkAndBrightPhotosFail() throws Exception {
        TestSupport.awaitEngine();
        FaceParameterConfig config = new FaceParameterConfig();
        // Brightness is checked only because it is turned on here.
        config.brightEnable = true;
        FaceEngineUtils.setFaceParameterConfig(config);
        Bitmap normal = BitmapFactory.decodeFile(TestSupport.assetFile("5222101052.jpg").getPath());
        Bitmap dark = portrait(Color.rgb(10, 10, 10), Color.rgb(40, 30, 110), Color.rgb(225, 172, 140));
        Bitmap bright = portrait(Color.WHITE, Color.rgb(228, 228, 228), Color.rgb(255, 220, 200));

        // The sample photo must still pass with the brightness check on, so only the drawn images
        // fail for light.
        assertTrue(FaceEngineUtils.verifyPhotoToStandard(normal, false).eligible);
        FaceResult<Bitmap> darkResult = FaceEngineUtils.verifyPhotoToStandard(dark, false);
        assertFalse(darkResult.eligible);
        assertTrue(darkResult.eligibleMsg, darkResult.eligibleMsg.contains("•偏暗"));
        FaceResult<Bitmap> brightResult = FaceEngineUtils.verifyPhotoToStandard(bright, false);
        assertFalse(brightResult.eligible);
        assertTrue(brightResult.eligibleMsg, brightResult.eligibleMsg.contains("•偏亮"));
    }

    /** 480x640 人像：背景色、头发和衣服、脸 */
    private static Bitmap portrait(int background, int hairAndClothes, int face) {
        // Clothes run from y 470 to 900 and are clipped at 640. The hair oval is drawn before the
        // face, so only its rim stays visible.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(hairAndClothes);
        canvas.drawOval(40, 470, 440, 900, paint);
        canvas.drawOval(110, 90, 370, 420, paint);
        paint.setColor(face);
        canvas.drawOval(130, 150, 350, 440, paint);
        return bitmap;
    }

    /** 方框模糊：每个像素取 (2r+1)x(2r+1) 邻域的平均色 */
    private static Bitmap boxBlur(Bitmap src, int r) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int red = 0, green = 0, blue = 0, n = 0;
                // Windows are clamped at the borders, so n counts only the pixels actually summed.
                // A corner pixel with r = 2 averages 3x3 = 9 pixels instead of 25.
                for (int yy = Math.max(0, y - r); yy <= Math.min(h - 1, y + r); yy++) {
                    for (int xx = Math.max(0, x - r); xx <= Math.min(w - 1, x + r); xx++, n++) {
                        int c = in[yy * w + xx];
                        red += Color.red(c);
                        green += Color.green(c);
                        blue += Color.blue(c);
                    }
                }
                // Integer division truncates each channel, and Color.rgb makes every output pixel
                // opaque.
                out[y * w + x] = Color.rgb(red / n, green / n, blue / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
