/*
 * Describes one detected hand: its confidence, index, bounding rectangle, recognized gesture,
 * per-gesture probabilities and a pool of skeleton points. The constructor preallocates 30 points,
 * a rectangle and a probability array sized by the gesture enum, so results can be filled in
 * place. detailNum tells how many leading points are valid, and the nested enums give the gesture
 * values and the names of the skeleton points.
 */
package com.megvii.facepp.multi.sdk.handskeleton;

/**
 * 单个手的检测信息
 */
public class HandInfo
{
    // region fields and static

    /**
     * 单个手的最大骨骼点个数
     */
    private static int max_detail_num = 30;
    /**
     * 置信度
     */
    private float confidence;
    /**
     * 骨骼点个数
     */
    private int detailNum;
    /**
     * 手的索引
     */
    private int handIndex;
    /**
     * 手的矩形框
     */
    private HandRect handRect;

    /**
     * 各手势类型的概率
     */
    private float[] gestureProbabilities;

    /**
     * Only the first detailNum entries are meaningful; HandPointTag names 21 points, fewer than
     * the 30 slots.
     */
    private HandPoint[] pointDetails;

    /**
     * 手势类型
     */
    private MG_GESTURE_TYPE gesture;
    // endregion


    public HandInfo()
    {
        this.detailNum = 0;
        // Filling every slot up front keeps all entries non-null, so callers can write coordinates
        // into existing objects.
        this.pointDetails = new HandPoint[max_detail_num];
        for(int i = 0; i < max_detail_num; i++)
        {
            pointDetails[i] = new HandPoint();
        }
        this.handRect = new HandRect();
        // Sized from the ordinal of the last constant, TYPE_COUNT, which is 20, giving one entry
        // for each gesture from UNKNOWN through THANKS.
        this.gestureProbabilities = new float[MG_GESTURE_TYPE.MG_GESTURE_TYPE_TYPE_COUNT.ordinal()];
    }

    public float getConfidence() {
        return confidence;
    }

    public int getDetailNum() {
        return detailNum;
    }

    /**
     * The constructor leaves gesture unset, so it is null until setGesture is called.
     */
    public MG_GESTURE_TYPE getGesture() {
        return gesture;
    }

    /**
     * Returns the internal array itself, so writes through it change this object.
     */
    public float[] getGestureProbabilities() {
        return gestureProbabilities;
    }

    public int getHandIndex() {
        return handIndex;
    }

    public HandRect getHandRect() {
        return handRect;
    }

    /**
     * Also returns the internal array; points edited through it are the ones this object holds.
     */
    public HandPoint[] getPointDetails() {
        return pointDetails;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setDetailNum(int detailNum) {
        this.detailNum = detailNum;
    }

    public void setGesture(MG_GESTURE_TYPE gesture) {
        this.gesture = gesture;
    }

    /**
     * A replacement array should keep one entry per gesture ordinal below TYPE_COUNT, the layout
     * the constructor sets up.
     */
    public void setGestureProbabilities(float[] gestureProbabilities) {
        this.gestureProbabilities = gestureProbabilities;
    }

    public void setHandIndex(int handIndex) {
        this.handIndex = handIndex;
    }

    public void setHandRect(HandRect handRect) {
        this.handRect = handRect;
    }

    /**
     * detailNum is set separately and must not exceed the length of whatever array is stored here.
     */
    public void setPointDetails(HandPoint[] pointDetails) {
        this.pointDetails = pointDetails;
    }


    /**
     * gestureProbabilities is sized from TYPE_COUNT's ordinal, so new gestures go before it and
     * TYPE_COUNT must stay last.
     */
    public enum MG_GESTURE_TYPE {
        MG_GESTURE_TYPE_UNKNOWN,
        MG_GESTURE_TYPE_HEART_A,
        MG_GESTURE_TYPE_HEART_B,
        MG_GESTURE_TYPE_HEART_C,
        MG_GESTURE_TYPE_HEART_D,
        MG_GESTURE_TYPE_OK,
        MG_GESTURE_TYPE_HAND_OPEN,
        MG_GESTURE_TYPE_THUMB_UP,
        MG_GESTURE_TYPE_THUMB_DOWN,
        MG_GESTURE_TYPE_ROCK,
        MG_GESTURE_TYPE_NAMASTE,
        MG_GESTURE_TYPE_PALM_UP,
        MG_GESTURE_TYPE_FIST,
        MG_GESTURE_TYPE_INDEX_FINGER_UP,
        MG_GESTURE_TYPE_DOUBLE_FINGER_UP,
        MG_GESTURE_TYPE_VICTORY,
        MG_GESTURE_TYPE_BIG_V,
        MG_GESTURE_TYPE_PHONECALL,
        MG_GESTURE_TYPE_BEG,
        MG_GESTURE_TYPE_THANKS,
        MG_GESTURE_TYPE_TYPE_COUNT
    }

    /**
     * 每个骨骼点代表的含义
     */
    public enum HandPointTag {

        /**
         * The wrist comes first, then four tags per finger from base joint to tip, thumb to little
         * finger, giving 1 + 5 × 4 = 21 constants.
         */
        MGH_WRIST,             ///<手腕                      ///WRIST
        MGH_TMCP,              ///<拇指第一关节    ///the MCP of the Thumb
        MGH_TPIP,              ///<拇指第二关节    ///the PIP of the Thumb
        MGH_TDIP,              ///<拇指第三关节    ///the DIP of the Thumb
        MGH_TTIP,              ///<拇指尖          ///the TIP of the Thumb
        MGH_IMCP,              ///<食指第一关节    ///the MCP of the Index finger
        MGH_IPIP,              ///<食指第二关节    ///the PIP of the Index finger
        MGH_IDIP,              ///<食指第三关节    ///the DIP of the Index finger
        MGH_ITIP,              ///<食指尖          ///the TIP of the Index finger
        MGH_MMCP,              ///<中指第一关节    ///the MCP of the Middle finger
        MGH_MPIP,              ///<中指第二关节    ///the PIP of the Middle finger
        MGH_MDIP,              ///<中指第三关节    ///the DIP of the Middle finger
        MGH_MTIP,              ///<中指尖          ///the TIP of the Middle finger
        MGH_RMCP,              ///<无名指第一关节   ///the MCP of the annular
        MGH_RPIP,              ///<无名指第二关节   ///the PIP of the annular
        MGH_RDIP,              ///<无名指第三关节   ///the DIP of the annular
        MGH_RTIP,              ///<无名指尖         ///the TIP of the annular
        MGH_PMCP,              ///<小拇指第一关节   ///the MCP of the little finger
        MGH_PPIP,              ///<小拇指第二关节   ///the PIP of the little finger
        MGH_PDIP,              ///<小拇指第三关节   ///the DIP of the little finger
        MGH_PTIP,              ///<小拇指尖         ///the TIP of the little finger

    }
}
