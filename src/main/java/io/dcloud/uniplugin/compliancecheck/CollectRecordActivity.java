/*
 * Lists collected photos in a four-column grid and lets the user view one, delete one or wipe them
 * all. onLazyLoad scans the photo-collect directory on a LoadingRunnable thread, keeps only .jpg
 * files and sorts them newest first into the shared files list. resultOnUI then hands that list to
 * the adapter. Tapping an item opens CollectResultDialog on that file, and a callback with what 0
 * removes the entry from the adapter and deletes the file. The options menu item with id 1 empties
 * both the adapter and the directory.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calverex.ksout.DialogUtils;
import com.calverex.ksout.MyFileManager;
import com.calverex.ksout.thread.LoadingRunnable;
import com.calverex.ksout.ui.AbsBaseActivity;
import com.calverex.ksout.ui.BaseItemAdapter;
import com.calverex.ksout.ui.CollectResultDialog;
import com.calverex.ksout.ui.OnEventCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uni.dcloud.io.uniplugin_component.R;

public class CollectRecordActivity extends AbsBaseActivity {

    /**
     * Created in findView; onOptionsItemSelected, resultOnUI and the dialog callback all use it,
     * so findView must run before any of them.
     */
    BaseItemAdapter<File> adapter = null;

    /**
     * Filled on the worker thread in background and read in resultOnUI on the UI thread.
     */
    List<File> files = new ArrayList<>();

    @Override
    public void findView() {
        setTitle("采集记录");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        (adapter = new BaseItemAdapter<File>(R.layout.list_item_collect_record) {
            @Override
            protected void onBindItemViewHolder(@NonNull BaseItemAdapter.BaseItemViewHolder<File> holder, int position, File file) {
                super.onBindItemViewHolder(holder, position, file);
                String fn = file.getName();
                // Drops the last four characters, which are the ".jpg" suffix the loader's filter
                // guarantees; for "photo1.jpg" the label is "photo1".
                holder.setText(R.id.tv_name, fn.substring(0, fn.length() - 4));

                ImageView iv_img = (ImageView) holder.findViewById(R.id.iv_img);
                // override sets the decoded thumbnail size to 240 by 320 pixels.
                RequestBuilder<Drawable> rb = Glide.with(holder.itemView.getContext()).load(file).override(240, 320);
                rb.into(iv_img);
            }
        }).setOnItemClickListener(new BaseItemAdapter.OnItemClickListener<File>() {

            @Override
            public void onItemClick(@NonNull View view, int position, File file) {
                showBigImgDialog(position, file);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_record;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 here is the id that onOptionsItemSelected checks.
        menu.add(0, 1, 0, "清空");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == 1) {
            //选项菜单，事件
            adapter.setItems(null);
            // The list in the view is cleared first, then the files are deleted from disk.
            YJFileUtils.clearFolder(MyFileManager.getPhotoCollectDir(this));
        }

        return true;
    }

    @Override
    public void onLazyLoad() {
        Thread thread = new Thread(new LoadingRunnable(DialogUtils.createLoadingDialog(this, false, false)) {
            @Override
            public Message background(@Nullable Bundle args) {
                // Emptied first so that a repeated load doesn't append the same files twice.
                files.clear();
                File file = MyFileManager.getPhotoCollectDir(getApplication());
                if (file.exists()) {
                    // This local array shadows the field inside the if block, so the field is
                    // reached as CollectRecordActivity.this.files; listFiles can return null,
                    // which the next check handles.
                    File[] files = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".jpg");
                        }
                    });
                    if (files != null) {
                        CollectRecordActivity.this.files.addAll(Arrays.asList(files));
                    }
                }

                // Outside the block, files refers to the field list again.
                if (files.size() > 1) {
                    Collections.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Sorts descending by lastModified: a file modified at 200 comes
                            // before one modified at 100, so the newest photos come first, and
                            // Collections.sort, being stable, keeps equal times in their listed
                            // order.
                            if (f1.lastModified() < f2.lastModified()) {
                                return 1;
                            } else if (f1.lastModified() > f2.lastModified()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                }
                return null;
            }

            //更新界面相关
            @Override
            public void resultOnUI(Message msg, @Nullable Bundle args) {
                adapter.setItems(files);
                files.clear();
            }
        });
        thread.start();
    }

    private void showBigImgDialog(int pos, File file) {
        // pos and file are captured at click time; what 0 from the dialog means remove the item.
        CollectResultDialog collectResultDialog = new CollectResultDialog(this).setCallback(new OnEventCallback() {
            @Override
            public void callback(int what, View view, Bundle bundle) {
                if (what == 0) {
                    // 移除掉
                    adapter.getItems().remove(pos);
                    adapter.notifyItemRemoved(pos);
                    file.delete();
                }
            }
        });
        CollectResultDialog dialog = collectResultDialog.showMyself();
        // The chosen file is put into the dialog after the dialog is shown.
        dialog.justShowFile(file);
    }

}
