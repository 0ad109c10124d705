package com.calverex.ksout;

import com.calverex.ksout.utils.ConUtil;

/**
 * 人脸检测参数配置
 *
 * 人脸姿态:
 * -- pitch: 抬头和低头
 * -- roll: 翻转角，脑袋左右摆动
 * -- yaw: 左右侧脸
 */
public class FaceParameterConfig {

    public float faceConfidence; // 检测置信度，option
    public float cardFaceThreshold; // 用于证件照比较的最小阈值
    public float faceThreshold; // 用于普通照片比较的最小阈值

    public double clarity; // 人脸检测 - 图像清晰度

    public int faceHorizontalOffset; /// 人脸有效区域 - 水平偏移量，相对于垂直中心线
    public int minFaceWidth; /// 人脸有效区域 - 面部宽度有效区域中的面部最小宽度
    public int maxFaceWidth; /// 人脸有效区域 - 面部宽度有效区域中的面部最大宽度
    public int minHairTopMargin; /// 人脸有效区域 - 头顶范围内距离顶部的最小边距
    public int maxHairTopMargin; /// 人脸有效区域 ---- 头顶范围内距离顶部的最大边距
    public int minEyebrowTopMargin; /// 人脸有效区域 - 眉毛捕获范围最小距离顶部的边距
    public int maxEyebrowTopMargin; /// 人脸有效区域 - 眉毛捕获范围距离顶部的最大距离

    public boolean brightEnable; // 是否开启亮度检测
    public String backgroundColor; // 背景颜色识别 16 进制
    public boolean enableGlasses; // 是否允许戴眼镜

    public double maxCenterXY, minCenterXY; // 头部区域范围 X 和 Y 轴的最大值和和最小值
    public double maxVectorXY, minVectorXY; // 头部坐标系水平，竖直方向与单位平面坐标系的夹角范围值
    public double minVectorZ; // 头部坐标系与单位平面的夹角最小值
    public double minHWRatio; // 头部区域高宽比的最小比例值

    public double minPitch, maxPitch; // 允许的最大、最小 pitch 值 - 低头/抬头 弧度
    public double minRoll, maxRoll; // 允许的最大、最小 Roll 值 - 翻转角，脑袋左右摆动
    public double minYaw, maxYaw; // 允许的最大、最小 Yaw 值 - 侧脸
    public float blurness; // 允许的最大模糊程度

    public FaceParameterConfig() {
        faceConfidence = 0.9f;
        cardFaceThreshold = 0.55f;
        faceThreshold = 0.85f;

        brightEnable = false;
        enableGlasses = true;

        clarity = 6.5;

        faceHorizontalOffset = 10;
        minFaceWidth = 180;
        maxFaceWidth = 280;
        minHairTopMargin = 60;
        maxHairTopMargin = 110;
        minEyebrowTopMargin = 190;
        maxEyebrowTopMargin = 260;

        backgroundColor = "#FFFFFFFF";
        maxCenterXY = 0.7;
        minCenterXY = 0.3;
        maxVectorXY = 0.4;
        minVectorXY = -0.4;
        minVectorZ = 0.65;
        minHWRatio = 0.15;

        blurness = 0.02f;
        double maxPitch = ConUtil.toRadian(10);
        double minPitch = ConUtil.toRadian(15);

        double maxRol = ConUtil.toRadian(8);
        double minRol = -maxRol;

        double maxYaw = ConUtil.toRadian(8);
        double minYaw = -maxYaw;

        this.minPitch = -maxPitch;
        this.maxPitch = minPitch;

        this.minRoll = minRol;
        this.maxRoll = maxRol;

        this.minYaw = minYaw;
        this.maxYaw = maxYaw;
    }

}
