/*
 * Test helpers for camera screens under Robolectric. phone() registers two cameras, grants
 * permissions and reports free memory. openCamera waits for the camera fragment and fires its
 * TextureView's surface callback, so the page opens the camera. frame() turns an upright Bitmap
 * into an NV21 buffer rotated the way the sensor would deliver it. feedUntil finds the fragment's
 * Camera by reflection and pushes that frame through the shadow's preview callback until a
 * condition holds.
 */
package com.calverex.ksout;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import io.dcloud.uniplugin.compliancecheck.TestSupport;

/**
 * 相机页测试共用的步骤：符合采集要求的手机（两个相机、权限、内存），打开预览，由照片生成相机的 NV21 帧并送入预览回调
 */
public final class CameraTestSupport {

    private CameraTestSupport() {
    }

    /**
     * 相机 0 后置（传感器 90°），相机 1 前置（传感器 270°）；相机、存储权限已授予；可用内存 2 GB。
     * 分辨率由测试类的 @Config(qualifiers = "xhdpi") 给出。Robolectric 打开相机后会改写 CameraInfo，再次打开前重新调用。
     */
    public static void phone() {
        cameras();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // The long literal keeps the product in long: 2048 * 1024 * 1024 is 2147483648, one more
        // than the largest int.
        memoryInfo.availMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    /** 相机 0 后置（传感器 90°），相机 1 前置（传感器 270°） */
    public static void cameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** 让相机 id 另外支持 width x height 的预览（预览尺寸随相机保存，之后每次打开都在） */
    public static void addPreviewSize(int id, int width, int height) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).addSupportedPreviewSize(width, height);
        camera.release();
    }

    /** 随附的标准人像（480 x 640） */
    public static Bitmap portrait() throws Exception {
        return BitmapFactory.decodeFile(TestSupport.assetFile("1502101103.jpg").getPath());
    }

    /** width x height 的画面，picture 缩放后放在居中的 boxWidth x boxHeight 框里，其余为 picture 左上角的颜色 */
    public static Bitmap scene(Bitmap picture, int width, int height, int boxWidth, int boxHeight) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filling with the picture's top-left pixel makes the margins around the box match the
        // picture's own background.
        bitmap.eraseColor(picture.getPixel(0, 0));
        int left = (width - boxWidth) / 2;
        // For a 720 x 1280 scene and a 480 x 640 box, the box spans (120, 320) to (600, 960).
        int top = (height - boxHeight) / 2;
        // A null source rectangle scales the whole picture into the box, and the filter flag
        // smooths that scaling.
        new Canvas(bitmap).drawBitmap(picture, null, new Rect(left, top, left + boxWidth, top + boxHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /** 浅色纯色画面，没有人脸 */
    public static Bitmap blank(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(235, 235, 235));
        return bitmap;
    }

    /**
     * 相机送来的 NV21 帧：页面把帧顺时针旋转 frameRotation 度得到正向画面，所以帧是正向画面顺时针转 360 - frameRotation 度
     */
    public static byte[] frame(Bitmap upright, int frameRotation) {
        Matrix matrix = new Matrix();
        // For frameRotation 90 the picture is turned 270 degrees, so the page's 90-degree turn
        // brings it back upright; at 90 or 270 the frame's width and height swap.
        matrix.postRotate(360 - frameRotation);
        Bitmap raw = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), matrix, false);
        int width = raw.getWidth();
        int height = raw.getHeight();
        int[] argb = new int[width * height];
        raw.getPixels(argb, 0, width, 0, 0, width, height);
        // BT.601：Y 平面，之后每 2x2 像素一组 V、U
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                // This is studio-range luma: white gives ((220·255 + 128) >> 8) + 16 = 235, and
                // black gives 16.
                nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    // There is one VU pair per 2 x 2 block. Each block row y/2 starts width bytes
                    // after the previous one. The even column x is the byte offset of that block's
                    // pair, with V first as NV21 requires.
                    int uv = width * height + (y / 2) * width + x;
                    nv21[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** 等页面加上 tag 的相机碎片，再打开它的预览 */
    public static Fragment openCamera(FragmentActivity activity, String tag) throws Exception {
        // The page may add the fragment after this call starts, so the lookup waits for it and
        // does not risk reading null.
        TestSupport.awaitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        openPreview(fragment);
        return fragment;
    }

    /** TextureView 自己不会有 surface：替系统通知其监听 surface 已可用，相机页随之打开相机 */
    public static void openPreview(Fragment cameraFragment) {
        TextureView textureView = find(cameraFragment.requireView(), TextureView.class);
        assertNotNull(textureView);
        // The page reacts as if a real 1080 x 1920 surface had appeared; SurfaceTexture(0) only
        // gives the callback an object to pass on.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when the tree has
     * none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** 页面打开的相机（碎片私有的 Camera 字段） */
    public static Camera camera(Fragment cameraFragment) throws Exception {
        // Only fields declared on the fragment's own class are searched, and the first one typed
        // Camera wins. Its value may still be null before the camera opens, which feedUntil
        // asserts against.
        for (Field field : cameraFragment.getClass().getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                return (Camera) field.get(cameraFragment);
            }
        }
        throw new AssertionError("no camera field");
    }

    /** 相机不断送来同一帧，直到条件成立 */
    public static void feedUntil(Fragment cameraFragment, byte[] nv21, BooleanSupplier condition) throws Exception {
        Camera camera = camera(cameraFragment);
        assertNotNull("camera not open", camera);
        TestSupport.awaitUntil(() -> {
            // Each invocation gets a new copy, so anything the page does to one frame's array does
            // not alter the next frame.
            shadowOf(camera).invokePreviewCallback(nv21.clone());
            return condition.getAsBoolean();
        });
    }

    /** 相机被别的应用占用：打开时抛出异常，如同设备上的 Camera.open */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        /**
         * Installed as a Robolectric shadow, this replaces Camera.open so that every open attempt
         * fails the way a busy device camera does.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
