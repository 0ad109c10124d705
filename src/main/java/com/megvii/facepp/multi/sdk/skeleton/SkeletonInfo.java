/*
 * Holds one detected body's skeleton: 2D and 3D points, per-point confidence scores, integer point
 * tags and the body's bounding Rect, all set and read through plain accessors. The PointTag enum
 * names 91 body points. They run from major joints, through paired outline points along legs,
 * neck, arms and hips, to three spine points.
 */
package com.megvii.facepp.multi.sdk.skeleton;

import android.graphics.Rect;

/**
 * MIN_NEED_SCORE is 30, the same value SkeletonResult uses to count a score at or below it as
 * weak; nothing in this class applies it, so filtering by score is left to the caller.
 */
public class SkeletonInfo {

    //关节点置信度阈值，根据需求进行设置。
    public static final float MIN_NEED_SCORE = 30.F;

    //关节点2d坐标
    private SkeletonPoint[] points2d;

    //关节点位置置信度，取值越大代表置信度越高。
    private float[] score;

    //关节点3d坐标
    private SkeletonPoint[] points3d;

    //人体关节点位标签
    private int[] pointTags;

    //人体检测框坐标
    private Rect rect;

    /**
     * Ordinals run from 0 for MGSkeleton_HEAD to 90 for MGSkeleton_SPINESHOULDER. Inserting or
     * reordering a constant shifts every ordinal after it, which breaks code that maps an int to a
     * constant by position.
     */
    public enum PointTag {
        /**
         * The first 14 constants follow SkeletonResult's joint order without torso middle. Here
         * HEAD is 0, NECK 1 and LEFTHAND 2, while in SkeletonResult offset 6 is TorsoMiddle and
         * LeftHand sits at offset 9. So from LEFTHAND through RIGHTFOOT the ordinal is one less
         * than the triplet number.
         */
        MGSkeleton_HEAD,                                  //头部
        MGSkeleton_NECK,                                  //脖子
        MGSkeleton_LEFTHAND,                              //左手
        MGSkeleton_LEFTELBOW,                             //左手肘
        MGSkeleton_LEFTSHOULDER,                          //左肩膀
        MGSkeleton_RIGHTHAND,                             //右手
        MGSkeleton_RIGHTELBOW,                            //右肘
        MGSkeleton_RIGHTSHOULDER,                         //右肩膀
        MGSkeleton_LEFTBUTTOCKS,                          //左臀部
        MGSkeleton_LEFTKNEE,                              //左膝盖
        MGSkeleton_LEFTFOOT,                              //左脚
        MGSkeleton_RIGHTBUTTOCKS,                         //右臀部
        MGSkeleton_RIGHTKNEE,                             //右膝盖
        MGSkeleton_RIGHTFOOT,                             //右脚
        /**
         * Ordinals 14 to 21 add chest, waist and crotch points that have no offset constant in
         * SkeletonResult.
         */
        MGSkeleton_LEFTBREAST,                            //左胸部
        MGSkeleton_RIGHTBREAST,                           //右胸部
        MGSkeleton_LEFTWAIST,                             //左腰
        MGSkeleton_MIDWAIST,                              //中腰
        MGSkeleton_RIGHTWAIST,                            //右腰
        MGSkeleton_LEFTCROTCH,                            //左胯部
        MGSkeleton_MIDCROTCH,                             //中胯部
        MGSkeleton_RIGHTCROTCH,                           //右胯部
        /**
         * From here on, outline points come in adjacent CONTOUR1 and CONTOUR2 pairs. Every pair
         * block starts on an even ordinal (22 here) and has an even length, so CONTOUR1 is always
         * even and its CONTOUR2 is the next odd number.
         */
        MGSkeleton_LEFTLEGBIGLEGKNEEONEQUARTERCONTOUR1,   //左大腿1/4膝盖处轮廓1
        MGSkeleton_LEFTLEGBIGLEGKNEEONEQUARTERCONTOUR2,   //左大腿1/4膝盖处轮廓2
        MGSkeleton_LEFTLEGBIGLEGKNEETWOQUARTERSCONTOUR1,  //左大腿1/2膝盖处轮廓1
        MGSkeleton_LEFTLEGBIGLEGKNEETWOQUARTERSCONTOUR2,  //左大腿1/2膝盖处轮廓2
        MGSkeleton_LEFTLEGBIGLEGKNEETHREEQUARTERSCONTOUR1,//左大腿3/4膝盖处轮廓1
        MGSkeleton_LEFTLEGBIGLEGKNEETHREEQUARTERSCONTOUR2,//左大腿3/4膝盖处轮廓2
        MGSkeleton_LEFTLEGKNEECONTOUR1,                   //左大腿膝盖处轮廓1
        MGSkeleton_LEFTLEGKNEECONTOUR2,                   //左大腿膝盖处轮廓2
        MGSkeleton_LEFTLEGCALFBEGINCONTOUR1,              //左小腿最细处轮廓1
        MGSkeleton_LEFTLEGCALFBEGINCONTOUR2,              //左小腿最细处轮廓2
        MGSkeleton_LEFTLEGCALFCONTOUR1,                   //左小腿最宽处轮廓1
        MGSkeleton_LEFTLEGCALFCONTOUR2,                   //左小腿最宽处轮廓2
        MGSkeleton_LEFTLEGCALFENDCONTOUR1,                //左小腿最窄处轮廓1
        MGSkeleton_LEFTLEGCALFENDCONTOUR2,                //左小腿最窄处轮廓2
        MGSkeleton_LEFTLEGTHINNESTCONTOUR1,               //左最窄处轮廓1
        MGSkeleton_LEFTLEGTHINNESTCONTOUR2,               //左最窄处轮廓2
        MGSkeleton_LEFTFOOTANKLECONTOUR1,                 //左脚踝处轮廓1
        MGSkeleton_LEFTFOOTANKLECONTOUR2,                 //左脚踝处轮廓2
        /**
         * The right-leg block, 40 to 57, lists the same locations in the same order as the
         * left-leg block, 22 to 39, so adding 18 to a left ordinal gives its right counterpart.
         */
        MGSkeleton_RIGHTLEGBIGLEGKNEEONEQUARTERCONTOUR1,  //右大腿1/4膝盖处轮廓1
        MGSkeleton_RIGHTLEGBIGLEGKNEEONEQUARTERCONTOUR2,  //右大腿1/4膝盖处轮廓2
        MGSkeleton_RIGHTLEGBIGLEGKNEETWOQUARTERSCONTOUR1, //右大腿1/2膝盖处轮廓1
        MGSkeleton_RIGHTLEGBIGLEGKNEETWOQUARTERSCONTOUR2, //右大腿1/2膝盖处轮廓2
        MGSkeleton_RIGHTLEGBIGLEGKNEETHREEQUARTERSCONTOUR1,//右大腿3/4膝盖处轮廓1
        MGSkeleton_RIGHTLEGBIGLEGKNEETHREEQUARTERSCONTOUR2,//右大腿3/4膝盖处轮廓2
        MGSkeleton_RIGHTLEGKNEECONTOUR1,                  //右大腿膝盖处轮廓1
        MGSkeleton_RIGHTLEGKNEECONTOUR2,                  //右大腿膝盖处轮廓2
        MGSkeleton_RIGHTLEGCALFBEGINCONTOUR1,             //右小腿最细处轮廓1
        MGSkeleton_RIGHTLEGCALFBEGINCONTOUR2,             //右小腿最细处轮廓2
        MGSkeleton_RIGHTLEGCALFCONTOUR1,                  //右小腿最宽处轮廓1
        MGSkeleton_RIGHTLEGCALFCONTOUR2,                  //右小腿最宽处轮廓2
        MGSkeleton_RIGHTLEGCALFENDCONTOUR1,               //右小腿最窄处轮廓1
        MGSkeleton_RIGHTLEGCALFENDCONTOUR2,               //右小腿最窄处轮廓2
        MGSkeleton_RIGHTLEGTHINNESTCONTOUR1,              //右最窄处轮廓1
        MGSkeleton_RIGHTLEGTHINNESTCONTOUR2,              //右最窄处轮廓2
        MGSkeleton_RIGHTFOOTANKLECONTOUR1,                //右脚踝处轮廓1
        MGSkeleton_RIGHTFOOTANKLECONTOUR2,                //右脚踝处轮廓2
        MGSkeleton_UPPERNECKCONTOUR1,                     //颈上最宽处轮廓1
        MGSkeleton_UPPERNECKCONTOUR2,                     //颈上最宽处轮廓2
        MGSkeleton_LOWERNECKCONTOUR1,                     //颈下最宽处轮廓1
        MGSkeleton_LOWERNECKCONTOUR2,                     //颈下最宽处轮廓2
        /**
         * Left-arm outline, 62 to 71; the right-arm block at 72 to 81 repeats the same locations
         * in the same order, offset by 10.
         */
        MGSkeleton_LEFTSHOULDERCONTOUR1,                  //左肩最宽处轮廓1
        MGSkeleton_LEFTSHOULDERCONTOUR2,                  //左肩最宽处轮廓2
        MGSkeleton_LEFTBIGARMHALFCONTOUR1,                //左大手臂中间处轮廓1
        MGSkeleton_LEFTBIGARMHALFCONTOUR2,                //左大手臂中间处轮廓2
        MGSkeleton_LEFTELBOWCONTOUR1,                     //左臂肘部处轮廓1
        MGSkeleton_LEFTELBOWCONTOUR2,                     //左臂肘部处轮廓2
        MGSkeleton_LEFTSMALLARMWIDESTCONTOUR1,            //左小臂最宽处轮廓1
        MGSkeleton_LEFTSMALLARMWIDESTCONTOUR2,            //左小臂最宽处轮廓2
        MGSkeleton_LEFTWRISTCONTOUR1,                     //左腕部处轮廓1
        MGSkeleton_LEFTWRISTCONTOUR2,                     //左腕部处轮廓2
        MGSkeleton_RIGHTSHOULDERCONTOUR1,                 //右肩最宽处轮廓1
        MGSkeleton_RIGHTSHOULDERCONTOUR2,                 //右肩最宽处轮廓2
        MGSkeleton_RIGHTBIGARMHALFCONTOUR1,               //右大手臂中间处轮廓1
        MGSkeleton_RIGHTBIGARMHALFCONTOUR2,               //右大手臂中间处轮廓2
        MGSkeleton_RIGHTELBOWCONTOUR1,                    //右臂肘部处轮廓1
        MGSkeleton_RIGHTELBOWCONTOUR2,                    //右臂肘部处轮廓2
        MGSkeleton_RIGHTSMALLARMWIDESTCONTOUR1,           //右小臂最宽处轮廓1
        MGSkeleton_RIGHTSMALLARMWIDESTCONTOUR2,           //右小臂最宽处轮廓2
        MGSkeleton_RIGHTWRISTCONTOUR1,                    //右腕部处轮廓1
        MGSkeleton_RIGHTWRISTCONTOUR2,                    //右腕部处轮廓2
        MGSkeleton_HIPLEGONEQUARTERCONTOUR1,              //大腿囟点处轮廓1
        MGSkeleton_HIPLEGONEQUARTERCONTOUR2,              //大腿囟点处轮廓2
        MGSkeleton_HIPLEGTWOQUARTERSCONTOUR1,             //胯下囟点处轮廓1
        MGSkeleton_HIPLEGTWOQUARTERSCONTOUR2,             //胯下囟点处轮廓2
        MGSkeleton_HIPLEGTHREEQUARTERSCONTOUR1,           //胯部最下法点处轮廓1
        MGSkeleton_HIPLEGTHREEQUARTERSCONTOUR2,           //胯部最下法点处轮廓2
        /**
         * The last three constants, 88 to 90, are single spine points, not pairs.
         */
        MGSkeleton_SPINEBASE,                             //脊柱底部
        MGSkeleton_SPINEMID,                              //脊柱中间
        MGSkeleton_SPINESHOULDER                          //脊柱肩部
    }

    /**
     * Accessors store and return references as given, with no copying or length checks, so the
     * point, score and tag arrays match in length only if whoever sets them keeps them matched.
     */
    public int[] getPointTags() {
        return pointTags;
    }

    public SkeletonPoint[] getPoints2d() {
        return points2d;
    }

    public SkeletonPoint[] getPoints3d() {
        return points3d;
    }

    public Rect getRect() {
        return rect;
    }

    public float[] getScore() {
        return score;
    }

    public void setPointTags(int[] pointTags) {
        this.pointTags = pointTags;
    }

    public void setPoints2d(SkeletonPoint[] points2d) {
        this.points2d = points2d;
    }

    public void setPoints3d(SkeletonPoint[] points3d) {
        this.points3d = points3d;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setScore(float[] score) {
        this.score = score;
    }
}
