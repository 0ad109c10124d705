/*
 * Shows short toasts through the application context; the immediate variant keeps one shared toast
 * and cancels it before showing the next, so quick calls replace each other instead of queuing.
 */
package com.calverex.ksout.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司提示
 */

public final class ToastUtils {

    private static Toast sToast;

    /**
     * 显示Toast消息
     */
    public static void showToast(Context context, CharSequence message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 立即显示Toast消息，先取消上一个
     */
    public static void showImmediateToast(Context context, CharSequence message) {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
        sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
