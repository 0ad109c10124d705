/*
 * Integer status codes for face detection and photo checks, plus getMessage, which turns a code
 * into a Chinese message for display. SUCCESS is 0 and INVALID_PARAMS is -1. The face-count codes
 * are 0x10 and 0x20. The quality, pose, position and lighting codes run from 0x30 to 0x40, and
 * 0x60 marks camera settings.
 */
package com.calverex.ksout.result;

public class ResultCode {

    // 成功
    public static final int SUCCESS = 0;
    // 无效参数
    public static final int INVALID_PARAMS = -1;
    // 无人脸
    public static final int NO_FACE = 0x10;
    // 多人脸
    public static final int MULTIPLE_FACES = 0x20;
    // 五官清晰度不够
    public static final int INVALID_SHARPNESS = 0x30;
    // 眼睛状态为非正常状态(闭眼,眼睛被遮住或戴眼镜等)
    public static final int INVALID_EYE_STATUS = 0x31;
    // 嘴巴状态为非正常状态(张嘴)
    public static final int INVALID_MOUTH_STATUS = 0x32;
    // 俯仰角非法
    public static final int INVALID_PITCH = 0x33;
    // 偏航角非法
    public static final int INVALID_YAW = 0x34;
    // 翻滚角非法
    public static final int INVALID_ROLL = 0x35;
    // 人脸未水平居中
    public static final int FACE_NOT_CENTER_HORIZONTAL = 0x36;
    // 头顶与上边沿距离不符合要求
    public static final int INVALID_HAIR_TOP_MARGIN = 0x37;
    // 眉毛与上边沿距离不符合要求
    public static final int INVALID_EYE_TOP_MARGIN = 0x38;
    // 人脸宽度不符合要求
    public static final int INVALID_FACE_WIDTH = 0x39;
    // 采光异常
    public static final int INVALID_EYE_LIGHT = 0x40;
    // 相机识别参数设置不当
    public static final int INVALID_CAMERA_CONFIG = 0x60;

    /**
     * Looks the code up in a switch and returns its text. SUCCESS, INVALID_CAMERA_CONFIG and any
     * value not listed fall to the default branch and return the empty string, so getMessage(0x60)
     * yields "".
     */
    public static String getMessage(int code){
        String message = "";
        switch (code){
            // Placing default first does not change matching: Java checks every case label before
            // taking default, and this branch only breaks, leaving message empty.
            default:
                break;
            case ResultCode.INVALID_PARAMS:
                message = "无效的入参";
                break;
            case ResultCode.NO_FACE:
                message = "未检测到人脸";
                break;
            case ResultCode.MULTIPLE_FACES:
                message = "检测到多人脸";
                break;
            case ResultCode.INVALID_EYE_STATUS:
                message = "非正常眼睛状态（闭眼、遮住、戴眼镜）";
                break;
            case ResultCode.INVALID_MOUTH_STATUS:
                message = "非正常嘴巴状态（张嘴）";
                break;
            case ResultCode.INVALID_PITCH:
                message = "低头(或仰头)";
                break;
            case ResultCode.INVALID_YAW:
                message = "左侧脸(或右侧脸)";
                break;
            case ResultCode.INVALID_ROLL:
                message = "左偏头(或右偏头)";
                break;
            case ResultCode.FACE_NOT_CENTER_HORIZONTAL:
                message = "人脸未水平居中";
                break;
            case ResultCode.INVALID_HAIR_TOP_MARGIN:
                message = "头顶与上边沿距离不符合要求";
                break;
            case ResultCode.INVALID_EYE_TOP_MARGIN:
                message = "眉毛与上边沿距离不符合要求";
                break;
            case ResultCode.INVALID_FACE_WIDTH:
                message = "人脸宽度不符合要求";
                break;
            // Case order has no effect on lookups because each constant is distinct, so
            // INVALID_SHARPNESS being listed late changes nothing.
            case ResultCode.INVALID_SHARPNESS:
                message = "五官清晰度不够";
                break;
            case ResultCode.INVALID_EYE_LIGHT:
                message = "未正视前方";
                break;
        }
        // Never null: message starts as an empty string and every case assigns a literal.
        return message;
    }

}
