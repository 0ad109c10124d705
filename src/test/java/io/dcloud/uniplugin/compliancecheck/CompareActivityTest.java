/*
 * Picks photos into the left and right image boxes of the compare activity, taps compare, and
 * reads the result text. The same portrait in both boxes must score higher than two different
 * portraits. A faceless left image must give the image-1 no-face message instead of a score. The
 * helpers poll because picking and comparing finish asynchronously.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

    @Test
    public void samePhotoTwiceIsMoreSimilarThanTwoDifferentPortraits() throws Exception {
        TestSupport.awaitEngine();
        CompareActivity activity = Robolectric.buildActivity(CompareActivity.class).setup().get();
        File a = TestSupport.assetFile("1502101103.jpg");

        pick(activity, R.id.iv_src_left, a);
        pick(activity, R.id.iv_src_right, a);
        double same = similarity(compare(activity));
        // Only the right box changes, so the second score compares the same left photo against
        // another person.
        pick(activity, R.id.iv_src_right, TestSupport.assetFile("5222101052.jpg"));
        double different = similarity(compare(activity));

        assertTrue(same + " vs " + different, same > different);
    }

    @Test
    public void photoWithoutFaceShowsNoFaceMessage() throws Exception {
        TestSupport.awaitEngine();
        CompareActivity activity = Robolectric.buildActivity(CompareActivity.class).setup().get();
        Bitmap grey = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(200, 200, 210));
        File noFace = TestSupport.jpeg(grey, new File(RuntimeEnvironment.getApplication().getCacheDir(), "noface.jpg"));

        pick(activity, R.id.iv_src_left, noFace);
        pick(activity, R.id.iv_src_right, TestSupport.assetFile("1502101103.jpg"));

        assertEquals("图片1未检测到人脸", compare(activity));
    }

    /** 点击图片框选图，等待图片显示 */
    private static void pick(CompareActivity activity, int viewId, File photo) throws Exception {
        ImageView imageView = activity.findViewById(viewId);
        // The drawable is remembered so the wait ends only once a new drawable has replaced it.
        Drawable before = imageView.getDrawable();
        imageView.performClick();
        TestSupport.pick(activity, photo);
        TestSupport.awaitUntil(() -> imageView.getDrawable() != before);
    }

    /** 点击比对，返回结果文字 */
    private static String compare(CompareActivity activity) throws Exception {
        TextView tvResult = activity.findViewById(R.id.tv_result);
        // Cleared first, so the wait cannot succeed on text left from the previous comparison.
        tvResult.setText("");
        activity.findViewById(R.id.btn_compare).performClick();
        TestSupport.awaitUntil(() -> tvResult.getText().length() > 0);
        return tvResult.getText().toString();
    }

    private static double similarity(String text) {
        // The text must be a number with exactly two decimals, then "%", then the similarity
        // label; for example "97.35%" followed by the label gives 97.35, parsed from the part
        // before "%".
        assertTrue(text, text.matches("\\d+\\.\\d\\d%相似度"));
        return Double.parseDouble(text.substring(0, text.indexOf('%')));
    }
}
