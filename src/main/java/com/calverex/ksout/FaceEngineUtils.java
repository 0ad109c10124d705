/*
 * Static helpers around a face SDK that detect a single face in a Bitmap or NV21 frame, read its
 * pose, blur, eye, mouth and gaze attributes, segment the person from the background, and judge
 * whether the shot can become a 480x640 portrait. Each entry point converts the image with
 * bitmapToPPImage or nv21ToPPImage, runs detectFace, fills the face with extraFaceAttr, then
 * applies thresholds from the shared FaceParameterConfig and writes code, message, eligible,
 * eligibleMsg and t into a FaceResult. Further helpers compare hex-encoded features, replace
 * backgrounds and compress or save JPEGs. initFacePPApi must run before initFaceDetectApi and
 * initBodySegment, because both do nothing while the shared functions list is empty.
 */
package com.calverex.ksout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.megvii.facepp.multi.sdk.BodySegmentApi;
import com.megvii.facepp.multi.sdk.FaceDetectApi;
import com.megvii.facepp.multi.sdk.FacePPImage;
import com.megvii.facepp.multi.sdk.FaceppApi;
import com.megvii.facepp.multi.sdk.gaze.GazeInfo;
import com.megvii.facepp.multi.sdk.gaze.GazeResult;
import com.megvii.facepp.multi.sdk.utils.ImageTransformUtils;
import com.calverex.ksout.result.FaceResult;
import com.calverex.ksout.result.PhotoFaceAttr;
import com.calverex.ksout.result.ResultCode;
import com.calverex.ksout.utils.ByteUtils;
import com.calverex.ksout.utils.ConUtil;
import com.calverex.ksout.utils.FaceDetectUtils;
import com.calverex.ksout.utils.FileAttrUtils;
import com.calverex.ksout.utils.NV212BitmapTransfer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.opencv.ImageQualityUtils;

public final class FaceEngineUtils {

    /**
     * Shared thresholds for every check; getFaceParameterConfig creates a default instance when
     * this is null, so setting it to null restores the defaults on next use.
     */
    public static FaceParameterConfig parameterConfig;

    /**
     * Pixel layout passed to bitmapToPPImage by every Bitmap path in this class; only "bgr" and
     * "rgba" are recognised.
     */
    private static String MODE = "bgr";

    /**
     * Builds an upright SDK image from the bitmap's pixels in the requested layout; the mode is
     * compared case-insensitively, and any other mode leaves the result null.
     */
    private static FacePPImage bitmapToPPImage(@NonNull Bitmap bitmap, String mode) {
        FacePPImage image = null;
        if ("bgr".equalsIgnoreCase(mode)) {
            image = new FacePPImage.Builder()
                    .setData(ImageTransformUtils.bitmap2BGR(bitmap))
                    .setWidth(bitmap.getWidth())
                    .setHeight(bitmap.getHeight())
                    .setMode(FacePPImage.IMAGE_MODE_BGR)
                    .setRotation(FacePPImage.FACE_UP).build();
        } else if ("rgba".equalsIgnoreCase(mode)) {
            image = new FacePPImage.Builder()
                    .setData(ImageTransformUtils.bitmap2RGBA(bitmap))
                    .setWidth(bitmap.getWidth())
                    .setHeight(bitmap.getHeight())
                    .setMode(FacePPImage.IMAGE_MODE_RGBA)
                    .setRotation(FacePPImage.FACE_UP).build();
        }
        return image;
    }

