/*
 * Abstract dialog that places a subclass layout inside a frame and sizes its window from fields
 * set before showing. The first show() runs initialize() once, then the platform show triggers
 * onCreate, which builds the frame, inflates getLayoutId() into it, records its first child as the
 * content view and calls findView and bindData. onStart then copies width, height, gravity and
 * animation onto the window. Loading and empty views come from optional factory hooks, are created
 * on first use and are layered over the content in the same frame. Orientation is read once in the
 * constructor and picks between the landscape and portrait value of every size setter.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import uni.dcloud.io.uniplugin_component.R;

public abstract class BaseDialog extends Dialog {

    @LayoutRes
    protected abstract int getLayoutId();
    @StyleRes
    protected int getWindowAnimation() {
        // -1 means no override, so initWindowSize leaves the theme's window animation in place.
        return -1;
    }
    protected int getWindowGravity() {
        return Gravity.CENTER;
    }
    public abstract void findView(FrameLayout rootView);
    public abstract void bindData();
    public abstract void initialize();

    protected View createLoadingView(Context context) {
        return null;
    }
    protected View createEmptyView(Context context) {
        return null;
    }

    /**
     * Set by the first show(); keeps initialize() from running twice and is what checkShowState
     * tests.
     */
    private boolean initialized = false;
    private FrameLayout rootView;
    private View loadingView, contentView, emptyView;
    /**
     * Taken once at construction; a later rotation does not update it, so setters keep using the
     * orientation the dialog was built in.
     */
    private boolean portrait;
    private OnViewClickCallback callback = null;
    /**
     * Both start as WRAP_CONTENT and reach the window only in onStart, so size setters must run
     * before show() or wait for the next start.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.CustomDialog);
    }

    /**
     * Every public construction goes through here with the CustomDialog theme.
     */
    private BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background leaves the frame's own drawable as the visible
        // background.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        lp.gravity = getWindowGravity();
        if (getWindowAnimation() != -1) {
            lp.windowAnimations = getWindowAnimation();
        }
        window.setAttributes(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate on each start, so sizes changed between shows are applied again.
        initWindowSize();
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Nullable
    public View getLoadingView() {
        return loadingView;
    }

    @Nullable
    public View getContentView() {
        return contentView;
    }

    @Nullable
    public View getEmptyView() {
        return emptyView;
    }

    @Nullable
    public FrameLayout getRootView() {
        return rootView;
    }

    /**
     * 检查Dialog运行状态
     */
    public final void checkShowState() {
        if (!isInitialized()) {
            throw new IllegalStateException("Please call show() or showMyself() first.");
        }
    }

    /**
     * 是否为竖屏
     *
     * @return 是否竖屏
     */
    public final boolean isPortrait() {
        return portrait;
    }

    /**
     * 设置按钮回调
     *
     * @param callback 回调
     */
    public void setback(OnViewClickCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(getContext());
        rootView.setBackgroundResource(R.drawable.common_item_white_single_shape);
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflating with attachToRoot true makes the layout the frame's first child, which is why
        // getChildAt(0) is the content view; loading and empty views added later sit above it.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), rootView, true);
        contentView = rootView.getChildAt(0);
        // findView and bindData run once per creation, after the views exist; by then initialize()
        // has already run from show().
        findView(rootView);
        bindData();
    }


    @CallSuper
    @Override
    public void show() {
        // initialize() runs before super.show(), so on the first show it precedes onCreate,
        // findView and bindData, and it never runs again.
        if (!initialized) {
            initialized = true;
            initialize();
        }
        super.show();
    }

    /**
     * 界面回调
     *
     * @param action 动作
     * @param view   视图
     * @param params 数据参数
     */
    public final void dCallback(int action, View view, Bundle params) {
        // Without a callback the action is dropped silently.
        if (callback != null) {
            callback.callback(action, view, params);
        }
    }

    /**
     * 界面点击回调接口
     */
    public interface OnViewClickCallback {
        void callback(int clickType, View view, Bundle params);
    }

    /**
     * 视图显示或隐藏
     *
     * @param view    视图
     * @param visible 显示或隐藏
     */
    public final void showView(View view, boolean visible) {
        if (view != null) {
            // Hidden views use GONE, so they take no space in the frame.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示内容视图
     *
     * @param visible 是否显示
     */
    public final void showContentView(boolean visible) {
        showView(contentView, visible);
    }

    /**
     * 显示等待视图
     *
     * @param visible 是否显示
     */
    public final void showLoadingView(boolean visible) {
        // Before onCreate there is no frame, so the call does nothing and creates no view.
        if (rootView == null) {
            return;
        }
        if (loadingView == null) {
            // The hook is asked while no view is held; with the default hook returning null, every
            // call stays a no-op.
            loadingView = createLoadingView(rootView.getContext());
        }
        // The parent check stops the view being added twice, which addView would reject;
        // MATCH_PARENT makes it cover the content.
        if (loadingView != null && loadingView.getParent() == null) {
            rootView.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        showView(loadingView, visible);
    }

    /**
     * 显示空视图
     *
     * @param visible 是否显示
     */
    public final void showEmptyView(boolean visible) {
        if (rootView == null) {
            return;
        }
        // Same lazy creation and layering as the loading view, using createEmptyView.
        if (emptyView == null) {
            emptyView = createEmptyView(rootView.getContext());
        }
        if (emptyView != null && emptyView.getParent() == null) {
            rootView.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        showView(emptyView, visible);
    }

    /**
     * 设置窗口高度
     *
     * @param height 高度
     */
    public final void height(int height) {
        height(height, height);
    }

    /**
     * 设置窗口最大高度百分比
     *
     * @param percent 百分比
     */
    public final void heightPercent(float percent) {
        heightPercent(percent, percent);
    }


    /**
     * 设置窗口高度
     *
     * @param landHeight     横屏高度
     * @param portraitHeight 竖屏高度
     */
    public final void height(int landHeight, int portraitHeight) {
        // Only the value for the current orientation is stored; the other argument is dropped.
        if (isPortrait()) {
            this.height = portraitHeight;
        } else {
            this.height = landHeight;
        }
    }

    /**
     * 设置窗口最大高度百分比
     *
     * @param landPercent     横屏百分比
     * @param portraitPercent 竖屏百分比
     */
    public final void heightPercent(float landPercent, float portraitPercent) {
        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Percentages are fractions of the display read now, truncated: heightPixels 2000 at 0.6
        // gives 1200 pixels.
        if (isPortrait()) {
            height = (int) (displayMetrics.heightPixels * portraitPercent);
        } else {
            height = (int) (displayMetrics.heightPixels * landPercent);
        }
    }

    /**
     * 设置窗口宽度
     *
     * @param width 宽度
     */
    public final void width(int width) {
        width(width, width);
    }

    /**
     * 设置窗口最大宽度百分比
     *
     * @param percent 百分比
     */
    public final void widthPercent(float percent) {
        widthPercent(percent, percent);
    }

    /**
     * 设置窗口宽度
     *
     * @param landWidth     横屏宽度
     * @param portraitWidth 竖屏宽度
     */
    public final void width(int landWidth, int portraitWidth) {
        if (isPortrait()) {
            this.width = portraitWidth;
        } else {
            this.width = landWidth;
        }
    }

    /**
     * 设置窗口最大宽度百分比
     *
     * @param landPercent     横屏百分比
     * @param portraitPercent 竖屏百分比
     */
    public final void widthPercent(float landPercent, float portraitPercent) {
        Resources resources = getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (isPortrait()) {
            width = (int) (displayMetrics.widthPixels * portraitPercent);
        } else {
            width = (int) (displayMetrics.widthPixels * landPercent);
        }
    }

    /**
     * 横屏固定高度，竖屏按比例设置高度
     *
     * @param landHeight      横屏高度
     * @param portraitPercent 竖屏高度比例
     */
    public final void heightMix(int landHeight, float portraitPercent) {
        // Portrait takes a fraction of the display height, landscape a fixed value: heightMix(600,
        // 0.5f) on a 2000-pixel portrait display sets 1000.
        if (isPortrait()) {
            this.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * portraitPercent);
        } else {
            this.height = landHeight;
        }
    }


    /**
     * Mirror of the overload above; which one is chosen depends on whether the int or the float
     * comes first.
     */
    public final void heightMix(float landPercent, int portraitHeight) {
        if (isPortrait()) {
            this.height = portraitHeight;
        } else {
            this.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * landPercent);
        }
    }

    /**
     * Landscape width is a fraction of the display width, portrait width is fixed.
     */
    public final void widthMix(float landPercent, int portraitWidth) {
        if (isPortrait()) {
            this.width = portraitWidth;
        } else {
            this.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * landPercent);
        }
    }

    /**
     * Portrait width as a fraction, landscape fixed: widthPixels 1080 at 0.8 gives 864.
     */
    public final void widthMix(int landWidth, float portraitPercent) {
        if (isPortrait()) {
            this.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * portraitPercent);
        } else {
            this.width = landWidth;
        }
    }
}
