/*
 * Adapts the native license library to the ILicenseManager interface. It reports the cached
 * license expiry, builds a request context from the API name and the ability mask given at
 * construction, and installs the license text that comes back.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.jni.FacePPLicenseJni;
import com.megvii.facepp.multi.sdk.jni.FaceppJni;
import com.megvii.licensemanager.sdk.ILicenseManager;

public class FacePPMultiAuthManager implements ILicenseManager {
    private long abilities;

    public FacePPMultiAuthManager(long abilities) {
        this.abilities = abilities;
    }

    static {
        // Runs once when the class is initialized, before any native license call made through
        // this class.
        System.loadLibrary("MegviiLicenseManager-jni-0.3.1");
    }

    @Override
    public long checkCachedLicense() {
        // Multiplied by the long literal 1000L, so the product is computed as a long.
        return FacePPLicenseJni.instance().nativeGetExpiretime(FaceppJni.instance().nativeGetApiName()) * 1000L;
    }

    @Override
    public String getContext(String s) {
        return FacePPLicenseJni.instance().nativeGetContext(s, FaceppApi.getInstance().getApiName(), abilities);
    }

    @Override
    public String getVersion() {
        return FaceppApi.getInstance().getApiVersion();
    }

    @Override
    public int setLicense(String s, String s1) {
        // Needs exactly two comma-separated parts, or returns 1 without any native call. split
        // drops trailing empty parts, so "a," has one part and fails. The second part and s1 set
        // the online model ability before the first part is installed as the license.
        String[] infos = s.split(",");
        if (infos.length != 2) {
            return 1;
        }
        FaceppJni.instance().nativeSetOnlineModelAbility(infos[1], s1);
        return FacePPLicenseJni.instance().nativeSetLicense(infos[0]);
    }
}
