/*
 * Loads the native library and wraps the calls that create, query and release native handles,
 * through a lazily created singleton whose methods are synchronized on it.
 */
package com.megvii.facepp.multi.sdk.jni;

public class FaceppJni {

    static {
        // Runs once, when the class is first initialized; a library that can't be found makes this
        // throw UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("MegFacePPMulti-jni-1.0");
    }

    private static FaceppJni mInstance;

    private FaceppJni() {

    }

    public static synchronized FaceppJni instance(){
        if (mInstance == null) {
            mInstance = new FaceppJni();
        }
        return mInstance;
    }

    /**
     * The long[] argument lets native code pass a value back to the caller, because a plain long
     * argument is passed by value.
     */
    public synchronized native int nativeInitHandle(byte[] config, long[] handle);

    public synchronized native int nativeReleaseHandle(long handle);

    public synchronized native int nativeSetOnlineModelAbility(String modelAbility, String modelUrl);

    public synchronized native long nativeGetModelAbility(byte[] config);

    public synchronized native long nativeGetApiName();

    public synchronized native String nativeGetApiVersion();

    public synchronized native int nativeSetLogLevel(int loglevel);

}
