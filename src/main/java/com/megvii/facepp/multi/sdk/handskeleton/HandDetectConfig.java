/*
 * Carries a detection region and a minimum hand size; roi starts null and minHandSize 0 until set,
 * and neither setter checks its value.
 */
package com.megvii.facepp.multi.sdk.handskeleton;

/**
 * 手势配置信息
 */
public class HandDetectConfig {
    /**
     * ROI区域检测
     */
    private HandRect roi;
    /**
     * 允许使用者控制最小可以识别到的手势大小。
     */
    private int minHandSize;

    public int getMinHandSize() {
        return minHandSize;
    }

    public HandRect getRoi() {
        return roi;
    }

    public void setMinHandSize(int minHandSize) {
        this.minHandSize = minHandSize;
    }

    public void setRoi(HandRect roi) {
        this.roi = roi;
    }
}
