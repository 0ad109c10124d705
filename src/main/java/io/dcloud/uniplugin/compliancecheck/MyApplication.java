/*
 * Sets up process-wide services when the app starts and releases the engines in onTerminate.
 * onCreate first installs a crash handler that logs each uncaught exception and then passes it on.
 * It then sets up preferences, sound, camera config, the file manager and the image-quality module
 * on the calling thread. Face engine set-up runs in a fixed order on a separate thread, so
 * onCreate can return before that set-up finishes.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.LocalFileManager;
import com.calverex.ksout.SharePreferenceObj;
import com.calverex.ksout.sound.SoundPoolManager;
import com.calverex.ksout.ui.camera.CameraConfigUtils;

import org.opencv.ImageQualityUtils;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        //全局异常崩溃日志捕获，记录后交给系统默认的处理
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
                Log.e("MyApplication", "uncaughtException: ", e);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
        //初始化全局SharePreference数据
        SharePreferenceObj.getInstance().init(this, getPackageName() + ".spData");
        //初始化声音播放SDK
        SoundPoolManager.getInstance().register(this);
        //初始化摄像头
        CameraConfigUtils.init(0);
        //初始化默认的文件管理单例
        LocalFileManager.getInstance().init(this);
        //加载Opencv模块
        ImageQualityUtils.load();
        // The four engine calls run in sequence on one thread, and nothing here waits for them to
        // finish.
        new Thread(new Runnable() {
            @Override
            public void run() {//初始化Face++引擎
                FaceEngineUtils.initFacePPApi(getApplicationContext());
                FaceEngineUtils.initFaceDetectApi();
                //设置人脸SDK本地置信度判断过滤值
                FaceEngineUtils.defaultFaceConfidenceFilter();
                //初始化人体格式化抠图模块
                FaceEngineUtils.initBodySegment(1);
            }
        }).start();
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        //销毁时 清理资源
        SoundPoolManager.getInstance().unregister();
        FaceEngineUtils.releaseBodySegment();
        FaceEngineUtils.releaseFaceDetectApi();
        FaceEngineUtils.releaseFacePPApi();
    }
}
