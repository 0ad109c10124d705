/*
 * Wraps the native hand detector behind a singleton that is created on first use. Every call first
 * fetches the shared native handle from FaceppApi and returns null or an error code when that
 * handle is 0. Once initHandDetect has been called, detectHand runs detection on an image and
 * returns one HandInfo per hand; each HandInfo carries only its index. getHandRectInfo,
 * getHandPoint and getGestureInfo pass that index back to the native side to fill in the rect and
 * confidence, the key points, or the gesture probabilities, which are then reduced to the single
 * most likely gesture. getConfig and setConfig move the region of interest and the minimum hand
 * size across as plain numbers.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.handskeleton.HandDetectConfig;
import com.megvii.facepp.multi.sdk.handskeleton.HandInfo;
import com.megvii.facepp.multi.sdk.handskeleton.HandRect;
import com.megvii.facepp.multi.sdk.jni.HandDetectJni;

public class HandDetectApi {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static HandDetectApi mInstance = null;

    private HandDetectApi() {
    }

    public static HandDetectApi getInstance() {
        if (mInstance == null) {
            mInstance = new HandDetectApi();
        }
        return mInstance;
    }

    /**
     * 检测图片中的手，返回手部信息，要求先调用初始化函数 {@link #initHandDetect()}
     */
    public HandInfo[] detectHand(FacePPImage faceppImage) {
        // A null image, or one that fails its content check, yields null rather than an empty
        // array, so callers must handle both.
        if (faceppImage == null || !faceppImage.checkContent()) {
            return null;
        }
        // Images whose mode is 5 are rejected with null before the native layer is touched.
        if (faceppImage.getMode() == 5) {
            return null;
        }
        // The handle belongs to FaceppApi; 0 means it is not available, so detection is skipped.
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            return null;
        }
        // The native call returns only the number of hands; per-hand data is fetched afterwards by
        // index through the other getters.
        int handNum = HandDetectJni.instance().nativeDetectHand(nativeManager, faceppImage.getData(),
                faceppImage.getWidth(), faceppImage.getHeight(), faceppImage.getMode(), faceppImage.getAngle());
        // A count of 0 gives an empty array, not null.
        HandInfo[] handInfos = new HandInfo[handNum];
        for(int i = 0; i < handNum; i++) {
            HandInfo handInfo = new HandInfo();
            // Index i is how getHandRectInfo, getHandPoint and getGestureInfo address this hand on
            // the native side.
            handInfo.setHandIndex(i);
            handInfos[i] = handInfo;
        }
        return handInfos;
    }

    /**
     * 获取手检测初始化配置
     */
    public HandDetectConfig getConfig() {
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            return null;
        }
        // The native config comes back as five floats: the ROI's left, top, right and bottom, then
        // the minimum hand size, each truncated to int below.
        float[] configValue = HandDetectJni.instance().nativeGetConfig(nativeManager);
        // A null array or any length other than five is treated as failure.
        if (configValue == null || configValue.length != 5) {
            return null;
        }
        HandDetectConfig handDetectConfig = new HandDetectConfig();
        HandRect roi = new HandRect();
        roi.left = (int)configValue[0];
        roi.top = (int)configValue[1];
        roi.right = (int)configValue[2];
        roi.bottom = (int)configValue[3];
        handDetectConfig.setRoi(roi);
        handDetectConfig.setMinHandSize((int)configValue[4]);
        return handDetectConfig;
    }

    /**
     * 查询手势信息，在检测到手之后调用
     */
    public int getGestureInfo(HandInfo handInfo) {
        // Only OK or INVALID_BUNDLEID can be returned; the native gesture call reports no status
        // here.
        int erroeCode = FaceppApi.MG_RETCODE_OK;
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            erroeCode = FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
            return erroeCode;
        }
        // handInfo must not be null; its index selects which detected hand to classify.
        float[] probabilities = HandDetectJni.instance().nativePredictGesture(nativeManager,
                handInfo.getHandIndex());
        handInfo.setGestureProbabilities(probabilities);
        // Chooses the most probable gesture from the array just stored.
        convertGestureProbabilities(handInfo);
        return erroeCode;
    }

    /**
     * 查询手部关键点点信息，在检测到手之后调用
     */
    public int getHandPoint(HandInfo handInfo) {
        int erroeCode = FaceppApi.MG_RETCODE_OK;
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            erroeCode = FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
            return erroeCode;
        }
        // The native side writes the key points straight into handInfo.
        HandDetectJni.instance().nativeGetHandPoint(nativeManager, handInfo.getHandIndex(), handInfo);
        return erroeCode;
    }

    /**
     * 查询手部信息
     */
    public int getHandRectInfo(HandInfo handInfo) {
        int erroeCode = FaceppApi.MG_RETCODE_OK;
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            erroeCode = FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
            return erroeCode;
        }
        // Native data goes into a fresh HandInfo and only the rect and confidence are copied back,
        // so handInfo keeps its index, points and gesture.
        HandInfo handNew = new HandInfo();
        HandDetectJni.instance().nativeGetHandInfo(nativeManager, handInfo.getHandIndex(), handNew);
        handInfo.setHandRect(handNew.getHandRect());
        handInfo.setConfidence(handNew.getConfidence());
        return erroeCode;
    }

    /**
     * 初始化手检测能力
     */
    public int initHandDetect() {
        // Without a handle the result is NO_MODEL; otherwise the native init's own code is
        // returned.
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager != 0) {
            return HandDetectJni.instance().nativeInitHandDetect(nativeManager);
        }
        return FaceppApi.MG_RETCODE_NO_MODEL;
    }

    /**
     * 释放手检测能力
     */
    public void releaseHandDetect() {
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager != 0) {
            HandDetectJni.instance().nativeReleaseHandDetect(nativeManager);
        }
    }

    /**
     * 设置手检测器能力参数
     */
    public int setConfig(HandDetectConfig handDetectConfig) {
        // A null config fails at once with FAILED, before the handle is checked.
        if (handDetectConfig == null) {
            return FaceppApi.MG_RETCODE_FAILED;
        }
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            return FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
        }
        // The ROI must be set on the config; its four edges and the minimum size go to native in
        // the same order getConfig reads them back.
        HandRect roi = handDetectConfig.getRoi();
        return HandDetectJni.instance().nativeSetConfig(nativeManager,
                roi.left, roi.top, roi.right, roi.bottom, handDetectConfig.getMinHandSize());
    }

    /**
     * 把手势概率矩阵转化成典型的手势
     */
    private void convertGestureProbabilities(HandInfo handInfo) {
        float[] probabilities = handInfo.getGestureProbabilities();
        // The array must hold exactly one entry per gesture type before TYPE_COUNT; otherwise
        // handInfo keeps whatever gesture it had.
        if (probabilities == null ||
                probabilities.length != HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_TYPE_COUNT.ordinal()) {
            return;
        }
        // Starting at 0 with a strict greater-than means only positive probabilities can win, and
        // the first index wins ties; if every entry is 0 or less, the gesture is set to null.
        // Example: {0.1, 0.7, 0.7, ...} picks index 1, HEART_A.
        float max = 0.0f;
        HandInfo.MG_GESTURE_TYPE bestGestureType = null;
        for(int i = 0; i < probabilities.length; i++) {
            if (probabilities[i] > max) {
                max = probabilities[i];
                bestGestureType = getTypeByIndex(i);
            }
        }
        handInfo.setGesture(bestGestureType);
    }

    /**
     * 根据索引返回手势类型
     */
    private HandInfo.MG_GESTURE_TYPE getTypeByIndex(int index) {
        // This mapping fixes how each probability position is read; any index outside 0 to 19
        // falls back to UNKNOWN.
        if (index == 0) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_UNKNOWN;
        } else if (index == 1) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HEART_A;
        } else if (index == 2) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HEART_B;
        } else if (index == 3) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HEART_C;
        } else if (index == 4) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HEART_D;
        } else if (index == 5) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_OK;
        } else if (index == 6) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HAND_OPEN;
        } else if (index == 7) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_THUMB_UP;
        } else if (index == 8) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_THUMB_DOWN;
        } else if (index == 9) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_ROCK;
        } else if (index == 10) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_NAMASTE;
        } else if (index == 11) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_PALM_UP;
        } else if (index == 12) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_FIST;
        } else if (index == 13) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_INDEX_FINGER_UP;
        } else if (index == 14) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_DOUBLE_FINGER_UP;
        } else if (index == 15) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_VICTORY;
        } else if (index == 16) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_BIG_V;
        } else if (index == 17) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_PHONECALL;
        } else if (index == 18) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_BEG;
        } else if (index == 19) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_THANKS;
        }
        return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_UNKNOWN;
    }
}
