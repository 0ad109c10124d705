/*
 * Stores multi-person skeleton output as one flat float array of (x, y, score) triplets.
 * Index-checked readers copy a joint's triplet into a caller-supplied PointWithScore. Person i
 * starts at i * m_skeletonLength, and each named joint sits at a fixed offset equal to three times
 * its joint number. Only the image size is assigned in this class, by the constructor. While
 * persons() is 0, every per-person reader returns at once.
 */
package com.megvii.facepp.multi.sdk.skeleton;

public class SkeletonResult {
    public static final float MIN_NEED_SCORE = 30.F;
    /**
     * Number of weak scores at which isFloatPerson rejects a person.
     */
    private static final int FP_MAX_POINTS = 4;

    // 各关节点在每个人的关节点数组中的偏移
    public static final int Head_OFFSET = 0;
    /**
     * Offsets step by 3 because each joint takes three floats; Head at 0 through RightFoot at 42
     * spans 15 joints, or 45 floats.
     */
    public static final int Neck_OFFSET = 3;
    public static final int TorsoMiddle_OFFSET = 6;
    public static final int LeftHand_OFFSET = 9;
    public static final int LeftElbow_OFFSET = 12;
    public static final int LeftShoulder_OFFSET = 15;
    public static final int RightHand_OFFSET = 18;
    public static final int RightElbow_OFFSET = 21;
    public static final int RightShoulder_OFFSET = 24;
    public static final int LeftButtocks_OFFSET = 27;
    public static final int LeftKnee_OFFSET = 30;
    public static final int LeftFoot_OFFSET = 33;
    public static final int RightButtocks_OFFSET = 36;
    public static final int RightKnee_OFFSET = 39;
    public static final int RightFoot_OFFSET = 42;

    /**
     * m_skeletonLength counts floats per person, not joints, so it must be at least 45 for the 15
     * offset constants to stay inside one person's block.
     */
    private int   m_persons;                  // 人的数量
    private int   m_skeletonLength;           // 每个人的关节点数组的元素(float)个数 【每个关节点3个一组分别是 x，y, 分数】
    private int   m_skeletonCount;            // 关节点个数
    private float[]   m_skeletonLists;        // 详细点,根据m_skeletonLength 和  m_skeletonCount进行取值
    private float[]   m_landmarkLists;        // 关节点分类
    private int[] m_bodyRect;
    private int m_nImageWidth;                //检测的图像优化后实际宽度
    private int m_nImageHeight;               //检测的图像优化后实际高度

    public SkeletonResult(int nImageWidth, int nImageHeight){
        m_nImageWidth = nImageWidth;
        m_nImageHeight = nImageHeight;
    }

    /**
     * Mutable holder that the readers write into, so one instance can be reused across calls
     * without allocating.
     */
    public static class PointWithScore {
        public float x;
        public float y;
        public float score;
    }

    // x, y, score 封装为 PointWithScore
    private void setPWSBy(int i,  PointWithScore in) {
        // Copies only when all three floats exist. With a 45-float list, i = 42 reads 42 to 44,
        // but i = 43 fails because 45 is not below 45, and in is left as it was.
        if (m_skeletonLists != null && (i + 2 < m_skeletonLists.length)) {
            in.x = m_skeletonLists[i];
            in.y = m_skeletonLists[i + 1];
            in.score = m_skeletonLists[i + 2];
        }
    }

    /**
     * Returns m_skeletonCount as stored; none of the readers here uses it for bounds.
     */
    public int GetSkeletonTagCount(){
        return m_skeletonCount;
    }

    public int[] getBodyRect() {
        return m_bodyRect;
    }

    /**
     * Each joint reader checks the person index, adds the joint's offset to i * m_skeletonLength
     * and calls setPWSBy. A miss leaves the holder's old values in place, so a reused holder can't
     * tell a miss from a hit. With m_skeletonLength 45, person 2's left elbow starts at 90 + 12 =
     * 102, so x, y and score come from 102, 103 and 104.
     */
    public void getHead(int i, PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }

