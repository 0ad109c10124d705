/*
 * Write-only holder for a body joint's coordinates; z keeps its default 0 when only x and y are
 * set, as for 2D points.
 */
package com.megvii.facepp.multi.sdk.skeleton;

/**
 * 人体关节点坐标，2d点只设置x、y，3d点还设置z
 */
public class SkeletonPoint {
    private float x;
    private float y;
    private float z;

    public SkeletonPoint() {
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }
}
