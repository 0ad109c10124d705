/*
 * Runs a face-processing operation, chosen by the integer type extra, on a photo picked from the
 * gallery or, for type 3, on camera frames collected in the background. A gallery pick comes back
 * through onActivityResult into load2. load2 processes a downscaled bitmap in a LoadingAsyncTask,
 * then fills the source and result image views and the message text. The camera path first creates
 * a CollectAsyncTask, then adds a CameraFragment whose frame callback feeds NV21 frames into that
 * task while the task field is non-null. When collection finishes, the task is dropped and a
 * result dialog opens; its callback can save the bitmap and then starts a fresh collection.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calverex.ksout.CollectAsyncTask;
import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.MyFileManager;
import com.calverex.ksout.NV21Frame;
import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.result.ResultCode;
import com.calverex.ksout.sound.SoundPoolManager;
import com.calverex.ksout.thread.LoadingAsyncTask;
import com.calverex.ksout.ui.AbsBaseActivity;
import com.calverex.ksout.ui.CollectResultDialog;
import com.calverex.ksout.ui.OnEventCallback;
import com.calverex.ksout.ui.camera.CameraConfigUtils;
import com.calverex.ksout.ui.camera.CameraFragment;
import com.calverex.ksout.ui.camera.CameraLens;
import com.calverex.ksout.utils.ConUtil;
import com.calverex.ksout.utils.LocalPhotoLoader;
import com.calverex.ksout.utils.NV212BitmapTransfer;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import uni.dcloud.io.uniplugin_component.R;

public class SelectActivity extends AbsBaseActivity {

    /**
     * Operation selector read from the intent in getLayoutId: 1 checks face attributes, 2 replaces
     * the body-segment background with white, 3 verifies the photo, 4 crops the body segment, and
     * 5 extracts a face feature string. 0 or any other value matches no case and shows an empty
     * message.
     */
    int type = 0;
    /**
     * Read by load2 only while a photo is being processed, so toggling it does not redraw the
     * photo already shown.
     */
    boolean showFaceRect = true;
    TextView btnShowFaceRect;
    ImageView ivSrc;
    TextView tvSizeSrc;
    ImageView ivResult;
    TextView tvSizeResult;
    TextView tvResult;
    Button btnSave;
    /**
     * Written by load2's background step, and replaced there by an annotated copy when a face
     * rectangle is drawn.
     */
    Bitmap src = null;
    /**
     * Holds the output of types 2 to 4 or of a camera collection; save1 and save2 write it, and
     * the dialog callback recycles it before restarting collection.
     */
    Bitmap resultBitmap = null;
    /**
     * Path of the last gallery photo; save1 reuses its file name.
     */
    String filePath;
    /**
     * Created in getLayoutId, handed to each CollectAsyncTask in runTask and destroyed in
     * onDestroy.
     */
    NV212BitmapTransfer transfer = null;
    /**
     * Per-lens frame rotation and clip values used when forwarding camera frames.
     */
    CameraLens config = null;
    PopupWindow mPopWindow = null;
    /**
     * Set only for the duration of one offerFrame call in the frame callback; frames seen while it
     * is set are not offered.
     */
    private boolean isProcessing;
    /**
     * Camera clip area copied in by onLayoutClipArea; an empty rect until the fragment reports
     * one.
     */
    private Rect validRect = new Rect();
    private NV21Frame tempFrame = new NV21Frame();
    /**
     * Capacity-two queue shared with every CollectAsyncTask that runTask creates.
     */
    private ArrayBlockingQueue<NV21Frame> frameQueue = new ArrayBlockingQueue<>(2);
    /**
     * Current collection task; null means no collection is running, which also stops frame
     * forwarding.
     */
    private CollectAsyncTask task = null;

    /**
     * Cancels and forgets the current task; with no task it does nothing, so it can be called
     * repeatedly.
     */
    private void cancelTask() {
        if (task == null) {
            return;
        }
        task.cancelTask();
        task = null;
    }


    private boolean isTaskFinished() {
        return task == null;
    }

    /**
     * Records the path for save1, then processes the photo in the background and updates the views
     * when that work returns.
     */
    @SuppressLint("StaticFieldLeak")
    private void load2(final String filePath) {
        this.filePath = filePath;
        new LoadingAsyncTask<String, Void, Bundle>(DialogUtils.createLoadingDialog(this, false, false)) {
            @Override
            protected Bundle doInBackground(String... strings) {
                Bundle data = new Bundle();
                String filePath = strings[0];
                // The downscaled bitmap, loaded with 480 and 640 as size arguments, becomes the
                // shared src field that the post-execute step shows.
                src = LocalPhotoLoader.loadSmallPhoto(filePath, 480, 640);
                FaceResult r;
                String message = "";
                Rect faceRect = null;
                // Each case reads only the parts of FaceResult it needs. Types 1 and 5 never
                // assign resultBitmap, so any earlier value stays.
                switch (type) {
                    case 1:
                        r = FaceEngineUtils.checkFaceAttrs(src);
                        faceRect = r.faceRect;
                        message = r.message;
                        break;
                    case 2:
                        r = FaceEngineUtils.replaceBodySegmentBackground(src, Color.WHITE);
                        resultBitmap = (Bitmap) r.t;
                        message = r.message;
                        break;
                    case 3:
                        r = FaceEngineUtils.verifyPhotoToStandard(src, false);
                        faceRect = r.faceRect;
                        resultBitmap = (Bitmap) r.t;
                        message = r.message;
                        break;
                    case 4:
                        r = FaceEngineUtils.cropBoySegment(src);
                        faceRect = r.faceRect;
                        resultBitmap = (Bitmap) r.t;
                        message = r.message;
                        break;
                    case 5:
                        r = FaceEngineUtils.loadFaceFeature(src);
                        message = r.message;
                        // The feature string is added only on success; otherwise the message is
                        // what gets shown.
                        if (r.code == ResultCode.SUCCESS) {
                            data.putString("faceFeature", (String) r.t);
                        }
                        break;
                }
                // The rectangle goes onto a new ARGB_8888 copy of the same size (480 x 640 in
                // gives 480 x 640 out) with a 2-pixel red outline. src then points to the copy, so
                // the size label is unaffected.
                if (showFaceRect) {
                    if (faceRect != null) {
                        Bitmap newB = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas cv = new Canvas(newB);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        cv.drawBitmap(src, 0, 0, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2);
                        paint.setColor(Color.RED);
                        cv.drawRect(faceRect, paint);
                        src = newB;
                    }
                }
                // The bundle always carries msg, which is empty when the type matched no case.
                data.putString("msg", message);
                return data;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                super.onPostExecute(bundle);
                // Labels the source size as width x height, such as "480 x 640", or leaves it
                // blank when no bitmap was loaded.
                tvSizeSrc.setText(src == null ? "" : String.format(Locale.US, "%d x %d", src.getWidth(), src.getHeight()));

                tvResult.setText(bundle.getString("msg"));
                ivSrc.setImageBitmap(src);

                // For type 5, the feature string replaces the message only when extraction
                // succeeded.
                if (type == 5) {
                    if (bundle.containsKey("faceFeature")) {
                        String faceFeature = bundle.getString("faceFeature");
                        tvResult.setText(faceFeature);
                    }
                }


                // Only types 2 to 4 produce a result image, so other types leave the result views
                // as they were.
                if (type == 2 || type == 3 || type == 4) {
                    tvSizeResult.setText(resultBitmap == null ? "" : String.format(Locale.US, "%d x %d", resultBitmap.getWidth(), resultBitmap.getHeight()));
                    ivResult.setImageBitmap(resultBitmap);
                }

                // Saving is offered only for type 3, and only when a result bitmap exists.
                if (type == 3) {
                    btnSave.setVisibility(resultBitmap == null ? View.GONE : View.VISIBLE);
                }
            }
        }.executeMyself(filePath);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void findView() {
        btnShowFaceRect = findViewById(R.id.btn_show_face_rect);
        ivSrc = findViewById(R.id.iv_src);
        tvSizeSrc = findViewById(R.id.tv_size_src);
        ivResult = findViewById(R.id.iv_result);
        tvSizeResult = findViewById(R.id.tv_size_result);
        tvResult = findViewById(R.id.tv_result);
        btnSave = findViewById(R.id.btn_save);

        // The selected state mirrors showFaceRect, so the toggle starts switched on.
        btnShowFaceRect.setSelected(showFaceRect);
        btnShowFaceRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFaceRect = !showFaceRect;
                v.setSelected(showFaceRect);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves under the file name of the last gallery photo.
                save1(filePath);

            }
        });

    }

    @Override
    public int getLayoutId() {
        // Intent extras are read here, so type, transfer and config are set whenever the layout id
        // is requested.
        setTitle(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 0);
        transfer = new NV212BitmapTransfer(this);
        config = CameraConfigUtils.loadCameraLens();
        return R.layout.activity_select;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any successful result carrying a Uri is loaded as a
        // photo path.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();

            load2(ConUtil.getRealPathFromURI(this, imageUri));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is cancelled before the transfer it was given is destroyed.
        cancelTask();
        transfer.destroy();
    }

    public void onWidgetClick(View view) {

        // Only type 3 offers the album-or-camera menu; other types go straight to the gallery.
        if (type == 3) {
            showPopupWindow(view);
        } else {
            openGalleryActivity();
        }

    }

    private void openGalleryActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 16);
    }

    private void save1(String srcPath) {
        File file = MyFileManager.getPhotoCollectDir(this);
        File temp = new File(srcPath);
        // Same file name as the source inside the collect directory, so saving the same photo
        // again writes to the same path.
        File f = new File(file, temp.getName());
        FaceEngineUtils.saveEncryptBitmap(resultBitmap, f.getAbsolutePath(), 90);
        showToast("已保存：" + f.getAbsolutePath());
    }

    private void save2() {
        File file = MyFileManager.getPhotoCollectDir(this);
        // The millisecond timestamp gives each save from the collection dialog its own file.
        File f = new File(file, System.currentTimeMillis() + ".jpg");
        FaceEngineUtils.saveEncryptBitmap(resultBitmap, f.getAbsolutePath(), 90);
        showToast("已保存：" + f.getAbsolutePath());
    }

    /**
     * Replaces any running task with a new one that reads from frameQueue, and registers the
     * callbacks that end each collection.
     */
    private void runTask() {
        cancelTask();
        task = new CollectAsyncTask(frameQueue, new CollectAsyncTask.CollectCallback() {
            @Override
            public void onFinish(@NonNull FaceResult<Bitmap> result) {

                SoundPoolManager.getInstance().playPromptSound("shutter");
                // Dropping the task stops frame forwarding until the dialog callback restarts
                // collection.
                cancelTask();
                showToast(result.message);
                resultBitmap = result.t;
                // The save button belongs to gallery results; collection results are saved from
                // the dialog instead.
                btnSave.setVisibility(View.GONE);
                showResultDialog(result);

            }

            @Override
            public void onProgress(String message) {
                showToast(message);
            }

            @Override
            public void onCancel() {
            }
        });
        task.setTransfer(transfer);
        task.executeMyself();


    }

    /**
     * 采集结果的对话框
     *
     * @param result 采集结果
     */
    private void showResultDialog(FaceResult<Bitmap> result) {
        // On any dialog event, t equal to 1 saves first; then the bitmap is recycled and a new
        // collection starts, so the camera keeps feeding frames.
        CollectResultDialog d = new CollectResultDialog(this).setCallback(new OnEventCallback() {
            @Override
            public void callback(int t, View view, Bundle data) {
                if (t == 1) {
                    save2();
                }

                if (resultBitmap != null) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }

                runTask();
            }
        });
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(true);
        // Cancelling the dialog closes the camera fragment instead of restarting collection.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                removeFragment("_openCamera");
            }
        });

        d.showMyself().updateData(true, result.t, result.message);
    }

    private void showPopupWindow(View v) {
        // The popup is built once and reused; -2 is WRAP_CONTENT for both dimensions, and true
        // makes it focusable.
        if (mPopWindow == null) {

            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_bottom_menu, null);
            mPopWindow = new PopupWindow(contentView,
                    -2, -2, true);

            contentView.findViewById(R.id.btn_open_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mPopWindow.dismiss();

                    openGalleryActivity();
                }
            });
            contentView.findViewById(R.id.btn_open_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                    // The task is started before the camera opens, so the first frames already
                    // have a task to go to.
                    runTask();
                    openCamera();
                }
            });
        }

        mPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Frames that arrive with no task are dropped.
     */
    private void offerFrame(final int tag, final int frameRotation, final int clip, @NonNull Rect clipRect, @NonNull byte[] nv21, final int w, final int h) {
        if (task == null) {
            return;
        }
        task.offer(tag, frameRotation, clip, clipRect, nv21, w, h);
    }


    /**
     * 打开相机
     */
    private void openCamera() {
        Bundle data = new Bundle();
        data.putBoolean("loopAutoFocus", true);// 自动聚焦
        data.putBoolean("isMirror", false);
        data.putBoolean("showVirtualBox", true);
        data.putBoolean("showLight", false);
        data.putBoolean("showSetting", true);
        data.putBoolean("showCrop", true);
        data.putString("cameraLensShape", "rectangle");
        data.putBoolean("showTakePhoto", false);
        final CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setArguments(data);
        cameraFragment.setCallback(new CameraFragment.CameraLifeCycleCallback() {
            @Override
            public void onOpenCamera() {
            }

            @Override
            public void onLight() {
            }

            @Override
            public void onSetting() {
                // The settings action closes the camera fragment by its tag.
                removeFragment("_openCamera");
            }

            @Override
            public void onCameraClosed() {

            }

            @Override
            public void frame(int tag, int rgbRotation, byte[] yuv, int width, int height) {

                // Frames are forwarded only while a collection task exists.
                if (!isTaskFinished()) {
                    if (!isProcessing) {
                        isProcessing = true;
                        // A tag other than 0 or 1 leaves both rotation and clip at 0.
                        int frameRotation = 0;
                        int clip = 0;
                        // 0: back camera, 1: front camera
                        switch (tag) {
                            case 0:
                                frameRotation = config.backFrameRotation;
                                clip = config.backClip;

                                break;
                            case 1:
                                frameRotation = config.frontFrameRotation;
                                clip = config.frontClip;
                                break;
                        }
                        // A copy of validRect is passed, so a later onLayoutClipArea update cannot
                        // change the Rect object handed to the task.
                        offerFrame(tag, frameRotation, clip, new Rect(validRect), yuv, width, height);

                        isProcessing = false;
                    }
                }


            }

            @Override
            public void onTakePhoto(int tag, final int frameRotation, final byte[] nv21, final int w, final int h) {

            }

            @Override
            public void onLayoutClipArea(@NonNull Rect validRect, int viewWidth, int viewHeight) {
                // Copies the coordinates into the existing field rather than keeping the
                // fragment's Rect.
                SelectActivity.this.validRect.set(validRect.left, validRect.top, validRect.right, validRect.bottom);
            }

            @Override
            public void notFoundCamera() {
            }

            @Override
            public void notSupportNv21() {
            }
        });


        // The tag _openCamera is what removeFragment uses in the dialog cancel and settings
        // handlers.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, cameraFragment, "_openCamera").commit();
        pushIntoFragmentStack("_openCamera");


    }
}
