/*
 * Runs native body skeleton detection and turns its flat result buffers into one SkeletonInfo per
 * person. A singleton, created on first use, fetches the shared native handle from FaceppApi.
 * detectSkeleton serves single images and detectSkeletonFrame serves consecutive video frames.
 * Both fill a SkeletonResult sized to the image, then unpack body rects, 2D points with scores,
 * and 3D landmarks using identical indexing. initSkeletonDetect must be called first, and
 * releaseSkeletonDetect hands release to the native side.
 */
package com.megvii.facepp.multi.sdk;

import android.graphics.Rect;

import com.megvii.facepp.multi.sdk.jni.SkeletonDetectJni;
import com.megvii.facepp.multi.sdk.skeleton.SkeletonInfo;
import com.megvii.facepp.multi.sdk.skeleton.SkeletonPoint;
import com.megvii.facepp.multi.sdk.skeleton.SkeletonResult;

/**
 * 人体骨骼检测，要求先调用初始化函数 {@link #initSkeletonDetect()}
 */
public class SkeletonDetectApi {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SkeletonDetectApi mInstance = null;

    private SkeletonDetectApi() {
    }

    public static SkeletonDetectApi getInstance() {
        if (mInstance == null) {
            mInstance = new SkeletonDetectApi();
        }
        return mInstance;
    }

