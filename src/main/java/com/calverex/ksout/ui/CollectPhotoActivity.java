/*
 * Captures a standard face photo from a live camera preview or from a picked gallery image and
 * returns the saved file's paths to the caller as the activity result. Once camera and storage
 * permissions are granted, checkHardware checks the OS version, free memory and screen density
 * before it opens the camera fragment. Sampled preview frames pass through a bounded queue to a
 * worker thread, which hands them to a CollectRunnable. That runnable reports back through
 * mHandler on the main thread, either with an eligible bitmap that is saved at once or with a tip
 * to display. Switching to the album or the record list cancels the runnable and the frame worker
 * and removes the camera fragment; returning calls openCamera1, which starts a fresh collector.
 */
package com.calverex.ksout.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.calverex.ksout.CollectRunnable;
import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.MyFileManager;
import com.calverex.ksout.NV21Frame;
import com.calverex.ksout.R;
import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.result.ResultCode;
import com.calverex.ksout.sound.SoundPoolManager;
import com.calverex.ksout.thread.LoadingAsyncTask;
import com.calverex.ksout.ui.c1.Camera1Fragment;
import com.calverex.ksout.ui.c1.Camera1MaskBuilder;
import com.calverex.ksout.ui.camera.CameraConfigUtils;
import com.calverex.ksout.ui.camera.CameraFragment;
import com.calverex.ksout.ui.camera.CameraLens;
import com.calverex.ksout.utils.ConUtil;
import com.calverex.ksout.utils.LocalPhotoLoader;
import com.calverex.ksout.utils.NV212BitmapTransfer;
import com.calverex.ksout.utils.SystemMemoryUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * <pre>
 * desc  : 标准照采集拍照
 * </pre>
 */
public class CollectPhotoActivity extends AbsBasePermissionActivity {

    /**
     * 是否支持从相册中选择照片
     */
    public static final String SUPPORT_ALBUM = "supportAlbum";
    /**
     * 是否展示本机采集记录
     */
    public static final String SUPPORT_RECORD = "supportRecord";

    /**
     * Tip label, bound in findView; updateTips writes it and clearTips empties it.
     */
    TextView tvTips;

    /**
     * Preview shown by the failure dialog: the loaded album photo, with a red box drawn around the
     * detected face when one was found.
     */
    Bitmap srcBitmap = null;
    /**
     * Eligible photo that save writes. The main-thread handler sets it for camera captures and the
     * background task sets it for album photos; onPostExecute treats null as a failed check.
     */
    Bitmap resultBitmap = null;

    /**
     * Passed to every CollectRunnable in startCollect and destroyed in onDestroy.
     */
    NV212BitmapTransfer transfer = null;
    /**
     * Supplies per-lens rotation and clip values, which only the CameraFragment path in openCamera
     * reads.
     */
    CameraLens config = null;

    /**
     * Area of the frame to check, set by the mask or layout callback and attached to each sampled
     * frame.
     */
    private Rect validRect = new Rect();
    /**
     * Starts at -1 so that the first preview callback sees index 0.
     */
    private int frameIndex = -1;

    /**
     * Hand-off queue to the frame worker thread. Null means no worker has been started; dealFrame
     * creates it on demand and cancelDealFrameThread drops it.
     */
    private ArrayBlockingQueue<NV21Frame> frameCache1 = null;
    /**
     * Written on the main thread and read in the worker loop, so it is volatile to make the stop
     * visible to the worker.
     */
    private volatile boolean running = false;

    /**
     * Album path kept for onPostExecute, so that save can return it as srcPath.
     */
    String filePath;

