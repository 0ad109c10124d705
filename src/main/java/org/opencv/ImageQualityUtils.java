/*
 * Scores image files with OpenCV. Clarity is the spread of edge responses, and brightness is the
 * mean grey level checked against fixed bounds. Both methods read the file as greyscale on every
 * call and keep no state. load must run first, so that the native library is available before any
 * Mat is created.
 */
package org.opencv;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;

/**
 * 基于 OpenCV 的图片质量检查（清晰度、亮度）
 */

public final class ImageQualityUtils {

    /**
     * 正常亮度的灰度均值范围。标准照为白底（约六成像素为 255），正常人像整体均值约 180~225；
     * 高于 235 说明人物本身（脸、头发、衣服）也已泛白，即过曝；低于 50 说明整张图曝光不足。
     */
    private static final double MIN_BRIGHTNESS = 50;
    private static final double MAX_BRIGHTNESS = 235;

    private static boolean loaded = false;

    /**
     * 加载 OpenCV 模块（只加载一次）
     */
    public static synchronized void load() {
        // The synchronized flag makes repeated or concurrent calls load the native library only
        // once.
        if (!loaded) {
            nu.pattern.OpenCV.loadLocally();
            loaded = true;
        }
    }

    /**
     * 清晰度：灰度图拉普拉斯响应的标准差，边缘越锐利值越大
     *
     * @param jpeg 图片文件
     * @return [0] 清晰度，图片无法读取时为 0
     */
    public static double[] clarity(File jpeg) {
        Mat grey = Imgcodecs.imread(jpeg.getAbsolutePath(), Imgcodecs.IMREAD_GRAYSCALE);
        if (grey.empty()) {
            return new double[]{0.0};
        }
        Mat laplacian = new Mat();
        // A 64-bit float output keeps negative Laplacian values; an 8-bit output would clip them
        // to 0 and shrink the deviation.
        Imgproc.Laplacian(grey, laplacian, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble stdDev = new MatOfDouble();
        Core.meanStdDev(laplacian, mean, stdDev);
        return new double[]{stdDev.toArray()[0]};
    }

    /**
     * 亮度：灰度图的平均值与正常范围比较
     *
     * @param jpeg 图片文件
     * @return [0] 1 为正常、0 为异常；[1] 超出范围的量，大于 0 偏亮，小于 0 偏暗（图片无法读取时按偏暗）
     */
    public static float[] brightness(File jpeg) {
        Mat grey = Imgcodecs.imread(jpeg.getAbsolutePath(), Imgcodecs.IMREAD_GRAYSCALE);
        double brightness = grey.empty() ? 0 : Core.mean(grey).val[0];
        if (brightness > MAX_BRIGHTNESS) {
            // A mean of 240 gives {0, 5}, a mean of 40 gives {0, -10}, and an unreadable file
            // counts as 0 and gives {0, -50}.
            return new float[]{0f, (float) (brightness - MAX_BRIGHTNESS)};
        } else if (brightness < MIN_BRIGHTNESS) {
            return new float[]{0f, (float) (brightness - MIN_BRIGHTNESS)};
        }
        return new float[]{1f, 0f};
    }
}
