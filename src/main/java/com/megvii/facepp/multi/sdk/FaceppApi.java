/*
 * Owns the single native SDK handle that FaceDetectApi and the license manager rely on. initHandle
 * creates it once from model bytes, getHandle exposes it within the package, and ReleaseHandle
 * frees it and resets it to zero, so later calls fail with handle errors. It also turns the
 * model's ability bit mask into a cached list of Ability values and defines the shared return
 * codes.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.jni.FaceppJni;

import java.util.ArrayList;
import java.util.List;

public class FaceppApi {
    /**
     * Return codes shared by FaceDetectApi. initHandle also treats a native result of 0 as
     * success.
     */
    public static final int MG_RETCODE_OK = 0;
    public static final int MG_RETCODE_INVALID_ARGUMENT = 1;
    public static final int MG_RETCODE_INVALID_HANDLE = 2;
    public static final int MG_RETCODE_EXPIRE = 3;
    public static final int MG_RETCODE_INVALID_BUNDLEID = 4;
    public static final int MG_RETCODE_INVALID_MODEL = 5;
    public static final int MG_RETCODE_FAILED = 6;
    public static final int MG_RETCODE_NO_MODEL = 7;

    /**
     * Single-bit masks tested against the result of getModelAbility. The Ability enum order does
     * not follow this bit order.
     */
    private static final int MG_FPP_ABILITY_LANDMARK = 1 << 4;
    private static final int MG_FPP_ABILITY_LANDMARK_ATTR = 1 << 5;
    private static final int MG_FPP_ABILITY_COMPARE = 1 << 7;
    private static final int MG_FPP_ABILITY_DENSE_LANDMARK = 1 << 6;
    private static final int MG_FPP_ABILITY_SKELETON = 1 << 8;
    private static final int MG_FPP_ABILITY_SEGMENT = 1 << 9;
    private static final int MG_FPP_ABILITY_HAND = 1 << 11;
    private static final int MG_FPP_ABILITY_SCENE = 1 << 10;


    private static FaceppApi mInstance;
    /**
     * Zero means no handle. Every FaceDetectApi method checks for zero before calling native code.
     */
    private long mHandle = 0;
    /**
     * Null until the first getAbilityList call, then reused.
     */
    private ArrayList<Ability>  abilities;

    private FaceppApi() {

    }

    public static FaceppApi getInstance() {
        if (mInstance == null) {
            mInstance = new FaceppApi();

        }
        return mInstance;
    }

    public int ReleaseHandle() {
        int ret = 0;
        if (mHandle != 0) {
            // The release code is returned, and the handle is cleared even if the release reported
            // an error.
            ret = FaceppJni.instance().nativeReleaseHandle(mHandle);
            mHandle = 0;
        }
        return ret;

    }

    public List<Ability> getAbilityList(byte[] align) {
        // The list is built only once. Later calls return it even when given different model
        // bytes.
        if (abilities != null) {
            return abilities;
        } else {
            abilities = new ArrayList<>();
            // Example: a mask with only bits 4 and 5 set yields FACE_DETECT then
            // FACE_DETECT_ATTRIBUTE. Items are added in the order of these tests, so DENSE_LMK
            // follows FACE_COMPARE and SCENE follows HAND.
            long ret = getModelAbility(align);

            if ((ret & MG_FPP_ABILITY_LANDMARK) != 0) {
                abilities.add(Ability.FACE_DETECT);
            }
            if ((ret & MG_FPP_ABILITY_LANDMARK_ATTR) != 0) {
                abilities.add(Ability.FACE_DETECT_ATTRIBUTE);
            }
            if ((ret & MG_FPP_ABILITY_COMPARE) != 0) {
                abilities.add(Ability.FACE_COMPARE);
            }
            if ((ret & MG_FPP_ABILITY_DENSE_LANDMARK) != 0) {
                abilities.add(Ability.DENSE_LMK);
            }
            if ((ret & MG_FPP_ABILITY_SKELETON) != 0) {
                abilities.add(Ability.SKELETON);
            }
            if ((ret & MG_FPP_ABILITY_SEGMENT) != 0) {
                abilities.add(Ability.SEGMENT);
            }
            if ((ret & MG_FPP_ABILITY_HAND) != 0) {
                abilities.add(Ability.HAND);
            }
            if ((ret & MG_FPP_ABILITY_SCENE) != 0) {
                abilities.add(Ability.SCENE);
            }
            return abilities;
        }
    }

    public long getApiName() {
        return FaceppJni.instance().nativeGetApiName();
    }

    public String getApiVersion() {
        return FaceppJni.instance().nativeGetApiVersion();
    }

    protected long getHandle() {
        return mHandle;
    }

    public long getModelAbility(byte[] align) {
        return FaceppJni.instance().nativeGetModelAbility(align);
    }

    public int initHandle(byte[] align) {
        int ret = 0;
        // Native code writes the new handle into this one-element array and returns a status code.
        long[] returnHandle = new long[1];
        // When a handle already exists, nothing is done and 0 is returned, so new model bytes are
        // ignored until ReleaseHandle is called.
        if (mHandle == 0) {
            ret = FaceppJni.instance().nativeInitHandle(align, returnHandle);
            if (ret == 0) {
                mHandle = returnHandle[0];
            }
        }
        return ret;
    }

    public void setLogLevel(int level) {
        FaceppJni.instance().nativeSetLogLevel(level);
    }

    public String getBuildInfo() {
        return "cf4f5639a4005a6f6aea74aeff66819b07c23458,366,20220527143632";
    }

    public enum Ability {
        FACE_DETECT,
        FACE_DETECT_ATTRIBUTE,
        FACE_COMPARE,
        DENSE_LMK,
        SEGMENT,
        SKELETON,
        HAND,
        SCENE,
    }

}
