/*
 * Base for AsyncTask work that shows a dialog while it runs. onPreExecute shows the dialog on the
 * main thread, and it is dismissed in onPostExecute on completion or in onCancelled after a
 * cancel. Subclasses supply doInBackground. executeMyself runs the task on the shared thread pool,
 * so several tasks can run in parallel instead of waiting in line on the default serial executor.
 */
package com.calverex.ksout.thread;

import android.app.Dialog;
import android.os.AsyncTask;

/**
 * 带加载中对话框的异步任务：开始时显示对话框，结束或取消时关闭
 */
public abstract class LoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Dialog loadingDialog; // 加载中的对话框

    public LoadingAsyncTask(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingDialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        loadingDialog.dismiss();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        loadingDialog.dismiss();
    }

    /**
     * 在线程池中启动任务
     *
     * @param params - 任务参数
     */
    @SafeVarargs
    public final void executeMyself(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
