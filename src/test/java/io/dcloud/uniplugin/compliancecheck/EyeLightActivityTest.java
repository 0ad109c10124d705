/*
 * Tests the eye-light screen under Robolectric. The first test opens it from the main screen's
 * button, feeds one synthetic rear-camera preview frame showing a portrait, and takes a photo. It
 * then checks the per-eye gaze text, the size of the shown picture, and that preview keeps
 * running. The second test installs a camera shadow that reports the camera as busy, then expects
 * a toast and no camera held by the fragment. Both tests call CameraTestSupport.cameras() before
 * the activity opens its camera fragment tagged "_mCamera".
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.calverex.ksout.CameraTestSupport;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class EyeLightActivityTest {

    @Test
    public void takePhotoShowsGazeValuesOfTheFace() throws Exception {
        // The face engine must finish initialising first; otherwise the photo analysis has nothing
        // to run on and the text view may never fill.
        TestSupport.awaitEngine();
        CameraTestSupport.cameras();
        // 取景框 648 x 864 需要 1280 x 960 的预览
        CameraTestSupport.addPreviewSize(0, 1280, 960);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button8).performClick();
        // The activity is built from the intent that MainActivity actually started, so it receives
        // exactly the extras of the real launch path.
        EyeLightActivity activity = Robolectric.buildActivity(EyeLightActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Fragment camera = CameraTestSupport.openCamera(activity, "_mCamera");

        // 后置相机：帧顺时针转 90° 为正向，取景框里是标准人像
        Bitmap scene = CameraTestSupport.scene(CameraTestSupport.portrait(), 960, 1280, 648, 864);
        // The frame is rotated 90° so it arrives the way the rear sensor would deliver it. After
        // the activity turns it upright, it matches the portrait inside the viewfinder.
        shadowOf(CameraTestSupport.camera(camera)).invokePreviewCallback(CameraTestSupport.frame(scene, 90));
        camera.requireView().findViewById(R.id.iv_take_photo).performClick();
        TextView tvEyeAttr = activity.findViewById(R.id.tv_eye_attr);
        // Analysis finishes off the main thread. awaitUntil keeps idling the main looper until the
        // result text is posted.
        TestSupport.awaitUntil(() -> tvEyeAttr.getText().length() > 0);

        // The same block is expected for both eyes, left then right, with every value line ending
        // in a newline.
        String eye = "centerX:0.5\ncenterY:0.5\nvectorX:0.0\nvectorY:0.0\nvectorZ:1.0\nroll:0.0\npitch:0.0\nyaw:0.0\nhwRatio:0.35\n";
        assertEquals(">>>左眼\n" + eye + ">>>右眼\n" + eye, tvEyeAttr.getText().toString());
        Bitmap pic = TestSupport.shown(activity.findViewById(R.id.iv_pic));
        // The picture has the 648 x 864 viewfinder size, not the 1280 x 960 preview size.
        assertEquals(648, pic.getWidth());
        assertEquals(864, pic.getHeight());
        // Taking a photo must leave the preview running, so further frames can still arrive.
        assertTrue(shadowOf(CameraTestSupport.camera(camera)).isPreviewing());
    }

    @Test
    @Config(shadows = CameraTestSupport.CameraInUse.class)
    public void cameraInUseIsToldInsteadOfCrashing() throws Exception {
        CameraTestSupport.cameras();
        EyeLightActivity activity = Robolectric.buildActivity(EyeLightActivity.class).setup().get();
        Fragment camera = CameraTestSupport.openCamera(activity, "_mCamera");

        // A null camera means the fragment kept no camera object after the failed open; the user
        // is told through the toast instead.
        assertNull(CameraTestSupport.camera(camera));
        assertEquals("打开相机失败！", ShadowToast.getTextOfLatestToast());
    }
}
