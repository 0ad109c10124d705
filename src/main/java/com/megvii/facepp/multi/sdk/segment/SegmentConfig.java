/*
 * Holds body-segmentation settings. The defaults are still-image mode, two threads, the
 * performance setting of demotion, and smoothing and blur off. Being Serializable, the whole
 * object can be written out or passed along as one value.
 */
package com.megvii.facepp.multi.sdk.segment;

import java.io.Serializable;

public class SegmentConfig implements Serializable {

    //0-静态图像模式 ；1-视频模式
    private int segmentMode = 0;

    //线程数，默认2个，可以为1
    private int threadCount = 2;

    /**
     * 0  提升性能  为默认值
     * 1 提高精度
     */
    private int demotion = 0;

    //是否启用后处理效果
    private boolean isSmooth = false;

    //是否启用背景虚化
    private boolean isBlur = false;

    /**
     * Keeps every field at its declared default.
     */
    public SegmentConfig() {

    }

    public int getDemotion() {
        return demotion;
    }

    public int getSegmentMode() {
        return segmentMode;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean isBlur() {
        return isBlur;
    }

    public boolean isSmooth() {
        return isSmooth;
    }

    public void setBlur(boolean blur) {
        isBlur = blur;
    }

    public void setDemotion(int demotion) {
        this.demotion = demotion;
    }

    public void setSegmentMode(int segmentMode) {
        this.segmentMode = segmentMode;
    }

    public void setSmooth(boolean smooth) {
        isSmooth = smooth;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * Parameters follow the order initBodySegment uses after the handle: threadCount, segmentMode,
     * demotion, then the smooth and blur flags. No value is range-checked here.
     */
    public SegmentConfig(int threadCount, int segmentMode, int demotion, boolean smooth, boolean blur) {
        this.threadCount = threadCount;
        this.segmentMode = segmentMode;
        this.demotion = demotion;
        isSmooth = smooth;
        isBlur = blur;
    }
}
