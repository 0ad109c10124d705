/*
 * A singleton that runs dense facial landmark detection through the native bridge, using the
 * handle held by the shared FaceppApi singleton. FaceDetailType gives each face region a distinct
 * power-of-two code, so callers OR codes together into the detail mask that detectDenseLmk
 * forwards, and getFullDetailType builds the mask with every region set. detectDenseLmk flattens
 * caller-supplied points and an optional rect into primitive arrays, hands them to native code,
 * and returns a DlmkFaceDetail that the native call fills in. A zero handle makes the init methods
 * return MG_RETCODE_NO_MODEL, makes detection return null, and turns release into a no-op.
 */
package com.megvii.facepp.multi.sdk;

import android.graphics.PointF;
import android.graphics.Rect;

import com.megvii.facepp.multi.sdk.denselmk.DlmkFaceDetail;
import com.megvii.facepp.multi.sdk.denselmk.DlmkSmoothConfig;
import com.megvii.facepp.multi.sdk.jni.DenseLmkDetectJni;

/**
 * 稠密面部关键点SDK基础接口
 * <p>
 * <strong> 获取DLmkDetectApi实例
 * <pre>
 *     DLmkDetectApi.getInstance();
 * </pre>
 * <strong> 1.初始化稠密面部关键点
 * <pre>
 *  使用initDLmkDetect() 或 initDLmkDetect(DlmkSmoothConfig) 来初始化稠密面部关键点
 * </pre>
 * <p>
 * 2. 检测稠密面部关键点
 * <pre>
 *     detectDenseLmk(FacePPImage faceppImage, PointF[] points, Rect rect, int  detail ) ;
 * </pre>
 * <p>
 * 3. 释放稠密面部关键点
 * <pre>
 *     releaseDlmDetect()
 * </pre>
 */
public class DLmkDetectApi {

    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static DLmkDetectApi mInstance;

    /**
     * Codes run 1, 2, 4 … 512, one bit per region, so any set of regions fits into one int mask
     * without overlap.
     */
    public enum FaceDetailType {

        /**
         * 发际线
         */
        MGF_FACE_DETAIL_HAIRLINE(1),
        /**
         * 左眉毛
         */
        MGF_FACE_DETAIL_LEFT_EYEBROW(2),
        /**
         * 右眉毛
         */
        MGF_FACE_DETAIL_RIGHT_EYEBROW(4),
        /**
         * 左眼
         */
        MGF_FACE_DETAIL_LEFT_EYE(8),
        /**
         * 右眼
         */
        MGF_FACE_DETAIL_RIGHT_EYE(16),
        /**
         * 鼻中线
         */
        MGF_FACE_DETAIL_NOSE_MIDLINE(32),
        /**
         * 鼻子
         */
        MGF_FACE_DETAIL_NOSE(64),
        /**
         * 嘴
         */
        MGF_FACE_DETAIL_MOUTH(128),
        /**
         * 脸部轮廓
         */
        MGF_FACE_DETAIL_CONTOUR(256),
        /**
         * 脸中线
         */
        MGF_FACE_DETAIL_FACE_MIDLINE(512);

        private int code;

        FaceDetailType(int code) {
            this.code = code;
        }

        /**
         * Compares region codes rather than identities; passing null throws NullPointerException.
         */
        public boolean equals(FaceDetailType faceDetailType) {
            return faceDetailType.code == code;
        }

        public boolean equals(int type) {
            return type == code;
        }

        /**
         * 获取FaceDetailType对应的code
         *
         * @return int
         */
        public int toInt() {
            return code;
        }

        @Override
        public String toString() {
            // Cases are written as shifts matching the constant codes; any code without a case
            // falls through to "Failure".
            switch (code) {
                case 1:
                    return "Hair Line.";
                case 1 << 1:
                    return "Left Eyebrow";
                case 1 << 2:
                    return "Right Eyebrow";
                case 1 << 3:
                    return "Left Eye";
                case 1 << 4:
                    return "Right Eye";
                case 1 << 5:
                    return "Nose Mid Line";
                case 1 << 6:
                    return "Nose";
                case 1 << 7:
                    return "Mouth";
                case 1 << 8:
                    return "Contour";
                case 1 << 9:
                    return "Face Midline";
                case 1 << 10:
                    return "Lmk 81";
            }
            return "Failure";
        }

