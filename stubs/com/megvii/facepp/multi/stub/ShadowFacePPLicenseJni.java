/*
 * Stand-in for the native licence library libMegviiLicenseManager-jni-0.3.1. It always refuses:
 * there is never a cached licence (expiry 0) and no licence text is accepted. The request context
 * is the licence text, the API name (sent in the "duration" slot) and the ability mask, joined.
 */
package com.megvii.facepp.multi.stub;

import com.megvii.facepp.multi.sdk.FaceppApi;
import com.megvii.facepp.multi.sdk.jni.FacePPLicenseJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacePPLicenseJni.class)
public class ShadowFacePPLicenseJni {

    @Implementation
    protected String nativeGetContext(String license, long duration, long abilities) {
        return license + "," + duration + "," + Long.toHexString(abilities);
    }

    @Implementation
    protected int nativeSetLicense(String licenseContent) {
        return FaceppApi.MG_RETCODE_FAILED;
    }

    @Implementation
    protected long nativeGetExpiretime(long abilities) {
        return 0;
    }
}
