/*
 * Robolectric checks of small helpers. They cover Bitmap to BGR bytes and back, NV21 rotation,
 * cropping and mirroring, string formatting, the angle and eye and mouth checks in FaceDetectInfo,
 * and the centred clip rectangle of the camera mask view. The NV21 checks reuse one NV21Frame, and
 * each call overwrites its width, height and data.
 */
package com.calverex.ksout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.calverex.ksout.ui.widget.CameraAssetMaskView;
import com.calverex.ksout.utils.StringUtils;
import com.megvii.facepp.multi.sdk.FaceDetectApi;
import com.megvii.facepp.multi.sdk.utils.ImageTransformUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Test
    public void imageConversionAndNv21Geometry() {
        int[] pixels = {Color.rgb(10, 20, 30), Color.rgb(200, 100, 50), Color.WHITE, Color.BLACK};
        Bitmap bitmap = Bitmap.createBitmap(pixels, 2, 2, Bitmap.Config.ARGB_8888);
        byte[] bgr = ImageTransformUtils.bitmap2BGR(bitmap);
        int[] back = new int[4];
        ImageTransformUtils.bgr2Bitmap(bgr, 2, 2).getPixels(back, 0, 2, 0, 0, 2, 2);
        // Bytes run blue, green, red, so rgb(10, 20, 30) becomes 30, 20, 10, and the round trip
        // restores every pixel exactly.
        assertArrayEquals(new byte[]{30, 20, 10}, new byte[]{bgr[0], bgr[1], bgr[2]});
        assertArrayEquals(pixels, back);

        // 4x2 的 NV21 顺时针旋转 90 度后为 2x4
        NV21Frame frame = new NV21Frame();
        NV21Utils.rotateYUV420(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 100, 101, 102, 103}, 4, 2, 90, frame);
        assertEquals(2, frame.width);
        assertEquals(4, frame.height);
        // Luma rows 0 1 2 3 and 4 5 6 7 become four rows of two, each taking the lower then the
        // upper value of one column; the 4-byte VU plane keeps its order.
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 100, 101, 102, 103}, frame.nv21);

        // 裁剪位置与尺寸向下取整到 4 的倍数；越界时没有结果
        byte[] nv21 = new byte[12 * 8 * 3 / 2];
        for (int i = 0; i < nv21.length; i++)
            nv21[i] = (byte) i;
        // The rectangle from (5, 2) to (11, 7) becomes left 4, top 0, width 4 and height 4. Output
        // rows therefore start at input offsets 4 and 16, and the chroma starts at 96 + 4.
        NV21Utils.clipNV21(nv21, 12, 8, new Rect(5, 2, 11, 7), frame);
        assertEquals(4, frame.width);
        assertEquals(4, frame.height);
        assertArrayEquals(new byte[]{4, 5, 6, 7, 16, 17}, new byte[]{frame.nv21[0], frame.nv21[1], frame.nv21[2], frame.nv21[3],
                frame.nv21[4], frame.nv21[5]});
        assertEquals((byte) (96 + 4), frame.nv21[16]);
        // The right edge 16 lies past the 12-pixel width, so the frame's data becomes null.
        NV21Utils.clipNV21(nv21, 12, 8, new Rect(8, 0, 16, 8), frame);
        assertNull(frame.nv21);

        // 水平镜像：每行 VU 成对倒序
        byte[] row = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 17, 100, 101, 102, 103, 104, 105, 106, 107};
        byte[] mirrored = {106, 107, 104, 105, 102, 103, 100, 101};
        // The first call gets a copy, so the second implementation starts from the original bytes
        // even if the first writes into its input.
        NV21Utils.mirrorNV21(row.clone(), 8, 2, frame);
        assertArrayEquals(mirrored, Arrays.copyOfRange(frame.nv21, 16, 24));
        KsNV21Utils.mirrorNV21(row, 8, 2, frame);
        assertArrayEquals(mirrored, Arrays.copyOfRange(frame.nv21, 16, 24));
    }

    @Test
    public void stringAndFaceInfoChecks() {
        assertEquals("a,b,c", StringUtils.join(",", "a", "b", "c"));
        assertEquals("2023", StringUtils.numberStr("x20y23"));
        // 1536 bytes is 1536 / 1024 = 1.5 KB, and the padded word null counts as blank.
        assertEquals("1.5KB", StringUtils.getNetFileSizeDescription(1536));
        assertTrue(StringUtils.isBlank(" null "));

        FaceDetectInfo info = new FaceDetectInfo();
        info.pitch = 0.1f;
        assertTrue(info.validPitch(-0.17f, 0.26f));
        // With bounds 0.2 to 0.26, the pitch 0.1 is below the range, so the check fails.
        assertFalse(info.validPitch(0.2f, 0.26f));
        assertFalse(info.validMouthStatus(false));
        info.face = new FaceDetectApi.Face();
        // Mouth type 3, which FaceDetectUtils labels as an open mouth, passes only when the
        // argument is true; without a face the mouth check fails.
        info.face.mouthType = 3;
        assertTrue(info.validMouthStatus(true));
        assertFalse(info.validMouthStatus(false));
        info.face.leftEyeType = 1;
        assertFalse(info.validLeftEyeStatus());
        info.face.leftEyeType = 0;
        info.face.rightEyeType = 1;
        assertFalse(info.validRightEyeStatus());
    }

    @Test
    public void maskClipAreaTakesWidthAndHeightFromLayout() {
        CameraAssetMaskView mask = new CameraAssetMaskView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.camClipWidth, "300px").addAttribute(R.attr.camClipHeight, "400px").build());
        mask.layout(0, 0, 480, 640);
        // A 300 x 400 clip centred in 480 x 640 starts at ((480 - 300) / 2, (640 - 400) / 2) =
        // (90, 120) and ends at (390, 520).
        assertEquals(new Rect(90, 120, 390, 520), mask.getClipRect());
    }
}
