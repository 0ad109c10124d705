/*
 * Provides an abstract dialog whose subclasses supply a layout, a window size and setup hooks. The
 * first show() marks the dialog initialized and runs initialize() before Dialog.show(), and
 * Dialog.show() then creates the dialog and starts it. onCreate wraps the subclass layout in a
 * full-size FrameLayout and then calls findView followed by bindData. Every onStart reapplies the
 * window background, gravity, animation and size. Empty and loading overlays are built on first
 * request, stacked over the content and switched by visibility.
 */
package com.calverex.ksout.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.calverex.ksout.R;

@SuppressWarnings("unused")
public abstract class BaseDialog extends Dialog {
    private FrameLayout rootView;
    private View contentView;
    private View emptyView, loadingView;
    /**
     * Set only in show() and never cleared, so it stays true after the dialog is dismissed.
     */
    private boolean initialized = false;

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.CustomDialog);
    }

    private BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private OnEventCallback onEventCallback = null;


    /**
     * Runs on each onStart, so overrides returning different values take effect the next time the
     * dialog is shown.
     */
    private void initWindowSize() {
        Window window = getWindow();
        if (window == null) return;

        window.setBackgroundDrawable(getWindowBackgroundDrawable());

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = getWindowGravity();
        Point size = getWindowSize();

        // A value of -1 leaves the theme's animation in place.
        if (getWindowAnimation() != -1) {
            params.windowAnimations = getWindowAnimation();
        }

        if (size != null) {
            params.width = size.x;
            params.height = size.y;
        } else {
            Resources res = getContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            // The fallback is two fifths of the screen in pixels; for example, 1080x1920 gives
            // 432x768.
            params.width = dm.widthPixels * 2 / 5;
            params.height = dm.heightPixels * 2 / 5;
        }

        window.setAttributes(params);
    }

    /**
     * Throws until show() has run at least once.
     */
    public final void checkShowState() {
        if (!this.isInitialized()) {
            throw new IllegalStateException("Please call show() or showMyself() first.");
        }
    }

    /**
     * 回调方法
     */
    public final void eCallback(int flag, View clickEleView, Bundle bundle) {
        if (this.onEventCallback != null) {
            this.onEventCallback.callback(flag, clickEleView, bundle);
        }
    }

    /**
     * Called from onCreate right after findView, so the views it uses are already found.
     */
    public abstract void bindData();

    /**
     * Returning null disables the empty overlay, and showEmptyView then changes nothing.
     */
    protected View createEmptyView(Context context) {
        return null;
    }

    protected View createLoadingView(Context context) {
        return null;
    }

    public abstract void findView(View root);

    @Nullable
    public View getContentView() {
        return contentView;
    }

    @Nullable
    public View getEmptyView() {
        return emptyView;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @Nullable
    public View getLoadingView() {
        return loadingView;
    }

    @Nullable
    public FrameLayout getRootView() {
        return rootView;
    }

    @StyleRes
    protected int getWindowAnimation() {
        return android.R.style.Animation_Dialog;
    }

    protected int getWindowGravity() {
        return Gravity.CENTER;
    }

    public Drawable getWindowBackgroundDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * Returning null selects the two-fifths screen fallback in initWindowSize.
     */
    public abstract Point getWindowSize();

    /**
     * 当前对话框是否已经初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    public abstract void initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = new FrameLayout(getContext());
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With attachToRoot set to true, the inflated layout becomes the root's first child, which
        // the next line reads as the content view.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), rootView, true);
        contentView = rootView.getChildAt(0);

        findView(contentView);
        bindData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initWindowSize();
    }

    public void setOnEventCallback(OnEventCallback OnEventCallback) {
        this.onEventCallback = OnEventCallback;
    }

    @Override
    public void show() {
        // initialize() runs before super.show() creates the dialog, so it cannot rely on the views
        // from onCreate.
        if (!initialized) {
            initialized = true;
            initialize();
        }
        super.show();
    }

    public final void showContentView(boolean show) {
        showView(contentView, show);
    }

    public final void showEmptyView(boolean show) {
        // Before onCreate the root does not exist, so the call is ignored.
        if (rootView == null) return;

        if (emptyView == null) {
            emptyView = createEmptyView(rootView.getContext());
        }

        // The parent check adds the overlay only once. It is added after the content, so the
        // FrameLayout draws it on top.
        if (emptyView != null && emptyView.getParent() == null) {
            rootView.addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }

        showView(emptyView, show);
    }

    public final void showLoadingView(boolean show) {
        if (rootView == null) return;

        if (loadingView == null) {
            loadingView = createLoadingView(rootView.getContext());
        }

        if (loadingView != null && loadingView.getParent() == null) {
            rootView.addView(loadingView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }

        showView(loadingView, show);
    }

    public final void showView(View view, boolean show) {
        if (view != null) {
            // GONE also removes the view from layout, so the overlay takes no space when hidden.
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