    /**
     * Packs a byte buffer into an ARGB_8888 bitmap, treating each 4-byte group as red, green,
     * blue, alpha in that order. The buffer's array must hold at least width*height*4 bytes. clear
     * only resets position and limit after the array has been taken, so the pixel bytes are
     * unaffected.
     */
    private static Bitmap bufferToBitmap(ByteBuffer buffer, int width, int height, boolean clear) {
        byte[] bufferData = buffer.array();
        if (clear) buffer.clear();
        int len = width * height;
        int[] c = new int[len];
        int i = 0, j = 0;
        // Each pass consumes four bytes and produces one pixel, so i reaches len*4 just as j
        // reaches len; for bytes 10, 20, 30, 255 the pixel becomes 0xFF0A141E.
        while (i < len * 4) {
            // argb = alpha<<24|red<<16|green<<8|blue
            c[j] = (0xff & bufferData[i++]) << 16
                    | (0xff & bufferData[i++]) << 8
                    | (0xff & bufferData[i++])
                    | (0xff & bufferData[i++]) << 24;
            j++;
        }
        return Bitmap.createBitmap(c, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reads the detector's current config, changes only the confidence filter and writes it back;
     * when the SDK returns no config, nothing changes.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void changeFaceConfidenceFilter(float face_confidence_filter) {
        FaceDetectApi.FaceppConfig config = FaceDetectApi.getInstance().getFaceppConfig();
        if (config != null) {
            config.face_confidence_filter = face_confidence_filter;
            FaceDetectApi.getInstance().setFaceppConfig(config);
        }
    }

    /**
     * Rechecks a photo already cropped to 480x640, setting eligible and eligibleMsg on the given
     * result but leaving code and message alone. Blur, no face and multiple faces stop at once
     * with one tip. Every other failed rule appends a line, so the caller sees them all together.
     */
    private static void check480640Again(FaceResult<Bitmap> resultResult, @NonNull FaceParameterConfig config) {
        boolean success = true;
        Bitmap bitmap = resultResult.t;
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        FacePPImage image = bitmapToPPImage(bitmap, MODE);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(image);
        if (faces == null || faces.length == 0) {
            resultResult.eligible = false;
            resultResult.eligibleMsg = "•未检测到人脸";
            return;
        }

        // 存在多张脸
        if (faces.length > 1) {
            resultResult.eligible = false;
            resultResult.eligibleMsg = "•检测到多人脸";
            return;
        }

        FaceDetectApi.Face face = faces[0];
        extraFaceAttr(face);

        // 人脸各属性值
        float pitch = face.pitch;
        float roll = face.roll;
        float yaw = face.yaw;
        float blurness = face.blurness;
        float nose_score = face.nose_score;
        float left_face_score = face.left_face_score;
        float right_face_score = face.right_face_score;
        float chin_score = face.chin_score;
        int leftEyeType = face.leftEyeType;
        int rightEyeType = face.rightEyeType;
        int mouthType = face.mouthType;
        Rect drawableRect = face.rect;

        // Too much blur ends the check before framing is looked at, so the message then holds only
        // this one tip.
        if (blurness > config.blurness) {
            resultResult.eligible = false;
            resultResult.eligibleMsg = "•五官清晰度不够";
            return;
        }

        StringBuilder builder = new StringBuilder();

        if (drawableRect.width() > config.maxFaceWidth) {
            builder.append("•人脸偏大");
            builder.append("\n");
            success = false;
        } else if (drawableRect.width() < config.minFaceWidth) {
            builder.append("•人脸偏小");
            builder.append("\n");
            success = false;
        }

        if (pitch < config.minPitch || pitch > config.maxPitch) {
            if (pitch < config.minPitch) {
                builder.append("•仰头");
            } else {
                builder.append("•低头");
            }
            builder.append("\n");
            success = false;

        }
        if (roll < config.minRoll || roll > config.maxRoll) {
            if (roll < config.minRoll) {
                builder.append("•左偏头");
            } else {
                builder.append("•右偏头");
            }
            builder.append("\n");
            success = false;
        }
        if (yaw < config.minYaw || yaw > config.maxYaw) {
            if (yaw < config.minYaw) {
                builder.append("•右侧脸");
            } else {
                builder.append("•左侧脸");
            }
            builder.append("\n");
            success = false;
        }
        if (nose_score > 0.5f) {
            builder.append("•鼻子被遮挡");
            builder.append("\n");
            success = false;
        }
        if (left_face_score > 0.5f) {
            builder.append("•左脸被遮挡");
            builder.append("\n");
            success = false;
        }
        if (right_face_score > 0.5f) {
            builder.append("•右脸被遮挡");
            builder.append("\n");
            success = false;
        }
        if (chin_score > 0.5f) {
            builder.append("•下巴被遮挡");
            builder.append("\n");
            success = false;
        }

        // The numeric eye type is written before its status text, so this tip shows both the raw
        // value and its meaning.
        if (!checkEye(false, config.enableGlasses, leftEyeType)) {
            builder.append("•左眼");
            builder.append(leftEyeType);
            builder.append(FaceDetectUtils.getEyeStatus(leftEyeType));
            builder.append("\n");
            success = false;
        }
        if (!checkEye(false, config.enableGlasses, rightEyeType)) {
            builder.append("•右眼");
            builder.append(rightEyeType);
            builder.append(FaceDetectUtils.getEyeStatus(rightEyeType));
            builder.append("\n");
            success = false;
        }

        // Mouth uses the strict rule with no mask allowance, so only type 2 passes here.
        if (!checkMouth(false, false, mouthType)) {
            builder.append("•");
            builder.append(FaceDetectUtils.getMouthStatus(mouthType));
            builder.append("\n");
            success = false;
        }

        // The body mask comes from the same image as the face, so its top row lines up with the
        // bitmap's rows.
        float[] bodySegmentBytes = extraBodySegmentBytes(image);
        int segmentTop = getBodySegmentTop(bodySegmentBytes, bitmapW, bitmapH);
        int faceCenterH = drawableRect.centerX();

        //region 判断脸与顶边的距离
        int kstemp = 4;
        // The hair top must lie within 4 pixels of minHairTopMargin; with a margin of 30, a top at
        // 25 is too small and a top at 35 is too large.
        if (segmentTop < config.minHairTopMargin - kstemp) {
            builder.append("•头顶与上边距偏小");
            builder.append("\n");
            success = false;
        } else if (segmentTop > config.minHairTopMargin + kstemp) {
            builder.append("•头顶与上边距偏大");
            builder.append("\n");
            success = false;
        }
        //endregion

        //region 判断脸左右距边
        int centerOffset = faceCenterH - 240;
        final int offset = 2;
        // x = 240 is the middle of a 480-pixel-wide photo, and the face centre may drift at most 2
        // pixels from it; a centre at 243 gives an offset of 3 and a right-drift tip.
        if (centerOffset < -offset) {
            builder.append("•人脸向左偏离水平中心轴");
            builder.append("\n");
            success = false;
        } else if (centerOffset > offset) {
            builder.append("•人脸向右偏离水平中心轴");
            builder.append("\n");
            success = false;
        }
        //endregion

        //region 视线方向
        GazeResult gazeResult = face.gazeResult;
        GazeInfo leftEyeGaze = null;
        GazeInfo rightEyeGaze = null;
        if (gazeResult != null) leftEyeGaze = gazeResult.getLeftEyeGaze();
        if (gazeResult != null) rightEyeGaze = gazeResult.getRightEyeGaze();
        // When either eye's gaze is missing, the whole gaze check is skipped. Otherwise all twelve
        // bounds must hold: both eye centres inside the centre range on x and y, both gaze vectors
        // inside the vector range on x and y, both z components at least minVectorZ, and both
        // height-width ratios at least minHWRatio.
        if (leftEyeGaze != null && rightEyeGaze != null) {
            // Gaze limits come from the shared config, not from the config argument passed into
            // this method.
            boolean temp1 = leftEyeGaze.getCenterX() >= getFaceParameterConfig().minCenterXY && leftEyeGaze.getCenterX() <= getFaceParameterConfig().maxCenterXY;
            boolean temp2 = leftEyeGaze.getCenterY() >= getFaceParameterConfig().minCenterXY && leftEyeGaze.getCenterY() <= getFaceParameterConfig().maxCenterXY;
            boolean temp3 = rightEyeGaze.getCenterX() >= getFaceParameterConfig().minCenterXY && rightEyeGaze.getCenterX() <= getFaceParameterConfig().maxCenterXY;
            boolean temp4 = rightEyeGaze.getCenterY() >= getFaceParameterConfig().minCenterXY && rightEyeGaze.getCenterY() <= getFaceParameterConfig().maxCenterXY;
            boolean temp5 = leftEyeGaze.getVectorX() >= getFaceParameterConfig().minVectorXY && leftEyeGaze.getVectorX() <= getFaceParameterConfig().maxVectorXY;
            boolean temp6 = leftEyeGaze.getVectorY() >= getFaceParameterConfig().minVectorXY && leftEyeGaze.getVectorY() <= getFaceParameterConfig().maxVectorXY;
            boolean temp7 = rightEyeGaze.getVectorX() >= getFaceParameterConfig().minVectorXY && rightEyeGaze.getVectorX() <= getFaceParameterConfig().maxVectorXY;
            boolean temp8 = rightEyeGaze.getVectorY() >= getFaceParameterConfig().minVectorXY && rightEyeGaze.getVectorY() <= getFaceParameterConfig().maxVectorXY;
            boolean temp9 = leftEyeGaze.getVectorZ() >= getFaceParameterConfig().minVectorZ;
            boolean temp10 = rightEyeGaze.getVectorZ() >= getFaceParameterConfig().minVectorZ;
            boolean temp11 = leftEyeGaze.getHwRatio() >= getFaceParameterConfig().minHWRatio;
            boolean temp12 = rightEyeGaze.getHwRatio() >= getFaceParameterConfig().minHWRatio;
            if (!temp1 || !temp2 || !temp3 || !temp4 || !temp5 || !temp6 || !temp7 || !temp8 || !temp9 || !temp10 || !temp11 || !temp12
            ) {
                builder.append("•未正视前方");
                builder.append("\n");
                success = false;
            }
        }
        //endregion

        // 求值结果
        resultResult.eligible = success;
        resultResult.eligibleMsg = builder.toString();
    }

    /**
     * @param bitmap 图片
     * @return FaceResult<Boolean>
     */
    @NonNull
    public static FaceResult<Boolean> checkFaceAttrs(Bitmap bitmap) {
        // Runs the checks in a fixed order and returns at the first failure: no face, several
        // faces, base attributes, body mask, face width, horizontal centre, hair margin, then brow
        // margin. Only when all of them pass are code SUCCESS and t true set.
        FaceResult<Boolean> faceResult = new FaceResult<>();
        if (bitmap == null) {
            faceResult.code = ResultCode.INVALID_PARAMS;
            faceResult.message = ResultCode.getMessage(ResultCode.INVALID_PARAMS);
            return faceResult;
        }

        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        // 检测人脸
        FacePPImage facePPImage = bitmapToPPImage(bitmap, MODE);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(facePPImage);
        if (faces == null || faces.length == 0) {
            faceResult.code = ResultCode.NO_FACE;
            faceResult.message = ResultCode.getMessage(ResultCode.NO_FACE);
            return faceResult;
        }

        // 存在多张脸
        if (faces.length > 1) {
            faceResult.code = ResultCode.MULTIPLE_FACES;
            faceResult.message = ResultCode.getMessage(ResultCode.MULTIPLE_FACES);
            return faceResult;
        }

        FaceDetectApi.Face face = faces[0];
        extraFaceAttr(face);

        // A copy, so later changes to the SDK face object do not move the rectangle handed back to
        // the caller.
        faceResult.faceRect = new Rect(face.rect);

        // 基本属性检测，包括不模糊、五官无遮蔽、角度正确
        if (invalidBaseAttr(face, faceResult)) {
            // invalidBaseAttr has already set the code and a short message; only the failure
            // prefix is added here.
            faceResult.message = "不合格:" + faceResult.message;
            return faceResult;
        }

        // 人像抠图
        float[] bodySegmentBytes = extraBodySegmentBytes(facePPImage);
        Rect bodySegRect = getBodySegmentArea(bodySegmentBytes, bitmapW, bitmapH);
        // A null rectangle means the mask never reached the left and top quarters of the image;
        // this failure uses code -1 instead of a ResultCode constant.
        if (bodySegRect == null) {
            faceResult.code = -1;
            faceResult.message = "不合格";
            return faceResult;
        }

        // Face-width limits are fixed at 180 and 300 pixels for a 480-wide image and scale with
        // the real width; a 960-wide bitmap accepts widths from 360 to 600.
        int minW = bitmapW * 180 / 480;
        int maxW = bitmapW * 300 / 480;
        if (face.rect.width() < minW || face.rect.width() > maxW) {
            faceResult.code = ResultCode.INVALID_FACE_WIDTH;
            faceResult.message = "不合格:" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }

        // The allowed horizontal drift scales the same way; with faceHorizontalOffset 20 and a
        // 960-wide bitmap, the face centre must lie within 40 pixels of x = 480.
        int faceHCenterOffset = getFaceParameterConfig().faceHorizontalOffset * bitmapW / 480;
        if (Math.abs(face.rect.centerX() - bitmapW / 2) > faceHCenterOffset) {
            faceResult.code = ResultCode.FACE_NOT_CENTER_HORIZONTAL;
            faceResult.message = "不合格:" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }

        // Both hair margins are stated for a 640-high photo and scaled by bitmapH/640; the body
        // top must lie between the scaled minHairTopMargin and the scaled maxHairTopMargin, so
        // margins 30 and 60 on a 1280-high bitmap accept 60 to 120.
        int maxHairTopMargin = getFaceParameterConfig().minHairTopMargin * bitmapH / 640;
        int minHairTopMargin = getFaceParameterConfig().maxHairTopMargin * bitmapH / 640;
        if (invalid(bodySegRect.top, maxHairTopMargin, minHairTopMargin)) {
            faceResult.code = ResultCode.INVALID_HAIR_TOP_MARGIN;
            faceResult.message = "不合格:" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }

        // Brow margins are lowered by 40 before scaling and compared with the face rectangle's
        // top; minEyebrowTopMargin 200 on a 640-high bitmap gives a lower bound of 160.
        int minBrowTopMargin = (getFaceParameterConfig().minEyebrowTopMargin - 40) * bitmapH / 640;
        int maxBrowTopMargin = (getFaceParameterConfig().maxEyebrowTopMargin - 40) * bitmapH / 640;
        if (invalid(face.rect.top, minBrowTopMargin, maxBrowTopMargin)) {
            faceResult.code = ResultCode.INVALID_EYE_TOP_MARGIN;
            faceResult.message = "不合格:" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }

        faceResult.code = ResultCode.SUCCESS;
        faceResult.message = "合格";
        faceResult.t = true;

        return faceResult;
    }

    /**
     * 检测人脸基础属性
     *
     * @return FaceResult<String>
     */
    public static FaceResult<String> checkFaceBaseAttrs(Bitmap bitmap) {
        // Builds a readable report rather than stopping at the first failure: image size,
        // confidence, blur, face edges, eye and mouth states and head angles, then a pass or fail
        // line followed by every reason found. code is SUCCESS whenever exactly one face was
        // found, even if the photo fails.
        FaceResult<String> faceResult = new FaceResult<>();

        // 检查输入对象
        if (bitmap == null) {
            faceResult.code = ResultCode.INVALID_PARAMS;
            faceResult.message = "请传入图片。";
            return faceResult;
        }

        StringBuilder resultStr = new StringBuilder();
        boolean qualified = true;

        // 检测人脸
        FacePPImage facePPImage = bitmapToPPImage(bitmap, MODE);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(facePPImage);
        if (faces == null || faces.length == 0) {
            faceResult.code = ResultCode.NO_FACE;
            resultStr.append("未检测到人脸。");
            faceResult.message = resultStr.toString();
            return faceResult;
        }

        // 存在多张脸
        if (faces.length > 1) {
            faceResult.code = ResultCode.MULTIPLE_FACES;
            resultStr.append("检测到多张人脸。");
            faceResult.message = resultStr.toString();
            return faceResult;
        }

        // 一张脸
        else {
            faceResult.code = ResultCode.SUCCESS;
            FaceDetectApi.Face face = faces[0];
            extraFaceAttr(face);

            // The full-width spaces in these labels pad them to the same visual width so the
            // values line up.
            resultStr.append("　图片尺寸：");
            resultStr.append(bitmap.getWidth());
            resultStr.append(" x ");
            resultStr.append(bitmap.getHeight());
            resultStr.append("\n");

            resultStr.append("置　信　度：");
            resultStr.append(face.confidence);
            resultStr.append("\n");

            resultStr.append("模　糊　度：");
            resultStr.append(face.blurness);
            resultStr.append("\n");

            // Unlike checkFaceAttrs, this hands out the SDK face's own Rect object, not a copy.
            faceResult.faceRect = face.rect;
            resultStr.append("眉毛上边距：");
            resultStr.append(face.rect.top);
            resultStr.append("\u2000px");
            resultStr.append("\n");

            resultStr.append("人脸左边距：");
            resultStr.append(face.rect.left);
            resultStr.append("\u2000px");
            resultStr.append("\n");

            resultStr.append("人脸右边距：");
            resultStr.append(bitmap.getWidth() - face.rect.right);
            resultStr.append("\u2000px");
            resultStr.append("\n");

            resultStr.append("　人脸区域：");
            resultStr.append("L(");
            resultStr.append(face.rect.left);
            resultStr.append(")\u2000");
            resultStr.append("T(");
            resultStr.append(face.rect.top);
            resultStr.append(")\u2000");
            resultStr.append("R(");
            resultStr.append(face.rect.right);
            resultStr.append(")\u2000");
            resultStr.append("B(");
            resultStr.append(face.rect.bottom);
            resultStr.append(")\u2000");
            resultStr.append("\n");

            resultStr.append("　人脸尺寸：");
            resultStr.append(face.rect.width());
            resultStr.append(" x ");
            resultStr.append(face.rect.height());
            resultStr.append("\n");

            resultStr.append("　　左　眼：");
            resultStr.append(FaceDetectUtils.getEyeStatus(face.leftEyeType));
            resultStr.append("\n");

            resultStr.append("　　右　眼：");
            resultStr.append(FaceDetectUtils.getEyeStatus(face.rightEyeType));
            resultStr.append("\n");

            resultStr.append("　　嘴　巴：");
            resultStr.append(FaceDetectUtils.getMouthStatus(face.mouthType));
            resultStr.append("\n");

            float pitch = face.pitch;
            float roll = face.roll;
            float yaw = face.yaw;

            // The sign picks the label: positive pitch is reported as head down, negative as head
            // up, and exactly zero prints no line; roll and yaw follow the same pattern.
            if (pitch > 0) {
                resultStr.append("　低头弧度：");
                resultStr.append(pitch);
                resultStr.append("\n");
            } else if (pitch < 0) {
                resultStr.append("　仰头弧度：");
                resultStr.append(pitch);
                resultStr.append("\n");
            }

            if (roll > 0) {
                resultStr.append("右偏头弧度：");
                resultStr.append(roll);
                resultStr.append("\n");
            } else if (roll < 0) {
                resultStr.append("左偏头弧度：");
                resultStr.append(roll);
                resultStr.append("\n");
            }

            if (yaw > 0) {
                resultStr.append("右侧脸弧度：");
                resultStr.append(yaw);
                resultStr.append("\n");
            } else if (yaw < 0) {
                resultStr.append("左侧脸弧度：");
                resultStr.append(yaw);
                resultStr.append("\n");
            }

            resultStr.append("\n");

            FaceParameterConfig config = getFaceParameterConfig();
            StringBuilder analysisBuilder = new StringBuilder();

            // These rules are stricter than invalidBaseAttr: glasses are never accepted and no
            // occlusion or gaze check is made.
            if (face.blurness > config.blurness) {
                analysisBuilder.append("•五官清晰度不够");
                analysisBuilder.append("\n");
                qualified = false;
            }

            if (pitch < config.minPitch || pitch > config.maxPitch) {
                qualified = false;
                if (pitch < config.minPitch) {
                    analysisBuilder.append("•仰头");
                } else {
                    analysisBuilder.append("•低头");
                }
                analysisBuilder.append("\n");
            }

            if (roll < config.minRoll || roll > config.maxRoll) {
                qualified = false;
                if (roll < config.minRoll) {
                    analysisBuilder.append("•左偏头");
                } else {
                    analysisBuilder.append("•右偏头");
                }
                analysisBuilder.append("\n");
            }

            if (yaw < config.minYaw || yaw > config.maxYaw) {
                qualified = false;
                if (yaw < config.minYaw) {
                    analysisBuilder.append("•右侧脸");
                } else {
                    analysisBuilder.append("•左侧脸");
                }
                analysisBuilder.append("\n");
            }

            // Any eye type other than 0 fails here, whatever the enableGlasses setting.
            if (face.leftEyeType != 0) {
                analysisBuilder.append("•左眼");
                analysisBuilder.append(FaceDetectUtils.getEyeStatus(face.leftEyeType));
                analysisBuilder.append("\n");
                qualified = false;
            }

            if (face.rightEyeType != 0) {
                analysisBuilder.append("•右眼");
                analysisBuilder.append(FaceDetectUtils.getEyeStatus(face.rightEyeType));
                analysisBuilder.append("\n");
                qualified = false;
            }

            // Only mouth type 2 passes; every other value adds its status text as a reason.
            if (face.mouthType != 2) {
                analysisBuilder.append("•");
                analysisBuilder.append(FaceDetectUtils.getMouthStatus(face.mouthType));
                analysisBuilder.append("\n");
                qualified = false;
            }

            resultStr.append("最终分析结果：");
            resultStr.append(qualified ? "合格" : "不合格");
            resultStr.append("\n");
            resultStr.append(analysisBuilder);
        }

        faceResult.message = resultStr.toString();

        return faceResult;
    }

    /**
     * 检测基础的属性
     */
    public static PhotoFaceAttr checkPhotoAttrs(Bitmap bitmap) {
        // Returns null both for a null bitmap and for any image that does not contain exactly one
        // face, so callers cannot tell the two apart.
        if (bitmap == null) {
            return null;
        }

        PhotoFaceAttr result = null;

        // 检测人脸
        FacePPImage facePPImage = bitmapToPPImage(bitmap, MODE);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(facePPImage);
        if (faces != null && faces.length == 1) {
            result = new PhotoFaceAttr();

            FaceDetectApi.Face face = faces[0];
            extraFaceAttr(face);

            result.width = bitmap.getWidth();
            result.height = bitmap.getHeight();
            result.faceRect = face.rect;
            result.pitch = face.pitch;
            result.roll = face.roll;
            result.yaw = face.yaw;
            result.blurness = face.blurness;
            result.leftEyeType = face.leftEyeType;
            result.rightEyeType = face.rightEyeType;
            result.mouthType = face.mouthType;

            float[] bodySegmentBytes = extraBodySegmentBytes(facePPImage);
            // This stays null when the mask does not reach the left and top quarters; see
            // getBodySegmentArea.
            result.bodySegmentRect = getBodySegmentArea(bodySegmentBytes, bitmap.getWidth(), bitmap.getHeight());
        }

        return result;
    }

    /**
     * Crops the input to the bounding box of the segmented person once exactly one face is found.
     * The face attributes are never extracted, because only the mask is used.
     */
    @NonNull
    public static FaceResult<Bitmap> cropBoySegment(Bitmap bitmap) {
        FaceResult<Bitmap> faceResult = new FaceResult<>();

        if (bitmap == null) {
            faceResult.code = ResultCode.INVALID_PARAMS;
            faceResult.message = ResultCode.getMessage(ResultCode.INVALID_PARAMS);
            return faceResult;
        }

        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        // 检测人脸
        FacePPImage facePPImage = bitmapToPPImage(bitmap, MODE);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(facePPImage);
        if (faces == null || faces.length == 0) {
            faceResult.code = ResultCode.NO_FACE;
            faceResult.message = ResultCode.getMessage(ResultCode.NO_FACE);
            return faceResult;
        }

        // 存在多张脸
        if (faces.length > 1) {
            faceResult.code = ResultCode.MULTIPLE_FACES;
            faceResult.message = ResultCode.getMessage(ResultCode.MULTIPLE_FACES);
            return faceResult;
        }

        // 人像抠图
        float[] bodySegmentBytes = extraBodySegmentBytes(facePPImage);
        Rect segRect = getBodySegmentArea(bodySegmentBytes, bitmapW, bitmapH);
        if (segRect != null) {
            faceResult.code = ResultCode.SUCCESS;
            faceResult.message = "裁剪成功";
            // segRect is built from pixel indices inside the bitmap and its right and bottom are
            // exclusive, so the crop stays in bounds.
            faceResult.t = Bitmap.createBitmap(bitmap, segRect.left, segRect.top, segRect.width(), segRect.height());
        } else {
            faceResult.code = -1;
            faceResult.message = "人体抠图失败";
        }

        return faceResult;
    }

    /**
     * Restores the detector's confidence filter to 0.9 through changeFaceConfidenceFilter.
     */
    public static void defaultFaceConfidenceFilter() {
        changeFaceConfidenceFilter(0.9f);
    }

    /**
     * Core of both verifyPhotoToStandard overloads. Either bitmap is given, or imageData holds
     * NV21 bytes that usd2Bitmap converts on demand. width and height describe that image and
     * facePPImage. Pose, occlusion, eye, mouth and gaze tips are gathered first. Framing then
     * branches on face width, and a passing frame is cropped to at most 480x640 before the clarity
     * and background checks. eligible is always written; eligibleMsg only while code is still
     * SUCCESS.
     */
    private static void executeCheckFaceBaseAttrs(Bitmap bitmap, byte[] imageData,
                                                  int width, int height,
                                                  FacePPImage facePPImage, FaceDetectApi.Face face,
                                                  @NonNull FaceParameterConfig config,
                                                  boolean allowMask, NV212BitmapTransfer usd2Bitmap,
                                                  FaceResult<Bitmap> targetBitmapResult) {
        Rect drawableRect = face.rect;

        // 人脸各属性值
        float pitch = face.pitch;
        float roll = face.roll;
        float yaw = face.yaw;
        float blurness = face.blurness;
        float nose_score = face.nose_score;
        float left_face_score = face.left_face_score;
        float right_face_score = face.right_face_score;
        float chin_score = face.chin_score;
        int leftEyeType = face.leftEyeType;
        int rightEyeType = face.rightEyeType;
        int mouthType = face.mouthType;

        // Returns with the caller's SUCCESS code untouched, so the blur tip is the only message
        // even when other rules would also fail.
        if (blurness > config.blurness) {
            targetBitmapResult.eligible = false;
            targetBitmapResult.eligibleMsg = "•五官清晰度不够";
            return;
        }

        //region 基础属性检查
        boolean success = true;
        StringBuilder tipBuilder = new StringBuilder();

        // Each angle has two bounds, but the else-if chains below report at most one tip per
        // angle, for example head up or head down but never both.
        boolean headUp = pitch < config.minPitch;
        boolean headDown = pitch > config.maxPitch;
        boolean headLeft = roll < config.minRoll;
        boolean headRight = roll > config.maxRoll;
        boolean faceLeft = yaw < config.minYaw;
        boolean faceRight = yaw > config.maxYaw;

        if (headUp) {
            success = false;
            tipBuilder.append("•仰头");
            tipBuilder.append("\n");
        } else if (headDown) {
            success = false;
            tipBuilder.append("•低头");
            tipBuilder.append("\n");
        }
        if (headLeft) {
            success = false;
            tipBuilder.append("•左偏头");
            tipBuilder.append("\n");
        } else if (headRight) {
            success = false;
            tipBuilder.append("•右偏头");
            tipBuilder.append("\n");
        }
        if (faceLeft) {
            success = false;
            tipBuilder.append("•右侧脸");
            tipBuilder.append("\n");
        } else if (faceRight) {
            success = false;
            tipBuilder.append("•左侧脸");
            tipBuilder.append("\n");
        }

        // The four occlusion scores use a fixed 0.5 cut rather than config values, and a score
        // exactly 0.5 still passes.
        if (nose_score > 0.5f) {
            success = false;
            tipBuilder.append("•鼻子被遮挡");
            tipBuilder.append("\n");
        }
        if (left_face_score > 0.5f) {
            success = false;
            tipBuilder.append("•左脸被遮挡");
            tipBuilder.append("\n");
        }
        if (right_face_score > 0.5f) {
            success = false;
            tipBuilder.append("•右脸被遮挡");
            tipBuilder.append("\n");
        }
        if (chin_score > 0.5f) {
            success = false;
            tipBuilder.append("•下巴被遮挡");
            tipBuilder.append("\n");
        }

        if (!checkEye(false, config.enableGlasses, leftEyeType)) {
            success = false;
            tipBuilder.append("•左眼");
            tipBuilder.append(FaceDetectUtils.getEyeStatus(leftEyeType));
            tipBuilder.append("\n");
        }
        if (!checkEye(false, config.enableGlasses, rightEyeType)) {
            success = false;
            tipBuilder.append("•右眼");
            tipBuilder.append(FaceDetectUtils.getEyeStatus(rightEyeType));
            tipBuilder.append("\n");
        }

        // allowMask widens the strict mouth rule from type 2 only to types 2 and 3.
        if (!checkMouth(false, allowMask, mouthType)) {
            success = false;
            tipBuilder.append("•");
            tipBuilder.append(FaceDetectUtils.getMouthStatus(mouthType));
            tipBuilder.append("\n");
        }

        //endregion

        //region 视线方向判断
        GazeResult gazeResult = face.gazeResult;
        GazeInfo leftEyeGaze = null;
        GazeInfo rightEyeGaze = null;
        if (gazeResult != null) leftEyeGaze = gazeResult.getLeftEyeGaze();
        if (gazeResult != null) rightEyeGaze = gazeResult.getRightEyeGaze();
        // As in check480640Again, the gaze rule is skipped unless both eyes have gaze data.
        if (leftEyeGaze != null && rightEyeGaze != null) {
            boolean temp1 = leftEyeGaze.getCenterX() >= getFaceParameterConfig().minCenterXY && leftEyeGaze.getCenterX() <= getFaceParameterConfig().maxCenterXY;
            boolean temp2 = leftEyeGaze.getCenterY() >= getFaceParameterConfig().minCenterXY && leftEyeGaze.getCenterY() <= getFaceParameterConfig().maxCenterXY;
            boolean temp3 = rightEyeGaze.getCenterX() >= getFaceParameterConfig().minCenterXY && rightEyeGaze.getCenterX() <= getFaceParameterConfig().maxCenterXY;
            boolean temp4 = rightEyeGaze.getCenterY() >= getFaceParameterConfig().minCenterXY && rightEyeGaze.getCenterY() <= getFaceParameterConfig().maxCenterXY;
            boolean temp5 = leftEyeGaze.getVectorX() >= getFaceParameterConfig().minVectorXY && leftEyeGaze.getVectorX() <= getFaceParameterConfig().maxVectorXY;
            boolean temp6 = leftEyeGaze.getVectorY() >= getFaceParameterConfig().minVectorXY && leftEyeGaze.getVectorY() <= getFaceParameterConfig().maxVectorXY;
            boolean temp7 = rightEyeGaze.getVectorX() >= getFaceParameterConfig().minVectorXY && rightEyeGaze.getVectorX() <= getFaceParameterConfig().maxVectorXY;
            boolean temp8 = rightEyeGaze.getVectorY() >= getFaceParameterConfig().minVectorXY && rightEyeGaze.getVectorY() <= getFaceParameterConfig().maxVectorXY;
            boolean temp9 = leftEyeGaze.getVectorZ() >= getFaceParameterConfig().minVectorZ;
            boolean temp10 = rightEyeGaze.getVectorZ() >= getFaceParameterConfig().minVectorZ;
            boolean temp11 = leftEyeGaze.getHwRatio() >= getFaceParameterConfig().minHWRatio;
            boolean temp12 = rightEyeGaze.getHwRatio() >= getFaceParameterConfig().minHWRatio;
            if (!temp1 || !temp2 || !temp3 || !temp4 || !temp5 || !temp6 || !temp7 || !temp8 || !temp9 || !temp10 || !temp11 || !temp12
            ) {
                success = false;
                tipBuilder.append("•未正视前方");
                tipBuilder.append("\n");

            }
        }
        //endregion

        Bitmap resultTempBitmap;
        // In the NV21 path the bitmap is built here, after the attribute checks, so the conversion
        // is not needed for photos that fail early on blur.
        if (bitmap == null) {
            resultTempBitmap = usd2Bitmap.transfer(imageData, width, height);
        } else {
            resultTempBitmap = bitmap;
        }

        //region 判断脸与顶边的距离
        float[] bodySegmentBytes = extraBodySegmentBytes(facePPImage);
        // The top of the mask in the original image; only the branch for an in-range face width
        // uses it.
        int segmentTop = getBodySegmentTop(bodySegmentBytes, width, height);

        int minFace = config.minFaceWidth;
        int maxface = config.maxFaceWidth;
        int faceW = drawableRect.width();

        Log.d("FaceEngineUtils", String.format(Locale.US, "{size:%d x %d, faceWidth:%d(%d ~ %d)", width, height, faceW, minFace, maxface));
        // Three cases: too narrow only adds a tip; too wide tries to scale the image down and
        // re-examine it; in range checks margins on the original and crops it.
        if (faceW < minFace) {
            success = false;
            tipBuilder.append("•人脸偏小");
            tipBuilder.append("\n");
        } else if (faceW > maxface) {

            // 缩放比例取宽度缩到480与人脸缩到最大宽度两者的平均值
            float zoom = (480.0f / width + 1.0f * maxface / faceW) / 2.0f;

            // zoom averages the scale that brings the width to 480 and the scale that brings the
            // face to maxFaceWidth. With width 960, face 400 and max 300, zoom is (0.5 + 0.75) / 2
            // = 0.625, giving width 600 and face 250, which passes. With width 500 the face only
            // shrinks to 342, so the too-large tip is added.
            if (width * zoom < 480.0f || faceW * zoom > maxface) {
                success = false;
                tipBuilder.append("•人脸偏大");
                tipBuilder.append("\n");
            } else {
                // 使用matrix缩放bitmap
                Matrix matrix = new Matrix();
                matrix.setScale(zoom, zoom);

                // Scales the whole image; filter false means no bilinear smoothing while
                // resampling.
                Bitmap resultBmp = Bitmap.createBitmap(resultTempBitmap, 0, 0, width, height, matrix, false);

                int resultBmpW = resultBmp.getWidth();
                int resultBmpH = resultBmp.getHeight();
                FacePPImage resultFacePPImage = bitmapToPPImage(resultBmp, MODE);

                // The scaled image is detected again, and code and message now describe this
                // second detection, replacing the values the caller set.
                FaceDetectApi.Face[] resultFaces = FaceDetectApi.getInstance().detectFace(resultFacePPImage);
                if (resultFaces == null || resultFaces.length == 0) {
                    targetBitmapResult.code = ResultCode.NO_FACE;
                    targetBitmapResult.message = "未检测到人脸";
                } else if (resultFaces.length > 1) {
                    targetBitmapResult.code = ResultCode.MULTIPLE_FACES;
                    targetBitmapResult.message = "检测到多人脸";
                } else {
                    targetBitmapResult.code = ResultCode.SUCCESS;
                    targetBitmapResult.message = "检测到人脸";
                    FaceDetectApi.Face resultFace = resultFaces[0];
                    extraFaceAttr(resultFace);
                    Rect rect = resultFace.rect;

                    float[] segmentBytes = extraBodySegmentBytes(resultFacePPImage);
                    int top = getBodySegmentTop(segmentBytes, resultBmpW, resultBmpH);
                    // The hair must start at least 10 rows down, and the rows from the hair to the
                    // bottom must be at least 640 - maxHairTopMargin; with max 60 and a height of
                    // 800, the top must lie between 10 and 220.
                    if (top < 10) {
                        tipBuilder.append("•头顶与上边距偏小");
                        tipBuilder.append("\n");
                        success = false;
                    } else if (resultBmpH - top < 640 - config.maxHairTopMargin) {
                        tipBuilder.append("•头顶与上边距偏大");
                        tipBuilder.append("\n");
                        success = false;
                    }

                    // The face centre needs at least 240 - offset pixels on each side; with offset
                    // 20 and width 600 it must fall between 220 and 380.
                    int offset = config.faceHorizontalOffset;
                    if (rect.centerX() < 240 - offset) {
                        tipBuilder.append("•人脸向左偏离水平中心轴");
                        tipBuilder.append("\n");
                        success = false;
                    } else if (resultBmpW - rect.centerX() < 240 - offset) {
                        tipBuilder.append("•人脸向右偏离水平中心轴");
                        tipBuilder.append("\n");
                        success = false;
                    }

                    if (success) {
                        // The crop starts the average hair margin above the hair top, and 240
                        // pixels left of the face centre, with both clamped at 0. With margins 30
                        // and 60, hair at 100 and centre 300, the crop starts at (60, 55).
                        int cutTopOffset = (config.minHairTopMargin + config.maxHairTopMargin) / 2;
                        int cutCenterY = top - cutTopOffset;
                        cutCenterY = Math.max(cutCenterY, 0);

                        int cutCenterX = rect.centerX() - 240;
                        cutCenterX = Math.max(cutCenterX, 0);

                        // When 640 rows would pass the bottom, the crop is moved up to end at the
                        // bottom edge, or to 0 when the image is shorter than 640.
                        if (cutCenterY + 640 > resultBmpH) {
                            cutCenterY = Math.max(resultBmpH - 640, 0);
                        }

                        // 裁剪小图
                        Bitmap temp480640 = Bitmap.createBitmap(resultBmp, cutCenterX, cutCenterY, Math.min(resultBmpW - cutCenterX, 480), Math.min(resultBmpH - cutCenterY, 640));

                        // The background check runs only after clarity and brightness pass, and
                        // its result replaces success, which was true at this point.
                        boolean clarityEligible = isClarityEligible(temp480640, tipBuilder);
                        if (clarityEligible) {
                            success = isDirtyEligible(temp480640, targetBitmapResult, tipBuilder);
                        } else {
                            success = false;
                        }
                    }
                }
            }
        } else {
            // The face width is already in range, so the original image is checked and cropped
            // without scaling.
            int minHairTopMargin = config.minHairTopMargin;
            int maxHairTopMargin = config.maxHairTopMargin;
            //从上往下，到有像素脸的位置的距离
            int topM = 10;
            // Same hair rules as in the scaled branch, using the original height and the mask top
            // found earlier.
            if (segmentTop < topM) {
                tipBuilder.append("•头顶与上边距偏小");
                tipBuilder.append("\n");
                success = false;
            } else if (height - segmentTop < 640 - maxHairTopMargin) {
                tipBuilder.append("•头顶与上边距偏大");
                tipBuilder.append("\n");
                success = false;
            }

            //endregion

            //region 判断脸左右距边
            int faceCenterH = drawableRect.centerX();
            // The allowed band for the face centre works out to [240 - offset, width - 240 +
            // offset]; with width 640 and offset 20, cutSideW is 80, jianw is 220 and addwa is
            // 420.
            int cutSideW = (width - 480) / 2;
            int addwa = width / 2 + config.faceHorizontalOffset + cutSideW;
            int jianw = width / 2 - config.faceHorizontalOffset - cutSideW;
            if (faceCenterH < jianw) {
                tipBuilder.append("•人脸向左偏离水平中心轴");
                tipBuilder.append("\n");
                success = false;
            } else if (faceCenterH > addwa) {
                tipBuilder.append("•人脸向右偏离水平中心轴");
                tipBuilder.append("\n");
                success = false;
            }
            //endregion

            if (success) {
                // Crop placement matches the scaled branch: the average hair margin above the mask
                // top and 240 pixels left of the face centre, clamped and moved up when near the
                // bottom.
                int cutTopOffset = (minHairTopMargin + maxHairTopMargin) / 2;
                int cutCenterY = segmentTop - cutTopOffset;
                cutCenterY = Math.max(cutCenterY, 0);

                int cutCenterX = faceCenterH - 240;
                cutCenterX = Math.max(cutCenterX, 0);

                if (cutCenterY + 640 > height) {
                    cutCenterY = Math.max(height - 640, 0);
                }
                // 裁剪小图
                Bitmap temp480640 = Bitmap.createBitmap(resultTempBitmap, cutCenterX, cutCenterY, Math.min(width - cutCenterX, 480), Math.min(height - cutCenterY, 640));
                // A failing clarity check leaves the background check unrun, so t is not filled in
                // that case.
                boolean clarityEligible = isClarityEligible(temp480640, tipBuilder);
                if (clarityEligible) {
                    success = isDirtyEligible(temp480640, targetBitmapResult, tipBuilder);
                } else {
                    success = false;
                }
            }
        }

        targetBitmapResult.eligible = success;
        // When a re-detection inside this method changed the code away from SUCCESS, the tips are
        // left out and only code and message tell the caller what went wrong.
        if (targetBitmapResult.code == ResultCode.SUCCESS) {
            targetBitmapResult.eligibleMsg = tipBuilder.toString();
        }

    }

    /**
     * Returns the body-segmentation mask, one float per pixel in row-major order, which validPoint
     * reads as foreground from 0.4 up.
     */
    private static float[] extraBodySegmentBytes(FacePPImage facePPImage) {
        return BodySegmentApi.getInstance().bodySegment(facePPImage);
    }

    /**
     * Fills the face's rectangle, feature vector and attributes in place; the detector returns
     * faces without them, so every check calls this before reading pose, eye or feature fields.
     */
    private static void extraFaceAttr(FaceDetectApi.Face face) {
        if (face != null) {
            FaceDetectApi.getInstance().getRect(face, false);
            FaceDetectApi.getInstance().getExtractFeature(face);
            FaceDetectApi.getInstance().getAttribute(face);
        }
    }

    /**
     * Detects faces in a bitmap, returning null for a null bitmap so callers can treat it like no
     * face found.
     */
    @Nullable
    private static FaceDetectApi.Face[] face(Bitmap bitmap1) {
        if (bitmap1 == null) return null;
        FacePPImage image1 = bitmapToPPImage(bitmap1, MODE);
        return FaceDetectApi.getInstance().detectFace(image1);
    }

    /**
     * 人脸识别-人脸与特征值字符串比对
     *
     * @param feature 十六进制特征值字符串
     * @return FaceResult<Double>
     */
    @NonNull
    public static FaceResult<Double> faceBFCompare(Bitmap bitmap, String feature) {

        // Compares the single face in the bitmap with a stored feature given as a hex string, for
        // example one produced by loadFaceFeature. Zero or several faces end with a code whose
        // message is prefixed with the word for picture.
        FaceResult<Double> faceResult = new FaceResult<>();

        // 检查传入参数
        if (bitmap == null || feature == null) {
            faceResult.code = ResultCode.INVALID_PARAMS;
            faceResult.message = ResultCode.getMessage(ResultCode.INVALID_PARAMS);
            return faceResult;
        }

        FaceDetectApi.Face[] faces1 = face(bitmap);
        if (faces1 == null || faces1.length == 0) {
            faceResult.code = ResultCode.NO_FACE;
            faceResult.message = "图片" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }

        // 存在多张脸
        if (faces1.length > 1) {
            faceResult.code = ResultCode.MULTIPLE_FACES;
            faceResult.message = "图片" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }

        extraFaceAttr(faces1[0]);

        // A bare face object carrying only the decoded feature is enough for faceCompare, since no
        // detection is done on this side.
        FaceDetectApi.Face face1 = new FaceDetectApi.Face();
        face1.feature = ByteUtils.hexString2Bytes(feature);

        double similarity = FaceDetectApi.getInstance().faceCompare(faces1[0], face1);

        // Negative scores are clamped to 0; the message shows two decimals followed by a percent
        // sign, so 87.456 prints as 87.46 under the default half-even rounding.
        if (similarity < 0) similarity = 0;

        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        faceResult.code = ResultCode.SUCCESS;
        faceResult.message = df.format(similarity) + "%相似度";
        faceResult.t = similarity;

        return faceResult;
    }

    /**
     * 人脸识别-人脸与Bitmap比对
     *
     * @return FaceResult<Double>
     */
    @NonNull
    public static FaceResult<Double> faceBitmapCompare(Bitmap bitmap1, Bitmap bitmap2) {

        // Compares the faces of two bitmaps. Each must contain exactly one face, and the message
        // prefix names picture 1 or picture 2 so the caller knows which input failed. The first
        // image is fully checked before the second is detected.
        FaceResult<Double> faceResult = new FaceResult<>();

        // 检查传入参数
        if (bitmap1 == null || bitmap2 == null) {
            faceResult.code = ResultCode.INVALID_PARAMS;
            faceResult.message = ResultCode.getMessage(ResultCode.INVALID_PARAMS);
            return faceResult;
        }

        FaceDetectApi.Face[] faces1 = face(bitmap1);
        if (faces1 == null || faces1.length == 0) {
            faceResult.code = ResultCode.NO_FACE;
            faceResult.message = "图片1" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }

        // 存在多张脸
        if (faces1.length > 1) {
            faceResult.code = ResultCode.MULTIPLE_FACES;
            faceResult.message = "图片1" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }
        extraFaceAttr(faces1[0]);

        FaceDetectApi.Face[] faces2 = face(bitmap2);
        if (faces2 == null || faces2.length == 0) {
            faceResult.code = ResultCode.NO_FACE;
            faceResult.message = "图片2" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }

        // 存在多张脸
        if (faces2.length > 1) {
            faceResult.code = ResultCode.MULTIPLE_FACES;
            faceResult.message = "图片2" + ResultCode.getMessage(faceResult.code);
            return faceResult;
        }
        extraFaceAttr(faces2[0]);

        double similarity = FaceDetectApi.getInstance().faceCompare(faces1[0], faces2[0]);

        if (similarity < 0) similarity = 0;

        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        faceResult.code = ResultCode.SUCCESS;
        faceResult.message = df.format(similarity) + "%相似度";
        faceResult.t = similarity;

        return faceResult;
    }

    /**
     * 人脸特征值比对
     *
     * @return FaceResult<Double>
     */
    @NonNull
    public static FaceResult<Double> faceFeatureCompare(String feature1, String feature2) {

        // Compares two hex-encoded features directly without any image; the similarity is clamped
        // at 0 and formatted like the other compare methods.
        FaceResult<Double> faceResult = new FaceResult<>();

        // 检查传入参数
        if (feature1 == null || feature2 == null) {
            faceResult.code = ResultCode.INVALID_PARAMS;
            faceResult.message = ResultCode.getMessage(ResultCode.INVALID_PARAMS);
            return faceResult;
        }

        FaceDetectApi.Face face1 = new FaceDetectApi.Face();
        face1.feature = ByteUtils.hexString2Bytes(feature1);

        FaceDetectApi.Face face2 = new FaceDetectApi.Face();
        face2.feature = ByteUtils.hexString2Bytes(feature2);

        double similarity = FaceDetectApi.getInstance().faceCompare(face1, face2);

        if (similarity < 0) similarity = 0;

        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        faceResult.code = ResultCode.SUCCESS;
        faceResult.message = df.format(similarity) + "%相似度";
        faceResult.t = similarity;

        return faceResult;
    }

    /**
     * Finds the bounding box of mask pixels of at least 0.4, with the mask read row by row at
     * width per row. Left edges are searched only in the left quarter of columns and top edges
     * only in the top quarter of rows. A body that reaches neither area gives null. The returned
     * right and bottom are exclusive.
     */
    @Nullable
    private static Rect getBodySegmentArea(float[] results, int width, int height) {


        // For a 480x640 image, perX is 120 and perY is 160.
        int perX = width / 4;
        int perY = height / 4;

        int left = width;
        int right = 0;
        // Each row gives its first foreground column from the left, within the left quarter, and
        // its last from the right, stopping at perX; the minimum and maximum over all rows form
        // the horizontal extent.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < perX; x++) {
                float p = results[y * width + x];
                if (validPoint(p)) {
                    left = Math.min(left, x);
                    break;
                }
            }
            for (int x = width - 1; x >= perX; x--) {
                float p = results[y * width + x];
                if (validPoint(p)) {
                    right = Math.max(right, x);
                    break;
                }
            }
        }

        int top = height;
        int bottom = 0;
        // Same idea per column: the first foreground row within the top quarter and the last from
        // the bottom, stopping at perY.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < perY; y++) {
                float p = results[y * width + x];
                if (validPoint(p)) {
                    top = Math.min(top, y);
                    break;
                }
            }