        /**
         * This takes a bit position, not an ordinal or a code: valueOf(3) looks for code 1 << 3 =
         * 8 and returns MGF_FACE_DETAIL_LEFT_EYE. A position with no matching constant, such as
         * 10, returns null. Java masks int shift distances to five bits, so valueOf(32) matches
         * code 1 and returns HAIRLINE.
         */
        public static FaceDetailType valueOf(int ordinal) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].code == 1 << ordinal) {
                    return values()[i];
                }
            }
            return null;
        }

    }


    /**
     * 构造方法
     */
    private DLmkDetectApi() {
    }

    /**
     *
     * 获取FaceDetailType的全选值
     *
     * @return int 选中所有FaceDetailType的所有类型的值
     */
    public int getFullDetailType() {

        // ORing all ten codes from 1 to 512 gives 1023, the mask with every region bit set.
        int detailModel = FaceDetailType.MGF_FACE_DETAIL_LEFT_EYEBROW.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_RIGHT_EYEBROW.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_LEFT_EYE.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_RIGHT_EYE.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_NOSE.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_MOUTH.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_CONTOUR.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_HAIRLINE.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_FACE_MIDLINE.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_NOSE_MIDLINE.toInt();
        return detailModel;
    }

    public static DLmkDetectApi getInstance() {
        if (null == mInstance) {
            mInstance = new DLmkDetectApi();
        }
        return mInstance;
    }

    /**
     * 将PointF数组中中的坐标点转成float数组
     *
     * @param points 稠密面部关键点数组
     * @return float[] 返回的稠密面部关键点数组
     */
    private float[] covertPointToFloat(PointF[] points) {
        // Null or empty input yields null, which detectDenseLmk then passes to native code
        // unchanged.
        if (points == null || points.length < 1) {
            return null;
        }

        // Coordinates are interleaved as x then y per point: points (1,2) and (3,4) become [1, 2,
        // 3, 4]. A null element in the array throws NullPointerException.
        float[] pointFloats = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            pointFloats[i * 2] = points[i].x;
            pointFloats[i * 2 + 1] = points[i].y;
        }
        return pointFloats;
    }

    /**
     * 将rect区域转成int类型数组
     *
     * @param rect 目标rect
     * @return int[] left, top, right, bottom；rect为null时返回null
     */
    private int[] covertRectToIntArray(Rect rect) {
        if (rect == null) {
            return null;
        }
        // The order is left, top, right, bottom, taken directly from the Rect fields.
        int[] rt = new int[4];
        rt[0] = rect.left;
        rt[1] = rect.top;
        rt[2] = rect.right;
        rt[3] = rect.bottom;

        return rt;
    }

    /**
     * 初始化稠密面部关键点
     */
    public int initDLmkDetect() {
        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle != 0) {
            // The ten flags follow the same region order as the config overload below, and all are
            // true, so every region is smoothed.
            return DenseLmkDetectJni.instance().nativeInitDenseLmkDetect(mNativeHandle,
                    true, true, true, true, true, true, true, true, true, true);
        }
        return FaceppApi.MG_RETCODE_NO_MODEL;
    }

    /**
     *  用于初始化平滑设置
     * @param dlmkSmoothConfig 各部位的平滑设置
     * @return 初始化结果码
     */
    public int initDLmkDetect(DlmkSmoothConfig dlmkSmoothConfig) {
        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle != 0) {
            // The config is read only when a handle exists; a null config throws
            // NullPointerException at this point, but without a handle the method returns
            // MG_RETCODE_NO_MODEL first.
            return  DenseLmkDetectJni.instance().nativeInitDenseLmkDetect( mNativeHandle,
                    dlmkSmoothConfig.isHearlineSmooth(),
                    dlmkSmoothConfig.isLeftEyebrowSmooth(),
                    dlmkSmoothConfig.isRightEyebrowSmooth(),
                    dlmkSmoothConfig.isLeftEyeSmooth(),
                    dlmkSmoothConfig.isRightEyeSmooth(),
                    dlmkSmoothConfig.isNoseMiddleSmooth(),
                    dlmkSmoothConfig.isNoseSmooth(),
                    dlmkSmoothConfig.isMouthSmooth(),
                    dlmkSmoothConfig.isContourSmooth(),
                    dlmkSmoothConfig.isFaceMidlineSmooth());
        }

        return FaceppApi.MG_RETCODE_NO_MODEL;
    }

    /**
     * 释放稠密面部关键点API
     */
    public void releaseDlmDetect() {
        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle != 0) {
            DenseLmkDetectJni.instance().nativeReleaseDenseLmkDetect(mNativeHandle);
        }
    }

    /**
     * 稠密面部关键点SDK检测API
     *
     * @param faceppImage 检测照片数据内容
     * @param points      点的集合
     * @param rect        需要检测的区域
     * @param detail      选择检测的关键点位置
     * @return 返回后的检测的点
     */
    public DlmkFaceDetail detectDenseLmk(FacePPImage faceppImage, PointF[] points, Rect rect, int detail) {
        // An invalid image or missing handle returns null before any result object or array is
        // built.
        if (null == faceppImage || !faceppImage.checkContent()) {
            return null;
        }
        long mNativeHandle = FaceppApi.getInstance().getHandle();
        if (mNativeHandle == 0) {
            return null;
        }
        // The result object is created empty here; the native call writes the detected points into
        // it.
        DlmkFaceDetail dlmkFaceDetail = new DlmkFaceDetail();
        float[] pointFloats = covertPointToFloat(points);
        int[] rects = covertRectToIntArray(rect);
        // The native return value is discarded, so a non-null result says nothing about whether
        // detection succeeded. A null points array or null rect is forwarded as null.
        DenseLmkDetectJni.instance().nativeDetectDenseLmk(mNativeHandle,
                faceppImage.getData(), faceppImage.getWidth(),
                faceppImage.getHeight(), faceppImage.getMode(),
                faceppImage.getAngle(), pointFloats, rects, detail, dlmkFaceDetail);
        return dlmkFaceDetail;
    }

}
