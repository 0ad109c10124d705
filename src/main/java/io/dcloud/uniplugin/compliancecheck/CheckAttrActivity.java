/*
 * Lets the user pick a gallery photo, shows it, runs a face attribute check on it and shows the
 * check's message. When the check succeeds and the checkbox is on, it also shows a copy of the
 * photo with the face rectangle outlined in red. A tap opens the picker, onActivityResult turns
 * the returned URI into a file path, and loadLocalPhoto decodes and checks it on a new thread
 * behind a loading dialog. The two bitmaps and the showFaceRect flag are fields shared by the
 * worker and the UI callbacks.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.result.ResultCode;
import com.calverex.ksout.thread.LoadingRunnable;
import com.calverex.ksout.ui.AbsBaseActivity;
import com.calverex.ksout.utils.ConUtil;

import uni.dcloud.io.uniplugin_component.R;

public class CheckAttrActivity extends AbsBaseActivity {

    CheckBox cbShowFaceRect;
    ImageView ivSrc, ivResult;
    TextView tvResult;
    /**
     * Read by the worker only at its drawing step, so a toggle changes loads that reach that step
     * afterwards, not an image already shown.
     */
    boolean showFaceRect = true;
    Bitmap srcBitmap = null, resultBitmap = null;

    private void loadLocalPhoto(String localPath) {
        Bundle bundle = new Bundle();
        bundle.putString("path", localPath);
        new Thread(new LoadingRunnable(
                DialogUtils.createLoadingDialog(CheckAttrActivity.this, false, false)
        ) {
            @Override
            public Message background(@Nullable Bundle params) {
                // Sending 0x120 right after decoding lets the source image appear before the face
                // check finishes; resultOnUI tells the two messages apart by this what value.
                srcBitmap = BitmapFactory.decodeFile(params.getString("path"));
                sendEmptyMessage(0x120);
                Bundle result = new Bundle();
                FaceResult faceResult = FaceEngineUtils.checkFaceBaseAttrs(srcBitmap);
                result.putString("tips", faceResult.message);
                // Any code but SUCCESS clears resultBitmap, so the result view is emptied while
                // the tips text still shows the check's message.
                if (faceResult.code == ResultCode.SUCCESS) {
                    if (showFaceRect) {
                        // The rectangle is drawn on a new ARGB_8888 copy, so srcBitmap in the
                        // source view stays unmarked; the outline is 2 bitmap pixels wide.
                        Bitmap bitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setFilterBitmap(true);
                        paint.setDither(true);
                        canvas.drawBitmap(srcBitmap, 0, 0, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2);
                        paint.setColor(Color.RED);
                        canvas.drawRect(faceResult.faceRect, paint);
                        resultBitmap = bitmap;
                    } else {
                        resultBitmap = null;
                    }
                } else {
                    resultBitmap = null;
                }
                return obtainDefaultMessage(result);
            }

            @Override
            public void resultOnUI(Message msg, @Nullable Bundle params) {
                // Any message other than 0x120 counts as the final result and reads the tips key
                // set in background.
                if (msg.what == 0x120) {
                    ivSrc.setImageBitmap(srcBitmap);
                } else {
                    ivResult.setImageBitmap(resultBitmap);
                    tvResult.setText(msg.getData().getString("tips"));
                }
            }
        }.setArguments(bundle)).start();
    }

    private void openGalleryActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 0x10 is the request code passed with the pick intent.
        startActivityForResult(intent, 0x10);
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void findView() {
        cbShowFaceRect = (CheckBox) findViewById(R.id.btn_show_face_rect);
        ivSrc = (ImageView) findViewById(R.id.iv_src);
        ivResult = (ImageView) findViewById(R.id.iv_result);
        tvResult = (TextView) findViewById(R.id.tv_result);

        // The checkbox starts from the field's value and writes every later change back into it.
        cbShowFaceRect.setChecked(showFaceRect);
        cbShowFaceRect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showFaceRect = isChecked;
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Sets the window title from the title intent extra as a side effect of supplying the
        // layout.
        setTitle(getIntent().getStringExtra("title"));
        return R.layout.activity_check_attr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data leads to resolving a path and loading the photo.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String path = ConUtil.getRealPathFromURI(this, uri);
                loadLocalPhoto(path);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onWidgetClick(View view) {
        openGalleryActivity();
    }
}
