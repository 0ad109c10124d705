/*
 * Shows the saved collection photos as a grid and lets the user view, delete or pick one.
 * onLazyLoad lists the ".jpg" files of the photo collect directory on a new thread, sorts them
 * newest first and hands them to the adapter. Tapping a cell opens CollectResultDialog, whose
 * events 0 and 1 delete that file or pass its path up through eCallback, while the back button
 * reports -1. A clear-all button, after confirmation, empties both the grid and the folder on
 * disk.
 */
package com.calverex.ksout.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.MyFileManager;
import com.calverex.ksout.R;
import com.calverex.ksout.thread.LoadingRunnable;
import io.dcloud.uniplugin.compliancecheck.YJFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CollectRecordFragment extends AbsBaseFragment {

    /**
     * Created in findView, so onLazyLoad and both dialogs rely on findView having run first.
     */
    BaseItemAdapter<File> adapter = null;

    TextView tvFolder;

    /**
     * Scratch list shared by the loading code and the UI result callback; it is reused on every
     * load.
     */
    List<File> files = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_collect_record;
    }

    @Override
    public void findView(View view) {
        tvFolder = findViewById(R.id.tv_folder);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports event -1 with no data to the host, the same code the dialog uses for its
                // close button.
                eCallback(-1, null);
            }
        });
        findViewById(R.id.btn_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog(v.getContext());
            }
        });
        // Four columns in portrait and five in landscape; the orientation is read once here, when
        // the view is built.
        int spanCount = 4;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 5;
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), spanCount));
        (adapter = new BaseItemAdapter<File>(R.layout.list_item_record) {
            @Override
            protected void onBindItemViewHolder(@NonNull BaseItemViewHolder<File> holder, final int position, final File item) {
                super.onBindItemViewHolder(holder, position, item);
                String name = item.getName();
                // Drops the last four characters, the ".jpg" suffix the load filter guarantees, so
                // "a.jpg" is shown as "a".
                holder.setText(R.id.tv_name, name.substring(0, name.length() - 4));
                final ImageView imageView = holder.findViewById(R.id.iv_img);
                // When the view is attached, this clears callbacks still queued on its handler, so
                // a decode posted earlier for a recycled holder does not later overwrite the new
                // image.
                if (imageView.getHandler() != null) {
                    imageView.getHandler().removeCallbacksAndMessages(null);
                }
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        // Decodes at half width and half height, a quarter of the pixels: a
                        // 4000x3000 photo becomes a 2000x1500 bitmap for the cell.
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).setOnItemClickListener(new BaseItemAdapter.OnItemClickListener<File>() {
            @Override
            public void onItemClick(@NonNull View itemView, final int position, final File item) {
                // The adapter position is passed on so a delete in the dialog can remove the same
                // row.
                showBigImgDialog(position, item);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLazyLoad() {
        Thread thread = new Thread(new LoadingRunnable(DialogUtils.createLoadingDialog(getRootView().getContext(), false, false)) {
            @Override
            public Message background(@Nullable Bundle args) {
                // The field keeps entries from an earlier load, so it is emptied before the folder
                // is read again.
                files.clear();
                File folder = MyFileManager.getPhotoCollectDir(getActivity());
                // A missing folder leaves the list empty, and a null result from listFiles is
                // treated as empty too.
                if (folder.exists()) {
                    File[] fileArray = folder.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".jpg");
                        }
                    });
                    if (fileArray != null) {
                        files.addAll(Arrays.asList(fileArray));
                    }
                }
                if (files.size() > 1) {
                    // Sorts newest first: compare returns -1 when o1 is newer, so a file modified
                    // at 200 ms goes before one at 100 ms, and equal times keep their order
                    // because Collections.sort is stable.
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            if (o1.lastModified() < o2.lastModified()) {
                                return 1;
                            } else if (o1.lastModified() > o2.lastModified()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
                Bundle data = new Bundle();
                // Only the directory's own name, not its full path, is sent for the header label.
                data.putString("folder", folder.getName());
                return obtainDefaultMessage(data);
            }

            @Override
            public void resultOnUI(Message message, @Nullable Bundle args) {
                // Locale.US fixes the formatting locale, so the label does not depend on device
                // settings.
                tvFolder.setText(String.format(Locale.US, "目录：%s", message.getData().getString("folder")));
                adapter.setItems(files);
                files.clear();
            }
        });
        thread.start();
    }

    private void showDeleteAllDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("您确定要删除所有的采集记录吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除所有", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The grid is emptied first and then the folder is cleared on disk; no
                        // reload follows.
                        adapter.setItems(null);
                        YJFileUtils.clearFolder(MyFileManager.getPhotoCollectDir(getActivity()));
                    }
                })
                .show();
    }

    private void showBigImgDialog(final int pos, final File file) {
        new CollectResultDialog(getRootView().getContext())
                .setCallback(new OnEventCallback() {
                    @Override
                    public void callback(int event, View v, Bundle data) {
                        // Event 0 comes from the dialog's left button, which justShowFile relabels
                        // "删除"; pos is the index captured when the cell was tapped.
                        if (event == 0) {
                            // 删除当前照片
                            adapter.getItems().remove(pos);
                            adapter.notifyItemRemoved(pos);
                            // The adapter entry is removed and the grid notified before the file
                            // itself is deleted.
                            file.delete();
                        } else if (event == 1) {
                            // 选择当前照片，并把文件路径带回界面
                            String pathName = file.getPath();
                            Bundle bundle = new Bundle();
                            bundle.putString("pathName", pathName);
                            // Event 1 is forwarded to this fragment's host with the photo path
                            // under the key "pathName".
                            eCallback(event, bundle);
                        }
                    }
                })
                .showMyself()
                .title("查看照片")
                .justShowFile(file);
    }
}
