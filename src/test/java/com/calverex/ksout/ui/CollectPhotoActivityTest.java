/*
 * Drives the photo-collection activity under Robolectric at xhdpi. Each test opens the page with a
 * title and SUPPORT_RECORD set to true, and opens the camera fragment tagged "_mCamera". A test
 * then feeds frames, taps buttons on the camera bar or picks a file, and checks the result intent
 * the page sets as it finishes. assertResult expects RESULT_OK together with matching srcPath,
 * resultName and resultPath extras. The records fragment, tagged "_mCollectRecord", and its list
 * are polled for rather than asserted at once. The last test drives the recognition worker on its
 * own thread, without the page.
 */
package com.calverex.ksout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.calverex.ksout.CameraTestSupport;
import com.calverex.ksout.CollectRunnable;
import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.MyFileManager;
import com.calverex.ksout.R;

import java.io.File;

import io.dcloud.uniplugin.compliancecheck.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CollectPhotoActivityTest {

    /**
     * Built fresh by setUp for each test; the result code and intent are read from its shadow.
     */
    private CollectPhotoActivity activity;
    /**
     * Camera fragment opened in setUp; its view holds the button bar and it receives fed frames.
     * After coming back from the records page the camera is opened again, so that test uses the
     * new fragment instead of this field.
     */
    private Fragment camera;

    /** 宿主以支持相册与采集记录打开采集页，并打开相机 */
    @Before
    public void setUp() throws Exception {
        // Camera and engine preparation comes before the activity is built, because setup()
        // creates and resumes the page straight away.
        CameraTestSupport.phone();
        TestSupport.awaitEngine();
        Intent intent = new Intent().putExtra("title", "采集").putExtra(CollectPhotoActivity.SUPPORT_RECORD, true);
        activity = Robolectric.buildActivity(CollectPhotoActivity.class, intent).setup().get();
        camera = CameraTestSupport.openCamera(activity, "_mCamera");
    }

    /** 按钮栏：…, 切换, 采集记录, 相册 */
    private void clickBarButton(int fromEnd) {
        // The bar is found through the switch button's parent and counted from its end. With four
        // children, fromEnd 1 gives index 4 - 1 - 1 = 2, the records button, and fromEnd 0 gives
        // the last child, the album.
        ViewGroup bar = (ViewGroup) camera.requireView().findViewById(R.id.c1_iv_switch).getParent();
        bar.getChildAt(bar.getChildCount() - 1 - fromEnd).performClick();
    }

    private void assertResult(String srcPath, File result) {
        // srcPath is empty for a photo taken with the camera, and is the file path for a photo
        // chosen from records or the album. resultName and resultPath must describe the same File.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(srcPath, data.getStringExtra("srcPath"));
        assertEquals(result.getName(), data.getStringExtra("resultName"));
        assertEquals(result.getPath(), data.getStringExtra("resultPath"));
    }

    @Test
    public void eligiblePortraitIsCollectedAndReturned() throws Exception {
        // The same portrait frame, rotated 270, is fed until the page starts finishing, which
        // signals that a frame was accepted.
        CameraTestSupport.feedUntil(camera, CameraTestSupport.frame(CameraTestSupport.portrait(), 270), activity::isFinishing);

        // Exactly one file in the collection folder shows the accepted frame was saved once; that
        // file is the result, returned with an empty srcPath.
        File[] saved = MyFileManager.getPhotoCollectDir(activity).listFiles();
        assertEquals(1, saved.length);
        assertResult("", saved[0]);
        assertTrue(FaceEngineUtils.isStandardVerifiedPhoto(saved[0].getPath()));
    }

    @Test
    public void savedPhotoIsChosenFromRecords() throws Exception {
        // The record is made by writing a JPEG straight into the collection folder before opening
        // the list; the row label is the file name without ".jpg".
        File photo = TestSupport.jpeg(CameraTestSupport.portrait(), new File(MyFileManager.getPhotoCollectDir(activity), "1502101103.jpg"));
        clickBarButton(1);
        TestSupport.awaitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("_mCollectRecord") != null);
        Fragment records = activity.getSupportFragmentManager().findFragmentByTag("_mCollectRecord");
        RecyclerView list = records.requireView().findViewById(R.id.recycler_view);
        // The list rows and then the thumbnail load asynchronously, so each step polls.
        TestSupport.awaitUntil(() -> list.getChildCount() == 1);
        assertEquals("1502101103", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        ImageView cell = list.getChildAt(0).findViewById(R.id.iv_img);
        TestSupport.awaitUntil(() -> cell.getDrawable() != null);
        assertEquals(240, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth()); // 隔行采样解码

        // Tapping the row opens the photo-view dialog. Its confirm button, labelled as choose,
        // finishes the page with the record file as both source and result.
        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("查看照片", ((TextView) dialog.findViewById(R.id.tv_m_title)).getText().toString());
        TextView choose = dialog.findViewById(R.id.btn_ok);
        assertEquals("选择", choose.getText().toString());
        choose.performClick();

        assertTrue(activity.isFinishing());
        assertResult(photo.getPath(), photo);
    }

    @Test
    public void backFromRecordsReturnsToCameraThatAnalysesFramesAgain() throws Exception {
        // Any text in tv_tips is taken as proof that the camera analysed a frame.
        TextView tvTips = activity.findViewById(R.id.tv_tips);
        // A blank frame gives a fixed no-face tip, so the text seen after returning can be
        // compared exactly.
        byte[] blank = CameraTestSupport.frame(CameraTestSupport.blank(480, 640), 270);
        CameraTestSupport.feedUntil(camera, blank, () -> tvTips.getText().length() > 0);
        clickBarButton(1);
        TestSupport.awaitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("_mCollectRecord") != null);
        CameraTestSupport.cameras(); // 再次打开相机前恢复相机信息
        activity.getSupportFragmentManager().findFragmentByTag("_mCollectRecord").requireView().findViewById(R.id.iv_back).performClick();
        // The tip is cleared before reopening, so the next non-empty text must come from a frame
        // analysed after coming back.
        tvTips.setText("");

        // openCamera is called again to get the camera fragment of this second visit.
        CameraTestSupport.feedUntil(CameraTestSupport.openCamera(activity, "_mCamera"), blank, () -> tvTips.getText().length() > 0);
        assertEquals("未检测到人脸", tvTips.getText().toString());
    }

    @Test
    public void certifiedAlbumPhotoIsReturnedAsIs() throws Exception {
        // The photo lies outside the collection folder, so the empty-folder check below shows
        // nothing was copied into it.
        File photo = new File(activity.getCacheDir(), "certified.jpg");
        FaceEngineUtils.saveEncryptBitmap(CameraTestSupport.portrait(), photo.getPath(), 90);
        clickBarButton(0);
        TestSupport.pick(activity, photo);

        assertTrue(activity.isFinishing());
        assertResult(photo.getPath(), photo);
        assertEquals(0, MyFileManager.getPhotoCollectDir(activity).listFiles().length);
    }

    @Test
    @Config(shadows = CameraTestSupport.CameraInUse.class)
    public void cameraInUseLeavesPageWithoutCamera() throws Exception {
        // Under the CameraInUse shadow the fragment has no camera, yet the page stays open instead
        // of finishing.
        assertNull(CameraTestSupport.camera(camera));
        assertFalse(activity.isFinishing());
    }

    /** 取消识别时，正在等帧的识别线程随之结束 */
    @Test
    public void cancelEndsTheWaitingWorker() throws Exception {
        // Waiting for Thread.State.WAITING before cancel means cancel is tested on a worker that
        // is already blocked waiting for a frame.
        CollectRunnable runnable = new CollectRunnable();
        Thread worker = new Thread(runnable);
        worker.start();
        TestSupport.awaitUntil(() -> worker.getState() == Thread.State.WAITING);
        runnable.cancel();
        // The five-second join bound turns a worker that never ends into a failed assertion
        // instead of a hung test.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
