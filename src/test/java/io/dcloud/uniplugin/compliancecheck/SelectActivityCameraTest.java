/*
 * Tests the camera path of the selection screen with type 3. It first picks a valid photo from the
 * album, so the save button becomes visible. It then reopens the popup, chooses the camera and
 * feeds rear-camera frames until the result dialog shows. Capturing must hide the album save
 * button, and confirming the dialog must write exactly one file to the collect directory and toast
 * its path.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calverex.ksout.CameraTestSupport;
import com.calverex.ksout.MyFileManager;

import java.io.File;
import java.util.ArrayList;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SelectActivityCameraTest {

    @Test
    public void cameraCapturesEligibleFaceIntoResultDialogAndSavesIt() throws Exception {
        TestSupport.awaitEngine();
        CameraTestSupport.cameras();
        // 取景框 648 x 864 需要 1280 x 960 的预览
        CameraTestSupport.addPreviewSize(0, 1280, 960);
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class,
                new Intent().putExtra("title", "标准照").putExtra("type", 3)).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // The select button is found by its visible text, because the test does not use its view
        // id.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "选择照片", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 先从相册选一张合格照，出现保存按钮
        popup.getContentView().findViewById(R.id.btn_open_album).performClick();
        TestSupport.pick(activity, TestSupport.assetFile("1502101103.jpg"));
        View btnSave = activity.findViewById(R.id.btn_save);
        // The save button turns visible only after the picked photo has been verified off the main
        // thread.
        TestSupport.awaitUntil(() -> btnSave.getVisibility() == View.VISIBLE);
        buttons.get(0).performClick();
        popup.getContentView().findViewById(R.id.btn_open_camera).performClick();
        // The camera fragment for this screen is tagged "_openCamera", not "_mCamera" as on the
        // other screens.
        Fragment camera = CameraTestSupport.openCamera(activity, "_openCamera");

        // 后置相机：帧顺时针转 90° 为正向，取景框里是标准人像
        Bitmap scene = CameraTestSupport.scene(CameraTestSupport.portrait(), 960, 1280, 648, 864);
        CameraTestSupport.feedUntil(camera, CameraTestSupport.frame(scene, 90),
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("采集结果", ((TextView) dialog.findViewById(R.id.tv_m_title)).getText().toString());
        Bitmap result = TestSupport.shown(dialog.findViewById(R.id.iv_c_result));
        // The captured result is 480 x 640, a different size from the 648 x 864 viewfinder.
        assertEquals(480, result.getWidth());
        assertEquals(640, result.getHeight());
        assertEquals("检测到人脸", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals(View.GONE, btnSave.getVisibility()); // 相册照片的保存按钮不再保存采集结果

        // 确定：保存到采集目录
        dialog.findViewById(R.id.btn_ok).performClick();
        File[] saved = MyFileManager.getPhotoCollectDir(activity).listFiles();
        // Only the camera result was saved; the album photo was never written, because its save
        // button was not pressed.
        assertEquals(1, saved.length);
        assertEquals("已保存：" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }
}
