/*
 * Plain value holder for one eye's gaze estimate. It stores a center point, a three-component
 * direction vector, roll, pitch and yaw angles, and an eye height-to-width ratio. Every field is a
 * float read and written through its own getter and setter without checks, so a fresh instance
 * holds 0 everywhere. toString lists the fields in a fixed order that differs from the declaration
 * order.
 */
package com.megvii.facepp.multi.sdk.gaze;

public class GazeInfo {
    /*
     * 中心点X坐标
     */
    private float centerX;
    /*
     * 中心点Y坐标
     */
    private float centerY;

    /*
     * 眼睛高宽比
     */
    private float hwRatio;

    /*
     * 俯仰角
     */
    private float pitch;

    /*
     * 翻滚角
     */
    private float roll;

    /*
     * 视线方向向量
     */
    private float vectorX;
    /**
     * vectorY and vectorZ complete the direction vector started by vectorX; the three are set
     * separately and never normalized here.
     */
    private float vectorY;
    private float vectorZ;
    /*
     * 偏航角
     */
    private float yaw;

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getHwRatio() {
        return hwRatio;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getVectorX() {
        return vectorX;
    }

    public float getVectorY() {
        return vectorY;
    }

    public float getVectorZ() {
        return vectorZ;
    }

    public float getYaw() {
        return yaw;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setHwRatio(float hwRatio) {
        this.hwRatio = hwRatio;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setVectorX(float vectorX) {
        this.vectorX = vectorX;
    }

    public void setVectorY(float vectorY) {
        this.vectorY = vectorY;
    }

    public void setVectorZ(float vectorZ) {
        this.vectorZ = vectorZ;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }


    @Override
    public String toString() {
        // For a fresh instance the output begins "GazeInfo{centerX=0.0, centerY=0.0, vectorX=0.0"
        // and ends with "hwRatio=0.0}", since the angles come before the ratio.
        final StringBuffer sb = new StringBuffer("GazeInfo{");
        sb.append("centerX=").append(centerX);
        sb.append(", centerY=").append(centerY);
        sb.append(", vectorX=").append(vectorX);
        sb.append(", vectorY=").append(vectorY);
        sb.append(", vectorZ=").append(vectorZ);
        sb.append(", roll=").append(roll);
        sb.append(", pitch=").append(pitch);
        sb.append(", yaw=").append(yaw);
        sb.append(", hwRatio=").append(hwRatio);
        sb.append('}');
        return sb.toString();
    }
}
