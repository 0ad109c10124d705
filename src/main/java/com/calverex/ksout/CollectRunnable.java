/*
 * Worker loop for face-standard checking that runs on a caller-supplied thread and reports through
 * a Handler instead of callbacks. Camera code feeds frames with offer, which drops them while
 * paused. run takes each frame, normalises it with dealOriginalFrameIfN, verifies it, and posts
 * messages whose what field is the result code. The loop starts paused, so resumeInternal must be
 * called before frames are accepted, and an eligible success pauses it again. cancel ends the loop
 * and wakes the blocking take with an empty frame.
 */
package com.calverex.ksout;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.result.ResultCode;
import com.calverex.ksout.utils.NV212BitmapTransfer;

import java.util.concurrent.ArrayBlockingQueue;

public class CollectRunnable implements Runnable {

    private boolean enableMouthOpen; // 张嘴
    private ArrayBlockingQueue<NV21Frame> frameQueue = new ArrayBlockingQueue<>(2); // NV21Frame 数据队列

    /**
     * True initially, so offer discards frames until resumeInternal is called.
     */
    private boolean pause = true;    // 循环识别暂停
    private boolean running = true;  // 线程运行

    private Handler mHandler = null; // 回调接口
    private NV212BitmapTransfer transfer = null; // 依靠 nv21 数据生成 bitmap 的渠道

    private int lastCode = -2;
    private long lastShowTime = 0; // 上一次提示的时间，毫秒

    @Override
    public void run() {
        while (running) {
            try {
                NV21Frame frame = frameQueue.take(); // 没有的话就等待

                // Frames that were already queued when pause was set are still taken, but they are
                // discarded here.
                if (isPaused() || frame == null || frame.nv21 == null)
                    continue;

                dealOriginalFrameIfN(frame); // 处理原始数据：旋转、镜像和裁减

                /// 裁减之后，校验参数不能再使用原来的，height 和 width 可能已经交换
                if (frame.nv21 == null) {
                    sendMessage(ResultCode.INVALID_CAMERA_CONFIG, "\u76f8\u673a\u53c2\u6570\u914d\u7f6e\u9519\u8bef");
                    continue;
                }

                // 分析
                FaceResult<Bitmap> result = FaceEngineUtils.verifyPhotoToStandard(frame.nv21, frame.width, frame.height,
                        enableMouthOpen, transfer);

                // 代码为 0 时发送整个结果
                if (result.code == ResultCode.SUCCESS) {
                    // On success the whole FaceResult is sent as msg.obj, while other codes send
                    // only the message string, so the receiver must check what before casting obj.
                    sendMessage(result.code, result);
                    // 符合标准后不再处理图像
                    if (result.eligible)
                        pause();

                    continue;
                }

                // 不符合证件照标准，检查提示代码，
                // 与上一次代码不一致，立即提示
                if (lastCode != result.code) {
                    lastCode = result.code;
                    lastShowTime = System.currentTimeMillis();
                    sendMessage(result.code, result.message);

                } else if ((System.currentTimeMillis() - lastShowTime) >= 3000) {
                    // 代码一样，三秒提示一次
                    lastShowTime = System.currentTimeMillis();
                    sendMessage(result.code, result.message);

                }

            } catch (InterruptedException e) {

            }
        }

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
     * 使用前的配置：
     * 设置一个 handler 给外部之间通信
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 暂停
     *
     */
    public void pause() {
        this.pause = true;
    }


    /**
     * 取消任务，并放入一个空帧唤醒等待中的队列
     *
     */
    public final void cancel() {
        // Clearing mHandler silences a frame that is still being analysed. The empty frame then
        // unblocks take, the paused check skips it, and the running test ends the loop.
        running = false;
        pause();

        mHandler = null;
        frameQueue.clear();
        frameQueue.offer(new NV21Frame());
    }


    /**
     * 恢复
     *
     */
    public void resumeInternal() {
        this.pause = false;
    }

    /**
     * 是否暂停
     *
     */
    public boolean isPaused() {
        return pause;
    }

    /**
     * 是否运行
     *
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 发送一个信号
     *
     * @param what - 代码
     */
    private void sendEmptyMessage(int what) {
        if (mHandler != null)
            mHandler.sendEmptyMessage(what);
    }

    /**
     * 发送一个信号，主要用于接收面相分析的结果{@link FaceResult}
     *
     * @param obj  - 信息携带内容
     * @param what - 代码
     */
    private void sendMessage(int what, Object obj) {
        if (mHandler != null) {
            // Messages are dropped when no handler is set, which includes the time after cancel.
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 只管往队列里面扔，如果队列长的话，出去的东西没有进来的新，收集照就会存在旧数据，这不合要求，所以先清空一下
     *
     * @param nv21          相机的显示未处理的数据 nv21 格式
     * @param frameRotation 帧的角度
     * @param facing        帧的facing
     */
    public void offer(@Nullable byte[] nv21, int facing, int frameRotation) {
        // A paused offer returns without clearing, so the queue keeps whatever it held before the
        // pause.
        if (isPaused())
            return;

        // Clearing and then offering keeps only the newest frame in the two-slot queue.
        frameQueue.clear();
        frameQueue.offer(new NV21Frame(nv21, facing, frameRotation));
    }

    /**
     * 只管往队列里面扔，如果队列长的话，出去的东西没有进来的新，收集照就会存在旧数据，这不合要求，所以先清空一下
     *
     * @param frame 相机的显示未处理的数据 nv21 格式
     */
    public void offer(NV21Frame frame) {
        if (isPaused())
            return;

        frameQueue.clear();
        frameQueue.offer(frame);
    }

    /**
     * 相机中拿到的数据，需要处理一下
     *
     * @param frame
     */
    public static void dealOriginalFrameIfN(@NonNull NV21Frame frame) {
        // Static, so it needs no instance. Negative facing skips every step, and each step reads
        // the dimensions that the step before left in the frame.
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
