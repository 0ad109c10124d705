/*
 * A singleton that forwards whole-body segmentation calls to the native segmentation bridge, using
 * the native handle held by the shared FaceppApi singleton. Every method reads that handle first
 * and treats zero as "no model loaded": the init overloads then return MG_RETCODE_NO_MODEL, the
 * two image methods return null, and release and reset do nothing. The four init overloads differ
 * only in how many options the caller sets, and all reach the same native init call. The Java
 * layer enforces no call order between init, segmentation, reset and release; it only guards the
 * image and the handle.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.jni.BodySegmentJni;
import com.megvii.facepp.multi.sdk.segment.SegmentConfig;
import com.megvii.facepp.multi.sdk.segment.SegmentResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 照片人体分割SDK基础接口
 *
 *
 * <strong> 获取BodySegmentApi实例
 * <pre>
 *     BodySegmentApi.getInstance();
 * </pre>
 * <p>
 * <p>
 * <strong> 人体分割引擎模式
 *
 * <pre>
 *     PRIMARY_CL_SECONDARY_GL, CL_FORCED, GL_FORCED, CPU_FORCED
 * </pre>
 */
public class BodySegmentApi {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static BodySegmentApi mInstance;
    /**
     * Values 0, 1, 2 and 3 (this one, CL_FORCED, GL_FORCED, CPU_FORCED) are the demotion choices;
     * the init overloads that take a demotion accept only this 0 to 3 range.
     */
    public static final int PRIMARY_CL_SECONDARY_GL = 0;
    public static final int CL_FORCED = 1;
    /**
     * Segment modes passed through unchanged as the segmentMode argument of the native init.
     */
    public static final int SEGMENT_MODE_FAST = 0;
    public static final int SEGMENT_MODE_ROBUST = 1;

    public static final int GL_FORCED = 2;
    public static final int CPU_FORCED = 3;


    /**
     * Source-only retention and no allowed values are declared, so any int compiles where these
     * annotations appear; only demotion gets a range check at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SegmentMode {
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface SegmentDemotion{

    }

    private BodySegmentApi() {

    }

    public static BodySegmentApi getInstance() {
        if (null == mInstance) {
            mInstance = new BodySegmentApi();
        }
        return mInstance;
    }

    /**
     * 人体分割
     *
     * @param faceppImage 人体分割照片数据内容
     * @return float[] 分割结果，图片无效或引擎未初始化时为null
     */
    public float[] bodySegment(FacePPImage faceppImage) {
        // A null image or one whose checkContent fails returns null before the native handle is
        // read.
        if (null == faceppImage || !faceppImage.checkContent()) {
            return null;
        }

        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle == 0) {
            return null;
        }

        // The float array comes straight from the native call and is returned as is.
        return BodySegmentJni.instance().bodySegment(mNativeHandle,
                faceppImage.getData(), faceppImage.getWidth(),
                faceppImage.getHeight(), faceppImage.getMode(), faceppImage.getAngle()
                );

    }


    /**
     * 初始化人体分割功能，demotion 使用 0
     */
    public int initBodySegment(int threadCount,
                               @SegmentMode int segmentMode) {
        // Thread counts below one are raised to one, so 0 or -4 both run with a single thread.
        if (threadCount < 1) {
            threadCount = 1;
        }
        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle != 0) {
            // This overload passes PRIMARY_CL_SECONDARY_GL (0) as demotion and false for both
            // smooth and blur.
            return BodySegmentJni.instance().
                    initBodySegment(mNativeHandle,
                            threadCount, segmentMode, PRIMARY_CL_SECONDARY_GL, false, false);

        }
        return FaceppApi.MG_RETCODE_NO_MODEL;
    }

    /**
     * 初始化人体分割功能
     * <p>
     * demotion 取值 0-3，超出范围返回 1
     */
    public int initBodySegment(int threadCount,
                               @SegmentMode int segmentMode,
                               @SegmentDemotion int demotion) {
        if (threadCount < 1) {
            threadCount = 1;
        }
        // The range check runs before the handle lookup, so demotion 4 or -1 yields
        // MG_RETCODE_INVALID_ARGUMENT even when no model is loaded.
        if (demotion<0||demotion>3){
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }

        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle != 0) {
            return BodySegmentJni.instance().
                    initBodySegment(mNativeHandle,
                            threadCount, segmentMode, demotion, false, false);

        }
        return FaceppApi.MG_RETCODE_NO_MODEL;
    }


    /**
     * 初始化人体分割功能
     * <p>
     * demotion 取值 0-3，超出范围返回 1
     */
    public int initBodySegment(int threadCount,
                               @SegmentMode int segmentMode,
                               @SegmentDemotion int demotion,
                               boolean smooth
    ) {
        if (threadCount < 1) {
            threadCount = 1;
        }

        if (demotion<0||demotion>3){
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }

        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle != 0) {
            // Smoothing is taken from the caller; blur is still fixed at false here.
            return BodySegmentJni.instance().
                    initBodySegment(mNativeHandle,
                            threadCount, segmentMode, demotion, smooth, false);
        }
        return FaceppApi.MG_RETCODE_NO_MODEL;
    }


    /***
     * smooth 平滑
     * isBlur 肖像渲染
     * @param configParams 分割配置
     * @return 初始化结果码
     */
    public int initBodySegment(SegmentConfig configParams) {
        // This writes the clamped thread count back into the caller's config object; a null config
        // throws NullPointerException here.
        if (configParams.getThreadCount() < 1) {
            configParams.setThreadCount(1);
        }
        if (configParams.getDemotion()<0||configParams.getDemotion()>3){
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }

        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle != 0) {
            return BodySegmentJni.instance().
                    initBodySegment(mNativeHandle,
                            configParams.getThreadCount(),
                            configParams.getSegmentMode(),
                            configParams.getDemotion(),
                            configParams.isSmooth(),
                            configParams.isBlur());
        }
        return FaceppApi.MG_RETCODE_NO_MODEL;
    }

    /**
     * 释放人体分割资源
     */
    public void releaseBodySegment() {
        // With no handle there is nothing to release, so the call returns quietly.
        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle == 0) {
            return;
        }
        BodySegmentJni.instance().releaseBodySegment(mNativeHandle);
    }

    /**
     *  用于重置某些状态
     */
    public void reset(){
        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle != 0) {
           BodySegmentJni.instance().reset(mNativeHandle);
        }
    }


    /**
     * Same guards and native arguments as bodySegment, but the native side returns a SegmentResult
     * instead of a bare float array.
     */
    public SegmentResult segmentFrame(FacePPImage faceppImage){
        if (null == faceppImage || !faceppImage.checkContent()) {
            return null;
        }

        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle == 0) {
            return null;
        }

        return BodySegmentJni.instance().segmentFrame(
                mNativeHandle,
                faceppImage.getData(),
                faceppImage.getWidth(),
                faceppImage.getHeight(),
                faceppImage.getMode(),
                faceppImage.getAngle());
    }

}
