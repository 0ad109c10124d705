/*
 * Opens the attribute-check activity, taps the control in front of the result text to pick a
 * photo, and waits for the report. The bundled portrait must give a report that starts with its
 * 480 x 640 size, contains the qualified final result, and shows both the source and the result
 * image. A plain grey image must give only the no-face message and no result image.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class CheckAttrActivityTest {

    @Test
    public void bundledPortraitIsReportedQualified() throws Exception {
        TestSupport.awaitEngine();
        CheckAttrActivity activity = Robolectric.buildActivity(CheckAttrActivity.class).setup().get();

        String report = check(activity, TestSupport.assetFile("1502101103.jpg"));

        assertTrue(report, report.startsWith("　图片尺寸：480 x 640\n"));
        assertTrue(report, report.contains("最终分析结果：合格\n"));
        assertNotNull(TestSupport.shown(activity.findViewById(R.id.iv_src)));
        assertNotNull(TestSupport.shown(activity.findViewById(R.id.iv_result)));
    }

    @Test
    public void photoWithoutFaceGetsNoReport() throws Exception {
        TestSupport.awaitEngine();
        CheckAttrActivity activity = Robolectric.buildActivity(CheckAttrActivity.class).setup().get();
        Bitmap grey = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        // A flat grey fill with no face, written to the cache as a JPEG so it can be picked like
        // any photo file.
        grey.eraseColor(Color.rgb(200, 200, 210));
        File noFace = TestSupport.jpeg(grey, new File(RuntimeEnvironment.getApplication().getCacheDir(), "noface.jpg"));

        assertEquals("未检测到人脸。", check(activity, noFace));
        assertNull(TestSupport.shown(activity.findViewById(R.id.iv_result)));
    }

    /** 点击“选择照片”，选图，等待 tv_result 的报告 */
    private static String check(CheckAttrActivity activity, File photo) throws Exception {
        TextView tvResult = activity.findViewById(R.id.tv_result);
        ((ViewGroup) tvResult.getParent()).getChildAt(0).performClick();
        TestSupport.pick(activity, photo);
        // The report arrives asynchronously, so the test polls until the text is non-empty.
        TestSupport.awaitUntil(() -> tvResult.getText().length() > 0);
        return tvResult.getText().toString();
    }
}
