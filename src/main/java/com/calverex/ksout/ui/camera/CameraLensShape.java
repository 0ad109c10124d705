/*
 * Names the four capture-area shapes by string key; CameraAssetMaskView.setShape maps each key to
 * an internal code from 0 to 3 and rejects any other string.
 */
package com.calverex.ksout.ui.camera;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 快拍需要控制需要显示的快拍范围，模板的类型<br>
 */
public final class CameraLensShape {

    /**
     * 矩形快拍区域
     */
    public static final String RECTANGLE = "rectangle";
    /**
     * 正方形快拍区域
     */
    public static final String SQUARE = "square";
    /**
     * 圆形快拍区域
     */
    public static final String CIRCLE = "circle";
    /**
     * 人脸快拍区域
     */
    public static final String HUMAN_FACE = "humanFace";

    @StringDef({ RECTANGLE, SQUARE, CIRCLE, HUMAN_FACE })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Shape {}
}
