/*
 * Captures a face photo that passes a standards check, either from live camera frames or from a
 * picture picked in the gallery, and returns its paths to the caller. Once permissions are
 * granted, a hardware check opens the camera fragment, whose preview frames are sampled and queued
 * to a background worker thread that converts each one and hands it to a CollectRunnable. That
 * runnable reports back through a main-looper handler: a failure message becomes an on-screen tip,
 * and an eligible result is encrypted to a JPEG and returned. Gallery photos are either returned
 * as they are, when already verified, or checked off the main thread, and a failure dialog then
 * lets the user retry. The album and record buttons always stop the collector and the worker
 * before removing the camera fragment.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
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
import com.calverex.ksout.SharePreferenceObj;
import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.result.ResultCode;
import com.calverex.ksout.sound.SoundPoolManager;
import com.calverex.ksout.thread.LoadingAsyncTask;
import com.calverex.ksout.ui.AbsBaseFragment;
import com.calverex.ksout.ui.AbsBasePermissionActivity;
import com.calverex.ksout.ui.CollectRecordFragment;
import com.calverex.ksout.ui.CollectResultDialog;
import com.calverex.ksout.ui.OnEventCallback;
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

import uni.dcloud.io.uniplugin_component.R;

public class MyCollectPhotoActivity extends AbsBasePermissionActivity {
    public static final String SUPPORT_ALBUM = "supportAlbum";
    public static final String SUPPORT_RECORD = "supportRecord";
    /**
     * Public flag; startCollect passes a literal false to the collector rather than reading it.
     */
    public boolean enableMouthOpen = false;
    /**
     * Preview image shown in the failure dialog: the loaded photo, with a red outline drawn around
     * any face that was found.
     */
    Bitmap srcBitmap = null;
    /**
     * Bitmap that save() encrypts to disk; it is set either by an eligible camera result or by a
     * local photo check.
     */
    Bitmap resultBitmap = null;
    TextView tv_close;
    /**
     * Source path of the gallery photo being checked, kept so onPostExecute can pass it on to
     * save().
     */
    String filePath;
    NV212BitmapTransfer transfer = null;
    CameraLens config = null;
    TextView tvTips;
    private boolean isProcessing;
    /**
     * Clip area shared with every frame; the mask callback keeps it equal to the transparent
     * window of the camera overlay.
     */
    private Rect validRect = new Rect();
    /**
     * Counts preview frames from -1 so that the first frame is index 0; the frame callbacks use it
     * to skip warm-up frames and to thin the rest.
     */
    private int frameIndex = -1;
    /**
     * Bounded hand-off queue between the preview callback and the conversion worker; it is created
     * lazily by dealFrame and nulled by cancelDealFrameThread.
     */
    private ArrayBlockingQueue<NV21Frame> frameCache1 = null;
    /**
     * Volatile because the worker thread reads it in its loop while the main thread clears it.
     */
    private volatile boolean running = false;
    private void addAlbumButton(final ViewGroup parent) {
        //图标尺寸取4的整数倍
        Point point = new Point();
        ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        // The icon edge is 1/15 of the shorter screen side, rounded down to a multiple of 4, e.g.
        // 1000 px gives 1000/15=66, 66/4=16, 16*4=64.
        int min = Math.min(point.x, point.y);
        int iconSize = min / 15 / 4 * 4;
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        ImageView albumView = new ImageView(parent.getContext());
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        albumView.setPadding(margin, margin, margin, margin);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        parent.addView(albumView, layoutParams);

        albumView.setBackgroundResource(R.drawable.c1_button_background_normal);
        albumView.setImageResource(R.drawable.c1_album_selector);

        albumView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Frame delivery is stopped before the camera fragment is removed, so no more
                // frames are queued or offered to the collector while the gallery is open.
                cancelCollect();
                cancelDealFrameThread();
                removeFragment("_mCamera");
                openAlbum();
            }

        });
    }

    private void addPhotoRecordButton(final ViewGroup parent) {
        //图标尺寸取4的整数倍
        Point point = new Point();
        ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        int min = Math.min(point.x, point.y);
        int iconSize = min / 15 / 4 * 4;
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        ImageView albumView = new ImageView(parent.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        albumView.setPadding(margin, margin, margin, margin);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        parent.addView(albumView, layoutParams);

        albumView.setBackgroundResource(R.drawable.c1_button_background_normal);
        albumView.setImageResource(R.drawable.c1_photo_record_selector);

        albumView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelCollect();
                cancelDealFrameThread();
                removeFragment("_mCamera");
                openRecords();
            }

        });
    }

    /**
     * Sends the three paths back as intent extras and also persists them in shared preferences,
     * then ends the activity with RESULT_OK.
     */
    private void backResult(String srcPath, String resultName, String resultPath) {
        Intent intent = new Intent();
        intent.putExtra("srcPath", srcPath);
        intent.putExtra("resultName", resultName);
        intent.putExtra("resultPath", resultPath);

        SharePreferenceObj.getInstance().saveString("srcPath", srcPath);
        SharePreferenceObj.getInstance().saveString("resultName", resultName);
        SharePreferenceObj.getInstance().saveString("resultPath", resultPath);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Frames are accepted only while a collector exists and is not paused; both dealFrame and
     * offerFrame check this.
     */
    private boolean canOffer() {
        return runnable != null && !runnable.isPaused();
    }

    /**
     * Nulls the reference after cancelling, so the next startCollect builds and starts a fresh
     * collector thread.
     */
    private void cancelCollect() {
        if (runnable != null) {
            runnable.cancel();
            runnable = null;
        }
    }

    /**
     * Opens the camera only when all three limits hold; otherwise it shows a non-cancelable dialog
     * listing the required values against the current device, and its only button closes the
     * activity.
     */
    private void checkHardware() {
        int sdkVersion = Build.VERSION.SDK_INT;
        boolean boo_sdk = sdkVersion >= 23;
        long availMemory = SystemMemoryUtils.getAvailMemory(getApplication());
        //最小可用内存768MB
        boolean boo_size = availMemory >= 768 * 1024 * 1024L;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        //最小分辨率320dpi
        boolean boo_density = displayMetrics.densityDpi >= 320;
        if (boo_sdk && boo_size && boo_density) {
            openCamera1();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("1.系统硬件要求\n");
            stringBuilder.append("　系统版本：　").append("Android6.0(23)及以上").append("\n");
            stringBuilder.append("　分\u2000辨\u2000率：　").append(">=320dpi").append("\n");
            stringBuilder.append("　可用内存：　")
                    .append(">=768\u2000M").append("\n");
            stringBuilder.append("\n");

            stringBuilder.append("2.当前系统硬件").append("\n");
            stringBuilder.append("　系统版本：　").append("Android").append(Build.VERSION.RELEASE).append("(").append(sdkVersion)
                    .append(")").append("\n");
            stringBuilder.append("　分\u2000辨\u2000率：　").append(displayMetrics.densityDpi).append("dpi").append("\n");
            stringBuilder.append("　可用内存：　")
                    .append(Formatter.formatFileSize(getApplication(), availMemory))
                    .append("\n");
            new AlertDialog.Builder(this)
                    .setTitle("配置过低")
                    .setMessage(stringBuilder)
                    .setPositiveButton("返回", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    }).setCancelable(false).show();
        }
    }

    /**
     * Producer side of a single-consumer pipeline: the first accepted frame creates the queue and
     * starts one worker thread that blocks on take(), converts each frame and passes it to the
     * collector.
     */
    private void dealFrame(final NV21Frame frame) {
        if (canOffer()) {
            if (frameCache1 == null) {
                frameCache1 = new ArrayBlockingQueue<>(4);
                running = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        while (running) {
                            try {
                                NV21Frame take = frameCache1.take();
                                // Frames without data are not passed on; this lets the frame that
                                // cancelDealFrameThread offers wake the loop, so it can read
                                // running again and exit.
                                if (take.nv21 != null) {
                                    //繁重的帧转换在当前线程运行
                                    CollectRunnable.dealOriginalFrameIfN(take);
                                    take.facing = -1;
                                    offerFrame(take);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
            // The queue holds at most four frames; when it is full the oldest one is dropped, so
            // the newest preview frame is always kept and the preview thread never blocks.
            if (frameCache1.remainingCapacity() == 0) {
                frameCache1.poll();
            }
            frameCache1.offer(frame);
        }
    }

    /**
     * Runs on the main looper because it is handed to the collector, so results from its thread
     * can safely touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A non-success message carries its text in msg.obj; a success message carries a
            // FaceResult, which is either saved or turned into a tip.
            if (msg.what != ResultCode.SUCCESS) {
                updateTips(msg.obj.toString());
            } else {
                FaceResult faceResult = (FaceResult)msg.obj;
                if (faceResult != null) {
                    if (faceResult.eligible) {
                        SoundPoolManager.getInstance().playPromptSound("shutter");
                        resultBitmap = (Bitmap)faceResult.t;
                        // An empty source path is passed because camera captures have no original
                        // file.
                        save("", null);
                    } else {
                        updateTips(faceResult.eligibleMsg);
                    }
                }
            }
        }
    };
    private CollectRunnable runnable = null;
    /**
     * Checks a picked photo on a background task while a loading dialog shows, then either saves
     * the standard bitmap or shows the failure dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadLocalFile(String filePath) {
        this.filePath = filePath;
        new LoadingAsyncTask<String, Void, String>(DialogUtils.createLoadingDialog(this, false, false)) {

            @Override
            protected String doInBackground(String... param) {
                //按480*640加载照片
                Bitmap nv21Frame = LocalPhotoLoader.loadSmallPhoto(param[0], 480, 640);
                FaceResult faceResult = FaceEngineUtils.verifyPhotoToStandard(nv21Frame, true);
                resultBitmap = (Bitmap)faceResult.t;
                // When no standard bitmap was produced, a preview is prepared for the failure
                // dialog: a copy of the photo with a 2 px red outline around the detected face, or
                // the plain photo if no face was found.
                if (resultBitmap == null) {
                    if (faceResult.faceRect != null) {
                        srcBitmap = Bitmap.createBitmap(nv21Frame.getWidth(), nv21Frame.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(srcBitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        canvas.drawBitmap(nv21Frame, 0, 0, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2);
                        paint.setColor(Color.RED);
                        canvas.drawRect(faceResult.faceRect, paint);
                    } else {
                        srcBitmap = nv21Frame;
                    }
                }
                // The text returned is "" for an eligible success, the eligibility message for an
                // ineligible success, and the engine message for any other code.
                return faceResult.code == ResultCode.SUCCESS ? (faceResult.eligible ? "" :
                        faceResult.eligibleMsg) : faceResult.message;
            }

            @Override
            protected void onPostExecute(String o) {
                super.onPostExecute(o);
                // resultBitmap was written in doInBackground; reading it here is ordered after
                // that, because AsyncTask runs onPostExecute only after doInBackground returns.
                SoundPoolManager.getInstance().playPromptSound(resultBitmap == null ? "error" : "shutter");
                if (resultBitmap == null) {
                    showFailedDialog(o);
                } else {
                    save(MyCollectPhotoActivity.this.filePath, null);
                }
            }

        }.executeMyself(filePath);
    }

    /**
     * Clears the tip text; updateTips schedules it 25 seconds after the latest tip.
     */
    private Runnable clearTipsRunnable = new Runnable() {

        @Override
        public void run() {
            tvTips.setText("");
        }

    };

    /**
     * Final hop of the pipeline, called on the worker thread; it checks again, because the
     * collector may have been paused or cancelled while the frame was being converted.
     */
    private void offerFrame(NV21Frame frame) {
        if (canOffer()) {
            runnable.offer(frame);
        }
    }

    /**
     * 相册:拿到图片地址，进行校验
     */
    private void openAlbum() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // onActivityResult does not check this request code, so any returned result goes through
        // the album handling.
        startActivityForResult(intent, 0x10);
    }

    private void openCamera() {
        startCollect();
        Bundle bundle = new Bundle();
        //对焦
        bundle.putBoolean("loopAutoFocus", true);
        //是否镜像
        bundle.putBoolean("isMirror", false);
        //是否显示虚线可视区域
        bundle.putBoolean("showVirtualBox", true);
        //显示相册入口(onLight)
        bundle.putBoolean("showLight", getIntent().getBooleanExtra(SUPPORT_ALBUM, true));
        //显示设置图标
        bundle.putBoolean("showSetting", getIntent().getBooleanExtra(SUPPORT_RECORD, false));
        //显示剪裁图标
        bundle.putBoolean("showCrop", false);
        bundle.putString("cameraLensShape", "humanFace");
        //显示拍照按钮
        bundle.putBoolean("showTakePhoto", false);
        CameraFragment f = new CameraFragment();
        f.setArguments(bundle);
        f.setCallback(new CameraFragment.CameraLifeCycleCallback() {

            @Override
            public void frame(int facing, int type, byte[] frame, int width, int height) {
                frameIndex++;
                if (frameIndex >= Integer.MAX_VALUE) {
                    frameIndex = 21;
                }
                if (frameIndex < 21) {
                    return;
                }
                if (frameIndex % 3 != 0) {
                    return;
                }
                if (!canOffer() || isProcessing) {
                    return;
                }
                isProcessing = true;
                NV21Frame frame1 = new NV21Frame(frame, width, height);
                frame1.facing = facing;
                frame1.clipRect = validRect;
                //0:后置摄像头,1:前置摄像头
                if (facing == 0) {
                    frame1.frameRotation = config.backFrameRotation;
                    frame1.clip = config.backClip;
                } else if (facing == 1) {
                    frame1.frameRotation = config.frontFrameRotation;
                    frame1.clip = config.frontClip;
                }
                if (frame1.nv21 == null) {
                    showToast("摄像头参数配置错误!");
                } else {
                    dealFrame(frame1);
                }
                isProcessing = false;
            }

            @Override
            public void notFoundCamera() {
                finish();
            }

            @Override
            public void notSupportNv21() {
                finish();
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onOpenCamera() {
            }

            @Override
            public void onTakePhoto(int type, int facing, byte[] frame, int width, int height) {
            }

            @Override
            public void onLayoutClipArea(Rect origin, int reWidth, int reHeight) {
                int left = (reWidth - 780) / 2;
                int top = (reHeight - 1080) / 2;
                validRect.set(left, top, left + 780, top + 1080);
            }

            @Override
            public void onLight() {
                cancelCollect();
                cancelDealFrameThread();
                removeFragment("_mCamera");
                openAlbum();
            }

            @Override
            public void onSetting() {
                cancelCollect();
                cancelDealFrameThread();
                removeFragment("_mCamera");
                openRecords();
            }

        });
        getSupportFragmentManager().beginTransaction().add(R.id.fy_fragment_container,
                f, "_mCamera").commit();
    }

    /**
     * Starts or resumes the collector first, so frames are accepted as soon as the camera fragment
     * begins to deliver them.
     */
    private void openCamera1() {
        startCollect();
        Bundle arguments = new Bundle();
        //相机id
        arguments.putInt("mCameraId", 1);
        //显示解决方案文字
        arguments.putBoolean("solutionVisible", true);
        //显示解决方案背景为何颜色
        arguments.putInt("backgroundColor", Color.BLACK);
        //显示解决方案文字为何颜色
        arguments.putInt("solutionTextColor", Color.WHITE);
        //显示返回按钮
        arguments.putBoolean("backPageVisible", false);
        //显示遮罩层
        arguments.putBoolean("maskVisible", true);
        //显示扫描基线
        arguments.putBoolean("scannerVisible", true);
        //显示快门按钮
        arguments.putBoolean("shutterVisible", false);
        //显示设置按钮
        arguments.putBoolean("settingVisible", false);
        //显示底部提示文字为何颜色
        arguments.putInt("subTitleTextColor", Color.YELLOW);

        Camera1Fragment fragment = new Camera1Fragment();
        fragment.setArguments(arguments);
        fragment.setCallback(new Camera1Fragment.CameraLifeCycleCallback() {

            @Override
            public void createMaskBuilder(boolean backCamera, Camera1MaskBuilder mMaskBuilder) {
                //配置相机遮罩形状
                mMaskBuilder.shape(2);
            }

            @Override
            public void frame(int facing, int frameCallbackMode, int previewExifOrientation, byte[] nv21, int width,
                              int height) {
                // With a threshold of 20, indices 0..19 are ignored and only even indices from
                // then on go through (20, 22, 24, ...), so about every second frame is processed.
                frameIndex++;
                if (frameIndex >= Integer.MAX_VALUE) {
                    frameIndex = 20;
                }
                if (frameIndex < 20) {
                    return;
                }
                if (frameIndex % 2 != 0) {
                    return;
                }
                if (!canOffer() || isProcessing) {
                    return;
                }
                isProcessing = true;
                NV21Frame frame = new NV21Frame(nv21, width, height);
                frame.facing = facing;
                // Each frame gets its own copy of the clip rect, so a later mask update does not
                // change frames already queued.
                frame.clipRect = new Rect(validRect);
                frame.frameRotation = previewExifOrientation;
                dealFrame(frame);
                isProcessing = false;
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
            public boolean onFlashTorch(ImageView flashTorch, int type, @Nullable List<String> stackStatistics,
                                        @Nullable Bundle bundle) {
                return false;
            }

            @Override
            public void onMaskCreated(boolean backCamera, Camera1MaskBuilder targetBuilder) {
                // Keeps validRect in step with the mask window that is actually drawn in frame
                // coordinates.
                validRect.set(targetBuilder.getTransparentRectInFrame());
            }

            @Override
            public void onOpenCamera() {
            }

            @Override
            public void onShutter(int facing, int frameCallbackMode, int previewExifOrientation, byte[] jpeg, int width,
                                  int height) {
            }

            @Override
            public void onViewCreated(Map<String, View> map) {
                // The extra buttons are added to the container that holds the camera switch view;
                // the record button goes in first, then the album button. The intent extras decide
                // each one, with album shown and records hidden by default.
                ViewGroup parent = (ViewGroup)map.get("switch").getParent();
                if (parent != null &&
                        getIntent().getBooleanExtra(SUPPORT_RECORD, false)) {
                    addPhotoRecordButton(parent);
                }
                if (parent != null &&
                        getIntent().getBooleanExtra(SUPPORT_ALBUM, true)) {
                    addAlbumButton(parent);
                }
            }

        });

        getSupportFragmentManager().beginTransaction().add(R.id.fy_fragment_container,
                fragment, "_mCamera").commit();
    }

    /**
     * Shows the record list over the activity; a RESULT_OK event closes the list and reopens the
     * camera, and any other event that carries a pathName returns that file as both source and
     * result.
     */
    private void openRecords() {
        AbsBaseFragment f = new CollectRecordFragment();
        f.setOnEventCallback(new OnEventCallback() {

            @Override
            public void callback(int id, View view, Bundle data) {
                if (id == Activity.RESULT_OK) {
                    //GOTO Camera
                    removeFragment("_mCollectRecord");
                    openCamera1();
                } else {
                    String pathName = data.getString("pathName");
                    if (pathName != null) {
                        File file = new File(pathName);
                        backResult(file.getPath(), file.getName(), file.getPath());
                    }
                }
            }

        });
        getSupportFragmentManager().beginTransaction().add(R.id.fy_fragment_container,
                f, "_mCollectRecord").commit();
    }

    /**
     * The saved name is the given file name with its extension replaced by .jpg, e.g. face.png
     * becomes face.jpg; with no name, it is the current millisecond count plus .jpg. The file goes
     * in the photo collection directory.
     */
    private void save(String filePath, @Nullable String fileName) {
        File photoDir = MyFileManager.getPhotoCollectDir(this);
        String photoName = fileName != null ? new File(fileName).getName() :
                String.valueOf(System.currentTimeMillis());
        if (fileName != null && photoName.lastIndexOf(".") != -1) {
            photoName = photoName.substring(0, photoName.lastIndexOf("."));
        }
        photoName += ".jpg";
        File saveFile = new File(photoDir, photoName);
        FaceEngineUtils.saveEncryptBitmap(resultBitmap, saveFile.getPath(), 50, 100, 60);
        backResult(filePath, photoName, saveFile.getPath());
    }

    private void showFailedDialog(String errorMessage) {
        CollectResultDialog dialog = new CollectResultDialog(this)
                .setCallback(new OnEventCallback() {

                    @Override
                    public void callback(int status, View v, Bundle data) {
                        // Status -1 closes the activity, 0 picks another gallery photo, and any
                        // other value reopens the camera.
                        if (status == -1) {
                            finish();
                        } else if (status == 0) {
                            openAlbum();
                        } else {
                            openCamera1();
                        }
                    }

                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.showMyself()
                .title("照片审核失败")
                .customLeftButton("重新选择")
                .customRightButton("打开相机")
                .updateData(false, srcBitmap, errorMessage);
    }

    /**
     * Only one collector thread is created; later calls only resume the existing instance.
     */
    private void startCollect() {
        if (runnable == null) {
            runnable = new CollectRunnable();
            runnable.setHandler(mHandler);
            // transfer must already exist here; getLayoutId creates it.
            runnable.setTransfer(transfer);
            runnable.setEnableMouthOpen(false);
            new Thread(runnable).start();
        }
        runnable.resumeInternal();
    }

    private void updateTips(CharSequence tip) {
        if (tvTips != null) {
            tvTips.setText(tip);
            tv_close.setText("关闭");
            // Removing the pending clear first means only the latest tip's 25 000 ms timer stays
            // active.
            getHandler().removeCallbacks(clearTipsRunnable);
            getHandler().postDelayed(clearTipsRunnable, 25 * 1000);
        }
    }
    /**
     * Stops the worker: it clears the flag, empties the queue and offers a no-argument frame so a
     * worker blocked in take() returns and sees running false. Nulling the queue makes the next
     * dealFrame start a new queue and thread.
     */
    public void cancelDealFrameThread() {
        running = false;
        if (frameCache1 != null) {
            frameCache1.clear();
            frameCache1.offer(new NV21Frame());
            frameCache1 = null;
        }
    }

    @Override
    public void findView() {
        tvTips = findViewById(R.id.tv_tips);
        tv_close = findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this sets the title and creates the frame transfer and the
        // camera lens config that the collector and frame code use later.
        setTitle(getIntent().getStringExtra("title"));
        transfer = new NV212BitmapTransfer(this);
        config = CameraConfigUtils.loadCameraLens();
        return R.layout.activity_collect_my;
    }

    @Override
    protected boolean keepScreenOn() {
        return true;
    }
    @Override
    public void initPermissions(@NonNull List<String> permissions) {
        super.initPermissions(permissions);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage access is needed for the saved photo and camera access for the preview;
        // onAllPermissionsChecked runs once these are handled.
        permissions.add(Manifest.permission.CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled pick or a result without data goes back to the camera.
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            openCamera1();
        } else {
            Uri uri = resultData.getData();
            String absolutePath = ConUtil.getRealPathFromURI(this, uri);
            // A photo already marked as verified is returned as it is, without a new check; any
            // other photo goes through the background check in loadLocalFile.
            if (FaceEngineUtils.isStandardVerifiedPhoto(absolutePath)) {
                SoundPoolManager.getInstance().playPromptSound("shutter");
                backResult(absolutePath, new File(absolutePath).getName(), absolutePath);
            } else {
                loadLocalFile(absolutePath);
            }
        }
    }

    @Override
    public void onAllPermissionsChecked() {
        //检测硬件,不合格弹框,合格打开相机
        checkHardware();
    }

    @Override
    protected void onDestroy() {
        // The collector, the frame worker, the pending tip clear and the frame transfer are all
        // released here, so no thread keeps running after the activity is gone.
        super.onDestroy();
        setResult(Activity.RESULT_OK, null);

        cancelCollect();
        cancelDealFrameThread();
        getHandler().removeCallbacks(clearTipsRunnable);
        transfer.destroy();
    }
}
