/*
 * Holds one frame's face-analysis measurements: pose angles, blurriness, margin percentages, the
 * detected face and a matting bitmap, plus a status code and a description. Producers fill the
 * public fields, and the valid methods compare them with caller-supplied limits. reset returns
 * every field except pathName to zero, null or empty, so the object can be reused between frames.
 */
package com.calverex.ksout;

import android.graphics.Bitmap;

import com.megvii.facepp.multi.sdk.FaceDetectApi;

/**
 * 面相传递对象
 * 在 {@link com.calverex.ksout.FaceEngineUtils} 里面分析
 *
 */
public class FaceDetectInfo {

    public String pathName = "";

    /**
     * 记录当前信息状态
     */
    public int status;

    public String description = "";
    public float bottomMarginPercent;
    public float topMarginPercent;
    public float leftMarginPercent;
    public float rightMarginPercent;

    public FaceDetectApi.Face face = null;
    public Bitmap mattingBitmap = null;

    public float pitch;
    public float yaw;
    public float roll;

    public float blurness;

    public FaceDetectInfo() {
    }

    public void reset() {
        status = 0;

        face = null;
        mattingBitmap = null;

        description = "";

        blurness = 0;
        pitch = 0;
        yaw = 0;
        roll = 0;

        topMarginPercent = 0;
        bottomMarginPercent = 0;
        leftMarginPercent = 0;
        rightMarginPercent = 0;
    }

    /**
     * 验证 blurness
     *
     * @param maxBlurness
     * @return
     */
    public boolean validBlurness(int maxBlurness) {
        // Strict upper bound, so a blurness equal to maxBlurness fails; the int limit is widened
        // to float for the comparison.
        return blurness < maxBlurness;
    }

    /**
     * 验证 pitch
     *
     * @param min
     * @param max
     * @return
     */
    public boolean validPitch(float min, float max) {
        // Pose and margin checks use inclusive bounds, so values equal to min or max pass.
        return this.pitch >= min && this.pitch <= max;
    }

    public boolean validBottomMarginPercent(float min, float max) {
        return this.bottomMarginPercent >= min && this.bottomMarginPercent <= max;
    }

    public boolean validTopMarginPercent(float min, float max) {
        return this.topMarginPercent >= min && this.topMarginPercent <= max;
    }

    public boolean validLeftMarginPercent(float min, float max) {
        return this.leftMarginPercent >= min && this.leftMarginPercent <= max;
    }

    public boolean validRightMarginPercent(float min, float max) {
        return this.rightMarginPercent >= min && this.rightMarginPercent <= max;
    }

    /**
     * 验证 yaw
     *
     * @param min
     * @param max
     * @return
     */
    public boolean validYaw(float min, float max) {
        return this.yaw >= min && this.yaw <= max;
    }

    /**
     * 验证 roll
     *
     * @param min
     * @param max
     * @return
     */
    public boolean validRoll(float min, float max) {
        return this.roll >= min && this.roll <= max;
    }

    /**
     * 验证 嘴巴
     *
     * @return
     */
    public boolean validMouthStatus(boolean openMouth) {
        if (face == null) return false;

        // With openMouth, any mouthType above 1 passes; without it, only mouthType 2 passes.
        return openMouth ? this.face.mouthType > 1 : this.face.mouthType == 2;
    }


    /**
     * 验证 左眼
     *
     * @return
     */
    public boolean validLeftEyeStatus() {
        // Requires face to be set; unlike validMouthStatus, neither this method nor
        // validRightEyeStatus has a null guard.
        return this.face.leftEyeType == 0;
    }

    public boolean validRightEyeStatus() {
        return this.face.rightEyeType == 0;
    }

}
