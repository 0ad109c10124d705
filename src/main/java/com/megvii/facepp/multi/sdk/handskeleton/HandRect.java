/*
 * Mutable integer box with left, top, right and bottom edges.
 */
package com.megvii.facepp.multi.sdk.handskeleton;

/**
 * 手的矩形框
 */
public class HandRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public HandRect() {
    }
}
