/*
 * Plain field holder for one face found in a photo: image path and size, eye and mouth types,
 * confidence, face and body rectangles, blurness, and roll, yaw and pitch angles.
 */
package com.calverex.ksout.result;

import android.graphics.Rect;

public class PhotoFaceAttr {
    // 图片路径
    public String path;
    // 基准图片宽
    public int width;
    // 基础图片高
    public int height;
    // 左眼类型
    public int leftEyeType;
    // 右眼类型
    public int rightEyeType;
    // 嘴巴类型
    public int mouthType;
    // 人脸信任度
    public float confidence;
    // 人脸框
    public Rect faceRect;
    public Rect bodySegmentRect;
    public float blurness;
    public float roll;
    public float yaw;
    public float pitch;

}
