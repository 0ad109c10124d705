/*
 * Shows a live preview from one android.hardware.Camera device and passes every frame, with the
 * rotations needed to display or straighten it, to a CameraLifeCycleCallback. onViewCreated reads
 * the starting camera id and the appearance flags from the arguments, wires up four buttons and
 * waits for the TextureView surface before openCamera runs. openCamera works out the orientations,
 * opens the device, chooses the largest preview size and starts the preview. layoutPreview then
 * sizes the preview area to the straightened frame and places the mask and the scanner line.
 * closeCamera releases the device when the camera is switched and in onDestroyView, and the
 * callback, when set, is told about each step.
 */
package com.calverex.ksout.ui.c1;

import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calverex.ksout.R;
import com.calverex.ksout.ui.camera.CameraLensShape;
import com.calverex.ksout.ui.widget.CameraAssetMaskView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 相机（android.hardware.Camera）预览界面：打开 mCameraId 指定的相机，每一帧连同使其摆正的旋转角度交给回调，
 * 预览上覆盖遮罩层（Camera1MaskBuilder）
 */
public class Camera1Fragment extends Fragment implements Camera.PreviewCallback {

    // 遮罩形状编号对应 CameraAssetMaskView 的形状
    private static final String[] SHAPES = {CameraLensShape.RECTANGLE, CameraLensShape.SQUARE,
            CameraLensShape.CIRCLE, CameraLensShape.HUMAN_FACE};

    /**
     * Optional, and every use checks it for null; without it the preview still runs, but frames,
     * shutter presses and back presses go nowhere. It must be set before the view is created to
     * receive onViewCreated.
     */
    private CameraLifeCycleCallback callback = null;

    /**
     * Buttons by key ("switch", "flash", "shutter", "back"). The same map goes to the callback, so
     * it can restyle these buttons or add new ones next to them.
     */
    private final Map<String, View> buttonMap = new HashMap<>();

    private FrameLayout flPreview;
    private TextureView tvPreview;
    private CameraAssetMaskView maskView;
    private View scannerView;
    private TextView tvSolution;

    private Camera mCamera = null;
    /**
     * Index of the open device. It starts from the arguments and moves to the next index each time
     * the switch button is pressed.
     */
    private int mCameraId;

    // 相机原始帧尺寸
    private int previewWidth = 0;
    /**
     * previewWidth and previewHeight are set from the chosen preview size in openCamera; until
     * then they stay 0, so a shutter press before the first open reports 0 x 0.
     */
    private int previewHeight = 0;

    /**
     * The angle given to setDisplayOrientation so the preview appears upright on screen. For a
     * front camera it is the reverse of frameOrientation, to make up for the mirrored preview.
     */
    private int displayOrientation;
    // 帧顺时针旋转此角度后为正向画面
    private int frameOrientation;

    // 缓存帧
    private byte[] lastFrame = null;

    // 闪光灯：0 关闭，1 常亮
    private int flashMode = 0;

