/*
 * Runs a face check on an image bundled in the assets and shows the outcome. onLazyLoad starts a
 * LoadingRunnable thread that decodes the asset and sends an early message so the source image
 * appears first. The same thread then runs FaceEngineUtils.verifyPhotoToStandard on that image.
 * resultOnUI handles both messages and tells them apart by their what code: the early one displays
 * src, and the final one shows the processed image with a green or red pass/fail label. The fields
 * src and result are written on the worker thread and read in resultOnUI, so the background step
 * must set each one before the message that uses it is handled.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.result.ResultCode;
import com.calverex.ksout.thread.LoadingRunnable;
import com.calverex.ksout.ui.AbsBaseActivity;

import java.io.IOException;
import java.io.InputStream;

import uni.dcloud.io.uniplugin_component.R;

/**
 * 进行云测试看效果的界面
 */
public class CloudTestActivity extends AbsBaseActivity {

    ImageView ivCResult;
    TextView tvResult;


    private Bitmap src = null;
    FaceResult<Bitmap> result = null;

    /**
     * Opens an asset by name and decodes it. It returns null when the asset can't be opened, and
     * BitmapFactory also returns null for data it can't decode, so callers get null in both cases.
     */
    private Bitmap loadAssetBitmap(String name) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = getResources().getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            // 资源读取失败时返回 null
        } finally {
            // The stream is closed in finally, whether decoding succeeded or threw.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void findView() {
        ivCResult = (ImageView) findViewById(R.id.iv_c_result);
        tvResult = (TextView) findViewById(R.id.tv_result);
    }

    @Override
    public int getLayoutId() {
        setTitle(getIntent().getStringExtra("title"));
        return R.layout.activity_cloud_test;
    }

    @Override
    public void onLazyLoad() {

        Thread thread = new Thread(new LoadingRunnable(DialogUtils.createLoadingDialog(this, false, false)) {
            @Override
            public Message background(@Nullable Bundle args) {
                // src is assigned before the 0x126 message is sent, so the UI branch for that code
                // has an image to display.
                src = loadAssetBitmap("5222101052.jpg");
                sendEmptyMessage(0x126);

                result = FaceEngineUtils.verifyPhotoToStandard(src, false);

                return null;
            }

            //更新界面相关
            @Override
            public void resultOnUI(Message msg, @Nullable Bundle args) {

                // The early message from background carries 0x126; any other what is treated as
                // the final result and reads the result field that background set.
                if (msg.what == 0x126) {
                    ivCResult.setImageBitmap(src);
                } else {
                    boolean valid;
                    if (result.code == ResultCode.SUCCESS) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                    // The processed image replaces the source only on SUCCESS; on failure the
                    // source stays visible next to the red label.
                    if (valid) {
                        ivCResult.setImageBitmap(result.t);
                    }
                    tvResult.setTextColor(valid ? android.graphics.Color.GREEN : android.graphics.Color.RED);
                    tvResult.setText(valid ? "合格" : "不合格");
                }

            }
        });
        thread.start();
    }
}
