/*
 * Hosts a camera preview screen built on the legacy android.hardware.Camera API. When the
 * TextureView's surface becomes available, it opens the camera matching the saved facing, checks
 * NV21 support, picks a preview size and focus mode, binds the surface and starts the preview.
 * Each preview frame is cached as the last frame and handed to the registered
 * CameraLifeCycleCallback. That callback also hears about open, close, errors, button taps and the
 * clip rectangle of the overlay box. Options come from the arguments Bundle under the PARAMETER_
 * keys, while lens rotations and facing are read from CameraConfigUtils in onAttach. With
 * loopAutoFocus set, an accelerometer listener triggers autofocus on movement, and frames are
 * withheld until focus succeeds.
 */
package com.calverex.ksout.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calverex.ksout.NV21Frame;
import com.calverex.ksout.R;
import com.calverex.ksout.sound.SoundPoolManager;
import com.calverex.ksout.ui.widget.CameraAssetMaskView;
import com.calverex.ksout.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as its own preview callback, so onPreviewFrame receives frames between startPreview
 * and stopPreview; events that arrive while no CameraLifeCycleCallback is set are dropped.
 */
public class CameraFragment extends Fragment implements Camera.PreviewCallback {

    // 是否镜像
    public static final String PARAMETER_IS_MIRROR = "isMirror";

    // 镜头形状
    public static final String PARAMETER_CAMERA_LENS_SHAPE = "cameraLensShape";

    // 显示闪光灯
    public static final String PARAMETER_SHOW_LIGHT = "showLight";
    // 显示设置
    public static final String PARAMETER_SHOW_SETTING = "showSetting";
    // 显示虚拟框
    public static final String PARAMETER_SHOW_VIRTUAL_BOX = "showVirtualBox";
    // 显示裁剪
    public static final String PARAMETER_SHOW_CROP = "showCrop";
    // 显示拍照
    public static final String PARAMETER_SHOW_TAKE_PHOTO = "showTakePhoto";

    // 标题
    public static final String PARAMETER_TITLE = "title";
    // 小提示
    public static final String PARAMETER_TIPS = "tips";

    // 是否开启轮询聚焦功能（循环聚焦）
    public static final String PARAMETER_LOOP_AUTO_FOCUS = "loopAutoFocus";

    /**
     * Rotation offsets per facing, loaded in onAttach and read by getCameraOri, so they must be
     * present before the camera is opened.
     */
    private CameraLens config;

    private TextureView tvPreview;

    /**
     * Clickable and text views keyed by a fixed name, filled in onViewCreated; enableButtons walks
     * its values to disable them during a camera flip and re-enable them afterwards.
     */
    private Map<String, View> buttonMap = new HashMap<String, View>();

    private CameraAssetMaskView virtualBox;
    private TextView tvSolution;

    private Camera mCamera = null;
    /**
     * Which lens to open; replaced by the saved value in onAttach, then toggled and saved by
     * changeDirection.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    // 相机原始尺寸
    private int previewWidth = 0;
    /**
     * Preview size actually set on the camera, in sensor orientation (for example 1920 x 1080 even
     * in portrait); reported with every frame.
     */
    private int previewHeight = 0;

    /**
     * Degrees passed to setDisplayOrientation, taken from getCameraOri; also sent with frames and
     * photos so receivers know the rotation applied to the display.
     */
    private int displayOrientation;

    // view size
    private int vw = 0;
    /**
     * Size of the root view, captured once at the first surface availability and reused when
     * reopening after a flip.
     */
    private int vh = 0;

    // 预览偏移
    private int xOffset = 0;
    /**
     * Offsets that centre the preview inside the root view, recomputed in onConfigPreviewSize.
     */
    private int yOffset = 0;

    // 缓存帧
    private NV21Frame lastFrame = new NV21Frame();

    /**
     * Receiver of all events; every call site checks for null, so events are skipped while none is
     * set.
     */
    private CameraLifeCycleCallback callback = null;
    private View root;

    /**
     * The manager is non-null only while the accelerometer listener is registered; registerSensor
     * and unregisterSensor use it as the registered flag.
     */
    private SensorManager mSensorManager = null;
    private SensorEventListener mSensorEventListener = null;

    /**
     * 当前读取的x方向的加速度
     */
    private float mLastX = 0.0f;

    /**
     * 当前读取的y方向的加速度
     */
    private float mLastY = 0.0f;

    /**
     * 当前读取的z方向的加速度
     */
    private float mLastZ = 0.0f;

