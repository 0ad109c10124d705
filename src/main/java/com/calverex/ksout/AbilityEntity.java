/*
 * Describes one capability as an integer code plus Chinese and English display names; the
 * constants 1 to 8 are the only values the Code annotation admits.
 */
package com.calverex.ksout;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AbilityEntity{
    public static final int FACE_DETECT = 1;
    public static final int FACEPLUS_DETECT = 2;
    public static final int FACE_COMPARE = 3;
    public static final int DENSE_LMK = 4;
    public static final int SKELETON_DETECT = 5;
    public static final int SEGMENT = 6;
    public static final int HAND_DETECT = 7;
    public static final int SCENE = 8;

    /**
     * Source retention means this IntDef range is checked by lint only, so any int can still reach
     * the constructor at runtime.
     */
    @IntDef({FACE_DETECT, FACEPLUS_DETECT, FACE_COMPARE, DENSE_LMK, SKELETON_DETECT, SEGMENT, HAND_DETECT, SCENE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}

    public @Code int code ;
    public String zhName;
    public String enName;

    public AbilityEntity(@Code int code, String zhName, String enName) {
        this.code = code;
        this.zhName = zhName;
        this.enName = enName;
    }

}
