/*
 * Test application that empties FaceEngineUtils.functions and then runs MyApplication.onCreate.
 */
package io.dcloud.uniplugin.compliancecheck;

import com.calverex.ksout.FaceEngineUtils;

/**
 * Robolectric 为每个测试新建 MyApplication，测试结束时调用 onTerminate 释放引擎，但进程（静态状态）不重启。
 * 这里像新进程那样先清空上一个测试留下的能力表，MyApplication.onCreate 才会重新初始化引擎。
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        FaceEngineUtils.functions.clear();
        super.onCreate();
    }
}
