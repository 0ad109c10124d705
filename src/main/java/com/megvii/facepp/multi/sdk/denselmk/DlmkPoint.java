/*
 * Plain x, y point that serializes to a JSON object with keys x and y.
 */
package com.megvii.facepp.multi.sdk.denselmk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 稠密点坐标
 */
public class DlmkPoint {
    public float x;
    public float y;

    public DlmkPoint() {
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // A NaN or infinite coordinate makes put throw; the error is printed and the partial
            // object is returned.
            object.put("x", x);
            object.put("y", y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
