/*
 * Tests the photo collection screen, both when opened from the main screen with its request code
 * and when opened directly through start(). Camera frames are fed through CameraTestSupport until
 * a face tip appears or the activity finishes. The tests check the result intent's paths, the
 * saved file in the collect directory and the verdict dialog back on the main screen. They also
 * cover album picks that succeed, fail or are cancelled; in the failing and cancelled cases the
 * reopened camera must analyse frames again. setUp prepares the phone camera and waits for the
 * engine before each test, and a low-density configuration must show a requirements dialog instead
 * of a camera.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.calverex.ksout.CameraTestSupport;
import com.calverex.ksout.MyFileManager;

import java.io.File;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MyCollectPhotoActivityTest {

    /**
     * Set only by start() or by the main-screen test. Tests that build the activity differently
     * leave tvTips null.
     */
    private MyCollectPhotoActivity activity;
    private TextView tvTips;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.phone();
        TestSupport.awaitEngine();
    }

    /** 如主界面按钮 3 那样打开采集页（支持相册，不支持采集记录） */
    private void start() {
        Intent intent = new Intent().putExtra("supportAlbum", true).putExtra("supportRecord", false);
        activity = Robolectric.buildActivity(MyCollectPhotoActivity.class, intent).setup().get();
        tvTips = activity.findViewById(R.id.tv_tips);
    }

    /** 没有人脸的画面送入相机，直到出现提示 */
    private void blankFramesUntilTip(Fragment camera) throws Exception {
        // Clearing the tip first makes the wait below detect a freshly posted tip, not one left
        // over from earlier frames.
        tvTips.setText("");
        // The same faceless frame is fed repeatedly until the activity writes any tip.
        CameraTestSupport.feedUntil(camera, CameraTestSupport.frame(CameraTestSupport.blank(480, 640), 270),
                () -> tvTips.getText().length() > 0);
        assertEquals("未检测到人脸", tvTips.getText().toString());
    }

    /** 点相机按钮栏里的相册按钮 */
    private static void clickAlbum(Fragment camera) {
        ViewGroup bar = (ViewGroup) camera.requireView().findViewById(R.id.c1_iv_switch).getParent();
        // The album button is the last child of the bar that contains the camera switch button.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
    }

    private static File jpeg(Bitmap bitmap, String name) throws Exception {
        return TestSupport.jpeg(bitmap, new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    @Test
    public void eligiblePortraitIsCollectedSavedAndShownInMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button3).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity starts collection for a result with request code 819; the same intent is
        // reused to deliver that result back.
        assertEquals(819, started.requestCode);
        activity = Robolectric.buildActivity(MyCollectPhotoActivity.class, started.intent).setup().get();

        Fragment camera = CameraTestSupport.openCamera(activity, "_mCamera");
        // The activity finishes by itself once a face passes and the photo has been saved, so
        // finishing is the end signal.
        CameraTestSupport.feedUntil(camera, CameraTestSupport.frame(CameraTestSupport.portrait(), 270), activity::isFinishing);

        // onDestroy 会再 setResult(RESULT_OK, null)，结果在 finish 之后立即读取
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        File saved = new File(data.getStringExtra("resultPath"));
        assertEquals(MyFileManager.getPhotoCollectDir(activity), saved.getParentFile());
        assertEquals(saved.getName(), data.getStringExtra("resultName"));
        // A camera capture has no source file, so srcPath is empty. An album pick carries the
        // picked path instead, as the album test checks.
        assertEquals("", data.getStringExtra("srcPath"));
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());

        // Passing the result back to MainActivity makes it show the verdict dialog with the
        // collected photo.
        shadowOf(main).receiveResult(started.intent, shadow.getResultCode(), data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("合格", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        Bitmap shown = TestSupport.shown(dialog.findViewById(R.id.iv_c_result));
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());
    }

    @Test
    public void frameWithoutFaceShowsItsTip() throws Exception {
        start();
        blankFramesUntilTip(CameraTestSupport.openCamera(activity, "_mCamera"));
        // A frame without a face only updates the tip and keeps collection open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void albumPhotoIsVerifiedAndSaved() throws Exception {
        start();
        clickAlbum(CameraTestSupport.openCamera(activity, "_mCamera"));
        File picked = TestSupport.assetFile("1502101103.jpg");
        // Answers the ACTION_PICK the album button started, using the bundled photo as a file Uri.
        TestSupport.pick(activity, picked);
        TestSupport.awaitUntil(activity::isFinishing);

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(picked.getPath(), data.getStringExtra("srcPath"));
        File saved = new File(data.getStringExtra("resultPath"));
        assertEquals(MyFileManager.getPhotoCollectDir(activity), saved.getParentFile());
        assertTrue(saved.isFile());
    }

    @Test
    public void failedAlbumPhotoShowsReasonAndOpenCameraAnalysesFramesAgain() throws Exception {
        start();
        Fragment camera = CameraTestSupport.openCamera(activity, "_mCamera");
        blankFramesUntilTip(camera);
        clickAlbum(camera);
        TestSupport.pick(activity, jpeg(CameraTestSupport.blank(480, 640), "blank.jpg"));
        // The wait ends when the latest dialog is the failure dialog, recognised by its title
        // view.
        TestSupport.awaitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_m_title) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("照片审核失败", ((TextView) dialog.findViewById(R.id.tv_m_title)).getText().toString());
        assertEquals("未检测到人脸", ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals("重新选择", ((TextView) dialog.findViewById(R.id.btn_collect_again)).getText().toString());
        TextView openCamera = dialog.findViewById(R.id.btn_ok);
        assertEquals("打开相机", openCamera.getText().toString());
        CameraTestSupport.cameras(); // 再次打开相机前恢复相机信息
        openCamera.performClick();
        // A new camera fragment is looked up under the same tag and must analyse frames again.
        blankFramesUntilTip(CameraTestSupport.openCamera(activity, "_mCamera"));
    }

    @Test
    public void cancelledAlbumReturnsToCameraThatAnalysesFramesAgain() throws Exception {
        start();
        Fragment camera = CameraTestSupport.openCamera(activity, "_mCamera");
        blankFramesUntilTip(camera);
        clickAlbum(camera);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        CameraTestSupport.cameras(); // 再次打开相机前恢复相机信息
        // Cancelling the pick must bring the camera back.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);

        blankFramesUntilTip(CameraTestSupport.openCamera(activity, "_mCamera"));
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void lowDensityPhoneGetsRequirementsDialogInsteadOfCamera() throws Exception {
        // At 160dpi the activity refuses to open the camera.
        start();
        TestSupport.awaitUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("配置过低", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("分\u2000辨\u2000率：　160dpi"));
        // No fragment was added under the camera tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("_mCamera"));
        // Confirming the dialog closes the collection screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.awaitUntil(activity::isFinishing);
    }
}
