/*
 * Recursively turns off motion-event splitting on each ViewGroup in the tree, so later fingers'
 * touches go to the child the first finger hit and not to another child.
 */
package com.calverex.ksout.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * View 工具类
 */

public final class ViewUtils {

    /**
     * 禁止多个控件同时点击：逐层关闭触摸事件分发给多个子控件
     *
     * @param root 根布局
     */
    public static void disableCrossClick(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            group.setMotionEventSplittingEnabled(false);
            for (int i = 0; i < group.getChildCount(); i++) {
                disableCrossClick(group.getChildAt(i));
            }
        }
    }
}
