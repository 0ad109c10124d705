/*
 * Maps numeric eye and mouth states to short Chinese labels for display; each method is a plain
 * switch with no shared state.
 */
package com.calverex.ksout.utils;

/**
 * 人脸属性文字说明，编号顺序同 FaceDetectApi.EyeStatus / FaceDetectApi.MouthStatus
 */

public final class FaceDetectUtils {

    /**
     * 眼睛状态说明
     *
     * @param eyeType 眼睛状态编号
     * @return 说明文字
     */
    public static String getEyeStatus(int eyeType) {
        String status = "";
        // Codes 0 to 5 have labels; any other value, negatives included, reaches default and
        // returns the empty string. Placing default first does not change matching, because a
        // switch jumps straight to the case that equals the value.
        switch (eyeType) {
            default:
                break;
            case 0:
                status = "睁眼";
                break;
            case 1:
                status = "闭眼";
                break;
            case 2:
                status = "戴眼镜睁眼";
                break;
            case 3:
                status = "戴眼镜闭眼";
                break;
            case 4:
                status = "戴墨镜";
                break;
            case 5:
                status = "被遮挡";
                break;
        }
        return status;
    }

    /**
     * 嘴巴状态说明
     *
     * @param mouthType 嘴巴状态编号
     * @return 说明文字
     */
    public static String getMouthStatus(int mouthType) {
        String status = "";
        // Codes 0 to 3 have labels; any other value returns the empty string.
        switch (mouthType) {
            default:
                break;
            case 0:
                status = "戴口罩";
                break;
            case 1:
                status = "嘴巴被遮挡";
                break;
            case 2:
                status = "闭嘴";
                break;
            case 3:
                status = "张嘴";
                break;
        }
        return status;
    }
}
