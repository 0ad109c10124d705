/*
 * Activity base that asks for runtime permissions once its views are ready. onLazyLoad collects
 * permission names from initPermissions and requests only the ones not yet granted. If none are
 * left, it calls onAllPermissionsChecked at once. Otherwise onRequestPermissionsResult calls it
 * only when every requested permission comes back granted, and shows a toast when any is refused.
 */
package com.calverex.ksout.ui;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要动态权限的页面基类：
 * {@link #onLazyLoad()} 时申请 {@link #initPermissions(List)} 收集的权限，全部授权后调用 {@link #onAllPermissionsChecked()}
 */
public abstract class AbsBasePermissionActivity extends AbsBaseActivity {

    /**
     * This code tells this class's own permission results apart from other results the activity
     * receives.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x101;

    /**
     * 收集当前页需要的权限，子类重写时先调用 super 再添加
     *
     * @param permissions - 权限列表
     */
    public void initPermissions(@NonNull List<String> permissions) {
        // 基类不需要权限
    }

    /**
     * 当前页需要的权限全部已授权
     */
    public abstract void onAllPermissionsChecked();

    @Override
    public void onLazyLoad() {
        List<String> permissions = new ArrayList<>();
        initPermissions(permissions);

        // 只申请还没有授权的
        List<String> requests = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                requests.add(permission);
        }

        if (requests.isEmpty()) {
            onAllPermissionsChecked();
        } else {
            ActivityCompat.requestPermissions(this, requests.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS)
            return;

        // 结果为空表示申请被中断
        boolean granted = grantResults.length > 0;
        // An empty array leaves granted false. After that, any single refusal clears it; for
        // example, [GRANTED, DENIED] gives false and leads to the toast.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }

        if (granted) {
            onAllPermissionsChecked();
        } else {
            showToast("权限被拒绝，无法使用当前功能");
        }
    }
}
