/*
 * Holds one image for detection: the pixel bytes, width, height, pixel format code and rotation.
 * These are set through the nested Builder and read back by FaceDetectApi.detectFace, which calls
 * checkContent first and returns null if it fails. The object keeps the caller's byte array
 * reference, so changing that array after build changes the image.
 */
package com.megvii.facepp.multi.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 构建FacePPImage调用：
 * FacePPImage image = new FacePPImage.Builder()
 * .setData(cameraFrame)
 * .setHeight(previewFrame.height)
 * .setWidth(previewFrame.width)
 * .setMode(IMAGE_MODE_NV21)
 * .setRotation(previewFrame.rotation)
 * .build();
 */
public class FacePPImage {

    /**
     * 图像格式 RGBA
     */
    public static final int IMAGE_MODE_RGBA=3;

    /**
     * 图像格式 BGR格式
     */
    public static final int IMAGE_MODE_BGR=1;

    /**
     * 图像格式 NV21
     */
    public static final int IMAGE_MODE_NV21=2;

    /**
     * 图像格式 RGB
     */
    public static final int IMAGE_MODE_RGB=4;

    /**
     *图像格式 GRAY
     */
    public static final int IMAGE_MODE_GRAY=5;

    /**
     * 人脸方向：正向
     */
    public static final int FACE_UP = 0;

    /**
     * 人脸旋转90度
     */
    public static final int FACE_RIGHT = 90;

    /**
     * 人脸旋转270度
     */
    public static final int FACE_LEFT = 270;

    /**
     * 人脸旋转180度
     */
    public static final int FACE_DOWN = 180;

    /**
     * When a Builder setter is not called, the defaults are null data, zero sizes, mode 0 and
     * angle 0.
     */
    private int angle;
    private byte[] imageData = null;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int imageMode=0;

    protected FacePPImage(Builder builder) {
        this.imageData = builder.imageData;
        this.imageWidth = builder.imageWidth;
        this.imageHeight = builder.imageHeight;
        this.imageMode = builder.imageMode;
        this.angle = builder.angle;
    }

    /**
     * 验证数据有效性
     * @return
     */
    public boolean checkContent(){
        // Zero sizes pass this check. Any non-null array then passes the length check too, because
        // 0×0 is 0.
        if(imageWidth < 0 || imageHeight < 0){
            return false;
        }
        // Requires at least one byte per pixel whatever the mode, so 640×480 needs 307200 bytes.
        if(imageData == null || imageData.length < imageWidth * imageHeight){
            return false;
        }

        // Accepts modes 1 to 5, the five declared formats. The Builder default of 0 fails, so
        // setMode is required.
        if(this.imageMode < IMAGE_MODE_BGR || this.imageMode > IMAGE_MODE_GRAY){
            return false;
        }

        // Only the four FACE_* rotations pass; the default 0 equals FACE_UP.
        if(this.angle != 0 && this.angle != 90 && this.angle != 270 && this.angle != 180){
            return false;
        }
        return true;
    }

    public int getAngle() {
        return angle;
    }

    public byte[] getData() {
        return imageData;
    }

    public int getHeight() {
        return imageHeight;
    }

    public int getMode() {
        return imageMode;
    }

    public int getWidth() {
        return imageWidth;
    }


//------------------------------------- Builder 声明 -------------------------------------//
    public static class Builder {

        private int angle;
        private byte[] imageData = null;
        private int imageWidth = 0;
        private int imageHeight = 0;
        private int imageMode = 0;

        public Builder() {
        }

        public FacePPImage build() {
            // Nothing is validated here. Invalid values are caught only when checkContent runs.
            return new FacePPImage(this);
        }

        public Builder setData(byte[] data) {
            this.imageData = data;
            return this;
        }

        public Builder setHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        /**
         * The annotations have source retention and declare no values, so any int is accepted here
         * and checked later.
         */
        public Builder setMode(@ImageMode int imageMode) {
            this.imageMode = imageMode;
            return this;
        }

        public Builder setRotation(@ImageRotation int rotation) {
            this.angle = rotation;
            return this;
        }

        public Builder setWidth(int imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        //--------------------------------常量声明--------------------------------//
        /**
         * 图片的旋转方向
         *
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ImageRotation {
        }

        /*
         * 用于指定图片的类型
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ImageMode {
        }
    }
}
