/*
 * Checks the codes and messages that FaceEngineUtils.verifyPhotoToStandard returns for constructed
 * photos. The sample portrait is drawn onto a white 480 x 640 canvas zero, one or two times, at
 * chosen scales and positions. A missing or duplicated face is reported through code and message.
 * A face that is too small or off centre keeps code 0 and is reported through eligible and
 * eligibleMsg.
 */
package com.calverex.ksout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.result.ResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.uniplugin.compliancecheck.TestSupport;

/**
 * 照片审核规则：无人脸、多人脸、人脸偏小、人脸偏离中心时给出的提示
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRulesTest {

    @Test
    public void yawIsTurnedFaceAndRollIsTiltedHead() {
        assertEquals("左侧脸(或右侧脸)", ResultCode.getMessage(ResultCode.INVALID_YAW));
        assertEquals("左偏头(或右偏头)", ResultCode.getMessage(ResultCode.INVALID_ROLL));
    }

    @Test
    public void blankPhotoHasNoFace() throws Exception {
        FaceResult<Bitmap> result = verify(photo(1f, 0)); // 只有白底，不画人像

        assertEquals(16, result.code);
        assertEquals("未检测到人脸", result.message);
    }

    @Test
    public void twoPortraitsAreSeveralFaces() throws Exception {
        // At scale 0.5 each portrait is 240 x 320; with top 160 and lefts 0 and 240, the two fill
        // the canvas width side by side over rows 160 to 480.
        FaceResult<Bitmap> result = verify(photo(0.5f, 160, 0, 240));

        assertEquals(32, result.code);
        assertEquals("检测到多人脸", result.message);
        assertFalse(result.eligible);
    }

    @Test
    public void shrunkPortraitIsTooSmall() throws Exception {
        // At scale 0.7 the portrait is 336 x 448, and left 72 centres it horizontally: 72 + 336 +
        // 72 = 480.
        FaceResult<Bitmap> result = verify(photo(0.7f, 100, 72));

        assertEquals(0, result.code);
        assertFalse(result.eligible);
        assertEquals("•人脸偏小\n", result.eligibleMsg);
    }

    @Test
    public void portraitShiftedLeftIsOffCentre() throws Exception {
        // At full size the portrait fills the canvas, so a left offset of -60 moves the face 60
        // pixels left of centre.
        FaceResult<Bitmap> result = verify(photo(1f, 0, -60));

        assertEquals(0, result.code);
        assertFalse(result.eligible);
        assertEquals("•人脸向左偏离水平中心轴\n", result.eligibleMsg);
    }

    private static FaceResult<Bitmap> verify(Bitmap photo) throws Exception {
        TestSupport.awaitEngine();
        return FaceEngineUtils.verifyPhotoToStandard(photo, false);
    }

    /** 白底 480x640 画布上按 scale 缩放后在 (left, top) 处各画一次样例人像 */
    private static Bitmap photo(float scale, int top, int... lefts) throws Exception {
        // The portrait is decoded again on each call, and with no lefts given the canvas stays
        // plain white.
        Bitmap portrait = BitmapFactory.decodeFile(TestSupport.assetFile("1502101103.jpg").getPath());
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        for (int left : lefts) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(left, top);
            canvas.drawBitmap(portrait, matrix, null);
        }
        return photo;
    }
}
