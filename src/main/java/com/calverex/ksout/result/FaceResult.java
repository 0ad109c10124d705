/*
 * Generic outcome of a face operation: a status code and message, a payload of type T, an
 * eligibility flag with its message, and an optional face rectangle.
 */
package com.calverex.ksout.result;

import android.graphics.Rect;

public class FaceResult<T> {

    public int code;
    public String message;
    public T t;
    public boolean eligible;
    public Rect faceRect = null;
    public String eligibleMsg;

}