            for (int y = height - 1; y >= perY; y--) {
                float p = results[y * width + x];
                if (validPoint(p)) {
                    bottom = Math.max(bottom, y);
                    break;
                }
            }
        }

        // With no hit in the left quarter, left stays at width and with no hit in the top quarter,
        // top stays at height, so this test then fails and null is returned.
        if (right > left && bottom > top) {
            return new Rect(left, top, right + 1, bottom + 1);
        }
        return null;
    }

    /**
     * Returns the highest foreground row found within the top quarter of the mask, or height when
     * none is there; for a 640-high image with no hair in the first 160 rows the result is 640.
     */
    private static int getBodySegmentTop(float[] results, int width, int height) {

        int top = height;
        int perY = height / 4;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < perY; y++) {
                float p = results[y * width + x];
                if (validPoint(p)) {
                    top = Math.min(top, y);
                    break;
                }
            }
        }
        return top;
    }

    /**
     * Lazily creates a default config on first use, so checks never see null.
     */
    @NonNull
    public static FaceParameterConfig getFaceParameterConfig() {
        if (parameterConfig == null) {
            parameterConfig = new FaceParameterConfig();
        }
        return parameterConfig;
    }

    /**
     * Starts body segmentation only after initFacePPApi has registered at least one ability;
     * otherwise it silently does nothing.
     */
    public static void initBodySegment(int segmentCutMode) {
        if (isFacePPApiInitialized()) {
            BodySegmentApi bodySegmentApi = BodySegmentApi.getInstance();
            bodySegmentApi.initBodySegment(segmentCutMode, 1, 3);
        }
    }

    /**
     * 初始化人脸识别算法
     */
    public static void initFaceDetectApi() {
        // Sets up the detector only after initFacePPApi succeeded, and on success switches it to
        // detection mode by writing back a modified config.
        if (isFacePPApiInitialized()) {
            int v = FaceDetectApi.getInstance().initFaceDetect();
            if (v == FaceppApi.MG_RETCODE_OK) {
                //配置识别的参数
                FaceDetectApi.FaceppConfig faceppConfig = FaceDetectApi.getInstance().getFaceppConfig();
                if (faceppConfig != null) {
                    faceppConfig.detectionMode = FaceDetectApi.FaceppConfig.DETECTION_MODE_DETECT;
                    FaceDetectApi.getInstance().setFaceppConfig(faceppConfig);
                }
            }
        }
    }

    /**
     * Abilities reported by the loaded model; a non-empty list is what marks the SDK as
     * initialised for isFacePPApiInitialized and initFacePPApi.
     */
    public static List<AbilityEntity> functions = new ArrayList<>();


    /**
     * 初始化人脸检测算法
     */
    public static void initFacePPApi(Context context) {
        // Loads the model from the assets, opens the SDK handle and records each known ability.
        // The early return makes repeated calls cheap once any ability is registered; a failed
        // handle leaves the list empty so a later call tries again.
        if (!functions.isEmpty()) {
            return;
        }

        byte[] modelData = ConUtil.readAssetsData(context.getApplicationContext(), "megviifacepp_model");

        FaceppApi.getInstance().setLogLevel(4);
        int ret = FaceppApi.getInstance().initHandle(modelData);
        if (ret == FaceppApi.MG_RETCODE_OK) {
            // Unknown ability values hit continue and are not recorded.
            for (FaceppApi.Ability ability : FaceppApi.getInstance().getAbilityList(modelData)) {
                int code;
                String name;
                String tag;
                switch (ability) {
                    case FACE_DETECT:
                        code = AbilityEntity.FACE_DETECT;
                        name = "人脸检测";
                        tag = "FaceDetection";
                        break;
                    case FACE_DETECT_ATTRIBUTE:
                        code = AbilityEntity.FACEPLUS_DETECT;
                        name = "人脸检测高阶版";
                        tag = "FaceDetection";
                        break;
                    case FACE_COMPARE:
                        code = AbilityEntity.FACE_COMPARE;
                        name = "人脸比对";
                        tag = "FaceComparing";
                        break;
                    case DENSE_LMK:
                        code = AbilityEntity.DENSE_LMK;
                        name = "人脸稠密关键点";
                        tag = "DenseFacialLandmarks";
                        break;
                    case SKELETON:
                        code = AbilityEntity.SKELETON_DETECT;
                        name = "人体骨骼点";
                        tag = "SkeletonDetection";
                        break;
                    case SEGMENT:
                        code = AbilityEntity.SEGMENT;
                        name = "人体抠像";
                        tag = "BodyOutlining";
                        break;
                    case HAND:
                        code = AbilityEntity.HAND_DETECT;
                        name = "手部检测";
                        tag = "GestureRecognition";
                        break;
                    case SCENE:
                        code = AbilityEntity.SCENE;
                        name = "场景识别";
                        tag = "SceneRecognition";
                        break;
                    default:
                        continue;
                }
                functions.add(new AbilityEntity(code, name, tag));
            }
        } else {
            // Only logs on failure; the empty functions list is what later calls rely on.
            Log.e("FaceEngineUtils", "The package name is not supported.");
        }
    }

    /**
     * 基础的属性是否无效
     */
    private static boolean invalidBaseAttr(FaceDetectApi.Face face, FaceResult<?> faceResult) {
        // Returns true at the first failing rule in this order: blur, eyes, mouth, pitch, roll,
        // yaw; code and message on faceResult are set to match. Both eyes are reported together,
        // joined by a semicolon.
        FaceParameterConfig config = getFaceParameterConfig();
        float pitch = face.pitch;
        float roll = face.roll;
        float yaw = face.yaw;
        if (face.blurness > config.blurness) {
            faceResult.code = ResultCode.INVALID_SHARPNESS;
            faceResult.message = ResultCode.getMessage(ResultCode.INVALID_SHARPNESS);
            return true;
        }

        // Glasses permission comes from the shared config; validEye accepts type 0, and type 2 as
        // well when glasses are allowed.
        boolean leftInvalid = !validEye(face.leftEyeType, config.enableGlasses);
        boolean rightInvalid = !validEye(face.rightEyeType, config.enableGlasses);
        StringBuilder eyeErrBuilder = new StringBuilder();
        if (leftInvalid) {
            eyeErrBuilder.append("左眼:");
            eyeErrBuilder.append(FaceDetectUtils.getEyeStatus(face.leftEyeType));
            if (rightInvalid) {
                eyeErrBuilder.append(";");
            }
        }
        if (rightInvalid) {
            eyeErrBuilder.append("右眼:");
            eyeErrBuilder.append(FaceDetectUtils.getEyeStatus(face.rightEyeType));
        }

        if (leftInvalid || rightInvalid) {
            faceResult.code = ResultCode.INVALID_EYE_STATUS;
            faceResult.message = eyeErrBuilder.toString();
            return true;
        } else if (face.mouthType < 2) {
            faceResult.code = ResultCode.INVALID_MOUTH_STATUS;
            faceResult.message = FaceDetectUtils.getMouthStatus(face.mouthType);
            return true;
        } else if (pitch < config.minPitch || pitch > config.maxPitch) {
            faceResult.code = ResultCode.INVALID_PITCH;
            // The label follows the sign of the angle, not which bound was crossed; pitch 0.3
            // beyond a maximum of 0.2 is reported as head down.
            faceResult.message = pitch < 0 ? "仰头" : "低头";
            return true;
        } else if (roll < config.minRoll || roll > config.maxRoll) {
            faceResult.code = ResultCode.INVALID_ROLL;
            faceResult.message = roll < 0 ? "左偏头" : "右偏头";
            return true;
        } else if (yaw < config.minYaw || yaw > config.maxYaw) {
            faceResult.code = ResultCode.INVALID_YAW;
            faceResult.message = yaw < 0 ? "右侧脸" : "左侧脸";
            return true;
        } else {
            return false;
        }
    }

    /**
     * 清晰度与亮度检查，图片先写入临时文件再分析
     */
    private static boolean isClarityEligible(Bitmap bitmap, StringBuilder tipBuilder) {
        // The quality library reads files, so the crop is first written as a full-quality JPEG to
        // a temp file that is reused on each call. A failed create or write only prints the trace
        // and the analysis still runs on whatever the file holds.
        FaceParameterConfig config = getFaceParameterConfig();
        File dir = LocalFileManager.getInstance().getExternalFilesDir("xcz");
        File file = new File(dir, "tempXcz.jpg");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveTempImage(file, bitmap);

        boolean success = true;
        // A clarity threshold of 0 or below turns the clarity test off; missing results count as
        // 0.0.
        if (config.clarity > 0) {
            double[] clarities = ImageQualityUtils.clarity(file);
            double clarity = clarities != null && clarities.length > 0 ? clarities[0] : 0.0;
            if (!(clarity >= config.clarity)) {
                tipBuilder.append("•清晰度偏低");
                tipBuilder.append("\n");
                success = false;
            }
        }

        // A first brightness value below 1.0 fails at once and skips the rest; the second value's
        // sign chooses between the too-bright and too-dark tips.
        if (config.brightEnable) {
            float[] brightness = ImageQualityUtils.brightness(file);
            if (brightness[0] < 1.0f) {
                if (brightness[1] > 0.0f) {
                    tipBuilder.append("•偏亮");
                } else {
                    tipBuilder.append("•偏暗");
                }
                tipBuilder.append("\n");
                return false;
            }
        }
        return success;
    }

    /**
     * 背景杂色检查：人像贴到纯色背景后，统计人脸两侧非背景色像素
     */
    private static boolean isDirtyEligible(Bitmap bitmap, FaceResult<Bitmap> targetBitmapResult, StringBuilder tipBuilder) {
        // Composites the segmented person from the crop onto a 480x640 canvas of the configured
        // colour and counts non-background pixels beside the face. It detects the face again on
        // the crop and sets code and message from that. On success the composite becomes t.
        FacePPImage facePPImage = bitmapToPPImage(bitmap, MODE);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(facePPImage);
        if (faces == null || faces.length == 0) {
            targetBitmapResult.code = ResultCode.NO_FACE;
            targetBitmapResult.message = "未检测到人脸";
            return false;
        }

        // 存在多张脸
        if (faces.length > 1) {
            targetBitmapResult.code = ResultCode.MULTIPLE_FACES;
            targetBitmapResult.message = "检测到多人脸";
            return false;
        }

        targetBitmapResult.code = ResultCode.SUCCESS;
        targetBitmapResult.message = "检测到人脸";
        FaceDetectApi.Face face = faces[0];
        extraFaceAttr(face);
        Rect faceRect = face.rect;

        // backgroundColor is a colour string parsed by Color.parseColor; pixels are later compared
        // with this exact value, so any blended edge pixel counts as a non-background pixel.
        int backgroundColor = Color.parseColor(getFaceParameterConfig().backgroundColor);
        float[] segmentResults = BodySegmentApi.getInstance().bodySegment(facePPImage);
        int segmentTop = getBodySegmentTop(segmentResults, bitmap.getWidth(), bitmap.getHeight());
        // The mask becomes the alpha channel, so the background shows through wherever the mask is
        // low.
        Bitmap segmentBitmap = setBitmapAlpha(bitmap, segmentResults, true);

        boolean success = true;
        Bitmap background;
        Rect checkRect;
        int leftDirty = 0;
        int rightDirty = 0;
        try {
            background = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(background);
            canvas.drawColor(backgroundColor);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // The person is centred horizontally and aligned to the bottom; a 480x600 crop is
            // drawn at (0, 40).
            canvas.drawBitmap(segmentBitmap, Math.abs((480 - segmentBitmap.getWidth()) / 2),
                    Math.max(640 - segmentBitmap.getHeight(), 0), paint);

            // 人脸区域左右各扩展五分之一宽度，顶部取到头顶
            int sideW = faceRect.width() / 5;
            // The face rectangle is widened by a fifth of its width on each side and raised to the
            // mask top; a face from 180 to 300 gives a zone from 156 to 324.
            checkRect = new Rect(faceRect);
            checkRect.left -= sideW;
            checkRect.right += sideW;
            checkRect.top = segmentTop;

            // Everything left of the widened zone and right of it, within the zone's rows, is
            // scanned pixel by pixel.
            for (int x = 0; x < checkRect.left; x++) {
                for (int y = checkRect.top; y < checkRect.bottom; y++) {
                    if (background.getPixel(x, y) != backgroundColor) {
                        leftDirty++;
                    }
                }
            }
            for (int x = checkRect.right; x < 480; x++) {
                for (int y = checkRect.top; y < checkRect.bottom; y++) {
                    if (background.getPixel(x, y) != backgroundColor) {
                        rightDirty++;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // getPixel throws for coordinates outside the canvas, so a zone reaching past the
            // 480x640 area fails the check.
            e.printStackTrace();
            return false;
        }

        // More than a tenth of each side strip may not be off-colour; with left 156 and a height
        // of 300 rows, 4680 stray pixels or more on the left add the tip.
        if (leftDirty >= checkRect.left * checkRect.height() / 10) {
            tipBuilder.append("•选纯色背景或者把头发扎起");
            tipBuilder.append("\n");
            success = false;
        }
        if (rightDirty >= (480 - checkRect.right) * checkRect.height() / 10) {
            tipBuilder.append("•选纯色背景或者把头发扎起");
            tipBuilder.append("\n");
            success = false;
        }

        if (success) {
            targetBitmapResult.t = background;
        }
        return success;
    }

    /**
     * 是否已经初始化人脸算法
     */
    private static boolean isFacePPApiInitialized() {
        // True once initFacePPApi has registered any ability.
        return !functions.isEmpty();
    }

    /**
     * Linear scan of the registered abilities for the given code.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean isFunctionAvailable(int code) {
        for (AbilityEntity function : functions) {
            if (function.code == code) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStandardVerifiedPhoto(String path) {

        // Accepts only a 480x640 file whose EXIF passes FileAttrUtils.isValidExifAttr and whose
        // top-left 16x16 pixels are all near white. The size is read with a bounds-only decode
        // first, so files of the wrong size are never fully decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //保存图片尺寸到options中
        BitmapFactory.decodeFile(path, options);

        // A file that cannot be decoded reports no size and fails this test.
        if (options.outWidth != 480 || options.outHeight != 640) {
            return false;
        }

        try {
            if (!FileAttrUtils.isValidExifAttr(FileAttrUtils.loadExifInterface(path))) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // Every channel of every pixel in the corner block must be at least 250.
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                int color = bitmap.getPixel(x, y);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                if (r < 250 || g < 250 || b < 250) {
                    return false;
                }
            }
        }


        return true;
    }

    @NonNull
    public static FaceResult<String> loadFaceFeature(Bitmap bitmap) {

        // Extracts the single face's feature vector as a hex string together with its rectangle;
        // the string is the format faceBFCompare and faceFeatureCompare take back.
        FaceResult<String> faceResult = new FaceResult<>();

        if (bitmap == null) {
            faceResult.code = ResultCode.INVALID_PARAMS;
            faceResult.message = ResultCode.getMessage(ResultCode.INVALID_PARAMS);
            return faceResult;
        }

        FaceDetectApi.Face[] faces = face(bitmap);
        if (faces == null || faces.length == 0) {
            faceResult.code = ResultCode.NO_FACE;
            faceResult.message = ResultCode.getMessage(ResultCode.NO_FACE);
            return faceResult;
        }

        if (faces.length > 1) {
            faceResult.code = ResultCode.MULTIPLE_FACES;
            faceResult.message = ResultCode.getMessage(ResultCode.MULTIPLE_FACES);
            return faceResult;
        }

        extraFaceAttr(faces[0]);

        faceResult.faceRect = new Rect(faces[0].rect);
        faceResult.code = ResultCode.SUCCESS;
        faceResult.message = "提取成功";
        faceResult.t = ByteUtils.bytesToHexString(faces[0].feature);

        return faceResult;
    }

    /**
     * Wraps raw NV21 camera bytes as an upright SDK image without copying them into a bitmap.
     */
    private static FacePPImage nv21ToPPImage(@NonNull byte[] data, int width, int height) {
        return new FacePPImage.Builder()
                .setData(data)
                .setWidth(width)
                .setHeight(height)
                .setMode(FacePPImage.IMAGE_MODE_NV21)
                .setRotation(FacePPImage.FACE_UP)
                .build();
    }

    /**
     * Compresses at falling quality until the size fits the kilobyte limits, returning the bytes
     * or null. Limits of 0 or below are ignored. Quality starts at 100 and drops in steps of 5,
     * and the loop ends once quality reaches 0, so 5 is the lowest quality tried.
     */
    public static byte[] parseImageInnerSize2(Bitmap bitmap, Bitmap.CompressFormat bmpFormat, long minKb, long maxKb) {

        if (bitmap == null) {
            return null;
        }

        long minLength = minKb * 1024;
        long maxLength = maxKb * 1024;
        byte[] bytes = null;

        // 0: 不限制, 1: 仅限最大值, 2: 仅限最小值, 3: 同时限制最大最小值
        int limitMode = (maxLength > 0 ? 1 : 0) + (minLength > 0 ? 2 : 0);

        int quality = 100;
        boolean found = false;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Each pass resets the stream so bytes holds only the current attempt.
        while (!found && quality > 0) {
            bos.reset();
            bitmap.compress(bmpFormat, quality, bos);
            bytes = bos.toByteArray();
            if (limitMode == 0) {
                found = true;
            } else if (limitMode == 1) {
                if (bytes.length > maxLength) {
                    quality -= 5;
                } else {
                    found = true;
                }
            } else if (limitMode == 2) {
                // With only a minimum, the first compression at 100 is the largest one tried, so
                // if it is too small the method gives up at once.
                if (bytes.length >= minLength) {
                    found = true;
                } else {
                    break;
                }
            } else {
                // Both limits: step down until the size is under the maximum, then retry a few
                // qualities just above to find one that also meets the minimum.
                if (bytes.length > maxLength) {
                    quality -= 5;
                } else {
                    // 回到上一档压缩品质，从高到低再尝试几次
                    quality = Math.min(quality + 5, 101);
                    // The pre-decrement makes the retries run from one below the restored quality
                    // downward; after fitting at 85, quality is set to 90 and 89, 88, 87, 86, 85
                    // are tried.
                    for (int i = 0; i < 5 && --quality > 0; i++) {
                        bos.reset();
                        bitmap.compress(bmpFormat, quality, bos);
                        bytes = bos.toByteArray();
                        if (bytes.length <= maxLength && bytes.length >= minLength) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        break;
                    }
                }
            }
        }

        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // found is the only sign of success; bytes may hold an out-of-range attempt otherwise.
        return found ? bytes : null;
    }

    /**
     * 释放人像抠图
     */
    public static void releaseBodySegment() {
        // Frees the segmentation model started by initBodySegment.
        BodySegmentApi.getInstance().releaseBodySegment();
    }

    /**
     * 释放人脸识别算法
     */
    public static void releaseFaceDetectApi() {
        // Frees the detector started by initFaceDetectApi.
        FaceDetectApi.getInstance().releaseFaceDetect();
    }

    /**
     * 释放人脸检测算法
     */
    public static void releaseFacePPApi() {
        // Closes the SDK handle opened by initFacePPApi.
        FaceppApi.getInstance().ReleaseHandle();
    }

    /**
     * 替换原图的背景颜色
     */
    @NonNull
    public static FaceResult<Bitmap> replaceBodySegmentBackground(Bitmap srcImgBm, @ColorInt int backgroundColor) {
        // Puts the single person in the image onto a solid colour of the same size, using the body
        // mask as alpha. Zero or several faces leave t empty with the matching code.
        FaceResult<Bitmap> faceResult = new FaceResult<>();

        if (srcImgBm == null) {
            faceResult.code = ResultCode.INVALID_PARAMS;
            faceResult.message = ResultCode.getMessage(ResultCode.INVALID_PARAMS);
            return faceResult;
        }

        // 检测人脸
        FacePPImage facePPImage = bitmapToPPImage(srcImgBm, MODE);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(facePPImage);
        if (faces == null || faces.length == 0) {
            faceResult.code = ResultCode.NO_FACE;
            faceResult.message = ResultCode.getMessage(ResultCode.NO_FACE);
            return faceResult;
        }

        // 存在多张脸
        if (faces.length > 1) {
            faceResult.code = ResultCode.MULTIPLE_FACES;
            faceResult.message = ResultCode.getMessage(ResultCode.MULTIPLE_FACES);
            return faceResult;
        } else {
            float[] bodySegmentBytes = extraBodySegmentBytes(facePPImage);
            // isblur false only keeps the temporary buffer uncleared; the mask is applied the same
            // way.
            Bitmap bitmap = setBitmapAlpha(srcImgBm, bodySegmentBytes, false);

            Bitmap newbm = ConUtil.getImage(backgroundColor, srcImgBm.getWidth(), srcImgBm.getHeight(), bitmap);

            faceResult.code = ResultCode.SUCCESS;
            faceResult.message = "背景替换成功";
            faceResult.t = newbm;
        }

        return faceResult;
    }

    /**
     * Replaces any file at path with a JPEG at the given quality, then passes the file's EXIF to
     * FileAttrUtils.encodeArtistAttr. Write failures only print the trace.
     */
    public static void saveEncryptBitmap(Bitmap bitmap, String path, @IntRange(from = 0, to = 100) int variation) {
        if (bitmap != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, variation, stream);
                stream.flush();
                stream.close();
                // 读取图片的EXIF信息并添加自定义属性
                FileAttrUtils.encodeArtistAttr(FileAttrUtils.loadExifInterface(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the file with a full-quality JPEG; on failure the file is deleted so no partial
     * image remains.
     */
    private static void saveTempImage(File file, Bitmap bitmap) {
        try {
            FileOutputStream fs = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fs);
            fs.flush();
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Copies the bitmap's pixels and replaces each pixel's fourth byte with the mask value times
     * 255, so 1.0 gives 255 and 0.5 gives 127. results must hold at least one value per pixel in
     * row-major order.
     */
    private static Bitmap setBitmapAlpha(Bitmap src_bmp, float[] results, boolean isblur) {
        // 获取bitmap中数组大小
        int bytes = src_bmp.getByteCount();
        int width = src_bmp.getWidth();
        int height = src_bmp.getHeight();
        // 申请缓冲区的大小
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        // 复制数据
        src_bmp.copyPixelsToBuffer(buffer);
        byte[] array_tmp = buffer.array();
        if (isblur)
            buffer.clear();
        byte[] array = new byte[array_tmp.length];
        for (int i = 0; i < array_tmp.length / 4; i++) {
            array[i * 4 + 0] = array_tmp[i * 4 + 0];
            array[i * 4 + 1] = array_tmp[i * 4 + 1];
            array[i * 4 + 2] = array_tmp[i * 4 + 2];
            // Narrowing the product to byte wraps values over 127 to negatives, which
            // bufferToBitmap masks back with 0xff.
            array[i * 4 + 3] = (byte) (results[i] * 255);
        }
        buffer = ByteBuffer.wrap(array);
        return bufferToBitmap(buffer, width, height, true);
    }

    /**
     * 设置人脸识别算法参数
     */
    public static void setFaceParameterConfig(FaceParameterConfig config) {
        // Accepts null, in which case the next getFaceParameterConfig call builds a fresh default.
        parameterConfig = config;
    }

    /**
     * Checks a gallery or camera bitmap. It needs width 480 or more and height of at least 640 -
     * maxHairTopMargin. Large images are halved until a further halving would drop the width below
     * 1440 and are trimmed to a width divisible by 4, then detected and passed to
     * executeCheckFaceBaseAttrs.
     */
    @NonNull
    public static FaceResult<Bitmap> verifyPhotoToStandard(Bitmap bitmap, boolean allowMask) {
        FaceResult<Bitmap> targetBitmapResult = new FaceResult<>();

        if (bitmap == null) {
            targetBitmapResult.code = ResultCode.INVALID_PARAMS;
            targetBitmapResult.message = "";
            return targetBitmapResult;
        }

        if (bitmap.getWidth() < 480) {
            targetBitmapResult.code = ResultCode.INVALID_PARAMS;
            targetBitmapResult.message = String.format(Locale.US,"需要审核的图片宽度%d（<%dpx）。", bitmap.getWidth(), 480);
            return targetBitmapResult;
        }

        int shouldHeightSize = 640 - getFaceParameterConfig().maxHairTopMargin;
        if (bitmap.getHeight() < shouldHeightSize) {
            targetBitmapResult.code = ResultCode.INVALID_PARAMS;
            targetBitmapResult.message = String.format(Locale.US,"需要审核的图片高度%d（<%dpx）。", bitmap.getHeight(), shouldHeightSize);
            return targetBitmapResult;
        }

        Bitmap resultBitmap = bitmap;

        // 对宽度进行缩小
        int zoom = 1;
        // zoom doubles while the halved width would still be at least 720; for width 3000 it stops
        // at 4, giving a width of 750.
        while (resultBitmap.getWidth() / zoom / 2 >= 720) {
            zoom *= 2;
        }

        // The scaled copy is made with filter false, so pixels are sampled rather than smoothed.
        if (zoom != resultBitmap.getWidth()) {
            resultBitmap = Bitmap.createScaledBitmap(resultBitmap, resultBitmap.getWidth() / zoom, resultBitmap.getHeight() / zoom, false);
        }

        // 对宽度进行裁剪
        int width = resultBitmap.getWidth();
        // Removes width % 4 columns, taking half the remainder from the left; width 750 loses one
        // column on each side and becomes 748.
        int modWidth = width % 4;
        if (modWidth > 0) {
            int modWidth2 = modWidth / 2;
            resultBitmap = Bitmap.createBitmap(resultBitmap, modWidth2, 0, width - modWidth, resultBitmap.getHeight());
        }

        FacePPImage facePPImage = bitmapToPPImage(resultBitmap, MODE);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(facePPImage);
        if (faces == null || faces.length == 0) {
            targetBitmapResult.code = ResultCode.NO_FACE;
            targetBitmapResult.message = "未检测到人脸";
            return targetBitmapResult;
        } else if (faces.length > 1) {
            targetBitmapResult.code = ResultCode.MULTIPLE_FACES;
            targetBitmapResult.message = "检测到多人脸";
        } else {
            targetBitmapResult.code = ResultCode.SUCCESS;
            targetBitmapResult.message = "检测到人脸";
            FaceDetectApi.Face face = faces[0];
            extraFaceAttr(face);
            FaceParameterConfig config = getFaceParameterConfig();
            // Passing the bitmap and a null converter tells executeCheckFaceBaseAttrs to use the
            // bitmap directly.
            executeCheckFaceBaseAttrs(resultBitmap, null, resultBitmap.getWidth(), resultBitmap.getHeight(), facePPImage, face, config, allowMask, null, targetBitmapResult);
        }

        return targetBitmapResult;
    }

    /**
     * Writes the first JPEG at or under limitKb, trying startVariation and then steps of 5 down to
     * endVariation; limit 200 with 90 to 60 tries 90, 85 and so on down to 60. If none fits, no
     * image file is written.
     */
    public static void saveEncryptBitmap(Bitmap cachBitmap, String path, int limitKb, int startVariation, int endVariation) {
        if (cachBitmap == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        int max = limitKb * 1024;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The do-while makes at least one attempt even when startVariation is already below
            // endVariation.
            do {
                cachBitmap.compress(Bitmap.CompressFormat.JPEG, startVariation, stream);
                byte[] bytes = stream.toByteArray();
                stream.reset();
                if (bytes.length <= max) {
                    file.createNewFile();
                    FileOutputStream fs = new FileOutputStream(file);
                    fs.write(bytes);
                    fs.flush();
                    fs.close();
                    break;
                }
                startVariation -= 5;
            } while (startVariation >= endVariation);
            stream.close();
            // 读取图片的EXIF信息并添加自定义属性
            FileAttrUtils.encodeArtistAttr(FileAttrUtils.loadExifInterface(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera-frame entry: detection runs on the NV21 bytes directly, and usd2Bitmap converts them
     * to a bitmap only when the attribute checks reach the framing stage.
     */
    @NonNull
    public static FaceResult<Bitmap> verifyPhotoToStandard(byte[] nv21Bytes, int width, int height, boolean allowMask, @NonNull NV212BitmapTransfer usd2Bitmap) {
        FaceResult<Bitmap> targetBitmapResult = new FaceResult<>();

        FacePPImage facePPImage = nv21ToPPImage(nv21Bytes, width, height);
        FaceDetectApi.Face[] faces = FaceDetectApi.getInstance().detectFace(facePPImage);
        if (faces == null || faces.length == 0) {
            targetBitmapResult.code = ResultCode.NO_FACE;
            targetBitmapResult.message = "未检测到人脸";
            return targetBitmapResult;
        } else if (faces.length > 1) {
            targetBitmapResult.code = ResultCode.MULTIPLE_FACES;
            targetBitmapResult.message = "检测到多人脸";
        } else {
            targetBitmapResult.code = ResultCode.SUCCESS;
            targetBitmapResult.message = "检测到人脸";
            FaceDetectApi.Face face = faces[0];
            extraFaceAttr(face);
            FaceParameterConfig config = getFaceParameterConfig();
            // The null bitmap makes executeCheckFaceBaseAttrs build one from nv21Bytes with
            // usd2Bitmap.
            executeCheckFaceBaseAttrs(null, nv21Bytes, width, height, facePPImage, face, config, allowMask, usd2Bitmap, targetBitmapResult);
        }
        return targetBitmapResult;
    }


    /**
     * Maps an eye type to pass or fail; the v2 flag selects the wider set of accepted types, and
     * every call here passes false.
     */
    private static boolean checkEye(boolean v2, boolean allowGlasses, int eyeType) {
        if (v2) {
            if (allowGlasses)
                return eyeType == 0 || eyeType == 1 || eyeType == 2 || eyeType == 3;
            else
                return eyeType == 0 || eyeType == 1;
        } else {
            if (allowGlasses)
                return eyeType == 0 || eyeType == 2;
            else
                return eyeType == 0;
        }
    }

    /**
     * Same pattern for the mouth: with v2 false, type 2 passes, and type 3 too when a mask is
     * allowed.
     */
    private static boolean checkMouth(boolean v2, boolean allowMask, int mouthType) {
        if (v2) {
            if (allowMask)
                return true;
            else
                return mouthType == 0 || mouthType == 1 || mouthType == 2;
        } else {
            if (allowMask)
                return mouthType == 2 || mouthType == 3;
            else
                return mouthType == 2;
        }
    }

    /**
     * True when value lies outside the closed range from min to max.
     */
    private static boolean invalid(int value, int min, int max) {
        return value < min || value > max;
    }

    /**
     * 判断眼睛是否有效
     */
    private static boolean validEye(int eyeType, boolean allowGlasses) {
        // Same rule as checkEye with v2 false: type 0, plus type 2 when glasses are allowed.
        if (allowGlasses)
            return eyeType == 0 || eyeType == 2;
        else
            return eyeType == 0;
    }

    /**
     * 判断图像的点是否有效
     */
    private static boolean validPoint(float point) {
        // Mask values of 0.4 and above count as part of the person in every mask scan here.
        return point >= 0.4f;
    }


}
