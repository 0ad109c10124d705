/*
 * Batch screen that checks every image in a chosen folder and lists the results. onLazyLoad
 * pre-fills the path box, and onWidgetClick checks the typed path and stores it in folderPath.
 * startCheck then scans that folder on a background thread and builds a fresh attrs list, which
 * resultOnUI hands to the adapter. Tapping a row's detail view opens a dialog for that row's
 * PhotoFaceAttr.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.result.PhotoFaceAttr;
import com.calverex.ksout.thread.LoadingRunnable;
import com.calverex.ksout.ui.AbsBaseActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_component.R;

/**
 * 批量合格判定
 */
public class MultiCheckAttrActivity extends AbsBaseActivity {
    EditText etPath;
    MultiCheckAttrAdapter adapter;

    /**
     * Each scan replaces this with a new list instead of clearing it, and after resultOnUI the
     * adapter holds this same list.
     */
    List<PhotoFaceAttr> attrs = new ArrayList<>();
    /**
     * Set on each click after trimming, then read again by the background scan, so it must hold a
     * checked path before startCheck runs.
     */
    String folderPath;

    @Override
    public int getLayoutId() {
        setTitle(getIntent().getStringExtra("title"));
        return R.layout.activity_multi_check_attr;
    }
    @Override
    public void findView() {
        etPath = findViewById(R.id.et_path);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new MultiCheckAttrAdapter(new MultiCheckAttrAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the list last passed to setAttrs.
                PhotoFaceAttr itemAt = adapter.getItemAt(position);
                XczAttrDialog dialog = new XczAttrDialog(view.getContext());
                dialog.showMyself().updateUI(itemAt);
            }
        }));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLazyLoad() {
        // The default folder is DCIM/Camera/Failure under external storage, and the user can edit
        // it before tapping.
        etPath.setText(Environment.getExternalStorageDirectory().getPath() +
                File.separator + "DCIM" + File.separator + "Camera" + File.separator + "Failure");
    }

    public void onWidgetClick(View v) {
        folderPath = etPath.getText().toString().trim();
        // Three checks run in order: empty text, a path that does not exist, and a path that is
        // not a folder. Each shows a toast and stops before any scan starts.
        if (TextUtils.isEmpty(folderPath)) {
            showToast("请填写文件夹路径");
            return;
        }
        File folder = new File(folderPath);
        if (!folder.exists()) {
            showToast("此文件夹不存在。");
            return;
        }
        if (!folder.isDirectory()) {
            showToast("请填写正确的文件夹路径");
            return;
        }
        startCheck();
    }

    private void startCheck() {
        new Thread(new LoadingRunnable(DialogUtils.createLoadingDialog(this, false, false)) {
            @Override
            public Message background(@Nullable Bundle data) {
                attrs = new ArrayList<>();
                File folder = new File(folderPath);
                File[] files = folder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Lower-casing first makes the match case-insensitive, e.g. PHOTO.JPG
                        // becomes photo.jpg and is accepted, while photo.gif is not.
                        name = name.toLowerCase();
                        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                    }
                });
                // listFiles returns null if the folder cannot be listed, and then the result list
                // stays empty.
                if (files != null) {
                    for (File file : files) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        PhotoFaceAttr photoAttr = FaceEngineUtils.checkPhotoAttrs(bitmap);
                        // Images for which checkPhotoAttrs returns null are dropped, so the list
                        // can be shorter than the file count. Each kept result gets its file path
                        // so the adapter can show its name.
                        if (photoAttr != null) {
                            photoAttr.path = file.getPath();
                            attrs.add(photoAttr);
                        }
                    }
                }
                // No message is returned, because resultOnUI reads the attrs field instead.
                return null;
            }

            @Override
            public void resultOnUI(Message msg, @Nullable Bundle data) {
                adapter.setAttrs(attrs);
            }
        }).start();
    }
}
