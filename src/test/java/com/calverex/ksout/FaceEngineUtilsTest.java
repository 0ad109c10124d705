/*
 * Robolectric tests for FaceEngineUtils. They cover matching a photo against a stored face
 * feature, telling saved standard photos apart from other files, compressing a JPEG into a size
 * window, and which engine abilities the bundled model enables. Tests that use the engine first
 * wait for it through TestSupport.awaitEngine.
 */
package com.calverex.ksout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.calverex.ksout.result.FaceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.dcloud.uniplugin.compliancecheck.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FaceEngineUtilsTest {

    @Test
    public void photoComparedWithStoredFeatureOfSamePersonScoresHigh() throws Exception {
        TestSupport.awaitEngine();
        Bitmap person = portrait("1502101103.jpg");
        // The feature string is extracted once from the first portrait and reused for both
        // comparisons.
        String feature = FaceEngineUtils.loadFaceFeature(person).t;

        FaceResult<Double> same = FaceEngineUtils.faceBFCompare(person, feature);
        FaceResult<Double> other = FaceEngineUtils.faceBFCompare(portrait("5222101052.jpg"), feature);

        assertEquals("100.00%相似度", same.message);
        // A different person must score strictly lower than the same photo, whose message reads
        // exactly 100.00%.
        assertTrue(other.message, other.t < same.t);
        // A grey image with no face yields the no-face message instead of a score.
        assertEquals("图片未检测到人脸", FaceEngineUtils.faceBFCompare(plain(Color.LTGRAY), feature).message);
    }

    @Test
    public void onlySavedVerifiedPhotoIsAcceptedAsStandard() throws Exception {
        TestSupport.awaitEngine();
        Bitmap verified = FaceEngineUtils.verifyPhotoToStandard(portrait("5222101052.jpg"), false).t;
        File saved = file("saved.jpg");
        // The saved file is later required to be at most 50 KB.
        FaceEngineUtils.saveEncryptBitmap(verified, saved.getPath(), 50, 100, 60);
        File copy = file("copy.jpg");
        // The copy has the same pixels but is written by plain JPEG encoding, so its rejection
        // shows that acceptance depends on how the file was saved.
        TestSupport.jpeg(verified, copy);
        File small = file("small.jpg");
        // A shrunken copy and a plain grey image must both be rejected, even though they are saved
        // the same way.
        FaceEngineUtils.saveEncryptBitmap(Bitmap.createScaledBitmap(verified, 240, 320, true), small.getPath(), 90);
        File grey = file("grey.jpg");
        FaceEngineUtils.saveEncryptBitmap(plain(Color.LTGRAY), grey.getPath(), 90);

        assertTrue(saved.length() <= 50 * 1024);
        assertTrue(FaceEngineUtils.isStandardVerifiedPhoto(saved.getPath()));
        assertFalse(FaceEngineUtils.isStandardVerifiedPhoto(copy.getPath()));
        assertFalse(FaceEngineUtils.isStandardVerifiedPhoto(small.getPath()));
        assertFalse(FaceEngineUtils.isStandardVerifiedPhoto(grey.getPath()));
    }

    @Test
    public void compressedSizeLandsInAskedWindow() throws Exception {
        Bitmap photo = portrait("1502101103.jpg");

        // Sizes are in KB: the first result must fall between 15 and 18 KB, and the second only
        // has to stay at or below 16 KB.
        byte[] windowed = FaceEngineUtils.parseImageInnerSize2(photo, Bitmap.CompressFormat.JPEG, 15, 18);
        byte[] capped = FaceEngineUtils.parseImageInnerSize2(photo, Bitmap.CompressFormat.JPEG, 0, 16);

        assertNotNull(windowed);
        assertTrue(windowed.length + " bytes", windowed.length >= 15 * 1024 && windowed.length <= 18 * 1024);
        assertTrue(capped.length + " bytes", capped.length <= 16 * 1024);
        // This portrait cannot be made to fall in a window of 1000 to 2000 KB, so the expected
        // result is null.
        assertNull(FaceEngineUtils.parseImageInnerSize2(photo, Bitmap.CompressFormat.JPEG, 1000, 2000));
    }

    @Test
    public void onlyAbilitiesOfTheModelAreAvailable() throws Exception {
        TestSupport.awaitEngine();

        // 模型 megviifacepp_model：人脸检测、检测高阶版、人脸比对、人体抠像
        for (int code : new int[]{1, 2, 3, 6})
            assertTrue("code " + code, FaceEngineUtils.isFunctionAvailable(code));
        for (int code : new int[]{0, 4, 5, 7, 8})
            assertFalse("code " + code, FaceEngineUtils.isFunctionAvailable(code));
    }

    private static Bitmap portrait(String asset) throws Exception {
        return BitmapFactory.decodeFile(TestSupport.assetFile(asset).getPath());
    }

    /**
     * A 480 x 640 single-colour image with no face, used for the no-face cases.
     */
    private static Bitmap plain(int color) {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Test output files go in the application cache directory.
     */
    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }
}