    public void setCallback(CameraLifeCycleCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c1_fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if the fragment was created without a Bundle. Keys missing from
        // the Bundle read as 0 or false, so for example a missing backgroundColor gives a fully
        // transparent background.
        Bundle arguments = requireArguments();
        mCameraId = arguments.getInt("mCameraId");
        flPreview = view.findViewById(R.id.c1_fl_preview);
        tvPreview = view.findViewById(R.id.c1_texture_view);
        maskView = view.findViewById(R.id.c1_mask_view);
        scannerView = view.findViewById(R.id.c1_scanner);
        tvSolution = view.findViewById(R.id.c1_tv_solution);
        TextView tvSubTitle = view.findViewById(R.id.c1_tv_sub_title);

        view.setBackgroundColor(arguments.getInt("backgroundColor"));
        tvSolution.setVisibility(arguments.getBoolean("solutionVisible") ? View.VISIBLE : View.GONE);
        tvSolution.setTextColor(arguments.getInt("solutionTextColor"));
        tvSubTitle.setTextColor(arguments.getInt("subTitleTextColor"));
        maskView.setVisibility(arguments.getBoolean("maskVisible") ? View.VISIBLE : View.GONE);
        scannerView.setVisibility(arguments.getBoolean("scannerVisible") ? View.VISIBLE : View.GONE);

        buttonMap.clear();
        buttonMap.put("switch", view.findViewById(R.id.c1_iv_switch));
        buttonMap.put("flash", view.findViewById(R.id.c1_iv_flash));
        buttonMap.put("shutter", view.findViewById(R.id.c1_iv_shutter));
        buttonMap.put("back", view.findViewById(R.id.c1_iv_back));
        // The switch button appears only when the device reports more than one camera.
        buttonMap.get("switch").setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        buttonMap.get("flash").setVisibility(arguments.getBoolean("settingVisible") ? View.VISIBLE : View.GONE);
        buttonMap.get("shutter").setVisibility(arguments.getBoolean("shutterVisible") ? View.VISIBLE : View.GONE);
        buttonMap.get("back").setVisibility(arguments.getBoolean("backPageVisible") ? View.VISIBLE : View.GONE);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.c1_iv_switch) {
                    // 切换到下一个相机
                    closeCamera();
                    // Wraps around: with two cameras, id 1 becomes 0. The old device is closed
                    // first, because the same camera cannot be opened twice.
                    mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
                    // Reuses the surface that is already on screen, since
                    // onSurfaceTextureAvailable will not fire again for it.
                    openCamera(tvPreview.getSurfaceTexture());
                } else if (v.getId() == R.id.c1_iv_flash) {
                    switchFlashTorch((ImageView) v);
                } else if (v.getId() == R.id.c1_iv_shutter) {
                    if (callback != null) {
                        callback.onShutter(mCameraId, displayOrientation, frameOrientation, lastFrame, previewWidth, previewHeight);
                    }
                } else if (callback != null) {
                    callback.onBack();
                }
            }
        };
        for (View button : buttonMap.values()) {
            button.setOnClickListener(listener);
        }
        if (callback != null) {
            callback.onViewCreated(buttonMap);
        }

        // The camera opens only once the surface exists, because setPreviewTexture needs a live
        // SurfaceTexture.
        tvPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                openCamera(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                // Returning true lets the TextureView release the SurfaceTexture itself; the
                // camera is closed separately in onDestroyView.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing here frees the device for other apps and stops frame callbacks to a fragment
        // that no longer has views.
        closeCamera();
    }

    private void openCamera(SurfaceTexture surfaceTexture) {
        if (callback != null) {
            callback.onOpenCamera();
        }
        // An id at or beyond the camera count, such as id 1 on a device with a single camera,
        // reports notFoundCamera instead of opening.
        if (mCameraId >= Camera.getNumberOfCameras()) {
            if (callback != null) {
                callback.notFoundCamera();
            }
            return;
        }

        // 帧摆正的角度与预览显示角度（前置预览为镜像，显示角度反向补偿）
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);
        // getRotation returns 0 to 3 for 0, 90, 180 and 270 degrees, so multiplying by 90 gives
        // the screen rotation in degrees.
        int degrees = requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor with orientation 270 on an unrotated screen gives
            // frameOrientation 270 and displayOrientation (360 - 270) % 360 = 90.
            frameOrientation = (cameraInfo.orientation + degrees) % 360;
            displayOrientation = (360 - frameOrientation) % 360;
        } else {
            // Example: a back sensor with orientation 90 on a screen rotated 90 gives (90 - 90 +
            // 360) % 360 = 0, so frames are already upright. Adding 360 keeps the value positive
            // before the modulo.
            frameOrientation = (cameraInfo.orientation - degrees + 360) % 360;
            displayOrientation = frameOrientation;
        }

        try {
            // Camera.open throws a RuntimeException when the device is in use or cannot be
            // reached; the orientations set above stay as they are in that case.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            // 相机被占用或无权访问
            if (callback != null) {
                callback.notFoundCamera();
            }
            return;
        }
        mCamera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = mCamera.getParameters();
        // NV21 is the byte layout that onPreviewFrame, frame and onShutter all receive.
        parameters.setPreviewFormat(ImageFormat.NV21);
        // 取面积最大的预览尺寸
        Camera.Size selectSize = null;
        // Picks the largest pixel area; for example, 1920x1080 (2,073,600) beats 1280x960
        // (1,228,800). Because the comparison is strict, a tie keeps the size listed first.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (selectSize == null || size.width * size.height > selectSize.width * selectSize.height) {
                selectSize = size;
            }
        }
        previewWidth = selectSize.width;
        previewHeight = selectSize.height;
        parameters.setPreviewSize(previewWidth, previewHeight);
        // Continuous video focus is set only when the device supports it; otherwise the default
        // focus mode stays.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(parameters);
        try {
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();

        // Runs after the preview starts, because it depends on previewWidth, previewHeight and
        // frameOrientation, which are set above.
        layoutPreview();
    }

    /**
     * 预览区按摆正后的帧像素大小居中显示，遮罩透明区在预览区中的坐标即帧坐标
     */
    private void layoutPreview() {
        // A rotation of 90 or 270 swaps the sides; for example, a 1920x1080 frame turned 90
        // degrees lays out as 1080 wide and 1920 high. The preview area is given exactly that size
        // in pixels.
        boolean swap = frameOrientation % 180 != 0;
        int frameWidth = swap ? previewHeight : previewWidth;
        int frameHeight = swap ? previewWidth : previewHeight;
        ViewGroup.LayoutParams lp = flPreview.getLayoutParams();
        lp.width = frameWidth;
        lp.height = frameHeight;
        flPreview.setLayoutParams(lp);
        // Locale.US keeps the digits in ASCII whatever the device locale is.
        tvSolution.setText(String.format(Locale.US, "%d x %d", frameWidth, frameHeight));

        boolean screenPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The callback may change the shape before the shape and the rectangle are read below.
        Camera1MaskBuilder maskBuilder = new Camera1MaskBuilder(frameWidth, frameHeight);
        if (callback != null) {
            callback.createMaskBuilder(screenPortrait, maskBuilder);
        }
        Rect rect = maskBuilder.getTransparentRectInFrame();
        maskView.setShape(SHAPES[maskBuilder.shape]);
        maskView.setClipSize(rect.width(), rect.height());

        // 扫描线在透明区内上下移动
        FrameLayout.LayoutParams scannerLp = (FrameLayout.LayoutParams) scannerView.getLayoutParams();
        scannerLp.width = rect.width();
        scannerLp.leftMargin = rect.left;
        scannerLp.topMargin = rect.top;
        scannerView.setLayoutParams(scannerLp);
        // Moves the line from the rectangle's top down by its height and back up, 2 s each way,
        // without end; for a 480x640 rectangle the sweep covers 640 pixels.
        Animation animation = new TranslateAnimation(0, 0, 0, rect.height());
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        scannerView.startAnimation(animation);

        if (callback != null) {
            // Called last, so the callback sees the final rectangle and the finished layout.
            callback.onMaskCreated(screenPortrait, maskBuilder);
        }
    }

    /**
     * 闪光灯常亮/关闭，回调未处理时由相机切换
     */
    private void switchFlashTorch(ImageView v) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // The callback receives the current mode and the supported modes first, and returning true
        // skips the built-in torch toggle; extras is passed as null here.
        if (callback != null && callback.onFlashTorch(v, flashMode, flashModes, null)) {
            return;
        }
        // getSupportedFlashModes returns null for a camera without flash, so on such a camera the
        // press changes nothing.
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            // 1 - flashMode toggles between 0 and 1.
            flashMode = 1 - flashMode;
            parameters.setFlashMode(flashMode == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The preview callback is cleared before stopping, so no further frames reach
            // onPreviewFrame while the device is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            // Reset because a camera opened again starts with the torch off.
            flashMode = 0;
            if (callback != null) {
                callback.onCameraClosed();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        // Kept by reference for the shutter button, which sends the most recent frame.
        lastFrame = nv21;
        if (callback != null) {
            // Frames arrive on the thread that opened the camera, which here is the main thread,
            // because openCamera is called only from view callbacks.
            callback.frame(mCameraId, displayOrientation, frameOrientation, nv21, previewWidth, previewHeight);
        }
    }

    public interface CameraLifeCycleCallback {
        void onOpenCamera();

        /**
         * @param buttons 界面按钮，"switch" 为切换相机按钮，其父布局为按钮栏（LinearLayout），可再添加按钮
         */
        void onViewCreated(Map<String, View> buttons);

        /**
         * 快门：最近一帧
         */
        void onShutter(int cameraId, int displayOrientation, int frameOrientation, byte[] nv21, int width, int height);

        /**
         * 闪光灯按钮，返回 true 表示已处理，否则由相机切换常亮/关闭
         */
        boolean onFlashTorch(ImageView v, int preFlashMode, @Nullable List<String> flashModes, @Nullable Bundle extras);

        /**
         * 预览帧
         *
         * @param frameOrientation 帧顺时针旋转此角度后为正向画面
         * @param width            帧原始宽
         * @param height           帧原始高
         */
        void frame(int cameraId, int displayOrientation, int frameOrientation, byte[] nv21, int width, int height);

        /**
         * Called both when the id is out of range and when the device cannot be opened.
         */
        void notFoundCamera();

        void onBack();

        /**
         * Called only when a camera was actually open.
         */
        void onCameraClosed();

        /**
         * 配置遮罩，如 shape(int)
         */
        void createMaskBuilder(boolean screenPortrait, Camera1MaskBuilder maskBuilder);

        /**
         * 遮罩已创建，getTransparentRectInFrame() 为透明区在旋转摆正后的帧中的矩形
         */
        void onMaskCreated(boolean screenPortrait, Camera1MaskBuilder maskBuilder);
    }
}
