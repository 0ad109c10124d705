/*
 * Compares the faces in two gallery images the user picks. Tapping the left or right image view
 * starts a pick intent with request code 16 or 17. onActivityResult resolves the returned Uri to a
 * file path, and load decodes that file on a LoadingRunnable thread into lBitmap or rBitmap, then
 * shows it in the matching view. The compare button runs FaceEngineUtils.faceBitmapCompare on both
 * bitmaps in another worker thread and shows the engine's message text. The request code is the
 * only thing that ties a picked image to its side.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.thread.LoadingRunnable;
import com.calverex.ksout.ui.AbsBaseActivity;
import com.calverex.ksout.utils.ConUtil;
import com.calverex.ksout.utils.LocalPhotoLoader;

import uni.dcloud.io.uniplugin_component.R;

public class CompareActivity extends AbsBaseActivity {

    ImageView ivSrcLeft;
    ImageView ivSrcRight;
    TextView tvResult;
    /**
     * Read from the intent extra in getLayoutId, with a default of 0; nothing else in this class
     * reads it.
     */
    int type = 0;
    Bitmap lBitmap = null;
    Bitmap rBitmap = null;

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void findView() {
        ivSrcLeft = (ImageView) findViewById(R.id.iv_src_left);
        ivSrcRight = (ImageView) findViewById(R.id.iv_src_right);
        tvResult = (TextView) findViewById(R.id.tv_result);
    }

    @Override
    public int getLayoutId() {
        setTitle(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 0);
        return R.layout.activity_compare;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // 获取返回的数据，这里是android自定义的Uri地址
            Uri selectedImg = data.getData();

            // 获取选择照片的路径
            String picturePath = ConUtil.getRealPathFromURI(this, selectedImg);

            // requestCode becomes the key that chooses the left or right side.
            load(requestCode, picturePath);
        }
    }

    private void load(final int key, final String path) {
        // The key and path travel in this bundle to both background and resultOnUI.
        Bundle bundle = new Bundle();
        bundle.putInt("key", key);
        bundle.putString("path", path);
        Thread thread = new Thread(new LoadingRunnable(DialogUtils.createLoadingDialog(this, false, false)) {
            @Override
            public Message background(@Nullable Bundle args) {
                String path = args.getString("path");
                // Only 16 maps to the left side; any other key, including 17, fills the right
                // side.
                if (args.getInt("key") == 16) {
                    // Both sides are loaded with the same 480 and 640 arguments.
                    lBitmap = LocalPhotoLoader.loadSmallPhoto(path, 480, 640);
                } else {
                    rBitmap = LocalPhotoLoader.loadSmallPhoto(path, 480, 640);
                }
                return null;
            }

            //更新界面相关
            @Override
            public void resultOnUI(Message msg, @Nullable Bundle args) {
                if (args.getInt("key") == 16) {
                    ivSrcLeft.setImageBitmap(lBitmap);
                } else {
                    ivSrcRight.setImageBitmap(rBitmap);
                }
            }
        }.setArguments(bundle));
        thread.start();
    }

    private void compare() {
        // Does nothing until both images have been loaded.
        if (lBitmap == null || rBitmap == null) {
            return;
        }


        Thread thread = new Thread(new LoadingRunnable(DialogUtils.createLoadingDialog(this, false, false)) {
            @Override
            public Message background(@Nullable Bundle args) {

                FaceResult<Double> result = FaceEngineUtils.faceBitmapCompare(lBitmap, rBitmap);

                Bundle bundle = new Bundle();
                // The similarity is stored only when the engine returned a value; the UI shows
                // only the message.
                if (result.t != null) bundle.putDouble("similar", result.t);
                bundle.putString("msg", result.message);

                Message msg = obtainDefaultMessage(bundle);
                return msg;
            }

            //更新界面相关
            @Override
            public void resultOnUI(Message msg, @Nullable Bundle args) {
                tvResult.setText(msg.getData().getString("msg"));
            }
        });
        thread.start();
    }

    /**
     * what is the request code that comes back in onActivityResult: 16 for left, 17 for right.
     */
    private void openGalleryActivity(int what) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        //获取所有图片的Uri
        intent.setType("image/*");
        startActivityForResult(intent, what);
    }

    public void onWidgetClick(View view) {

        if (view.getId() == R.id.iv_src_left) {
            openGalleryActivity(16);
        } else if (view.getId() == R.id.iv_src_right) {
            openGalleryActivity(17);
        } else if (view.getId() == R.id.btn_compare) {
            compare();
        }
    }
}