    /**
     * 检测图片中的人体骨骼，检测图片时用此接口,要求先调用初始化函数 {@link #initSkeletonDetect()}
     *
     * @param image 人体骨骼检测的输入
     * @return 骨骼检测结果，请参照SkeletonInfo解析
     */
    public SkeletonInfo[] detectSkeleton(FacePPImage image) {
        SkeletonInfo[] ret = null;
        if (image == null) {
            return null;
        }
        if (image.checkContent()) {
            long nativeManager = FaceppApi.getInstance().getHandle();
            if (nativeManager == 0) {
                return null;
            }
            // The result is an out-parameter that the native call fills in place; it is sized from
            // the image's width and height.
            SkeletonResult result = new SkeletonResult(image.getWidth(), image.getHeight());
            SkeletonDetectJni.instance().nativeDetectSkeletonImage(nativeManager, image.getData(), image.getWidth(),
                    image.getHeight(), image.getMode(), image.getAngle(), result);
            // No person found gives null, not an empty array; an image failing checkContent also
            // ends with null through ret.
            if (result.persons() == 0) {
                return null;
            } else {
                int count = result.persons();
                ret = new SkeletonInfo[count];
                // body_rect holds four ints per person in Rect's order: left, top, right, bottom.
                int[] body_rect = result.getBodyRect();
                // skeleton_lists holds three floats per point per person, x, y and score, so with
                // K tags person i's point j starts at i*3K + j*3. Example: K = 14, i = 1, j = 2
                // gives 42 + 6 = 48.
                float[] skeleton_lists = result.getSkeletonLists();
                int length = skeleton_lists.length;
                // landmark_lists uses the same stride, but its three floats are x, y and z.
                float[] landmark_lists = result.getLandmarkLists();
                int landmark_list_length = landmark_lists.length;

                for (int i = 0; i < count; i++) {
                    SkeletonInfo skeletonInfo = new SkeletonInfo();
                    skeletonInfo.setRect(new Rect(body_rect[i * 4 + 0], body_rect[i * 4 + 1], body_rect[i * 4 + 2],
                            body_rect[i * 4 + 3]));
                    SkeletonPoint[] skeletonPoints2d = new SkeletonPoint[result.GetSkeletonTagCount()];
                    SkeletonPoint[] skeletonPoints3d = new SkeletonPoint[result.GetSkeletonTagCount()];
                    // Tags are simply the positions 0 to K-1, so pointTags[j] equals j.
                    int[] pointTags = new int[result.GetSkeletonTagCount()];
                    float[] score = new float[result.GetSkeletonTagCount()];
                    for (int j = 0; j < result.GetSkeletonTagCount(); j++) {
                        SkeletonPoint tempPoint = new SkeletonPoint();
                        tempPoint.setX(skeleton_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 0]);
                        tempPoint.setY(skeleton_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 1]);
                        skeletonPoints2d[j] = tempPoint;
                        // The third float of each 2D triple is the point's score, not a
                        // coordinate.
                        score[j] = skeleton_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 2];
                        SkeletonPoint tempPoint_3d = new SkeletonPoint();
                        tempPoint_3d.setX(landmark_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 0]);
                        tempPoint_3d.setY(landmark_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 1]);
                        tempPoint_3d.setZ(landmark_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 2]);
                        skeletonPoints3d[j] = tempPoint_3d;
                        pointTags[j] = j;
                    }
                    skeletonInfo.setPoints2d(skeletonPoints2d);
                    skeletonInfo.setPoints3d(skeletonPoints3d);
                    skeletonInfo.setPointTags(pointTags);
                    skeletonInfo.setScore(score);
                    ret[i] = skeletonInfo;
                }

            }
        }
        return ret;
    }

    /**
     * 检测连续帧视频时用此接口
     *
     * @param image 人体骨骼检测的输入
     * @return 骨骼检测结果，请参照SkeletonInfo解析
     */
    public SkeletonInfo[] detectSkeletonFrame(FacePPImage image) {
        SkeletonInfo[] ret = null;
        if (image == null) {
            return null;
        }
        if (image.checkContent()) {
            long nativeManager = FaceppApi.getInstance().getHandle();
            if (nativeManager == 0) {
                return null;
            }
            // From here on the unpacking is the same as detectSkeleton; only the native entry
            // differs, being meant for consecutive frames.
            SkeletonResult result = new SkeletonResult(image.getWidth(), image.getHeight());
            SkeletonDetectJni.instance().nativeDetectSkeletonFrame(nativeManager, image.getData(), image.getWidth(),
                    image.getHeight(), image.getMode(), image.getAngle(), result);
            if (result.persons() == 0) {
                return null;
            } else {
                int count = result.persons();
                ret = new SkeletonInfo[count];
                // Same layout as in detectSkeleton: four ints per rect, and three floats per point
                // at offset i*3K + j*3.
                int[] body_rect = result.getBodyRect();
                float[] skeleton_lists = result.getSkeletonLists();
                int length = skeleton_lists.length;
                float[] landmark_lists = result.getLandmarkLists();
                int landmark_list_length = landmark_lists.length;

                for (int i = 0; i < count; i++) {
                    SkeletonInfo skeletonInfo = new SkeletonInfo();
                    skeletonInfo.setRect(new Rect(body_rect[i * 4 + 0], body_rect[i * 4 + 1], body_rect[i * 4 + 2],
                            body_rect[i * 4 + 3]));
                    SkeletonPoint[] skeletonPoints2d = new SkeletonPoint[result.GetSkeletonTagCount()];
                    SkeletonPoint[] skeletonPoints3d = new SkeletonPoint[result.GetSkeletonTagCount()];
                    int[] pointTags = new int[result.GetSkeletonTagCount()];
                    float[] score = new float[result.GetSkeletonTagCount()];
                    for (int j = 0; j < result.GetSkeletonTagCount(); j++) {
                        SkeletonPoint tempPoint = new SkeletonPoint();
                        tempPoint.setX(skeleton_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 0]);
                        tempPoint.setY(skeleton_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 1]);
                        skeletonPoints2d[j] = tempPoint;
                        score[j] = skeleton_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 2];
                        SkeletonPoint tempPoint_3d = new SkeletonPoint();
                        tempPoint_3d.setX(landmark_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 0]);
                        tempPoint_3d.setY(landmark_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 1]);
                        tempPoint_3d.setZ(landmark_lists[i * (result.GetSkeletonTagCount() * 3) + j * 3 + 2]);
                        skeletonPoints3d[j] = tempPoint_3d;
                        pointTags[j] = j;
                    }
                    skeletonInfo.setPoints2d(skeletonPoints2d);
                    skeletonInfo.setPoints3d(skeletonPoints3d);
                    skeletonInfo.setPointTags(pointTags);
                    skeletonInfo.setScore(score);
                    ret[i] = skeletonInfo;
                }

            }
        }
        return ret;
    }

    /**
     * 初始化人体骨骼检测能力
     *
     * @return 错误码
     */
    public int initSkeletonDetect() {
        // No handle gives NO_MODEL; otherwise the native init code is returned.
        long nativeManager = FaceppApi.getInstance().getHandle();
        if (nativeManager == 0) {
            return FaceppApi.MG_RETCODE_NO_MODEL;
        }
        return SkeletonDetectJni.instance().nativeInitSkeletonDetect(nativeManager);
    }

    /**
     * 释放人体骨骼检测能力
     */
    public void releaseSkeletonDetect() {
        long nativeManager = FaceppApi.getInstance().getHandle();
        // Release is skipped silently when there is no handle.
        if (nativeManager != 0) {
            SkeletonDetectJni.instance().nativeReleaseSkeleton(nativeManager);
        }
    }
}
