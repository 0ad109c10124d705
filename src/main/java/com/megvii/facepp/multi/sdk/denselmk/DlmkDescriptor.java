/*
 * Holds one descriptor point and a pupil radius, and turns both into a JSONObject whose "point"
 * entry is the point's own JSON form.
 */
package com.megvii.facepp.multi.sdk.denselmk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述子信息，包括点位信息和瞳孔半径。
 *
 */
public class DlmkDescriptor {
    /**
     * 描述子点
     */
    public DlmkPoint point;
    /**
     * 瞳孔半径
     */
    public float pupilRadius;

    public DlmkDescriptor() {
        point = new DlmkPoint();
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("point", point.toJson());
            object.put("pupilRadius", pupilRadius);
        } catch (JSONException e) {
            // A JSONException is only printed, so the caller still gets an object, possibly
            // without these entries.
            e.printStackTrace();
        }
        return object;
    }
}