        int indx = i * m_skeletonLength + Head_OFFSET;
        setPWSBy(indx, in);

    }
    public int getImageHeight() {
        return m_nImageHeight;
    }

    public int getImageWidth() {
        return m_nImageWidth;
    }
     public float[] getLandmarkLists() {
        return m_landmarkLists;
    }

    public void getLeftButtocks(int i, PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }

        int indx = i * m_skeletonLength + LeftButtocks_OFFSET;
        setPWSBy(indx, in);
    }

    public void getLeftElbow(int i, PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + LeftElbow_OFFSET;
        setPWSBy(indx, in);
    }

    public void getLeftFoot(int i, PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + LeftFoot_OFFSET;
        setPWSBy(indx, in);
    }

    public void getLeftHand(int i,  PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + LeftHand_OFFSET;
        setPWSBy(indx, in);
    }

    public void getLeftKnee(int i,  PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + LeftKnee_OFFSET;
        setPWSBy(indx, in);
    }

    public void getLeftShoulder(int i,  PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + LeftShoulder_OFFSET;
        setPWSBy(indx, in);
    }

    public int getM_skeletonLength() {
        return m_skeletonLength;
    }

    public void getNeck(int i,  PointWithScore in) {
        if (i < 0 || i >= persons()) {
            return;
        }

        int indx = i * m_skeletonLength + Neck_OFFSET;
        setPWSBy(indx, in);
    }

    /**
     * t counts joints from 1 and is limited to 1 through 17, two more than the named offsets
     * cover. For example, t = 4 gives 3 * 3 = 9, which is LeftHand_OFFSET. t = 16 and 17 reach
     * offsets 45 and 48 and are read only if setPWSBy's length check passes.
     */
    public void getPWSBy(int i, int t, PointWithScore ret) {
        if (i < 0 || i >= persons()) {
            return;
        }
        if (t < 1 || t > 17) {
            return;
        }

        // 关节点编号 t 从 1 开始, x, y, score 封装为 PointWithScore
        int index = i * m_skeletonLength + 3 * (t - 1);
        setPWSBy(index, ret);
    }

    public void getRightButtocks(int i,  PointWithScore in) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + RightButtocks_OFFSET;
        setPWSBy(indx, in);
    }

    public void getRightElbow(int i,  PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + RightElbow_OFFSET;
        setPWSBy(indx, in);
    }

    public void getRightFoot(int i,  PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + RightFoot_OFFSET;
        setPWSBy(indx, in);
    }

    public void getRightHand(int i,  PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + RightHand_OFFSET;
        setPWSBy(indx, in);
    }

    public void getRightKnee(int i, PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + RightKnee_OFFSET;
        setPWSBy(indx, in);
    }

    public void getRightShoulder(int i, PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + RightShoulder_OFFSET;
        setPWSBy(indx, in);
    }

    public float[] getSkeletonLists() {
        return m_skeletonLists;
    }

    public void getTorsoMiddle(int i,  PointWithScore in ) {
        if (i < 0 || i >= persons()) {
            return;
        }
        int indx = i * m_skeletonLength + TorsoMiddle_OFFSET;
        setPWSBy(indx, in);
    }


    // 通过关键点分数 来 判断 Person 是否是 无效的
    // 只需要判断前15个点, 出现4处及以上分数不高于 MIN_NEED_SCORE 就认为是无效的人
    public boolean isFloatPerson(int i) {
        // An out-of-range person is reported as invalid.
        if (i < 0 || i >= persons()) {
            return true;
        }
        int errCount = 0;

        // Checks the scores of the first 15 triplets and stops at the fourth score at or below 30.
        // Scores of 80, 25, 80, 30, 10, 5 return true at the sixth point, while exactly three weak
        // scores among the 15 return false.
        for(int p = 0; p < 15; ++p)
        {
            int index = i * m_skeletonLength + 3 * p;
            if (m_skeletonLists[index + 2] <= MIN_NEED_SCORE) {
                errCount++;
                if (errCount >= FP_MAX_POINTS) {
                    return true;
                }
            }
        }

        return false;
    }

    public int persons() {
        return m_persons;
    }
}
