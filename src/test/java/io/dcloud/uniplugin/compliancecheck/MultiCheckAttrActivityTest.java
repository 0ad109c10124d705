/*
 * Tests the batch attribute screen, which scans a typed folder path for photos and lists one row
 * per photo where a face is found. The tests copy bundled assets or synthetic images into cache
 * folders, then press the start button through the start helper. They wait for the adapter to
 * fill, force a layout so rows exist, and open a row's detail dialog to compare its text and
 * drawing with the adapter's PhotoFaceAttr. They also check refusal toasts for bad paths, and that
 * a re-run does not change the list before its results are handed over.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calverex.ksout.CameraTestSupport;
import com.calverex.ksout.result.PhotoFaceAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class MultiCheckAttrActivityTest {

    @Test
    public void folderOfPhotosListsFacesAndDetailShowsMeasuredValues() throws Exception {
        TestSupport.awaitEngine();
        // The folder mixes two real photos (one with an upper-case .JPEG name), a text file, a
        // .jpg that cannot be decoded, and a faceless PNG. Only the two faces may appear in the
        // list.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "batch");
        folder.mkdirs();
        Files.copy(TestSupport.assetFile("1502101103.jpg").toPath(), new File(folder, "1502101103.jpg").toPath());
        Files.copy(TestSupport.assetFile("5222101052.jpg").toPath(), new File(folder, "5222101052.JPEG").toPath());
        Files.write(new File(folder, "note.txt").toPath(), "不是照片".getBytes("UTF-8"));
        Files.write(new File(folder, "broken.jpg").toPath(), "不是照片".getBytes("UTF-8"));
        // A flat, light grey 480 x 640 image with nothing face-like in it.
        Bitmap noFace = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        noFace.eraseColor(Color.rgb(200, 200, 210));
        try (FileOutputStream out = new FileOutputStream(new File(folder, "noface.png"))) {
            noFace.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MultiCheckAttrActivity activity = Robolectric.buildActivity(MultiCheckAttrActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        start(activity, folder.getPath());
        TestSupport.awaitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Without measure and layout the RecyclerView creates no child views, and getChildCount
        // would return 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        // A TreeSet sorts the names, so the check does not depend on the order in which detection
        // finished.
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("[1502101103.jpg, 5222101052.JPEG]", names.toString());

        // Item 0's measured attributes provide the expected numbers for the detail text and the
        // drawn outline below.
        PhotoFaceAttr attr = ((MultiCheckAttrAdapter) list.getAdapter()).getItemAt(0);
        list.getChildAt(0).findViewById(R.id.tv_detail).performClick();
        // Idling the main looper lets the click's posted work run, so the dialog is showing before
        // it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String measured = ((TextView) dialog.findViewById(R.id.tv_attr_0)).getText().toString();
        // The separators around the x are U+2000 spaces, not ordinary ones.
        assertTrue(measured, measured.startsWith("分辨率：480\u2000x\u2000640\n"));
        String geometry = ((TextView) dialog.findViewById(R.id.tv_attr_1)).getText().toString();
        // The geometry lines are built from the face rect's width and top and the body segment
        // rect's top. For example, a face rect with width 200 and top 150 gives "脸部宽度：200px" on
        // the first line and "眉毛与上边距：150px" on the third.
        assertTrue(geometry, geometry.startsWith("脸部宽度：" + attr.faceRect.width() + "px\n头顶与上边距："
                + attr.bodySegmentRect.top + "px\n眉毛与上边距：" + attr.faceRect.top + "px\n"));
        Bitmap drawn = TestSupport.shown(dialog.findViewById(R.id.iv_xcz));
        // At the face rect's top-left corner, the drawing's red channel must exceed its green
        // channel by more than 100. That means a reddish mark is drawn there over the photo.
        int corner = drawn.getPixel(attr.faceRect.left, attr.faceRect.top);
        assertTrue(Integer.toHexString(corner), Color.red(corner) - Color.green(corner) > 100);
    }

    @Test
    public void detailWithoutBodyAreaOrPhotoAndRecheckWhileListShown() throws Exception {
        TestSupport.awaitEngine();
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recheck");
        folder.mkdirs();
        // 人像缩小居中，头顶低于画面上四分之一，量不出打底区域
        File low = TestSupport.jpeg(CameraTestSupport.scene(CameraTestSupport.portrait(), 480, 640, 240, 320), new File(folder, "low.jpg"));
        MultiCheckAttrActivity activity = Robolectric.buildActivity(MultiCheckAttrActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        start(activity, folder.getPath());
        TestSupport.awaitUntil(() -> list.getAdapter().getItemCount() == 1);
        // With the head placed low in the frame, no body segment rect is measured, so the field
        // stays null.
        assertNull(((MultiCheckAttrAdapter) list.getAdapter()).getItemAt(0).bodySegmentRect);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).findViewById(R.id.tv_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String geometry = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_attr_1)).getText().toString();
        // A missing body area leaves the head-top value empty: the label is followed directly by a
        // newline.
        assertTrue(geometry, geometry.contains("\n头顶与上边距：\n"));
        // Deleting the file must not stop the detail dialog from opening; only its image goes
        // missing.
        low.delete(); // 照片删掉后，详情照常打开，只是没有图
        list.getChildAt(0).findViewById(R.id.tv_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The image view gets no drawable at all when the photo file is gone.
        assertNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_xcz)).getDrawable());

        // 再检测一次：结果交给列表之前，列表显示的数据不变
        Files.copy(TestSupport.assetFile("1502101103.jpg").toPath(), new File(folder, "a.jpg").toPath());
        Files.copy(TestSupport.assetFile("5222101052.jpg").toPath(), new File(folder, "b.jpg").toPath());
        // The folder now holds a.jpg and b.jpg, since low.jpg was deleted, so the second run
        // should find two faces.
        start(activity, folder.getPath());
        long end = System.currentTimeMillis() + 60000;
        // This loop polls activity.attrs directly and never idles the main looper. Any list update
        // posted to the main thread therefore stays queued while the background results
        // accumulate.
        while (activity.attrs.size() < 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The adapter still shows the single row from the first run, because the hand-over has not
        // run yet.
        assertEquals(1, list.getAdapter().getItemCount());
        // awaitUntil idles the looper, which runs the queued hand-over and brings the list to two
        // rows.
        TestSupport.awaitUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void emptyOrMissingFolderPathIsRefused() throws Exception {
        MultiCheckAttrActivity activity = Robolectric.buildActivity(MultiCheckAttrActivity.class).setup().get();

        ((ViewGroup) activity.findViewById(R.id.et_path).getParent()).getChildAt(1).performClick();
        assertEquals("此文件夹不存在。", ShadowToast.getTextOfLatestToast());
        start(activity, "  ");
        assertEquals("请填写文件夹路径", ShadowToast.getTextOfLatestToast());
        // A path to an existing file, not a directory, is refused with its own message.
        start(activity, TestSupport.assetFile("1502101103.jpg").getPath());
        assertEquals("请填写正确的文件夹路径", ShadowToast.getTextOfLatestToast());
    }

    /** 填写文件夹路径，点击“开始检测” */
    private static void start(MultiCheckAttrActivity activity, String path) {
        // The start button is taken as the second child of the layout holding et_path, so this
        // helper depends on that layout order.
        EditText etPath = activity.findViewById(R.id.et_path);
        etPath.setText(path);
        ((ViewGroup) etPath.getParent()).getChildAt(1).performClick();
    }
}
