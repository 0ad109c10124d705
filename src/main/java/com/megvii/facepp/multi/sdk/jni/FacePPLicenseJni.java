/*
 * Wraps native license calls in a lazily created singleton whose methods are synchronized on that
 * instance; unlike the detector wrappers, none of these calls takes a native handle.
 */
package com.megvii.facepp.multi.sdk.jni;

public class FacePPLicenseJni {

    private static FacePPLicenseJni mInstance;
    private FacePPLicenseJni() {

    }

    public static FacePPLicenseJni instance() {
        if (mInstance == null) {
            mInstance = new FacePPLicenseJni();
        }
        return mInstance;
    }

    public synchronized native String nativeGetContext(String license, long duration, long abilities);

    public synchronized native int nativeSetLicense(String licenseContent);

    public synchronized native long nativeGetExpiretime(long abilities);
}
