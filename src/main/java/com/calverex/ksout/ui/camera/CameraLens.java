/*
 * Holds per-facing camera settings as public ints: a camera rotation that getCameraOri adds to the
 * sensor orientation, plus a frame rotation and a clip value for each facing. Instances come only
 * from Builder, whose setters fill one target; any field not set stays 0.
 */
package com.calverex.ksout.ui.camera;

public class CameraLens {
    public int frontFrameRotation;
    public int frontClip;

    public int frontCameraRotation;

    public int backFrameRotation;
    public int backClip;

    public int backCameraRotation;



    private CameraLens() {

    }

    /**
     * build returns the same target each time, so setter calls made after build still change the
     * instance already returned.
     */
    public static class Builder {
        CameraLens target = null;
        public Builder() {
            target = new CameraLens();
        }

        public Builder backCameraRotation(int cr) {
            target.backCameraRotation = cr;
            return this;
        }

        public Builder backClip(int backClip) {
            target.backClip = backClip;
            return this;
        }

        public Builder backFrameRotation(int backFrameRotation) {
            target.backFrameRotation = backFrameRotation;
            return this;
        }

        public CameraLens build() {
            return target;
        }

        public Builder frontCameraRotation(int cr) {
            target.frontCameraRotation = cr;
            return this;
        }

        public Builder frontClip(int frontClip) {
            target.frontClip = frontClip;
            return this;
        }

        public Builder frontFrameRotation(int frontFrameRotation) {
            target.frontFrameRotation = frontFrameRotation;
            return this;
        }
    }


}
