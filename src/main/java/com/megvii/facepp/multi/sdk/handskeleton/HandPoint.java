/*
 * Mutable x, y coordinate pair for one hand point.
 */
package com.megvii.facepp.multi.sdk.handskeleton;

/**
 * 手部骨骼点坐标，由检测结果填充
 */
public class HandPoint {
    public float x;
    public float y;

    public HandPoint() {
    }
}
