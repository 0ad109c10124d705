/*
 * Captures a still frame from an embedded CameraFragment and reports gaze data for both eyes of a
 * single detected face. onLazyLoad opens the camera, and onTakePhoto copies the NV21 data plus the
 * active lens's rotation and clip settings into the shared frame. dealFrame then rotates,
 * optionally mirrors and crops that frame on a LoadingRunnable thread before running Face++
 * detection. When exactly one face is found, the frame is converted to a Bitmap and each eye's
 * center, vector, angles and height-width ratio are written as text. Otherwise the text and image
 * are cleared. frame, bitmap and validRect are shared between the camera callbacks, the worker
 * thread and the UI callback.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.megvii.facepp.multi.sdk.FaceDetectApi;
import com.megvii.facepp.multi.sdk.FacePPImage;
import com.megvii.facepp.multi.sdk.gaze.GazeInfo;
import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.KsNV21Utils;
import com.calverex.ksout.NV21Frame;
import com.calverex.ksout.R;
import com.calverex.ksout.thread.LoadingRunnable;
import com.calverex.ksout.ui.AbsBaseActivity;
import com.calverex.ksout.ui.camera.CameraConfigUtils;
import com.calverex.ksout.ui.camera.CameraFragment;
import com.calverex.ksout.ui.camera.CameraLens;
import com.calverex.ksout.utils.NV212BitmapTransfer;

public class EyeLightActivity extends AbsBaseActivity {

    TextView tvEyeAttr;
    ImageView ivPic;

    @Override
    public void onLazyLoad() {
        openCamera();

    }

    /**
     * Created in getLayoutId; background uses it to turn the processed NV21 buffer into the
     * displayed Bitmap.
     */
    NV212BitmapTransfer transfer = null;
    /**
     * Loaded in getLayoutId; onTakePhoto reads its per-lens rotation and clip values.
     */
    CameraLens config = null;

    /**
     * Starts empty and is overwritten in place by onLayoutClipArea; frame.clipRect points at this
     * same object, so the crop in dealFrame uses the latest layout area.
     */
    private Rect validRect = new Rect();

    @Override
    public void findView() {
        tvEyeAttr = (TextView) findViewById(uni.dcloud.io.uniplugin_component.R.id.tv_eye_attr);
        ivPic = (ImageView) findViewById(uni.dcloud.io.uniplugin_component.R.id.iv_pic);
    }

    @Override
    public int getLayoutId() {
        setTitle(getIntent().getStringExtra("title"));
        transfer = new NV212BitmapTransfer(this);
        config = CameraConfigUtils.loadCameraLens();
        return uni.dcloud.io.uniplugin_component.R.layout.activity_eye_light;
    }

    /**
     * One frame object is reused for each capture; onTakePhoto refills all of its fields before
     * calling dealFrame.
     */
    NV21Frame frame = new NV21Frame();
    Bitmap bitmap = null;

    private void dealFrame() {

        // Starts empty; background returns null instead of a Message, so it writes valid and value
        // into these arguments and resultOnUI reads them back.
        Bundle bundle = new Bundle();
        Thread thread = new Thread(new LoadingRunnable(DialogUtils.createLoadingDialog(this, false, false)) {
            @Override
            public Message background(@Nullable Bundle args) {

                //旋转
                KsNV21Utils.rotateYUV420(frame.nv21, frame.width, frame.height, frame.frameRotation, frame);

                // Rotation runs first, then mirroring when clip is 1, then cropping. Each
                // KsNV21Utils call takes frame as its last argument, and each later step reads
                // frame.nv21, width and height again.
                if (frame.clip == 1) {
                    // 需要时做一次镜像
                    KsNV21Utils.mirrorNV21(frame.nv21, frame.width, frame.height, frame);
                }

                // Crops to clipRect, the area the camera fragment reported through
                // onLayoutClipArea.
                KsNV21Utils.clipNV21(frame.nv21, frame.width, frame.height, frame.clipRect, frame);
                // The image is marked FACE_UP because the rotation has already been applied to the
                // buffer.
                FacePPImage image = (new FacePPImage.Builder())
                        .setData(frame.nv21)
                        .setWidth(frame.width)
                        .setHeight(frame.height)
                        .setMode(FacePPImage.IMAGE_MODE_NV21)
                        .setRotation(FacePPImage.FACE_UP)
                        .build();

                FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(image);
                StringBuilder sb = new StringBuilder();
                boolean valid;
                // A null result, zero faces or more than one face all count as invalid, and sb
                // stays empty.
                if (faces == null || faces.length != 1) {
                    valid = false;
                } else {
                    valid = true;
                    // The bitmap is built only in the valid case, and resultOnUI shows it only
                    // when valid is true.
                    bitmap = transfer.transfer(frame.nv21, frame.width, frame.height);
                    FaceDetectApi.Face face = faces[0];

                    // These engine calls on the face run before gazeResult is read below; their
                    // return values are not kept.
                    FaceDetectApi.getInstance().getRect(face, false);

                    FaceDetectApi.getInstance().getExtractFeature(face);

                    // attribute
                    FaceDetectApi.getInstance().getAttribute(face);

                    // gazeInfo
                    GazeInfo leftEyeGaze = face.gazeResult.getLeftEyeGaze();
                    GazeInfo rightEyeGaze = face.gazeResult.getRightEyeGaze();

                    // Each eye produces nine lines in the same order, label then value; for
                    // example, "centerX:" is followed by the left eye's center x.
                    sb.append(">>>左眼").append("\n");
                    sb.append("centerX:").append(leftEyeGaze.getCenterX()).append("\n");
                    sb.append("centerY:").append(leftEyeGaze.getCenterY()).append("\n");
                    sb.append("vectorX:").append(leftEyeGaze.getVectorX()).append("\n");
                    sb.append("vectorY:").append(leftEyeGaze.getVectorY()).append("\n");
                    sb.append("vectorZ:").append(leftEyeGaze.getVectorZ()).append("\n");
                    sb.append("roll:").append(leftEyeGaze.getRoll()).append("\n");
                    sb.append("pitch:").append(leftEyeGaze.getPitch()).append("\n");
                    sb.append("yaw:").append(leftEyeGaze.getYaw()).append("\n");
                    sb.append("hwRatio:").append(leftEyeGaze.getHwRatio()).append("\n");

                    sb.append(">>>右眼").append("\n");
                    sb.append("centerX:").append(rightEyeGaze.getCenterX()).append("\n");
                    sb.append("centerY:").append(rightEyeGaze.getCenterY()).append("\n");
                    sb.append("vectorX:").append(rightEyeGaze.getVectorX()).append("\n");
                    sb.append("vectorY:").append(rightEyeGaze.getVectorY()).append("\n");
                    sb.append("vectorZ:").append(rightEyeGaze.getVectorZ()).append("\n");
                    sb.append("roll:").append(rightEyeGaze.getRoll()).append("\n");
                    sb.append("pitch:").append(rightEyeGaze.getPitch()).append("\n");
                    sb.append("yaw:").append(rightEyeGaze.getYaw()).append("\n");
                    sb.append("hwRatio:").append(rightEyeGaze.getHwRatio()).append("\n");

                }
                args.putBoolean("valid", valid);
                args.putString("value", sb.toString());
                return null;
            }

            //更新界面相关
            @Override
            public void resultOnUI(Message msg, @Nullable Bundle args) {
                // An invalid result clears both the text and the picture.
                if (args.getBoolean("valid")) {
                    tvEyeAttr.setText(args.getString("value"));
                    ivPic.setImageBitmap(bitmap);
                } else {
                    tvEyeAttr.setText("");
                    ivPic.setImageBitmap(null);
                }
            }
        }.setArguments(bundle));
        thread.start();
    }

    private void openCamera() {
        // These arguments configure the CameraFragment: looping autofocus, no mirroring, the guide
        // box, the humanFace lens shape and the take-photo button, with the light, setting and
        // crop controls hidden.
        Bundle bundle = new Bundle();
        //循环自动对焦
        bundle.putBoolean("loopAutoFocus", true);
        bundle.putBoolean("isMirror", false);
        //展示辅助虚线
        bundle.putBoolean("showVirtualBox", true);
        //展示打光
        bundle.putBoolean("showLight", false);
        //展示设置
        bundle.putBoolean("showSetting", false);
        //展示拍照框裁剪
        bundle.putBoolean("showCrop", false);
        bundle.putString("cameraLensShape", "humanFace");
        bundle.putBoolean("showTakePhoto", true);
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setArguments(bundle);
        cameraFragment.setCallback(new CameraFragment.CameraLifeCycleCallback() {
            @Override
            public void onOpenCamera() {

            }

            @Override
            public void onTakePhoto(int cameraFacing, int previewRotation, byte[] nv21, int width, int height) {

                int frameRotation = 0;

                int clip = 0;
                // Facing 0 takes the back-lens values and facing 1 the front-lens values; any
                // other facing keeps rotation 0 and clip 0.
                if (cameraFacing == 0) {
                    // 后置摄像头
                    frameRotation = config.backFrameRotation;
                    clip = config.backClip;
                } else if (cameraFacing == 1) {
                    // 前置摄像头
                    frameRotation = config.frontFrameRotation;
                    clip = config.frontClip;
                }

                frame.facing = cameraFacing;
                frame.nv21 = nv21;
                frame.width = width;
                frame.height = height;
                frame.frameRotation = frameRotation;
                frame.clip = clip;
                // Stores a reference to validRect, not a copy of its coordinates.
                frame.clipRect = validRect;

                dealFrame();
            }

            @Override
            public void onCameraClosed() {

            }

            @Override
            public void onSetting() {

            }

            @Override
            public void onLight() {

            }

            @Override
            public void frame(int cameraFacing, int previewRotation, byte[] nv21, int width, int height) {

            }

            @Override
            public void notFoundCamera() {

            }

            @Override
            public void onLayoutClipArea(Rect clipAreaRect, int cropWidth, int cropHeight) {
                // Copies the coordinates into the existing validRect instead of replacing it, so
                // the reference held by frame stays current.
                validRect.set(clipAreaRect.left, clipAreaRect.top, clipAreaRect.right, clipAreaRect.bottom);
            }

            @Override
            public void notSupportNv21() {

            }
        });
        // The container id comes from the library's R class, unlike the layout and view ids used
        // in findView.
        getSupportFragmentManager().beginTransaction().add(R.id.fy_fragment_container, cameraFragment, "_mCamera").commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onWidgetClick(View view) {
    }
}
