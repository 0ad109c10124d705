/*
 * Static helpers shared by the activity tests. awaitEngine waits for the face engine's function
 * table and joins the thread running MyApplication code. awaitUntil repeatedly idles the main
 * looper until a condition holds. The remaining helpers copy assets or bitmaps into files, read
 * back the bitmap an ImageView shows, and answer an activity's ACTION_PICK with a file Uri.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.calverex.ksout.FaceEngineUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * 测试共用的步骤：等待 MyApplication 的引擎初始化，把 assets 里的照片写成文件，回答选图，等待后台线程的结果
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** 等待 MyApplication.onCreate 启动的 Face++ 初始化线程结束 */
    public static void awaitEngine() throws InterruptedException {
        // A non-empty function table only shows that initialisation has started filling it, so the
        // initialising thread is joined as well.
        awaitUntil(() -> !FaceEngineUtils.functions.isEmpty());
        // Every live thread's stack is searched for a frame whose class name starts with
        // MyApplication's. The prefix also matches its nested and lambda classes, and each
        // matching thread is joined for up to 20 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement element : thread.getStackTrace()) {
                if (element.getClassName().startsWith(MyApplication.class.getName())) {
                    thread.join(20000);
                    // One match is enough for a thread, so its remaining frames are not examined.
                    break;
                }
            }
        }
    }

    /** 反复处理主线程消息，直到条件成立（最多 60 秒） */
    public static void awaitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling first runs any work background threads have posted to the main thread, so the
            // condition sees its effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // The test fails only after the deadline passes with the condition still false; a
            // condition that becomes true late still returns.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** 把 assets 里的文件写到缓存目录，返回该文件 */
    public static File assetFile(String assetName) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), assetName);
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which stops the copy.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        return file;
    }

    /** 把图片以 JPEG 写入文件，返回该文件 */
    public static File jpeg(Bitmap bitmap, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality is 95, so pixel values can differ slightly from the source bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** 图片控件显示的位图 */
    public static Bitmap shown(ImageView imageView) {
        // The cast requires the view to hold a BitmapDrawable.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /** 以 file:// Uri 回答页面发出的选图请求（ACTION_PICK） */
    public static void pick(Activity activity, File photo) {
        Intent pickIntent = shadowOf(activity).getNextStartedActivity();
        assertTrue(Intent.ACTION_PICK.equals(pickIntent.getAction()));
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }
}
