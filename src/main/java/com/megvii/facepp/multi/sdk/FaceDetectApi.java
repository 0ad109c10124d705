/*
 * Wraps a native face-analysis engine behind a lazily created singleton. Every public call first
 * fetches the shared native handle from FaceppApi and returns an error code, null or -1 when that
 * handle is zero, so FaceppApi.initHandle must succeed first. detectFace runs detection on a
 * FacePPImage and turns each native float array into a Face, filling its track id, index, box and
 * 84 points. Later per-face calls (attributes, landmarks, pose, gaze, occlusion, features) pass
 * Face.index back to native code and unpack the returned floats into the same Face. faceCompare
 * then scores two faces whose feature bytes were filled by getExtractFeature.
 */
package com.megvii.facepp.multi.sdk;

import android.graphics.PointF;
import android.graphics.Rect;

import com.megvii.facepp.multi.sdk.gaze.GazeInfo;
import com.megvii.facepp.multi.sdk.gaze.GazeResult;
import com.megvii.facepp.multi.sdk.jni.FaceDetectJni;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FaceDetectApi {


    /**
     * Landmark counts accepted by getLandmark. The value is also the number of points read, so the
     * native array holds twice as many floats.
     */
    public static final int LMK_106 = 106;
    public static final int LMK_84 = 84;
    /**
     * Created on the first getInstance call. The class keeps no other state, so all behaviour
     * comes from the handle held by FaceppApi.
     */
    private static FaceDetectApi mInstance = null;

    private FaceDetectApi() {
    }

    public static FaceDetectApi getInstance(){
        if(mInstance == null){
            mInstance = new FaceDetectApi();
        }
        return mInstance;
    }

    /**
     *
     * @param faceInfo
     * @param data  - float[]
     */
    private void loadFace3DPoseInfo(Face faceInfo, float[] data){
        // Expects at least three floats, in pitch, yaw, roll order, as returned by
        // nativeGetPose3D.
        faceInfo.pitch = data[0];
        faceInfo.yaw = data[1];
        faceInfo.roll = data[2];
    }

    /**
     *
     * @param faceInfo
     * @param data  - float[]
     */
    private void loadFaceAgeGenderInfo(Face faceInfo, float[] data){
        // Age arrives as a float and is truncated toward zero, so 31.8 becomes 31. data[1] and
        // data[2] are the female and male scores.
        faceInfo.age = (int)data[0];
        faceInfo.female = data[1];
        faceInfo.male = data[2];
    }

    /**
     * @param faceInfo
     * @param data - float[]
     */
    private void loadFaceAttributeInfo(Face faceInfo, float[] data){

        // Layout of the attribute array: 0–2 pose, 3–5 eye and mouth type codes cast to int, 6
        // minority, 7 blurness, 8 age, 9–10 female and male. At least 11 floats are read.
        faceInfo.pitch = data[0];
        faceInfo.yaw = data[1];
        faceInfo.roll = data[2];

        faceInfo.leftEyeType = (int)data[3];
        faceInfo.rightEyeType = (int)data[4];
        faceInfo.mouthType = (int)data[5];

        faceInfo.minority = data[6];

        faceInfo.blurness = data[7];
        faceInfo.age = (int)data[8];
        faceInfo.female = data[9];
        faceInfo.male = data[10];


    }

    /**
     *  faceInfo.trackID faceInfo.index faceInfo.rect faceInfo.confidence
     * @param faceInfo
     * @param data  - float[]
     */
    private void loadFaceBaseInfo(Face faceInfo, float[] data){

        // Layout of the array from nativeGetFaceInfo: 0 track id, 1 index used by all later
        // per-face calls, 2 confidence, 3–6 box edges truncated to int. Points follow from index
        // 10, as used in detectFace.
        faceInfo.trackID = (int)data[0];
        faceInfo.index = (int)data[1];

        faceInfo.confidence = data[2];
        // A fresh Rect is made on every call, so a rect reference the caller kept from before is
        // not updated.
        Rect r = new Rect();

        faceInfo.rect = r;
        faceInfo.rect.left = (int)data[3];
        faceInfo.rect.top = (int)data[4];
        faceInfo.rect.right = (int)data[5];
        faceInfo.rect.bottom = (int)data[6];
    }

    /**
     *
     * @param faceInfo
     * @param data  - float[]
     * @param num - 关键点的数目
     * @param offset - 关键点在data中的起始索引
     */
    private void loadFacePointsInfo(Face faceInfo, float[] data, int num, int offset){

        // Points are read as interleaved x,y pairs starting at offset: point i uses
        // data[offset+2i] and data[offset+2i+1]. With num 84 and offset 10 the last read is
        // data[177], so the array must hold at least 178 floats. The old points array is replaced,
        // not reused.
        PointF[] pts = new PointF[num];
        faceInfo.points = pts;
        for(int i=0; i< pts.length;i++){
            pts[i] = new PointF();
            pts[i].x = data[offset + i * 2];
            pts[i].y = data[offset + i * 2 + 1];
        }
    }


    /**
     * 人脸检测
     * @param image -  用于检测的图像
     * @return  返回各人脸在原图中的位置信息，及人脸关键点
     */
    public Face[] detectFace(FacePPImage image){

        // The priority is raised before any check, so it stays at maximum on the calling thread
        // even when null is returned.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // null means either an invalid image or a missing handle. An empty array means detection
        // ran and found no faces.
        if(image == null || !image.checkContent()){
            return null;
        }
        long nativeFaceDetectHandle = FaceppApi.getInstance().getHandle();
        if(nativeFaceDetectHandle == 0){
            return null;
        }

        // Detection runs once per image and returns the face count. Each face's data is then
        // fetched by position 0..count-1 with the same handle.
        int face_count = FaceDetectJni.instance().nativeFaceDetect(
                nativeFaceDetectHandle,
                image.getData(),image.getWidth(),
                image.getHeight(), image.getMode(), image.getAngle());
        Face[] faceInfos = new Face[face_count];

        for(int i=0;i<face_count;i++){
            float[] data = FaceDetectJni.instance().nativeGetFaceInfo(nativeFaceDetectHandle, i);
            Face info = new Face();

            loadFaceBaseInfo(info, data);
            // 84 个关键点从索引 10 开始
            loadFacePointsInfo(info, data, 84, 10);

            faceInfos[i] = info;
        }

        return faceInfos;
    }

    /**
     * Returns -1 when the handle is zero or either face has no feature bytes. Otherwise the score
     * comes from native code.
     */
    public double faceCompare(Face a, Face b){
        long h = FaceppApi.getInstance().getHandle();
        if(h == 0 || a== null || b== null || a.feature == null || b.feature == null){
            return -1;
        }
        // The length passed is a's byte count divided by 4, so 512 bytes gives 128. Only a's
        // length is used.
        return FaceDetectJni.instance().nativeFaceCompare(h, a.feature, b.feature, a.feature.length/4);
    }

    /**
     * 获取年龄性别
     * @param info
     * @return
     */
    public int getAgeGender(Face info){
        // info must be non-null and carry an index from detectFace. The handle is checked first,
        // so a zero handle gives INVALID_HANDLE without touching info.
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            float[] data = FaceDetectJni.instance().nativeGetAgeGender(h, info.index);
            if(data == null){
                return FaceppApi.MG_RETCODE_FAILED;
            }
            loadFaceAgeGenderInfo(info, data);
            return FaceppApi.MG_RETCODE_OK;
        }
        return FaceppApi.MG_RETCODE_INVALID_HANDLE;
    }

    /**
     * 获取人脸属性 age gender ethnicity eyestatus mouthstatus headpose blur occlusion
     * @param info
     * @return
     */
    public int getAttribute(Face info){
        // Fills pose, eye, mouth, age and gender from one array, then runs the expression, gaze
        // and occlusion queries on the same face. Their return codes are ignored, so OK is
        // returned once the attribute array arrives, even if those sub-queries fail.
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            float[] data = FaceDetectJni.instance().nativeGetAttribute(h, info.index);
            if(data == null){
                return FaceppApi.MG_RETCODE_FAILED;
            }
            loadFaceAttributeInfo(info, data);

            getExpression(info);
            getEyeGaze(info);
            getOcclusion(info);
            return FaceppApi.MG_RETCODE_OK;
        }
        return FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
    }

    /**
     * 获取当前表情
     * @param faceInfo
     * @return
     */
    public int getExpression(Face faceInfo){
        long h = FaceppApi.getInstance().getHandle();
        if(h == 0){
            return FaceppApi.MG_RETCODE_INVALID_HANDLE;
        }

        // The seven scores are indexed in ExpressionType order, angry through neutral.
        float[] exp = FaceDetectJni.instance().nativeGetExpression(h, faceInfo.index);
        if(exp== null){
            return FaceppApi.MG_RETCODE_FAILED;
        } else if(exp != null && exp.length == 7) {
            // max starts at 0 and each test is strict, so the first index wins ties and the result
            // stays NONE when no score is above 0. Example: scores 0.1, 0, 0, 0.7, 0.2, 0, 0 pick
            // HAPPY; all zeros give NONE.
            float max = 0;
            ExpressionType expType = ExpressionType.MG_EXPRESSION_TYPE_NONE;
            if (exp[0] > 0) {
                max = exp[0];
                expType = ExpressionType.MG_EXPRESSION_TYPE_ANGRY;
            }

            if (exp[1] > max) {
                max = exp[1];
                expType = ExpressionType.MG_EXPRESSION_TYPE_DISGUST;
            }

            if (exp[2] > max) {
                max = exp[2];
                expType = ExpressionType.MG_EXPRESSION_TYPE_FEAR;
            }

            if (exp[3] > max) {
                max = exp[3];
                expType = ExpressionType.MG_EXPRESSION_TYPE_HAPPY;
            }

            if (exp[4] > max) {
                max = exp[4];
                expType = ExpressionType.MG_EXPRESSION_TYPE_SAD;
            }

            if (exp[5] > max) {
                max = exp[5];
                expType = ExpressionType.MG_EXPRESSION_TYPE_SURPRISE;
            }

            if (exp[6] > max) {
                max = exp[6];
                expType = ExpressionType.MG_EXPRESSION_TYPE_NEUTRAL;
            }
            faceInfo.expressionType = expType;
        }else{
            // An array of any length other than 7 leaves expressionType unchanged and returns this
            // code.
            return FaceppApi.MG_RETCODE_INVALID_HANDLE;
        }

        return FaceppApi.MG_RETCODE_OK;
    }

    /**
     * 提取人脸特征
     * @param faceInfo
     * @return
     */
    public int getExtractFeature(Face faceInfo){
        long h = FaceppApi.getInstance().getHandle();
        if(h == 0){
            return FaceppApi.MG_RETCODE_INVALID_HANDLE;
        }
        if(faceInfo == null){
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }
        // Feature extraction takes two native steps. This call returns the byte length of the
        // feature, and nativeGetFeatureData then fetches that many bytes. A length of 0 or less
        // returns FAILED.
        int len = FaceDetectJni.instance().nativeExtractFeature(h, faceInfo.index);
        if(len > 0){
            byte[] feature = FaceDetectJni.instance().nativeGetFeatureData(h, len);
            if(feature == null){
                return FaceppApi.MG_RETCODE_FAILED;
            }
            // These bytes are what faceCompare reads, so this method must run on both faces before
            // they are compared.
            faceInfo.feature = feature;
            return FaceppApi.MG_RETCODE_OK;
        }else{
            return FaceppApi.MG_RETCODE_FAILED;
        }
    }

    public int getEyeGaze(Face info){
        long h = FaceppApi.getInstance().getHandle();
        if(h == 0){
            return FaceppApi.MG_RETCODE_INVALID_HANDLE;
        }
        // The gaze array must hold exactly 18 floats, 9 per eye with the left eye first. Each
        // eye's order is center x, center y, vector x, y, z, roll, pitch, yaw, height-width ratio.
        // Null or any other length returns FAILED and keeps the old gazeResult.
        float[] data = FaceDetectJni.instance().nativeGetGaze(h, info.index);
        if(data != null && data.length == 18){
            GazeResult gazeResult = new GazeResult();
            GazeInfo left = new GazeInfo();
            left.setCenterX(data[0]);
            left.setCenterY(data[1]);
            left.setVectorX(data[2]);
            left.setVectorY(data[3]);
            left.setVectorZ(data[4]);
            left.setRoll(data[5]);
            left.setPitch(data[6]);
            left.setYaw(data[7]);
            left.setHwRatio(data[8]);

            GazeInfo right = new GazeInfo();
            right.setCenterX(data[9]);
            right.setCenterY(data[10]);
            right.setVectorX(data[11]);
            right.setVectorY(data[12]);
            right.setVectorZ(data[13]);
            right.setRoll(data[14]);
            right.setPitch(data[15]);
            right.setYaw(data[16]);
            right.setHwRatio(data[17]);

            gazeResult.setLeftEyeGaze(left);
            gazeResult.setRightEyeGaze(right);

            info.gazeResult = gazeResult;
            return FaceppApi.MG_RETCODE_OK;
        }else{
            return FaceppApi.MG_RETCODE_FAILED;
        }
    }

    public FaceppConfig getFaceppConfig(){
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            FaceppConfig config = new FaceppConfig();
            // Reads indices 0 and 2–8 of the native config array. Index 8 counts as true when its
            // int value is nonzero.
            float[] cfg = FaceDetectJni.instance().nativeGetFaceppConfig(h);
            config.minFaceSize = (int)cfg[0];
            config.detectionMode = (int)cfg[2];
            config.roi_left = (int)cfg[3];
            config.roi_top = (int)cfg[4];
            config.roi_right = (int)cfg[5];
            config.roi_bottom = (int)cfg[6];
            config.face_confidence_filter = cfg[7];

            config.is_back_camera = ((int)cfg[8]) != 0;

            return config;
        }
        return null;
    }

    /**
     * 在给定Face中获取面部关键点，对于图像来说，只需要在detectFace中获得的Face中取关键点。
     * @param info
     * @param lmkType - 关键点数目
     * @param isSmooth - 是否对结果进行平滑
     * @return
     */
    public int getLandmark(Face info, @lmkType int lmkType, boolean isSmooth){
        // The landmark count is checked before the handle, so a bad count returns INVALID_ARGUMENT
        // even when there is no handle.
        if(lmkType != LMK_84 && lmkType != LMK_106){
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            // isSmooth is passed through to native code. The result replaces info.points with
            // lmkType points read from offset 0, so 106 points need 212 floats.
            float[] data = FaceDetectJni.instance().nativeGetLandmark(h, info.index, lmkType, isSmooth);
            if(data == null){
                return FaceppApi.MG_RETCODE_FAILED;
            }
            loadFacePointsInfo(info, data, lmkType, 0);
            return FaceppApi.MG_RETCODE_OK;
        }
        return FaceppApi.MG_RETCODE_INVALID_HANDLE;
    }


    /**
     * 获取遮挡信息
     * @param info
     * @return
     */
    public int getOcclusion(Face info){
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            float[] data = FaceDetectJni.instance().nativeGetOcclusion(h, info.index);
            if(data == null){
                return FaceppApi.MG_RETCODE_FAILED;
            }
            // The array order is nose, chin, left face, right face, which differs from the order
            // the fields are declared in Face.
            info.nose_score = data[0];
            info.chin_score = data[1];
            info.left_face_score = data[2];
            info.right_face_score = data[3];
            return FaceppApi.MG_RETCODE_OK;
        }
        return FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
    }

    /**
     * 获取头部3维姿态
     * @param info
     * @return
     */
    public int getPose3D(Face info){
        long h = FaceppApi.getInstance().getHandle();
        if(h == 0){
            return FaceppApi.MG_RETCODE_INVALID_HANDLE;
        }
        float[] data = FaceDetectJni.instance().nativeGetPose3D(h, info.index);
        if(data == null){
            return FaceppApi.MG_RETCODE_FAILED;
        }
        // Only pitch, yaw and roll change; the other fields of info keep their values.
        loadFace3DPoseInfo(info, data);

        return FaceppApi.MG_RETCODE_OK;
    }

    /**
     *
     * @param info
     * @param isSmooth 是否对结果进行平滑
     * @return
     */
    public int getRect(Face info, boolean isSmooth){
        long h = FaceppApi.getInstance().getHandle();
        if(h == 0){
            return FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
        }
        // Updates the existing info.rect in place, so info must come from detectFace. A Face with
        // a null rect would throw here.
        float[] data = FaceDetectJni.instance().nativeGetRect(h, info.index, isSmooth);
        if(data == null){
            return FaceppApi.MG_RETCODE_FAILED;
        }
        info.rect.left = (int)data[0];
        info.rect.top = (int)data[1];
        info.rect.right = (int)data[2];
        info.rect.bottom = (int)data[3];

        return FaceppApi.MG_RETCODE_OK;
    }

    /**
     * 初始化人脸检测模块
     * @return
     */
    public int initFaceDetect(){
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            // Returns the native result code directly. With no handle this method reports NO_MODEL
            // rather than INVALID_HANDLE.
            return FaceDetectJni.instance().nativeInitFaceDetect(h);
        }
        return FaceppApi.MG_RETCODE_NO_MODEL;
    }

    /**
     * 结束使用时，释放人脸检测模块
     */
    public void releaseFaceDetect(){
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            // Does nothing when there is no handle. The handle itself is kept; only
            // FaceppApi.ReleaseHandle frees it.
            FaceDetectJni.instance().nativeReleaseFaceDetect(h);
        }
    }

    /**
     * 清空tracker跟踪信息.
     * @return
     */
    public int resetTrack(){
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            return FaceDetectJni.instance().nativeResetTrack(h);
        }
        else{
            return FaceppApi.MG_RETCODE_INVALID_HANDLE;
        }
    }

    /**
     * 设置SDK参数
     * @param config
     * @return
     */
    public int setFaceppConfig(FaceppConfig config){
        // A null config returns FAILED before the handle is read. Otherwise all ten fields go to
        // native code in one call.
        if(config == null){
            return FaceppApi.MG_RETCODE_FAILED;
        }
        long h = FaceppApi.getInstance().getHandle();
        if(h != 0){
            return FaceDetectJni.instance().nativeSetFaceppConfig(
                    h,
                    config.minFaceSize,
                    config.detectionMode,
                    config.roi_left,
                    config.roi_top,
                    config.roi_right,
                    config.roi_bottom,
                    config.face_confidence_filter,
                    config.is_back_camera,
                    config.is_bind_big_cpu
            );
        }else{
            return FaceppApi.MG_RETCODE_INVALID_HANDLE;
        }
    }

    /**
     * 用来设置图像，及检测过程中的配置参数
     */
    public static class FaceppConfig{
        /**
         *  对图像进行检测。
         */
        public static final int DETECTION_MODE_DETECT = 0;

        /**
         * 对视频采用跟踪检测。
         */
        public static final int DETECTION_MODE_TRACKING = 1;
        /**
         * 最小人脸大小。给定图像的最小检测窗口大小.
         */
        public int minFaceSize;
        /**
         * 检测模式
         * 可选择 DETECTION_MODE_DETECT 检测模式，DETECTION_MODE_TRACKING 跟踪模式
         */
        public int detectionMode;
        /**
         * 仅在此roi范围内检测人脸。
         */
        public int roi_left;

        /**
         * 仅在此roi范围内检测人脸。
         */
        public int roi_top;

        /**
         * 仅在此roi范围内检测人脸。
         */
        public int roi_right;

        /**
         * 仅在此roi范围内检测人脸。
         */
        public int roi_bottom;

        /**
         * 人脸检测Confidence值
         */
        public float face_confidence_filter;

        /**
         * 是否为后置摄像头。 default:false
         */
        public boolean is_back_camera = false;
        /**
         * Sent by setFaceppConfig but never filled in by getFaceppConfig, so a get-then-set round
         * trip always sends false here.
         */
        public boolean is_bind_big_cpu = false;
        public FaceppConfig() {
        }

    }

    /**
     * 可获得信息包括
     *    trackid： 相邻帧属于同一个人的id
     *    index: 检测的人脸索引
     *    rect: 人脸在原图中的位置
     *    confidence: 置信度
     *    pitch yaw roll: 角度信息
     *    blurness: 模糊度
     *    male female: 男性，女性人脸的概率
     *    nose chin left right score：  鼻子、下巴、左脸、右脸等部位被遮挡概率。
     *    points: 关键点位置数组
     *    feature: 用特征表示，用于人脸比较
     *    gazeResult： 视线方向
     */
    public static class Face{
        /**
         * Both ids come from detectFace. index is the value every per-face query passes to native
         * code.
         */
        public int trackID;
        public int index;
        /**
         * Set to a new Rect by detectFace and changed in place by getRect. It is null on a Face
         * created directly.
         */
        public Rect rect;
        /**
         * 人脸检测置信度
         */
        public float confidence = 0.0f;

        /**
         * 3D姿态角:抬头，摇头，旋转
         */
        public float pitch = 0.0f;
        public float yaw = 0.0f;
        public float roll = 0.0f;

        /**
         * 少数民族评分
         */
        public float minority = 0.0f;

        /**
         * 模糊度
         */
        public float blurness = 0.0f;
        /**
         * Truncated from a native float by getAgeGender or getAttribute.
         */
        public int age = 0;
        public float male, female;

        /**
         * 下巴，鼻子，左脸，右脸被遮挡的概率分数
         */
        public float chin_score;
        public float nose_score;
        public float left_face_score;
        public float right_face_score;

        /**
         * Holds 84 points after detectFace, or 84 or 106 after getLandmark. Each call replaces the
         * array.
         */
        public PointF[] points;

        /**
         *人脸特征信息
         */
        public byte[] feature;

        /**
         * 视线方向，左眼，右眼
         */
        public GazeResult gazeResult;

        /**
         * 眼睛类别信息
         */
        public int leftEyeType;
        public int rightEyeType;
        /**
         * 嘴巴类别信息
         */
        public int mouthType;

        /**
         * Null until getExpression gets a 7-score array. It is NONE when no score is positive.
         */
        public ExpressionType expressionType;
    }

    //--------------------------------常量声明--------------------------------//
    /*
     * 用于指定关键点类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface lmkType{}

    /**
     * Face.leftEyeType and rightEyeType hold the raw int from the attribute array, not a value of
     * this enum.
     */
    public enum EyeStatus {
        MG_EYESTATUS_NOGLASSES_EYEOPEN,
        MG_EYESTATUS_NOGLASSES_EYECLOSE,
        MG_EYESTATUS_NORMALGLASSES_EYEOPEN,
        MG_EYESTATUS_NORMALGLASSES_EYECLOSE,
        MG_EYESTATUS_DARKGLASSES,
        MG_EYESTATUS_OTHER_OCCLUSION
    }

    /**
     * Face.mouthType is likewise kept as the raw int from the attribute array.
     */
    public enum MouthStatus {
        MG_MOUTHSTATUS_MASK_OR_RESPIRATOR,
        MG_MOUTHSTATUS_OTHER_OCCLUSION,
        MG_MOUTHSTATUS_CLOSE,
        MG_MOUTHSTATUS_OPEN,
    }

    /**
     * Constants 0–6 follow the order of the native expression scores that getExpression scans.
     * NONE is not a score slot; it is only the fallback.
     */
    public enum ExpressionType {
        MG_EXPRESSION_TYPE_ANGRY,//愤怒
        MG_EXPRESSION_TYPE_DISGUST,//厌恶
        MG_EXPRESSION_TYPE_FEAR,//恐惧
        MG_EXPRESSION_TYPE_HAPPY,//高兴
        MG_EXPRESSION_TYPE_SAD,//伤心
        MG_EXPRESSION_TYPE_SURPRISE,//惊讶
        MG_EXPRESSION_TYPE_NEUTRAL,//中性
        MG_EXPRESSION_TYPE_NONE//无表情
    }


}
