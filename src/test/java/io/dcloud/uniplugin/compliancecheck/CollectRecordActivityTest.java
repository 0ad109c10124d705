/*
 * Fills the collection folder with white 480x640 JPEGs with set modified times, then opens the
 * records activity. It checks the list order, deleting from the big-view dialog and the clear
 * menu, against both the list rows and the files on disk. A non-JPEG file in the folder must not
 * get a row. Each list step polls, because the list loads and reloads asynchronously.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calverex.ksout.MyFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class CollectRecordActivityTest {

    @Test
    public void photosListedNewestFirstAndDeletedFromBigView() throws Exception {
        // Written out of time order (1, 3, then 2 million ms) so that only sorting newest first
        // gives 1003, 1002, 1001.
        File older = photo("1001", 1_000_000L);
        photo("1003", 3_000_000L);
        File middle = photo("1002", 2_000_000L);
        // A .txt file in the same folder must not be listed, as the wait for exactly 3 rows shows.
        new File(older.getParentFile(), "note.txt").createNewFile();
        CollectRecordActivity activity = Robolectric.buildActivity(CollectRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.awaitUntil(() -> list.getChildCount() == 3);

        assertArrayEquals(new String[]{"1003", "1002", "1001"}, names(list));

        // Row 1 is 1002. Its dialog loads the big image asynchronously, then the delete button
        // must remove that file and its row.
        list.getChildAt(1).performClick();
        TestSupport.awaitUntil(() -> bigImage(ShadowDialog.getLatestDialog()) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(480, bigImage(dialog).getWidth());
        Button delete = dialog.findViewById(R.id.btn_collect_again);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        TestSupport.awaitUntil(() -> list.getChildCount() == 2);

        assertFalse(middle.exists());
        assertArrayEquals(new String[]{"1003", "1001"}, names(list));
    }

    @Test
    public void clearMenuEmptiesFolderAndList() throws Exception {
        photo("2001", 1_000_000L);
        photo("2002", 2_000_000L);
        CollectRecordActivity activity = Robolectric.buildActivity(CollectRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.awaitUntil(() -> list.getChildCount() == 2);

        // Menu item 1 is tapped as the clear action; both the list and the folder must end up
        // empty.
        shadowOf(activity).clickMenuItem(1);
        TestSupport.awaitUntil(() -> list.getChildCount() == 0);

        assertEquals(0, MyFileManager.getPhotoCollectDir(activity).listFiles().length);
    }

    /** 在采集文件夹写一张 480x640 的照片，并设定修改时间 */
    private static File photo(String name, long lastModified) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        // A white fill is enough here, since only the file name and time matter, not a face.
        bitmap.eraseColor(Color.WHITE);
        File file = TestSupport.jpeg(bitmap, new File(MyFileManager.getPhotoCollectDir(RuntimeEnvironment.getApplication()), name + ".jpg"));
        // Set after writing, because writing the JPEG sets the time to the moment of writing.
        file.setLastModified(lastModified);
        return file;
    }

    private static String[] names(RecyclerView list) {
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
        return names;
    }

    private static Bitmap bigImage(Dialog dialog) {
        // Returns null until both the dialog and its drawable exist, so callers can poll for the
        // loaded big image.
        if (dialog == null)
            return null;
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_c_result)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }
}
