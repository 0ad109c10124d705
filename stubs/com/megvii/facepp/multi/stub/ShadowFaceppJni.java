/*
 * Stand-in for the handle part of the native library libMegFacePPMulti-jni-1.0.
 * The model (asset megviifacepp_model) is plain text holding a line "abilities=<mask>", the
 * ability bit mask in hex (0x...) or decimal. No model bytes give MG_RETCODE_NO_MODEL, bytes
 * without a readable mask MG_RETCODE_INVALID_MODEL. A handle is a running number, one per model
 * loaded. There are no online models here, so nativeSetOnlineModelAbility fails.
 */
package com.megvii.facepp.multi.stub;

import com.megvii.facepp.multi.sdk.FaceppApi;
import com.megvii.facepp.multi.sdk.jni.FaceppJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@Implements(FaceppJni.class)
public class ShadowFaceppJni {

    private final Map<Long, Long> abilities = new HashMap<>();
    private long lastHandle;

    /** The mask of the model's "abilities=" line, or -1 when there is none. */
    private static long parseAbilities(byte[] model) {
        if (model == null) {
            return -1;
        }
        for (String line : new String(model, StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.startsWith("abilities=")) {
                try {
                    return Long.decode(line.substring("abilities=".length()).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    @Implementation
    protected int nativeInitHandle(byte[] config, long[] handle) {
        if (config == null || config.length == 0) {
            return FaceppApi.MG_RETCODE_NO_MODEL;
        }
        long mask = parseAbilities(config);
        if (mask < 0) {
            return FaceppApi.MG_RETCODE_INVALID_MODEL;
        }
        handle[0] = ++lastHandle;
        abilities.put(handle[0], mask);
        return FaceppApi.MG_RETCODE_OK;
    }

    @Implementation
    protected int nativeReleaseHandle(long handle) {
        return abilities.remove(handle) != null ? FaceppApi.MG_RETCODE_OK : FaceppApi.MG_RETCODE_INVALID_HANDLE;
    }

    @Implementation
    protected int nativeSetOnlineModelAbility(String modelAbility, String modelUrl) {
        return FaceppApi.MG_RETCODE_FAILED;
    }

    @Implementation
    protected long nativeGetModelAbility(byte[] config) {
        return Math.max(0, parseAbilities(config));
    }

    /** The API is named by the abilities of the latest model loaded, 0 when none is. */
    @Implementation
    protected long nativeGetApiName() {
        Long mask = abilities.get(lastHandle);
        return mask != null ? mask : 0;
    }

    /** The version in the library's name. */
    @Implementation
    protected String nativeGetApiVersion() {
        return "1.0";
    }

    @Implementation
    protected int nativeSetLogLevel(int loglevel) {
        return FaceppApi.MG_RETCODE_OK;
    }
}
