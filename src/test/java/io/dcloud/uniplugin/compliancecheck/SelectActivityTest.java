/*
 * Tests the selection screen once for each function type it is opened with: 1 strict verdict, 2
 * background replacement, 3 photo collection, 4 body crop and 5 feature extraction. start() builds
 * the activity with the same extras MainActivity passes. select() clicks the select button,
 * answers the pick request and returns tv_result's text after the background work completes.
 * portrait() draws a simple synthetic portrait whose face width can be varied, giving cases
 * between the bundled real photos and undecodable bytes.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.MyFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    @Test
    public void strictVerdictPassesBundledPortraitAndNamesTooSmallFace() throws Exception {
        SelectActivity activity = start(1, "规范判定");

        assertEquals("合格", select(activity, TestSupport.assetFile("1502101103.jpg")));
        // A 120px-wide face on a 480px photo is rejected for face width.
        assertEquals("不合格:人脸宽度不符合要求", select(activity, portrait("small.jpg", Color.WHITE, 120)));
        File broken = new File(activity.getCacheDir(), "broken.jpg");
        Files.write(broken.toPath(), "不是照片".getBytes("UTF-8"));
        assertEquals("无效的入参", select(activity, broken)); // 无法解码的照片
    }

    @Test
    public void backgroundIsReplacedWithWhite() throws Exception {
        SelectActivity activity = start(2, "背景替换");
        File photo = portrait("grey.jpg", Color.rgb(200, 200, 200), 220);

        assertEquals("背景替换成功", select(activity, photo));
        Bitmap result = TestSupport.shown(activity.findViewById(R.id.iv_result));
        // The corner at (5,5) lies in the background, which must become pure white. The source
        // keeps its grey, so the same pixel there differs.
        assertEquals(Color.WHITE, result.getPixel(5, 5));
        assertNotEquals(Color.WHITE, TestSupport.shown(activity.findViewById(R.id.iv_src)).getPixel(5, 5));
        assertEquals("480 x 640", ((TextView) activity.findViewById(R.id.tv_size_result)).getText().toString());
    }

    @Test
    public void bodyIsCroppedToItsBox() throws Exception {
        SelectActivity activity = start(4, "人像抠图");

        assertEquals("裁剪成功", select(activity, TestSupport.assetFile("1502101103.jpg")));
        Bitmap result = TestSupport.shown(activity.findViewById(R.id.iv_result));
        // The crop must be strictly smaller than the 480 x 640 source in both dimensions.
        assertTrue(result.getWidth() < 480 && result.getHeight() < 640);
        assertEquals(result.getWidth() + " x " + result.getHeight(),
                ((TextView) activity.findViewById(R.id.tv_size_result)).getText().toString());
    }

    @Test
    public void samePhotoGivesSameFeatureHex() throws Exception {
        SelectActivity activity = start(5, "特征提取");
        File photo = TestSupport.assetFile("5222101052.jpg");

        String first = select(activity, photo);
        // The feature must be at least 16 hex digits, and a second run on the same file must give
        // identical text.
        assertTrue(first, first.matches("[0-9a-fA-F]{16,}"));
        assertEquals(first, select(activity, photo));
    }

    @Test
    public void albumPhotoIsVerifiedAndSavedAsStandardPhoto() throws Exception {
        SelectActivity activity = start(3, "照片采集");
        TextView tvResult = activity.findViewById(R.id.tv_result);

        ((ViewGroup) tvResult.getParent()).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_open_album).performClick();
        File photo = TestSupport.assetFile("5222101052.jpg");
        TestSupport.pick(activity, photo);
        TestSupport.awaitUntil(() -> tvResult.getText().length() > 0);

        Bitmap result = TestSupport.shown(activity.findViewById(R.id.iv_result));
        assertEquals(480, result.getWidth());
        assertEquals(640, result.getHeight());
        View btnSave = activity.findViewById(R.id.btn_save);
        assertEquals(View.VISIBLE, btnSave.getVisibility());
        btnSave.performClick();
        // The saved copy keeps the picked file's name inside the collect directory.
        File saved = new File(MyFileManager.getPhotoCollectDir(activity), photo.getName());
        assertEquals("已保存：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The saved file must also pass the standard-photo check on its own.
        assertTrue(FaceEngineUtils.isStandardVerifiedPhoto(saved.getPath()));
    }

    /** 以 MainActivity 传入的参数打开页面 */
    private static SelectActivity start(int type, String title) throws Exception {
        // Waiting for the engine here lets every test start right after it is set up.
        TestSupport.awaitEngine();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class)
                .putExtra("title", title).putExtra("type", type);
        return Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
    }

    /** 点击“选择照片”，选图，等待 tv_result 的结果 */
    private static String select(SelectActivity activity, File photo) throws Exception {
        TextView tvResult = activity.findViewById(R.id.tv_result);
        // Clearing the text lets the wait tell this selection's result apart from the previous
        // one.
        tvResult.setText("");
        ((ViewGroup) tvResult.getParent()).getChildAt(0).performClick();
        TestSupport.pick(activity, photo);
        TestSupport.awaitUntil(() -> tvResult.getText().length() > 0);
        return tvResult.getText().toString();
    }

    /** 480 x 640 的示意人像：纯色背景、深色头发与肩膀、居中的肤色脸，脸宽 faceWidth */
    private static File portrait(String name, int background, int faceWidth) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 30, 30));
        // Hair is an oval 20px wider than the face on each side, spanning y 70 to 420. Shoulders
        // are a rectangle from x 20 to 460 and y 480 to the bottom edge.
        canvas.drawOval(new RectF(240 - faceWidth / 2f - 20, 70, 240 + faceWidth / 2f + 20, 420), paint);
        canvas.drawRect(20, 480, 460, 640, paint);
        paint.setColor(Color.rgb(224, 160, 128));
        // The face oval is centred on x 240, starts at y 190 and is 1.3 times as tall as it is
        // wide. For example, faceWidth 120 gives x 180 to 300 and y 190 to 346.
        canvas.drawOval(new RectF(240 - faceWidth / 2f, 190, 240 + faceWidth / 2f, 190 + faceWidth * 1.3f), paint);
        return TestSupport.jpeg(bitmap, new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }
}
