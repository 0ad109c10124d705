/*
 * Pairs a left-eye and a right-eye GazeInfo; both stay null until set, and the getters return the
 * stored objects themselves.
 */
package com.megvii.facepp.multi.sdk.gaze;

public class GazeResult {
    /*
     * 左眼凝视信息
     */
    private GazeInfo leftEyeGaze;
    /*
     * 右眼凝视信息
     */
    private GazeInfo rightEyeGaze;

    public GazeInfo getLeftEyeGaze() {
        return leftEyeGaze;
    }

    public GazeInfo getRightEyeGaze() {
        return rightEyeGaze;
    }

    public void setLeftEyeGaze(GazeInfo leftEyeGaze) {
        this.leftEyeGaze = leftEyeGaze;
    }

    public void setRightEyeGaze(GazeInfo rightEyeGaze) {
        this.rightEyeGaze = rightEyeGaze;
    }
}
