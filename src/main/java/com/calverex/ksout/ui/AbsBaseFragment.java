/*
 * Base fragment that inflates getLayoutId into a root view, runs findView on it in onCreateView,
 * and then calls onLazyLoad from onViewCreated after the framework has received that view. It
 * keeps the root view for findViewById lookups. eCallback forwards events, together with that root
 * view, to an optional OnEventCallback.
 */
package com.calverex.ksout.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 碎片基类：
 * 创建视图时加载 {@link #getLayoutId()} 并执行 {@link #findView(View)}，视图创建完成之后执行 {@link #onLazyLoad()}
 */
public abstract class AbsBaseFragment extends Fragment {

    private View rootView = null;
    private OnEventCallback onEventCallback = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        findView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLazyLoad();
    }

    /**
     * 碎片布局
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 查找控件
     *
     * @param root - 根视图
     */
    public abstract void findView(View root);

    /**
     * 视图创建完成之后调用
     */
    public abstract void onLazyLoad();

    /**
     * 在根视图中查找控件
     */
    public <T extends View> T findViewById(@IdRes int id) {
        // Works only after onCreateView has set rootView; before that the field is null.
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 回调方法
     *
     * @param event - 事件，-1 为返回
     * @param data  - 携带的数据
     */
    protected void eCallback(int event, @Nullable Bundle data) {
        // If no callback has been set, the event is dropped without notice.
        if (onEventCallback != null)
            onEventCallback.callback(event, rootView, data);
    }

    public void setOnEventCallback(OnEventCallback onEventCallback) {
        this.onEventCallback = onEventCallback;
    }
}