    /**
     * 是否聚焦完成
     */
    private boolean isFocused = true;

    /**
     * Records the autofocus outcome; a failed focus leaves isFocused false, so with loopAutoFocus
     * frames stay withheld until a later movement starts a focus that succeeds.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            isFocused = success;
        }
    };

    /**
     * Normalises the sensor orientation of the given camera id. A front camera is inverted, e.g.
     * orientation 270 gives (360 - 270) % 360 = 90; a back camera stays within 0..359, e.g. 90
     * stays 90. The config rotations are not applied here.
     */
    public int getCameraOri2(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(facing, cameraInfo);
        int result = 0;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - cameraInfo.orientation % 360) % 360;
        } else {
           result = (cameraInfo.orientation + 360) % 360;
        }
        return result;
    }

    /**
     * Adds the configured per-facing rotation to the sensor orientation and wraps at 360: a back
     * sensor at 90 with backCameraRotation 180 gives 270, and 270 + 180 = 450 gives 90. The
     * argument is a camera id passed to getCameraInfo.
     */
    public int getCameraOri(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(facing, cameraInfo);
        int result = 0;
        result = cameraInfo.orientation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result += config.backCameraRotation;
        }  else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result += config.frontCameraRotation;
        }
        result = result % 360;
        return result;
    }

    /**
     * Clears the frame callback before release so no frame reaches this fragment from a released
     * camera, then drops the reference so openCameraIfNot can open again.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Opens and configures the camera only when none is open, so repeated surface callbacks do not
     * reopen it. On each failure (no matching camera, open error, no NV21) it shows a toast,
     * notifies the callback and leaves mCamera null, which makes later setSurface and startPreview
     * calls do nothing.
     */
    private void openCameraIfNot(int width, int height) {
        if (mCamera != null) {
            return;
        }
        int cameraId = -1;
        int cameraCount = Camera.getNumberOfCameras();
        // With a single camera, id 0 is used whatever facing is requested; otherwise the first id
        // whose facing matches is taken, and exceptions from getCameraInfo are swallowed so the
        // scan continues.
        if (cameraCount == 1) {
            cameraId = 0;
        } else {
            for (int camIdx = 0; camIdx <= cameraCount; camIdx++) {
                try{
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == facing) {
                        cameraId = camIdx;
                        break;
                    }
                }catch (Exception e) {
                }
            }
        }
        if (cameraId == -1) {
            Toast.makeText(getActivity(), "获取相机信息失败！", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.notFoundCamera();
            }
            return;
        }

        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // 相机被占用或无权访问
            Toast.makeText(getActivity(), "打开相机失败！", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.notFoundCamera();
            }
            return;
        }
        // Display orientation is set before the preview starts; the same value is later passed
        // with every frame.
        displayOrientation = getCameraOri(cameraId);
        mCamera.setDisplayOrientation(displayOrientation);
        Camera.Parameters parameters = mCamera.getParameters();
        boolean supportPreviewFormat = false;
        for(int pf: parameters.getSupportedPreviewFormats()) {
            if (ImageFormat.NV21 == pf) {
                supportPreviewFormat = true;
                break;
            }
        }

        // closeCamera also fires onCameraClosed, so the callback receives that event before
        // notSupportNv21.
        if (!supportPreviewFormat) {
            closeCamera();
            Toast.makeText(getActivity(), "相机不支持nv21数据！", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.notSupportNv21();
            }
            return;
        }
        parameters.setRecordingHint(false);
        parameters.setPreviewFormat(ImageFormat.NV21);
        // 预览尺寸设置
        MySize selectSize = getBestSupportedSize2(parameters.getSupportedPreviewSizes(), width, height);
        previewWidth = selectSize.width;
        previewHeight = selectSize.height;
        parameters.setPreviewSize(previewWidth, previewHeight);

        List<String> afModes = parameters.getSupportedFocusModes();
        if (afModes != null && afModes.size() > 0) {
            // Continuous picture focus when the shutter button is shown, continuous video
            // otherwise; either is then replaced by FOCUS_MODE_AUTO when the camera supports it,
            // because that mode is set last.
            if (this.showTakePhoto()) {
                if (afModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            } else {
                if (afModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {

                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
            }

            if (afModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            }

        }

        // Parameters take effect only through setParameters; the preview callback set here is set
        // again in startPreview, and onConfigPreviewSize then resizes the views to the chosen
        // preview size.
        mCamera.setParameters(parameters);
        mCamera.setPreviewCallback(this);
        onConfigPreviewSize(previewWidth, previewHeight);
    }

    /**
     * Binds the preview to the TextureView's texture; with no camera open it does nothing, and an
     * IOException is only printed, leaving the preview without a surface.
     */
    private void setSurface(SurfaceTexture sfs) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(sfs);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-registers this fragment as frame callback because stopPreview clears it; both methods do
     * nothing when no camera is open.
     */
    public void startPreview() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    /**
     * Order matters: the camera must be open before the texture can be bound, and the texture
     * bound before the preview starts. onOpenCamera fires first, even if opening then fails.
     */
    private void executeOpenCameraAction(SurfaceTexture sfs, int width, int height) {
        if (callback != null) {
            callback.onOpenCamera();
        }
        openCameraIfNot(width, height);
        setSurface(sfs);
        startPreview();
    }

    /**
     * Toggles and saves facing, closes the current camera, then reopens it 300 ms later through
     * the clicked view's post queue using the cached vw x vh. isFocused is reset to true so frames
     * flow again even if a focus was pending, and the buttons disabled by the click handler are
     * re-enabled there.
     */
    private void changeDirection(View v) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        CameraConfigUtils.saveCameraFacing(facing);
        closeCamera();
        v.postDelayed(new Runnable(){
             public void run() {
                 isFocused = true;
                 executeOpenCameraAction(tvPreview.getSurfaceTexture(), vw, vh);
                 enableButtons(true);
             }
        }, 300);

    }

    /**
     * Stops the preview so no new frame replaces lastFrame while onTakePhoto runs, plays the
     * shutter sound, passes the most recent cached frame with facing and orientation, then
     * restarts the preview once the callback returns.
     */
    private void takePhoto() {
        stopPreview();
        SoundPoolManager.getInstance().playPromptSound("shutter");
        if (callback != null) {
            callback.onTakePhoto(facing, displayOrientation, lastFrame.nv21, lastFrame.width, lastFrame.height);
        }
        startPreview();
    }

    /**
     * Called with false before a camera flip and true after the reopen; the title and tips views
     * in the map are toggled too.
     */
    private void enableButtons(boolean b) {
        Iterator<View> iterator = buttonMap.values().iterator();
        while(iterator.hasNext()) {
            View view = iterator.next();
            view.setEnabled(b);
        }
    }

    // 布局改变时
    private void changeClipSize(int w, int h, Rect rect, int layoutW, int layoutH) {
        // Sizes and shapes the overlay, then tells the callback where the clip rectangle lies
        // inside a layoutW x layoutH area, which is the preview view size.
        virtualBox.setClipSize(w, h);
        virtualBox.setShape(this.getCameraLensShape());
        if (callback != null) {
            callback.onLayoutClipArea(rect, layoutW, layoutH);
        }
    }

    /**
     * Fits the preview view to the camera size turned to the screen orientation: a 1920 x 1080
     * preview becomes 1080 x 1920 in portrait and stays 1920 x 1080 in landscape. The overlay gets
     * the same size, and with vw 1080 and vh 2340 the offsets are 0 and (2340 - 1920) / 2 = 210.
     */
    protected void onConfigPreviewSize(int w, int h) {
        int shortBoxSize = Math.min(w, h);
        int longBoxSize = Math.max(w, h);
        ViewGroup.LayoutParams lp = tvPreview.getLayoutParams();
        lp.width = isPortrait() ? shortBoxSize : longBoxSize;
        lp.height = isPortrait() ? longBoxSize : shortBoxSize;
        xOffset = (vw - lp.width) / 2;
        yOffset = (vh - lp.height) / 2;
        tvPreview.setLayoutParams(lp);
        tvSolution.setText(String.format(Locale.US, "%1d x %2d", lp.width, lp.height));

        ViewGroup.LayoutParams vLp = virtualBox.getLayoutParams();
        vLp.width = lp.width;
        vLp.height = lp.height;
        virtualBox.setLayoutParams(vLp);
        if (this.showVirtualBox()) {
            // The clip box is a fixed 648 x 864 centred in the preview view: for 1080 x 1920, l =
            // (1080 - 648) / 2 = 216 and t = (1920 - 864) / 2 = 528, giving Rect(216, 528, 864,
            // 1392). l and t become negative when the view is smaller than the box.
            int virtualBoxWidth = 648;
            int virtualBoxHeight = 864;
            int l = (vLp.width - virtualBoxWidth) / 2;
            int t = (vLp.height - virtualBoxHeight) / 2;
            changeClipSize(virtualBoxWidth, virtualBoxHeight, new Rect(l, t, l + virtualBoxWidth, t + virtualBoxHeight), vLp.width, vLp.height);
        }

    }

    /**
     * Each option getter reads one argument key and falls back to a default when the Bundle or the
     * key is absent: true for the overlay box and shutter button, false for crop, light, setting,
     * mirror and loop autofocus.
     */
    private boolean showVirtualBox() {
        boolean result = true;
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_SHOW_VIRTUAL_BOX)) {
                result = getArguments().getBoolean(PARAMETER_SHOW_VIRTUAL_BOX);
            }
        }
        return result;
    }

    private boolean showCrop() {
        boolean result = false;
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_SHOW_CROP)) {
                result = getArguments().getBoolean(PARAMETER_SHOW_CROP);
            }
        }
        return result;
    }

    private boolean showLight() {
        boolean result = false;
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_SHOW_LIGHT)) {
                result = getArguments().getBoolean(PARAMETER_SHOW_LIGHT);
            }
        }
        return result;
    }

    private boolean showSetting() {
        boolean result = false;
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_SHOW_SETTING)) {
                result = getArguments().getBoolean(PARAMETER_SHOW_SETTING);
            }
        }
        return result;
    }

    private boolean showTakePhoto() {
        boolean result = true;
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_SHOW_TAKE_PHOTO)) {
                result = getArguments().getBoolean(PARAMETER_SHOW_TAKE_PHOTO);
            }
        }
        return result;
    }

    private boolean isMirror() {
        boolean result = false;
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_IS_MIRROR)) {
                result = getArguments().getBoolean(PARAMETER_IS_MIRROR);
            }
        }
        return result;
    }
    private boolean loopAutoFocus() {
        boolean result = false;
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_LOOP_AUTO_FOCUS)) {
                result = getArguments().getBoolean(PARAMETER_LOOP_AUTO_FOCUS);
            }
        }
        return result;
    }

    /**
     * A missing, null or empty shape falls back to "humanFace".
     */
    private String getCameraLensShape() {
        String result = null;
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_CAMERA_LENS_SHAPE)) {
                result = getArguments().getString(PARAMETER_CAMERA_LENS_SHAPE);
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = "humanFace";
        }
        return result;
    }

    /**
     * Title and tips default to empty text; a key that is present but mapped to null yields null.
     */
    private String getTitle() {
        String result = "";
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_TITLE)) {
                result = getArguments().getString(PARAMETER_TITLE);
            }
        }
        return result;
    }

    private String getTips() {
        String result = "";
        if (getArguments() != null) {
            if (getArguments().containsKey(PARAMETER_TIPS)) {
                result = getArguments().getString(PARAMETER_TIPS);
            }
        }
        return result;
    }

    /**
     * Reads the current configuration, so the result follows the screen rotation at the moment of
     * the call.
     */
    public final boolean isPortrait() {
        int ori = getResources().getConfiguration().orientation;
        return ori == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True when more supported sizes are taller than wide; square sizes count for neither side, so
     * two landscape and three portrait sizes give true.
     */
    private boolean isCameraPortrait(@NonNull List<Camera.Size> list) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < list.size(); i++) {
            Camera.Size size = list.get(i);
            int width = size.width;
            int height = size.height;
            if (width > height) {
                w++;
            }
            if (width < height) {
                h++;
            }
        }
        return w < h;
    }

    /**
     * Stores the camera's array reference and the configured preview size as lastFrame for
     * takePhoto. With loopAutoFocus on, a frame is forwarded only while isFocused is true, meaning
     * no movement-triggered focus is pending and the last one succeeded; otherwise every frame is
     * forwarded.
     */
    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        lastFrame.nv21 = nv21;
        lastFrame.width = this.previewWidth;
        lastFrame.height = this.previewHeight;
        if (this.loopAutoFocus()) {
            if (isFocused) {
                if (callback != null) {
                    callback.frame(facing, displayOrientation, nv21, previewWidth, previewHeight);
                }
            }
        } else {
            if (callback != null) {
                callback.frame(facing, displayOrientation, nv21, previewWidth, previewHeight);
            }
        }

    }

    /**
     * Loads lens rotations and the saved facing before any view exists, so getCameraOri has its
     * config by the time the surface opens the camera; registerSensor ignores this call if
     * onResume registers again while already registered.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.config = CameraConfigUtils.loadCameraLens();
        this.facing = CameraConfigUtils.loadCameraFacing();

        if (this.loopAutoFocus()) {
            registerSensor(context);
        }
    }

    /**
     * Unregisters the accelerometer when loop autofocus is on, matching the registration done in
     * onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (this.loopAutoFocus()) {
            unregisterSensor();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_camera, container, false);
    }

    /**
     * Collects views into buttonMap, applies the argument options, wires clicks, and leaves
     * opening the camera to the TextureView's surface listener.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.root = view;
        ViewUtils.disableCrossClick(view);
        tvPreview = view.findViewById(R.id.texture_view);
        virtualBox = view.findViewById(R.id.virtual_box);
        tvSolution = view.findViewById(R.id.tv_solution);
        buttonMap.clear();
        buttonMap.put("light", view.findViewById(R.id.iv_light));
        buttonMap.put("flipCamera", view.findViewById(R.id.iv_flip_camera));
        buttonMap.put("setting", view.findViewById(R.id.iv_setting));
        buttonMap.put("takePhoto", view.findViewById(R.id.iv_take_photo));
        buttonMap.put("title", view.findViewById(R.id.tv_title));
        buttonMap.put("tips", view.findViewById(R.id.tv_tips));


        // INVISIBLE keeps layout space for hidden light, flip and shutter buttons, while GONE
        // removes the box, setting button and crop container from the layout; the flip button
        // shows only when there is more than one camera.
        virtualBox.setVisibility(this.showVirtualBox() ? View.VISIBLE : View.GONE);
        buttonMap.get("light").setVisibility(this.showLight() ? View.VISIBLE : View.INVISIBLE);
        buttonMap.get("flipCamera").setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.INVISIBLE);
        buttonMap.get("setting").setVisibility(this.showSetting() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ly_crop_container).setVisibility(this.showCrop() ? View.VISIBLE : View.GONE);
        buttonMap.get("takePhoto").setVisibility(this.showTakePhoto() ? View.VISIBLE : View.INVISIBLE);
        ((TextView) buttonMap.get("title")).setText(getTitle());
        ((TextView) buttonMap.get("tips")).setText(getTips());
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.iv_light) {
                    if (callback != null) {
                        callback.onLight();
                    }
                } else if (v.getId() == R.id.iv_flip_camera) {
                    // Buttons stay disabled until the delayed reopen in changeDirection re-enables
                    // them, so a second tap cannot start another flip in between.
                    enableButtons(false);
                    changeDirection(v);
                } else if (v.getId() == R.id.iv_setting) {
                    if (callback != null) {
                        callback.onSetting();
                    }
                } else if (v.getId() == R.id.iv_take_photo) {
                    takePhoto();
                }
            }
        };
        buttonMap.get("light").setOnClickListener(listener);
        buttonMap.get("flipCamera").setOnClickListener(listener);
        buttonMap.get("setting").setOnClickListener(listener);
        buttonMap.get("takePhoto").setOnClickListener(listener);

        // Mirroring flips only the displayed TextureView; the frame data sent to the callback is
        // unchanged.
        if (isMirror()) {
            tvPreview.setScaleX(-1);
        }
        tvPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
                // The root size is taken once, and later availability reuses it; the width and
                // height reported for the surface are not used.
                if (vw <= 0) {
                    vw = root.getWidth();
                    vh = root.getHeight();
                }
                executeOpenCameraAction(surfaceTexture, vw, vh);
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                // Closes the camera when the texture goes away; returning true lets the
                // TextureView release the SurfaceTexture itself.
                closeCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

            }
        });

    }

    /**
     * Uses the manager field as the registration flag, so repeated calls while registered add no
     * second listener.
     */
    private void registerSensor(@NonNull Context context) {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(getSensorEventListener(), accelerometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Nulling the manager lets registerSensor register again on the next resume; the listener
     * object is kept and reused.
     */
    private void unregisterSensor() {
        if (mSensorEventListener != null) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(mSensorEventListener);
                mSensorManager = null;
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.loopAutoFocus()) {
            registerSensor(requireContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.loopAutoFocus()) {
            unregisterSensor();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setCallback(CameraLifeCycleCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing to the camera when none is open, but onCameraClosed still fires on every call.
     */
    public void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
        this.stopPreview();
        this.releaseCamera();
        if (callback != null) {
            callback.onCameraClosed();
        }
    }

    /**
     * ratio is short side over long side, always within 0..1 whatever the orientation: 1920 x 1080
     * gives 0.5625, and 640 x 480 gives 0.75.
     */
    private static class MySize {
        int width;
        int height;
        float ratio;
        public MySize(Camera.Size size) {
            width = size.width;
            height = size.height;
            ratio = Math.min(width, height) * 1.0f / Math.max(width, height);
        }
    }

    /**
     * Returns null for a null or empty list or when width * height is 0. Otherwise it sorts the
     * camera's own list in place by area, breaking ties by height in portrait and by width in
     * landscape, and returns the last entry, the largest. For example, 1920 x 1080 (2073600
     * pixels) wins over 1440 x 1080 (1555200). Apart from the zero check, width and height do not
     * affect the choice.
     */
    public MySize getBestSupportedSize2(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width * height == 0) {
            return null;
        }
        boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                int w1 = o1.width;
                int h1 = o1.height;
                int w2 = o2.width;
                int h2 = o2.height;
                long ss1 = w1 * h1;
                long ss2 = w2 * h2;
                if (ss1 < ss2) {
                    return -1;
                } else if (ss1 > ss2) {
                    return 1;
                }
                if (isPortrait) {
                    if (h1 < h2) {
                        return -1;
                    } else if (h1 > h2) {
                        return 1;
                    }
                    return 0;
                }

                if (w1 < w2) {
                    return -1;
                } else if (w1 > w2) {
                    return 1;
                }
                return 0;
            }
        });

                return new MySize(sizes.get(sizes.size() - 1));
    }
    /**
     * Keeps sizes whose ratio is at least 0.75 (4:3 or closer to square), so 1920 x 1080 at 0.5625
     * is dropped while 1440 x 1080 passes. It sorts them by width then height in portrait, or by
     * height then width in landscape, and returns the last one. If no size qualifies, the first
     * entry of the camera's list is returned.
     */
    public MySize getBestSupportedSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width * height == 0) {
            return null;
        }
        List<MySize> cs = new ArrayList<>();
        for (Camera.Size size: sizes) {
            MySize ms = new MySize(size);
            if (ms.ratio >= 0.75f) {
                cs.add(ms);
            }
        }
        final boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Collections.sort(cs, new Comparator<MySize>() {
            @Override
            public int compare(MySize o1, MySize o2) {
                if (isPortrait) {
                    int c = o1.width - o2.width;
                    if (c != 0) return c;
                    return o1.height - o2.height;
                } else {
                    int c = o1.height - o2.height;
                    if (c != 0) return c;
                    return o1.width - o2.width;
                }

            }
        });
        if (cs.isEmpty()) {
            return new MySize(sizes.get(0));
        }
        return cs.get(cs.size() - 1);

    }

    /**
     * Created once and reused. A change above 0.5 on any axis since the previous reading marks
     * focus as pending and starts autoFocus; for example, x going from 0.2 to 0.8 triggers it. The
     * first reading is compared against zeros, so gravity alone starts a focus at once. Readings
     * are stored every time, so slow drift below 0.5 per event never triggers.
     */
    public SensorEventListener getSensorEventListener() {
        if (mSensorEventListener == null) {
            mSensorEventListener = new SensorEventListener() {
                public void onSensorChanged(SensorEvent sensorEvent) {
                    float x = sensorEvent.values[0];
                    float y = sensorEvent.values[1];
                    float z = sensorEvent.values[2];

                    float deltaX = Math.abs(mLastX - x);
                    float deltaY = Math.abs(mLastY - y);
                    float deltaZ = Math.abs(mLastZ - z);

                    if (deltaX > 0.5f || deltaY > 0.5f || deltaZ > 0.5f) {
                        if (mCamera != null) {
                            isFocused = false;
                            mCamera.autoFocus(mAutoFocusCallback);
                        }
                    }

                    mLastX = x;
                    mLastY = y;
                    mLastZ = z;
                }

                public void onAccuracyChanged(Sensor sensor, int i) {

                }
            };
        }
        return mSensorEventListener;
    }

    /**
     * frame gets each forwarded preview frame and onTakePhoto gets the cached frame on a shutter
     * tap; in both, width and height are the preview size in sensor orientation, alongside the
     * displayOrientation set on the camera.
     */
    public interface CameraLifeCycleCallback {
        void onOpenCamera();
        void onCameraClosed();
        void notFoundCamera();

        void notSupportNv21();

        void onLayoutClipArea(Rect rect, int layoutWidth, int layoutHeight);

        void onLight();
        void onSetting();
        void frame(int facing, int displayOrientation, byte[] nv21, int width, int height);

        void onTakePhoto(int facing, int displayOrientation, byte[] nv21, int width, int height);
    }
}
