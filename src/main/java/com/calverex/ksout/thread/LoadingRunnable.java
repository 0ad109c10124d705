package com.calverex.ksout.thread;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 带加载中对话框的后台任务，用 {@code new Thread(runnable).start()} 启动：
 * 主线程显示对话框，当前线程执行 {@link #background(Bundle)}，
 * 结果回到主线程交给 {@link #resultOnUI(Message, Bundle)}，最后关闭对话框
 */
public abstract class LoadingRunnable implements Runnable {

    private final Handler mHandler = new Handler(Looper.getMainLooper()); // 主线程
    private final Dialog loadingDialog; // 加载中的对话框
    private Bundle arguments = null; // 参数，background 与 resultOnUI 中使用同一个

    public LoadingRunnable(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });

        Message msg = background(arguments);
        // 没有返回结果时，使用一个默认的消息（what 为 0）
        final Message result = msg != null ? msg : new Message();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resultOnUI(result, arguments);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 后台执行的任务，在子线程中执行
     *
     * @param args - {@link #setArguments(Bundle)} 设置的参数
     * @return 交给 {@link #resultOnUI(Message, Bundle)} 的消息，可以为 null
     */
    @Nullable
    public abstract Message background(@Nullable Bundle args);

    /**
     * 更新界面，在主线程中执行
     *
     * @param msg  - 后台任务的结果，或 {@link #sendEmptyMessage(int)} 发送的消息
     * @param args - {@link #setArguments(Bundle)} 设置的参数
     */
    public abstract void resultOnUI(Message msg, @Nullable Bundle args);

    /**
     * 创建一个携带数据的消息
     *
     * @param data - 数据，通过 {@link Message#getData()} 取出
     */
    protected Message obtainDefaultMessage(Bundle data) {
        Message msg = new Message();
        msg.setData(data);
        return msg;
    }

    /**
     * 后台任务执行中，发送一个中间信号给 {@link #resultOnUI(Message, Bundle)}，不关闭对话框
     *
     * @param what - 代码
     */
    protected void sendEmptyMessage(int what) {
        final Message msg = new Message();
        msg.what = what;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resultOnUI(msg, arguments);
            }
        });
    }

    /**
     * 设置参数
     *
     * @param args - 参数
     * @return 当前任务
     */
    @NonNull
    public LoadingRunnable setArguments(@Nullable Bundle args) {
        this.arguments = args;
        return this;
    }
}
