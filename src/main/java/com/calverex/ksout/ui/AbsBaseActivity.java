/*
 * Base activity that fixes the setup order for its subclasses. onCreate sets the layout from
 * getLayoutId, lets findView look up views and applies the keep-screen-on flag if asked. It then
 * posts onLazyLoad to the decor view, so that call runs after onCreate returns and the views are
 * attached. A list of fragment tags works as a back stack: pushIntoFragmentStack adds a tag, each
 * back press removes the newest one, and the activity closes only once the list is empty.
 */
package com.calverex.ksout.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calverex.ksout.utils.ToastUtils;

import java.util.LinkedList;

/**
 * 页面基类：
 * onCreate 中依次执行 {@link #getLayoutId()}、{@link #findView()}，视图创建完成之后再执行 {@link #onLazyLoad()}
 */
public abstract class AbsBaseActivity extends AppCompatActivity {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper()); // 主线程
    /**
     * Tags are kept in push order, with the last element on top. Each tag appears at most once,
     * because pushing removes it before adding it.
     */
    private final LinkedList<String> fragmentStack = new LinkedList<>(); // 返回键依次移除的碎片 tag

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findView();

        if (keepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onLazyLoad();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 先移除压入栈中的碎片
        if (!fragmentStack.isEmpty()) {
            // removeFragment also drops the tag from the list, so repeated back presses work down
            // the list one fragment at a time.
            removeFragment(fragmentStack.getLast());
            return;
        }
        super.onBackPressed();
    }

    /**
     * 页面布局，在 setContentView 之前调用
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 查找控件，在 setContentView 之后调用
     */
    public abstract void findView();

    /**
     * 视图创建完成之后调用
     */
    public abstract void onLazyLoad();

    /**
     * 是否保持屏幕常亮，默认不保持
     */
    protected boolean keepScreenOn() {
        return false;
    }

    /**
     * 主线程的 handler
     */
    @NonNull
    public Handler getHandler() {
        return mMainHandler;
    }

    public void showToast(CharSequence message) {
        ToastUtils.showToast(this, message);
    }

    /**
     * 移除一个碎片，不存在时不做处理
     *
     * @param tag - 碎片的 tag
     */
    public void removeFragment(String tag) {
        fragmentStack.remove(tag);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null)
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * 把已添加的碎片压入栈中，按返回键时先移除它
     *
     * @param tag - 碎片的 tag
     */
    public void pushIntoFragmentStack(String tag) {
        // Removing the tag first moves an already pushed tag to the top instead of listing it
        // twice; for example, pushing A, B, A gives [B, A].
        fragmentStack.remove(tag);
        fragmentStack.add(tag);
    }
}