    // region handler MessageWhat
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so results posted from the collector thread can update views
        // and finish the activity.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // On SUCCESS an eligible result is saved at once and an ineligible one only shows its
            // reason. Any other code shows the string form of msg.obj as a tip.
            if (msg.what == ResultCode.SUCCESS) {
                FaceResult result = (FaceResult) msg.obj;
                if (result != null) {
                    if (result.eligible) {
                        SoundPoolManager.getInstance().playPromptSound("shutter");
                        resultBitmap = (Bitmap) result.t;
                        // A camera capture has no source file, so srcPath is an empty string and
                        // the file name falls back to the current time in milliseconds.
                        save("", null);
                    } else {
                        updateTips(result.eligibleMsg);
                    }
                }
            } else {
                updateTips(msg.obj.toString());
            }
        }
    };
    // endregion

    private boolean isProcessing;
    /**
     * Face collector running on its own thread. It is null while stopped, and canOffer also
     * requires that it is not paused.
     */
    private CollectRunnable runnable = null;
    /**
     * Posted with a delay by updateTips and removed in onDestroy.
     */
    private Runnable clearTips = new Runnable() {
        @Override
        public void run() {
            tvTips.setText("");
        }
    };

    @Override
    public void findView() {
        tvTips = findViewById(R.id.tv_tips);
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this sets the title from the "title" extra and creates
        // transfer and config. Later code uses both without null checks.
        setTitle(getIntent().getStringExtra("title"));
        transfer = new NV212BitmapTransfer(this);
        config = CameraConfigUtils.loadCameraLens();
        return R.layout.activity_collect_photo_new;
    }

    @Override
    public void initPermissions(@NonNull List<String> permissions) {
        super.initPermissions(permissions);
        // Storage is needed to save the photo and the camera is needed for the preview.
        permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(android.Manifest.permission.CAMERA);
    }

    @Override
    public void onAllPermissionsChecked() {
        // The hardware check runs only after every requested permission has been checked.
        checkHardware();
    }

    @Override
    protected boolean keepScreenOn() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从相册选择照片
        if (resultCode == RESULT_OK && data != null) {
            // Only resultCode and data are checked, so any OK result that carries data is handled
            // as an album pick.
            String filePath = ConUtil.getRealPathFromURI(this, data.getData());
            // A photo that already passes as standard is returned as it is, without re-saving,
            // with its path used as both srcPath and resultPath.
            if (FaceEngineUtils.isStandardVerifiedPhoto(filePath)) {
                SoundPoolManager.getInstance().playPromptSound("shutter");
                backResult(filePath, new File(filePath).getName(), filePath);
            } else {
                // Otherwise the photo is verified, and possibly converted, on a background task.
                loadLocalFile(filePath);
            }
            return;
        }
        // Cancelled or empty result: the camera fragment was removed before the album or record
        // screen opened, so it is opened again here.
        openCamera1();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the collector before the frame worker so that no new frames are offered while the
        // queue is being torn down.
        cancelCollect();
        cancelDealFrameThread();
        getHandler().removeCallbacks(clearTips);
        // 释放源数据转换对象
        transfer.destroy();
    }

    private void checkHardware() {
        // 检测系统版本：>=Android6.0(23)
        int rom = Build.VERSION.SDK_INT;
        // Build.VERSION_CODES.M is API level 23, Android 6.0.
        boolean romMeet = rom >= Build.VERSION_CODES.M;

        // 检测可用内存：>=768M
        long availableMemory = SystemMemoryUtils.getAvailMemory(getApplication());
        // 768 * 1024 * 1024 = 805,306,368 bytes, which still fits in an int before it is widened
        // for the comparison with the long.
        boolean ramMeet = availableMemory >= 768 * 1024 * 1024;

        // 检测分辨率：>=320dpi
        int realDpi = getResources().getDisplayMetrics().densityDpi;
        // DENSITY_XHIGH is 320 dpi, matching the requirement listed in the dialog.
        boolean dpiMeet = realDpi >= DisplayMetrics.DENSITY_XHIGH;

        // If any one check fails, a dialog lists the required values next to the current ones. It
        // cannot be cancelled, so its only button finishes the activity.
        if (!romMeet || !ramMeet || !dpiMeet) {
            StringBuilder samePersonMessage = new StringBuilder()
                    .append("1.系统硬件要求").append("\n")
                    .append("　系统版本：　").append("Android6.0(23)及以上").append("\n")
                    .append("　分\u2000辨\u2000率：　").append(">=320dpi").append("\n")
                    .append("　可用内存：　").append(">=768\u2000M").append("\n")
                    .append("\n")
                    .append("2.当前系统硬件").append("\n")
                    .append("　系统版本：　").append("Android").append(Build.VERSION.RELEASE).append("(").append(rom).append(")").append("\n")
                    .append("　分\u2000辨\u2000率：　").append(realDpi).append("dpi").append("\n")
                    .append("　可用内存：　").append(Formatter.formatFileSize(getApplication(), availableMemory)).append("\n");
            new AlertDialog.Builder(this)
                    .setTitle("配置过低")
                    .setMessage(samePersonMessage)
                    .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }
        // The camera opens only when all three checks pass.
        openCamera1();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadLocalFile(String filePath) {
        // Stored in the field because onPostExecute runs later and needs the path for save.
        this.filePath = filePath;

        new LoadingAsyncTask<String, Void, String>(DialogUtils.createLoadingDialog(this, false, false)) {
            @Override
            protected String doInBackground(String... params) {
                // Loads the picked photo with the 480 and 640 limits and verifies that bitmap, not
                // the full-size file.
                Bitmap bitmap = LocalPhotoLoader.loadSmallPhoto(params[0], 480, 640);
                FaceResult result = FaceEngineUtils.verifyPhotoToStandard(bitmap, true);
                // Stores the verified bitmap in resultBitmap; the preview for the failure dialog
                // is built only when verification produced no bitmap.
                if ((resultBitmap = (Bitmap) result.t) == null) {
                    Rect rect = result.faceRect;
                    if (rect != null) {
                        // Copies the photo onto a new ARGB_8888 bitmap so the face box can be
                        // drawn onto it with a Canvas.
                        srcBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(srcBitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        canvas.drawBitmap(bitmap, 0, 0, paint);

                        paint.setStyle(Paint.Style.STROKE);
                        // A 2-pixel red outline marks the detected face rectangle.
                        paint.setStrokeWidth(2);
                        paint.setColor(Color.RED);
                        canvas.drawRect(rect, paint);
                    } else {
                        // No face rectangle: the dialog shows the photo as it was loaded.
                        srcBitmap = bitmap;
                    }
                }
                // Chooses the failure text. For example, SUCCESS with eligible true gives "",
                // SUCCESS with eligible false gives eligibleMsg, and any other code gives
                // result.message.
                return result.code == ResultCode.SUCCESS ? (result.eligible ? "" : result.eligibleMsg) : result.message;
            }

            @Override
            protected void onPostExecute(String errorMsg) {
                super.onPostExecute(errorMsg);
                // The same null test picks both the sound and the branch: "error" with the failure
                // dialog, "shutter" with saving.
                SoundPoolManager.getInstance().playPromptSound(resultBitmap == null ? "error" : "shutter");
                if (resultBitmap == null) {
                    showFailedDialog(errorMsg);
                } else {
                    // Passes the album path as the source, and the saved file gets a time-based
                    // name.
                    save(CollectPhotoActivity.this.filePath, null);
                }
            }
        }.executeMyself(filePath);
    }

    /**
     * Cancels and forgets the collector, so the next startCollect builds and starts a new one.
     */
    private void cancelCollect() {
        if (runnable != null) {
            runnable.cancel();
            runnable = null;
        }
    }

    /**
     * Frames are accepted only while a collector exists and is not paused.
     */
    private boolean canOffer() {
        return runnable != null && !runnable.isPaused();
    }

    public void cancelDealFrameThread() {
        // Cleared first so that the worker loop ends once it wakes up.
        running = false;
        if (frameCache1 != null) {
            frameCache1.clear();
            // Queues an empty frame so that a worker blocked in take() wakes up and re-checks
            // running.
            frameCache1.offer(new NV21Frame());
            frameCache1 = null;
        }
    }

    /**
     * Lazily starts the worker thread on the first accepted frame, then queues the frame without
     * blocking the preview callback.
     */
    private void dealFrame(NV21Frame frame) {
        if (!canOffer()) {
            return;
        }

        if (frameCache1 == null) {
            // Holds at most 4 frames. The worker reads this field on each loop pass.
            frameCache1 = new ArrayBlockingQueue<>(4);
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        try {
                            // Blocks until a frame arrives, either from dealFrame or from
                            // cancelDealFrameThread.
                            NV21Frame frame = frameCache1.take();
                            // Frames without pixel data are skipped, not forwarded.
                            if (frame.nv21 == null) {
                                continue;
                            }

                            // Runs CollectRunnable's static preparation on this worker thread,
                            // before the frame reaches the collector.
                            CollectRunnable.dealOriginalFrameIfN(frame);

                            frame.facing = -1;
                            offerFrame(frame);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop continues for as long as
                            // running stays true.
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
        // When the queue is full the oldest frame is dropped, so the worker always gets the newest
        // ones. For example, with frames 1 to 4 queued, frame 5 evicts frame 1.
        if (frameCache1.remainingCapacity() == 0) frameCache1.poll();
        frameCache1.offer(frame);
    }

    private void offerFrame(NV21Frame frame) {
        // Checked again because the collector may have been paused or cancelled while the frame
        // waited in the queue.
        if (canOffer()) {
            runnable.offer(frame);
        }
    }

    private void updateTips(CharSequence msg) {
        if (tvTips != null) {
            tvTips.setText(msg);
            // Restarts the timer on every call, so the text is cleared 25 seconds after the most
            // recent tip.
            getHandler().removeCallbacks(clearTips);
            getHandler().postDelayed(clearTips, 25000);
        }
    }

    /**
     * Alternative preview setup built on CameraFragment, with rotation and clip taken from the
     * stored lens config.
     */
    private void openCamera() {
        startCollect();

        Bundle bundle = new Bundle();
        bundle.putBoolean("loopAutoFocus", true);
        bundle.putBoolean("isMirror", false);
        bundle.putBoolean("showVirtualBox", true);
        // The "light" control is bound to the album extra, and onLight opens the album; likewise
        // "setting" follows the record extra and opens the record list.
        bundle.putBoolean("showLight", getIntent().getBooleanExtra(SUPPORT_ALBUM, true));
        bundle.putBoolean("showSetting", getIntent().getBooleanExtra(SUPPORT_RECORD, false));
        bundle.putBoolean("showCrop", false);
        bundle.putString("cameraLensShape", "humanFace");
        bundle.putBoolean("showTakePhoto", false);

        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(bundle);
        fragment.setCallback(new CameraFragment.CameraLifeCycleCallback() {
            @Override
            public void notSupportNv21() {
                finish();
            }

            @Override
            public void notFoundCamera() {
                finish();
            }

            @Override
            public void onTakePhoto(int cameraId, int cameraOrientation, byte[] nv21, int width, int height) {
            }

            @Override
            public void onSetting() {
                cancelCollect();
                cancelDealFrameThread();
                removeFragment("_mCamera");
                openRecords();
            }

            @Override
            public void onLight() {
                cancelCollect();
                cancelDealFrameThread();
                removeFragment("_mCamera");
                openAlbum();
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onOpenCamera() {
            }

            @Override
            public void onLayoutClipArea(Rect clipArea, int w, int h) {
                // Centers a fixed 780 by 1080 area in the layout. For example, with w 1080 and h
                // 1920 the result is left 150, top 420, right 930, bottom 1500.
                int minW = 780;
                int minH = 1080;
                int left = (w - minW) / 2;
                int top = (h - minH) / 2;
                validRect.set(left, top, left + minW, top + minH);
            }

            @Override
            public void frame(int cameraId, int cameraOrientation, byte[] nv21, int width, int height) {
                frameIndex++;
                // Wraps the counter back to 21 before it can overflow. 21 is divisible by 3, so
                // sampling continues without another warm-up.
                if (frameIndex >= Integer.MAX_VALUE) {
                    frameIndex = 21;
                }

                // Skips frames 0 to 20, then samples every third frame (21, 24, 27, ...) while the
                // collector accepts frames and no earlier frame is still being handed off.
                if (frameIndex >= 21 && (frameIndex % 3 == 0) && canOffer() && !isProcessing) {
                    isProcessing = true;
                    NV21Frame frame = new NV21Frame(nv21, width, height);
                    frame.facing = cameraId;
                    // Every frame shares the validRect object itself, so a later layout change
                    // also affects frames still in the queue.
                    frame.clipRect = validRect;
                    // Rotation and clip come from the lens config for the back and front cameras
                    // only; other ids keep the frame's defaults.
                    switch (cameraId) {
                        case CameraInfo.CAMERA_FACING_BACK:
                            frame.frameRotation = config.backFrameRotation;
                            frame.clip = config.backClip;
                            break;
                        case CameraInfo.CAMERA_FACING_FRONT:
                            frame.frameRotation = config.frontFrameRotation;
                            frame.clip = config.frontClip;
                            break;
                    }
                    // Frames without data show a configuration error instead of being queued.
                    if (frame.nv21 == null) {
                        showToast("摄像头参数配置错误!");
                    } else {
                        dealFrame(frame);
                    }
                    isProcessing = false;
                }
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fy_fragment_container, fragment, "_mCamera")
                .commit();
    }

    /**
     * Main preview setup used after the hardware check, after returning from the album or records,
     * and from the failure dialog. It restarts or creates the collector before adding the
     * fragment.
     */
    private void openCamera1() {
        startCollect();

        Bundle bundle = new Bundle();
        bundle.putInt("mCameraId", 1);
        bundle.putBoolean("solutionVisible", true);
        bundle.putInt("backgroundColor", Color.BLACK);
        bundle.putInt("solutionTextColor", Color.WHITE);
        bundle.putBoolean("backPageVisible", false);
        bundle.putBoolean("maskVisible", true);
        bundle.putBoolean("scannerVisible", true);
        bundle.putBoolean("shutterVisible", false);
        bundle.putBoolean("settingVisible", false);
        bundle.putInt("subTitleTextColor", Color.YELLOW);

        Camera1Fragment fragment = new Camera1Fragment();
        fragment.setArguments(bundle);
        fragment.setCallback(new Camera1Fragment.CameraLifeCycleCallback() {
            @Override
            public void onOpenCamera() {
            }

            @Override
            public void onViewCreated(Map<String, View> buttons) {
                // Extra buttons are added to the same container as the "switch" button.
                ViewGroup parentView = (ViewGroup) buttons.get("switch").getParent();
                if (parentView != null) {
                    // 添加本机采集记录按钮
                    if (getIntent().getBooleanExtra(SUPPORT_RECORD, false)) {
                        // Added before the album button, so it appears to its left when both are
                        // enabled.
                        addPhotoRecordButton(parentView);
                    }
                    // 添加相册选择照片按钮
                    if (getIntent().getBooleanExtra(SUPPORT_ALBUM, true)) {
                        addAlbumButton(parentView);
                    }
                }
            }

            @Override
            public void onShutter(int cameraId, int dstWidth, int dstHeight, byte[] nv21, int width, int height) {

            }

            @Override
            public boolean onFlashTorch(ImageView v, int preFlashMode, @Nullable List<String> flashModes, @Nullable Bundle extras) {
                // Returning false leaves flash handling to the fragment.
                return false;
            }

            @Override
            public void frame(int cameraId, int displayOrientation, int frameOrientation, byte[] nv21, int width, int height) {
                frameIndex++;
                if (frameIndex >= Integer.MAX_VALUE) {
                    // Wraps back to 20, which is even, so sampling resumes at once without another
                    // warm-up.
                    frameIndex = 20;
                }

                // Skips frames 0 to 19, then samples every second frame (20, 22, ...) under the
                // same collector and processing checks as openCamera.
                if (frameIndex >= 20 && (frameIndex % 2 == 0) && canOffer() && !isProcessing) {
                    isProcessing = true;
                    NV21Frame frame = new NV21Frame(nv21, width, height);
                    frame.facing = cameraId;
                    // Each frame gets its own copy, so later mask updates do not change frames
                    // already queued.
                    frame.clipRect = new Rect(validRect);
                    // Uses the fragment's reported frame orientation instead of the stored lens
                    // config.
                    frame.frameRotation = frameOrientation;
                    dealFrame(frame);
                    isProcessing = false;
                }
            }

            @Override
            public void notFoundCamera() {
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void createMaskBuilder(boolean screenPortrait, Camera1MaskBuilder maskBuilder) {
                maskBuilder.shape(2);
            }

            @Override
            public void onMaskCreated(boolean screenPortrait, Camera1MaskBuilder maskBuilder) {
                // The transparent part of the mask, in frame coordinates, becomes the region
                // checked on later frames.
                validRect.set(maskBuilder.getTransparentRectInFrame());
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fy_fragment_container, fragment, "_mCamera")
                .commit();
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The result arrives in onActivityResult, which does not check this request code.
        startActivityForResult(intent, 16);
    }

    /**
     * Shows the local record list. Picking a record returns it directly; the positive button goes
     * back to the camera.
     */
    private void openRecords() {
        AbsBaseFragment fragment = new CollectRecordFragment();
        fragment.setOnEventCallback(new OnEventCallback() {
            @Override
            public void callback(int type, View source, Bundle data) {
                if (type == Dialog.BUTTON_POSITIVE) {
                    // Removes the list before reopening the camera, which shares the same
                    // container.
                    removeFragment("_mCollectRecord");
                    openCamera1();
                } else {
                    // Without a "pathName" entry nothing happens and the list stays open.
                    String pathName = data.getString("pathName", null);
                    if (pathName != null) {
                        File file = new File(pathName);
                        backResult(file.getPath(), file.getName(), file.getPath());
                    }
                }
            }
        });
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fy_fragment_container, fragment, "_mCollectRecord")
                .commit();
    }

    /**
     * Adds a square album button sized from the shorter side of the real screen.
     */
    private void addAlbumButton(ViewGroup parentView) {
        Point rawSize = new Point();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(rawSize);
        int minHeight = Math.min(rawSize.x, rawSize.y);
        // One fifteenth of the shorter screen side, rounded down to a multiple of 4. For example,
        // 1080 gives 72, and 800 gives 53, which rounds down to 52.
        int value = minHeight / 15 / 4 * 4;

        // 4 dp converted to pixels, used for both the inner padding and the side margins.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        ImageView button = new ImageView(parentView.getContext());
        button.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(value, value);
        params.leftMargin = padding;
        params.rightMargin = padding;
        parentView.addView(button, params);
        button.setBackgroundResource(R.drawable.c1_button_background_normal);
        button.setImageResource(R.drawable.c1_album_selector);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collector and the worker are stopped before the fragment is removed, so no
                // frames are offered while the album is open.
                cancelCollect();
                cancelDealFrameThread();
                removeFragment("_mCamera");
                openAlbum();
            }
        });
    }

    /**
     * Same sizing and styling as addAlbumButton, but this one opens the record list.
     */
    private void addPhotoRecordButton(ViewGroup parentView) {
        Point rawSize = new Point();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(rawSize);
        int minHeight = Math.min(rawSize.x, rawSize.y);
        int value = minHeight / 15 / 4 * 4;

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        ImageView button = new ImageView(parentView.getContext());
        button.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(value, value);
        params.leftMargin = padding;
        params.rightMargin = padding;
        parentView.addView(button, params);
        button.setBackgroundResource(R.drawable.c1_button_background_normal);
        button.setImageResource(R.drawable.c1_photo_record_selector);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCollect();
                cancelDealFrameThread();
                removeFragment("_mCamera");
                openRecords();
            }
        });
    }

    private void startCollect() {
        // Only one collector is created and started; repeated calls reuse it.
        if (runnable == null) {
            runnable = new CollectRunnable();
            runnable.setHandler(mHandler);
            runnable.setTransfer(transfer);
            runnable.setEnableMouthOpen(false);
            new Thread(runnable).start();
        }
        // Called on every start, so an existing paused collector resumes accepting frames.
        runnable.resumeInternal();
    }

    /**
     * Returns the source path, file name and saved path under the "srcPath", "resultName" and
     * "resultPath" extras, then closes the activity.
     */
    private void backResult(String srcFilePath, String resultName, String resultPath) {
        Intent intent = new Intent();
        intent.putExtra("srcPath", srcFilePath);
        intent.putExtra("resultName", resultName);
        intent.putExtra("resultPath", resultPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void save(String filePath, @Nullable String name) {
        File dstFile = MyFileManager.getPhotoCollectDir(this);
        // Names the file after the current time in milliseconds unless a name is given.
        String fileName = String.valueOf(System.currentTimeMillis());
        if(name != null) {
            // Keeps only the base name without its last extension. For example, "/a/b/photo.png"
            // becomes "photo", and then "photo.jpg".
            fileName = new File(name).getName();
            if(fileName.lastIndexOf(".") != -1) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
        }
        fileName += ".jpg";
        dstFile = new File(dstFile, fileName);
        String dstFilePath = dstFile.getPath();
        // Writes resultBitmap through FaceEngineUtils before the paths are returned, so the file
        // exists when the caller receives the result.
        FaceEngineUtils.saveEncryptBitmap(resultBitmap, dstFilePath, 50, 100, 60);
        backResult(filePath, fileName, dstFilePath);
    }

    /**
     * Shows the rejected photo with its reason. The positive button finishes the activity, type 0
     * reopens the album, and any other type reopens the camera.
     */
    private void showFailedDialog(String message) {
        CollectResultDialog dialog = new CollectResultDialog(this)
                .setCallback(new OnEventCallback() {
                    @Override
                    public void callback(int type, View source, Bundle data) {
                        if (type == Dialog.BUTTON_POSITIVE) {
                            finish();
                        } else if (type == 0) {
                            openAlbum();
                        } else {
                            openCamera1();
                        }
                    }
                });
        // Outside touches are ignored, but the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.showMyself()
                .title("照片审核失败")
                .customLeftButton("重新选择")
                .customRightButton("打开相机")
                .updateData(false, srcBitmap, message);
    }
}
