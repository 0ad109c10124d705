/*
 * Builds and shows a loading dialog from the dialog_loading layout; the window background is made
 * transparent so only the layout's own content is drawn.
 */
package com.calverex.ksout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.annotation.NonNull;

public class DialogUtils {

    /**
     * 创建一个加载中的对话框
     *
     * @param activity - 页面句柄
     * @return 加载中的对话框
     */
    public static Dialog createLoadingDialog(@NonNull Context activity, boolean cancelable, boolean canceledOnTouchOutside) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * 显示一个加载中的对话框
     *
     * @param activity - 页面句柄
     */
    public static void showLoadingDialog(@NonNull Context activity) {
        // Defaults: the back key cancels the dialog, but touches outside it do not.
        showLoadingDialog(activity, true, false);
    }

    public static void showLoadingDialog(@NonNull Context activity, boolean cancelable, boolean canceledOnTouchOutside) {
        Dialog dialog = createLoadingDialog(activity, cancelable, canceledOnTouchOutside);
        // The dialog is not returned, so a caller that needs to dismiss it must use
        // createLoadingDialog instead.
        dialog.show();
    }

}
