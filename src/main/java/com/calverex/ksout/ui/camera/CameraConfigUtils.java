/*
 * Keeps camera settings in shared preferences: which camera facing is selected, and a CameraLens
 * object stored as JSON that holds rotation and clip values for the front and back cameras. init
 * writes defaults for both keys once, and the save and load methods then replace or read each key
 * on its own.
 */
package com.calverex.ksout.ui.camera;

import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calverex.ksout.SharePreferenceObj;
import com.calverex.ksout.utils.GSonUtils;

public class CameraConfigUtils {

    public static final String SP_CAMERA_FACING = "camera_facing";
    public static final String SP_CAMERA_LENS = "camera_lens";

    public static void init(int cameraFacing) {
        SharePreferenceObj sp = SharePreferenceObj.getInstance();
        if (sp != null) {
            // Only the facing key is checked, so a stored facing with no lens entry leaves the
            // lens key unwritten.
            if (!sp.has(SP_CAMERA_FACING)) {
                sp.saveInt(SP_CAMERA_FACING, cameraFacing);
                sp.saveString(SP_CAMERA_LENS, createCameraLensJson());
            }
        }
    }

    @NonNull
    private static String createCameraLensJson() {
        CameraLens cameraLens = new CameraLens.Builder()
                .frontCameraRotation(180)
                .frontFrameRotation(270)
                .frontClip(1)
                .backCameraRotation(0)
                .backFrameRotation(90)
                .backClip(0)
                .build();
        return GSonUtils.toJson(cameraLens);
    }

    public static void saveCameraFacing(int cameraFacing) {
        SharePreferenceObj sp = SharePreferenceObj.getInstance();
        sp.saveInt(SP_CAMERA_FACING, cameraFacing);
    }

    /**
     * Before any facing is saved, this returns CAMERA_FACING_BACK.
     */
    public static int loadCameraFacing() {
        SharePreferenceObj sp = SharePreferenceObj.getInstance();
        return sp.getInt(SP_CAMERA_FACING, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static void saveCameraLens(String jsonStr) {
        SharePreferenceObj sp = SharePreferenceObj.getInstance();
        sp.saveString(SP_CAMERA_LENS, jsonStr);
    }

    /*
     * 镜头形状对应的后缀：矩形与人脸为 _rectangle，其余为 _square
     */
    public static String toCameraLensShapeStr(String lensShape) {
        // Calling equals on the literals means a null shape gives "_square" instead of throwing.
        boolean rectangle = "rectangle".equals(lensShape)
                || "humanFace".equals(lensShape);
        return rectangle ? "_rectangle" : "_square";
    }

    @Nullable
    public static CameraLens loadCameraLens() {
        // The result may be null, for example when the stored string cannot be turned into a
        // CameraLens.
        SharePreferenceObj sp = SharePreferenceObj.getInstance();
        return GSonUtils.toBean(sp.getString(SP_CAMERA_LENS), CameraLens.class);
    }
}
