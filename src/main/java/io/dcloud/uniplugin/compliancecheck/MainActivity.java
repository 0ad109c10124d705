/*
 * Home screen of the demo. onWidgetClick maps each clicked button id to a position number, and
 * that number picks which screen to open; position 100 runs a local feature comparison in the
 * background instead. Position 3 repeats the SDK set-up done in MyApplication, then opens the
 * photo-collect screen for a result with request code 819. onActivityResult catches that code,
 * decodes the returned image and shows it in a result dialog. The tv_dpi text view is shared:
 * onLazyLoad fills it with the screen density, and a finished comparison overwrites it with the
 * two similarity messages.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.LocalFileManager;
import com.calverex.ksout.SharePreferenceObj;
import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.sound.SoundPoolManager;
import com.calverex.ksout.thread.LoadingRunnable;
import com.calverex.ksout.ui.AbsBasePermissionActivity;
import com.calverex.ksout.ui.CollectResultDialog;
import com.calverex.ksout.ui.camera.CameraConfigUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.opencv.ImageQualityUtils;

import uni.dcloud.io.uniplugin_component.R;

/**
 * 主界面
 */
public class MainActivity extends AbsBasePermissionActivity {
    @Override
    public int getLayoutId() {
        setTitle("人脸检测SDK");
        return R.layout.activity_main;
    }
    @Override
    public void findView() {
    }
    @Override
    public void onAllPermissionsChecked() {//当前页需要的权限全部完成授权（如果有）
    }
    @Override
    public void initPermissions(@NonNull List<String> permissions) {
        // The base list is filled first and storage write access is added after it, so this screen
        // asks for the base permissions plus WRITE_EXTERNAL_STORAGE.
        super.initPermissions(permissions);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the collect screen opened with request code 819 is
        // handled; cancelled results and other request codes are ignored.
        if (resultCode != RESULT_OK || requestCode != 819) return;
        // With no data intent, each value falls back to an empty string.
        String srcPath = data == null ? "" : data.getStringExtra("srcPath"),
                resultName = data == null ? "" : data.getStringExtra("resultName"),
                resultPath = data == null ? "" : data.getStringExtra("resultPath");
        // The processed image at resultPath is preferred, and the source image is decoded only
        // when resultPath is null or empty, e.g. resultPath "" and srcPath "/a.jpg" decodes
        // "/a.jpg"; if decoding fails, the null bitmap still goes to the dialog.
        Bitmap resultBmp = BitmapFactory.decodeFile(!TextUtils.isEmpty(resultPath) ? resultPath : srcPath);
        showResultDialog(resultBmp);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        loadDpi();
    }
    public void onWidgetClick(View v) {
        // btn_multi_plat_compare gets 100 so it cannot clash with the 0 to 9 buttons, and any view
        // id not listed becomes -1.
        int position = v.getId() == R.id.button0 ? 0 :
                v.getId() == R.id.button1 ? 1 :
                        v.getId() == R.id.button2 ? 2 :
                                v.getId() == R.id.button3 ? 3 :
                                        v.getId() == R.id.button4 ? 4 :
                                                v.getId() == R.id.button5 ? 5 :
                                                        v.getId() == R.id.button6 ? 6 :
                                                                v.getId() == R.id.btn_multi_plat_compare ? 100 :
                                                                v.getId() == R.id.button7 ? 7 :
                                                                        v.getId() == R.id.button8 ? 8 :
                                                                                v.getId() == R.id.button9 ? 9 : -1;
        // No return follows, so the click goes on through the checks below; 100 matches none of
        // them and fails position < 6, so no screen opens.
        if (position == 100)
            localCompare();
        if (position == 0) {//合格判定
            Intent intent = new Intent(MainActivity.this, MultiCheckAttrActivity.class);
            startActivity(intent);
            return;
        }
        if (position == 1) {//规范判定
            Intent intent = new Intent(MainActivity.this, CheckAttrActivity.class);
            startActivity(intent);
            return;
        }
        if (position == 3) {//照片采集
            //Application中调用了，这里只作为例子
            SharePreferenceObj.getInstance().init(this, getPackageName() + ".spData");
            //初始化声音播放SDK
            SoundPoolManager.getInstance().register(this);
            //初始化摄像头
            CameraConfigUtils.init(0);
            //初始化默认的文件管理单例
            LocalFileManager.getInstance().init(this);
            //加载Opencv模块
            ImageQualityUtils.load();
            // Engine set-up runs on its own thread, and the collect screen is started right after
            // without waiting for it; the calls inside keep their order only relative to each
            // other.
            new Thread(new Runnable() {
                @Override
                public void run() {//初始化Face++引擎
                    FaceEngineUtils.initFacePPApi(getApplicationContext());
                    FaceEngineUtils.initFaceDetectApi();
                    //设置人脸SDK本地置信度判断过滤值
                    FaceEngineUtils.defaultFaceConfidenceFilter();
                    //初始化人体格式化抠图模块
                    FaceEngineUtils.initBodySegment(1);
                }
            }).start();
            Intent intent = new Intent(MainActivity.this, MyCollectPhotoActivity.class);
            intent.putExtra("supportAlbum", true);      //开启支持选择本地照片按钮
            intent.putExtra("supportRecord", false);//是否支持导入采集记录按钮
            // Request code 819 must match the check in onActivityResult, or the result dialog is
            // never shown.
            startActivityForResult(intent, 819);
            return;
        }
        if (position == 6) {//照片比对
            Intent intent = new Intent(MainActivity.this, CompareActivity.class);
            // The button's own text becomes the next screen's title, so v must be a TextView in
            // this branch and the ones below.
            intent.putExtra("title", ((TextView) v).getText());
            intent.putExtra("type", position);
            startActivity(intent);
            return;
        }
        if (position == 7) {//采集记录
            Intent intent = new Intent(MainActivity.this, CollectRecordActivity.class);
            intent.putExtra("title", ((TextView) v).getText());
            intent.putExtra("type", position);
            startActivity(intent);
            return;
        }
        if (position == 8) {
            Intent intent = new Intent(MainActivity.this, EyeLightActivity.class);
            intent.putExtra("title", ((TextView) v).getText());
            intent.putExtra("type", position);
            startActivity(intent);
            return;
        }
        if (position == 9) {
            Intent intent = new Intent(MainActivity.this, CloudTestActivity.class);
            intent.putExtra("title", ((TextView) v).getText());
            intent.putExtra("type", position);
            startActivity(intent);
            return;
        }
        // Positions below 6 that no branch above handled reach here: 2, 4 and 5, and also -1 from
        // an unlisted view id. Each opens SelectActivity with that value as its type.
        if (position < 6) {
            Intent intent = new Intent(MainActivity.this, SelectActivity.class);
            intent.putExtra("title", ((TextView) v).getText());
            intent.putExtra("type", position);
            startActivity(intent);
        }
    }
    private void loadDpi() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        TextView textView = findViewById(R.id.tv_dpi);
        // Locale.US keeps the number in ASCII digits whatever the device locale, e.g. a densityDpi
        // of 480 shows as 屏幕分辨率：480dpi.
        textView.setText(String.format(Locale.US, "屏幕分辨率：%ddpi", metrics.densityDpi));
    }
    private void showResultDialog(Bitmap bitmap) {
        // The dialog always shows the text 合格, whatever bitmap it gets, including null.
        CollectResultDialog imgDialog = new CollectResultDialog(this);
        imgDialog.setCanceledOnTouchOutside(false);//禁止点外部，取消弹框
        // Back still cancels the dialog while outside taps do not, and cancelling fires the
        // listener below, which removes the "_mCamera" fragment.
        imgDialog.setCancelable(true);
        imgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {//移除相机页面
                removeFragment("_mCamera");
            }
        });
        //自定义弹框内容
        imgDialog.showMyself().title("采集结果").customLeftButton("取消").customRightButton("确定").
                updateData(true, bitmap, "合格");
    }
    //加载assets下的图片
    private Bitmap loadAssetBitmap(String assetName) {
        // Returns null when the asset cannot be opened or decoded; the finally block closes the
        // stream in both cases, and a failure to close is only printed.
        AssetManager assetManager = getResources().getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = assetManager.open(assetName);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            //读取失败时返回null
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    private void localCompare() {
        // The loading dialog is handed to LoadingRunnable; background does the work and resultOnUI
        // shows what it returns.
        Thread thread = new Thread(new LoadingRunnable(DialogUtils.createLoadingDialog(this, true, false)) {
            @Override
            public Message background(@Nullable Bundle data) {
                // Two stored feature strings are read from string resources, and each is compared
                // on its own against the feature taken from the bundled asset image.
                String hex0 = getString(R.string.pc_hex);
                String hex1 = getString(R.string.ios_hex);
                String imagePath = "1502101103.jpg";
                Bitmap assetBitmap = loadAssetBitmap(imagePath);
                FaceResult result = FaceEngineUtils.loadFaceFeature(assetBitmap);
                // The extracted feature comes back in the result's t field and is cast to String,
                // the form that faceFeatureCompare takes for both of its arguments.
                String faceRet = (String) result.t;
                FaceResult compare0 = FaceEngineUtils.faceFeatureCompare(hex0, faceRet);
                FaceResult compare1 = FaceEngineUtils.faceFeatureCompare(hex1, faceRet);
                Bundle bundle = new Bundle();
                // Only the message text of each comparison is kept, under keys that must match the
                // ones read in resultOnUI.
                bundle.putString("similar1", compare0.message);
                bundle.putString("similar2", compare1.message);
                return obtainDefaultMessage(bundle);
            }
            @Override
            public void resultOnUI(Message msg, @Nullable Bundle data) {
                // Writes into tv_dpi, replacing the density text set by loadDpi.
                TextView textView = findViewById(R.id.tv_dpi);
                String similar1 = msg.getData().getString("similar1");
                String similar2 = msg.getData().getString("similar2");
                textView.setText(String.format(Locale.US, "与pc端对比：%s\n与ios端对比：%s", similar1, similar2));
            }
        });
        thread.start();
    }
}
