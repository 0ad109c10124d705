/*
 * Carries one segmentation output: the source image bytes, a float array of alpha values and the
 * width and height they refer to. BodySegmentJni.segmentFrame returns this type.
 */
package com.megvii.facepp.multi.sdk.segment;

public class SegmentResult {
    //原图
    private byte[] originImage;
    //分割数据 alpha 通道
    private float[] segResult;
    private int imageWidth;
    private int imageHeight;

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public byte[] getOriginImage() {
        return originImage;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's edits are seen by every holder of
     * this result.
     */
    public float[] getSegResult() {
        return segResult;
    }


    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setOriginImage(byte[] originImage) {
        this.originImage = originImage;
    }

    public void setSegResult(float[] segResult) {
        this.segResult = segResult;
    }
}
