/*
 * Holds one on/off smoothing switch per dense-landmark face part, exposed through plain getters
 * and setters. The ten fields follow the same order as the first ten part names in DlmkFaceLmks,
 * from HairLine to FaceMidLine, and there is no switch for Lmk81. Nothing in the class reads the
 * flags itself; they only carry the caller's choice to code that takes this config.
 */
package com.megvii.facepp.multi.sdk.denselmk;

/**
 * 人脸稠密点平滑配置
 * <p>
 * 各个部分的平滑初始默认都是开启状态
 */
public class DlmkSmoothConfig
{
    /**
     * Every flag starts true, so a fresh config smooths all parts until a setter turns one off.
     */
    private boolean isHearlineSmooth = true;
    private boolean isLeftEyebrowSmooth = true;
    private boolean isRightEyebrowSmooth = true;
    private boolean isLeftEyeSmooth = true;
    private boolean isRightEyeSmooth = true;
    private boolean isNoseMiddleSmooth = true;
    private boolean isNoseSmooth = true;
    private boolean isMouthSmooth = true;
    private boolean isContourSmooth = true;
    private boolean isFaceMidlineSmooth =true;

    /**
     * Getters return the stored flags as they are, with no derived or combined state.
     */
    public boolean isContourSmooth() {
        return isContourSmooth;
    }

    public boolean isFaceMidlineSmooth() {
        return isFaceMidlineSmooth;
    }

    public boolean isHearlineSmooth() {
        return isHearlineSmooth;
    }

    public boolean isLeftEyeSmooth() {
        return isLeftEyeSmooth;
    }

    public boolean isLeftEyebrowSmooth() {
        return isLeftEyebrowSmooth;
    }

    public boolean isMouthSmooth() {
        return isMouthSmooth;
    }

    public boolean isNoseMiddleSmooth() {
        return isNoseMiddleSmooth;
    }

    public boolean isNoseSmooth() {
        return isNoseSmooth;
    }

    public boolean isRightEyeSmooth() {
        return isRightEyeSmooth;
    }

    public boolean isRightEyebrowSmooth() {
        return isRightEyebrowSmooth;
    }

    /**
     * Setters only store the value, with no check, so any mix of enabled and disabled parts is
     * accepted.
     */
    public void setContourSmooth(boolean contourSmooth) {
        isContourSmooth = contourSmooth;
    }

    public void setFaceMidlineSmooth(boolean faceMidlineSmooth) {
        isFaceMidlineSmooth = faceMidlineSmooth;
    }

    public void setHearlineSmooth(boolean hearlineSmooth) {
        isHearlineSmooth = hearlineSmooth;
    }

    public void setLeftEyeSmooth(boolean leftEyeSmooth) {
        isLeftEyeSmooth = leftEyeSmooth;
    }

    public void setLeftEyebrowSmooth(boolean leftEyebrowSmooth) {
        isLeftEyebrowSmooth = leftEyebrowSmooth;
    }

    public void setMouthSmooth(boolean mouthSmooth) {
        isMouthSmooth = mouthSmooth;
    }

    public void setNoseMiddleSmooth(boolean noseMiddleSmooth) {
        isNoseMiddleSmooth = noseMiddleSmooth;
    }

    public void setNoseSmooth(boolean noseSmooth) {
        isNoseSmooth = noseSmooth;
    }

    public void setRightEyeSmooth(boolean rightEyeSmooth) {
        isRightEyeSmooth = rightEyeSmooth;
    }

    public void setRightEyebrowSmooth(boolean rightEyebrowSmooth) {
        isRightEyebrowSmooth = rightEyebrowSmooth;
    }
}
