/*
 * Runs face-standard checking on camera frames in a background AsyncTask. The camera side calls
 * offer with raw NV21 data, and doInBackground takes each frame, rotates, mirrors and clips it,
 * then passes it to FaceEngineUtils.verifyPhotoToStandard. Failed checks become throttled progress
 * messages for CollectCallback.onProgress, and the first result carrying a bitmap ends the task
 * and reaches onFinish. Call setEnableMouthOpen and setTransfer before executeMyself, because the
 * worker reads those fields on every frame. cancelTask stops the task by setting the cancel flag
 * and pushing an empty frame that unblocks the waiting take.
 */
package com.calverex.ksout;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.utils.NV212BitmapTransfer;

import java.util.concurrent.ArrayBlockingQueue;

public class CollectAsyncTask extends AsyncTask<Void, String, FaceResult<Bitmap>> {

    private boolean enableMouthOpen; // 张嘴
    private ArrayBlockingQueue<NV21Frame> frameQueue = null; // NV21Frame 数据队列

    private CollectCallback callback = null; // 回调接口
    private NV212BitmapTransfer transfer = null; // 依靠 nv21 数据生成 bitmap 的渠道

    /**
     * Starts at -2 so the first result whose code differs from -2 is published at once instead of
     * waiting for the three-second repeat.
     */
    private int lastCode = -2;
    private long lastShowTime = 0; // 上一次提示的时间，毫秒

    public CollectAsyncTask(ArrayBlockingQueue<NV21Frame> frameQueue, CollectCallback callback) {
        this.frameQueue = frameQueue;
        this.callback = callback;

        // A null queue is replaced with a capacity-two queue, so offer and take never touch null.
        if (frameQueue == null)
            this.frameQueue = new ArrayBlockingQueue<>(2);
    }

    @Override
    protected FaceResult<Bitmap> doInBackground(Void... params) {

        try {
            while (!isCancelled()) {
                NV21Frame frame = frameQueue.take(); // 没有的话就等待

                // An empty frame, such as the one cancelTask offers, just sends the loop back to
                // its isCancelled check.
                if (frame.nv21 == null)
                    continue;

                dealOriginalFrameIfN(frame); // 处理原始数据：旋转、镜像和裁减

                /// 裁减之后，校验参数不能再使用原来的，height 和 width 可能已经交换
                if (frame.nv21 == null) {
                    publishProgress("\u6444\u50cf\u914d\u7f6e\u9519\u8bef");
                    continue;
                }

                // 分析
                FaceResult<Bitmap> result = FaceEngineUtils.verifyPhotoToStandard(frame.nv21, frame.width, frame.height,
                        enableMouthOpen, transfer);

                // 如果符合证件照标准，以返回 bitmap，退出循环
                if (result.t != null) {
                    // Returning here hands the result to onPostExecute on the main thread.
                    return result;

                }

                // 不符合证件照标准，检查提示代码，
                // 与上一次代码不一致，立即提示
                if (lastCode != result.code) {
                    lastCode = result.code;
                    lastShowTime = System.currentTimeMillis();
                    // Example: code A at 0 ms, A at 1000 ms, A at 3100 ms and B at 3200 ms publish
                    // at 0, 3100 and 3200 ms; the repeat at 1000 ms is dropped.
                    publishProgress(result.message);

                } else if ((System.currentTimeMillis() - lastShowTime) >= 3000) {
                    // 代码一样，三秒提示一次
                    lastShowTime = System.currentTimeMillis();
                    publishProgress(result.message);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reached after cancellation or interruption; onPostExecute skips a null result.
        return null;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (!isCancelled() && callback != null)
            callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(FaceResult<Bitmap> result) {
        super.onPostExecute(result);

        if (!isCancelled() && callback != null && result != null)
            callback.onFinish(result);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null)
            callback.onCancel();
    }

    /**
     * 使用前的配置：
     * 张嘴选项
     *
     */
    public void setEnableMouthOpen(boolean enableMouthOpen) {
        this.enableMouthOpen = enableMouthOpen;
    }

    /**
     * 使用前的配置：
     * 渠道设置
     *
     * @param transfer
     */
    public void setTransfer(NV212BitmapTransfer transfer) {
        this.transfer = transfer;
    }

    /**
     * 在线程池中启动任务
     *
     */
    public final void executeMyself() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 取消任务，并放入一个空帧唤醒等待中的队列
     *
     */
    public final void cancelTask() {
        // cancel(false) does not interrupt the worker, so the frame offered below is what wakes a
        // take that is blocked on an empty queue.
        cancel(false);
        release();
        // The null data makes the loop skip this frame before any processing, and facing -1 would
        // also make dealOriginalFrameIfN return early.
        offer(-1, 0, 0, null, null, 0, 0);
    }

    /**
     * 释放资源
     *
     * 不需要识别时不再观察，关闭相机等其它处理由外部回调的 {@link CollectCallback#onCancel()} 做处理
     *
     * 在销毁相关页面时，要调用这个方法
     *
     */
    public void release() {
        callback = null;
    }

    /**
     * 收集和识别的回调接口
     * 这些方法都是在主线程里面执行
     *
     */
    public interface CollectCallback {

        /**
         * 识别出了一个结果
         * @param result
         */
        void onFinish(@NonNull FaceResult<Bitmap> result);

        /**
         * 识别进度状态
         * @param status
         */
        void onProgress(String status);

        /**
         * 识别被取消
         */
        void onCancel();
    }

    /**
     * 只管往队列里面扔，如果队列长的话，出去的东西没有进来的新，收集照就会存在旧数据，这不合要求，所以先清空一下
     * @param facing ks_facing
     * @param clip ks_clip
     * @param verticalState verticalState
     * @param nv21 相机的显示未处理的数据 nv21 格式
     * @param clipRect 裁减的矩形
     * @param width 相机的默认的宽
     * @param height 相机的默认的高
     */
    public void offer(int facing, int clip, int verticalState, @Nullable Rect clipRect,
                      @Nullable byte[] nv21, int width, int height) {

        // Clearing first leaves at most the newest frame queued, so the worker never analyses a
        // stale frame left over from a slow check.
        frameQueue.clear();
        frameQueue.offer(new NV21Frame(facing, clip, verticalState, clipRect, nv21, width, height));
    }

    /**
     * 相机中拿到的数据，需要处理一下
     *
     * @param frame
     */
    private void dealOriginalFrameIfN(@NonNull NV21Frame frame) {
        // Negative facing marks a frame that needs no rotation, mirroring or clipping. Order
        // matters here: rotation may swap width and height, and the mirror and clip calls read the
        // updated dimensions back from the frame.
        if (frame.facing < 0)
            return;

        // 先转一下
        KsNV21Utils
                .rotateYUV420(frame.nv21, frame.width, frame.height,
                        frame.frameRotation, frame);

        // clip 为 1 时还需要镜像翻转一下
        if (frame.clip == 1)
            KsNV21Utils.mirrorNV21(frame.nv21, frame.width, frame.height, frame);

        // 根据给定的矩形对数据裁减
        KsNV21Utils.clipNV21(frame.nv21, frame.width, frame.height, frame.clipRect, frame);
    }

}
