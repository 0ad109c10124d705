/*
 * Shows a photo-compliance report in a dialog: target values from the face engine's parameter
 * config, the decoded photo with its body and face rectangles outlined in red, and two text blocks
 * of measured attributes taken from a PhotoFaceAttr. findView wires the views from the
 * dialog_xcz_attr layout, so it must have run before updateUI touches them. Callers can chain
 * showMyself with updateUI, and passing null to updateUI resets the report to labels without
 * values.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calverex.ksout.FaceEngineUtils;
import com.calverex.ksout.FaceParameterConfig;
import com.calverex.ksout.result.PhotoFaceAttr;
import com.calverex.ksout.utils.FaceDetectUtils;

import java.io.File;
import java.text.DecimalFormat;

import uni.dcloud.io.uniplugin_component.R;

public class XczAttrDialog extends BaseDialog {

    /**
     * These image and text views are assigned in findView and stay null until then; updateUI
     * writes to all four.
     */
    ImageView ivXcz;
    TextView tvStandard;
    TextView tvAttr0;
    TextView tvAttr1;

    public XczAttrDialog(@NonNull Context context) {
        super(context);
        widthMix(0.8f, context.getResources().getDisplayMetrics().widthPixels - 24);
        heightPercent(0.7f);
    }

    @Override
    public void findView(FrameLayout flRootView) {
        ivXcz = flRootView.findViewById(R.id.iv_xcz);
        tvStandard = flRootView.findViewById(R.id.tv_standard);
        tvAttr0 = flRootView.findViewById(R.id.tv_attr_0);
        tvAttr1 = flRootView.findViewById(R.id.tv_attr_1);
        // The close button is the only control wired here, and it just dismisses the dialog.
        flRootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_xcz_attr;
    }

    @Override
    public void bindData() {
    }

    @Override
    public void initialize() {

    }

    /**
     * Returns this so a caller can write showMyself().updateUI(attr) in one expression.
     */
    public XczAttrDialog showMyself() {
        show();
        return this;
    }

    /**
     * Always fills the target block first, whatever attr is, then either renders the measured
     * values or, for null, blanks the image and leaves each label without a value.
     */
    public void updateUI(PhotoFaceAttr attr) {
        FaceParameterConfig faceParameterConfig = FaceEngineUtils.getFaceParameterConfig();
        StringBuilder infoBuilder = new StringBuilder();
        // Clarity is shown as the complement of the configured blurness, so a blurness limit of
        // 0.3 prints 0.7.
        infoBuilder.append("清晰度：").append(1.0f - faceParameterConfig.blurness).append("\n");//清晰度
        infoBuilder.append("脸部宽度：").append(faceParameterConfig.minFaceWidth).append("~").append(faceParameterConfig.maxFaceWidth).append("\n");//脸部宽度
        infoBuilder.append("头顶与上边距：").append(faceParameterConfig.minHairTopMargin).append("~").append(faceParameterConfig.maxHairTopMargin).append("\n");//头顶与上边距
        infoBuilder.append("眉毛与上边距：").append(faceParameterConfig.minEyebrowTopMargin).append("~").append(faceParameterConfig.maxEyebrowTopMargin).append("\n");//眉毛与上边距
        infoBuilder.append("水平中心偏离：").append(faceParameterConfig.faceHorizontalOffset).append("\n");//水平中心偏离
        // The pitch, roll and yaw limits are fixed here rather than read from the config: ±10 for
        // pitch and ±5 for the other two.
        infoBuilder.append("低头仰头：").append(-10).append("~").append(10).append("\n");//低头仰头
        infoBuilder.append("左右偏头：").append(-5).append("~").append(5).append("\n");//左右偏头
        infoBuilder.append("左右侧脸：").append(-5).append("~").append(5);//左右侧脸
        tvStandard.setText(infoBuilder);

        if (null != attr) {
            // Decoding and drawing are posted to the root view, so they run later on the UI thread
            // while the text blocks below are filled at once.
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    Bitmap srcBitmap = BitmapFactory.decodeFile(attr.path);
                    if (srcBitmap == null) {
                        return;
                    }
                    // 创建一个新的和SRC长度宽度一样的位图
                    Bitmap bitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);
                    // The photo is drawn before the rectangles so the red outlines sit on top of
                    // it.
                    canvas.drawBitmap(srcBitmap, 0, 0, paint);//在 0，0坐标开始画入src
                    // Stroke style with width 1 draws only one-pixel outlines and leaves the face
                    // inside them visible.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(1);
                    paint.setColor(Color.RED);
                    if (null != attr.bodySegmentRect) {
                        canvas.drawRect(attr.bodySegmentRect, paint);
                    }
                    if (null != attr.faceRect) {
                        canvas.drawRect(attr.faceRect, paint);
                    }
                    ivXcz.setImageBitmap(bitmap);
                }
            });

            File file = new File(attr.path);
            // A missing file leaves the size at 0, which makes the file-size row print an empty
            // value instead of a readable size.
            long fileSize = 0;
            if (file.exists()) {
                fileSize = file.length();
            }

            StringBuilder builder = new StringBuilder();
            builder.append("分辨率：").append(attr.width).append("\u2000x\u2000").append(attr.height).append("\n");
            builder.append("清晰度：").append(1.0f - attr.blurness).append("\n");//清晰度
            // DPI and colour depth are fixed constants, not read from the image file.
            builder.append("DPI：").append(96).append("\n");
            builder.append("色彩位数：").append(32).append("\n");
            builder.append("文件大小：").append(fileSize > 0 ? YJFileUtils.getReadableFileSize(fileSize) : "").append("\n");
            builder.append("嘴巴状态：").append(FaceDetectUtils.getMouthStatus(attr.mouthType)).append("\n");//嘴巴状态
            builder.append("眼睛状态：").append("(左)").append(FaceDetectUtils.getEyeStatus(attr.leftEyeType)).append("；").append("(右)").append(FaceDetectUtils.getEyeStatus(attr.rightEyeType));//眼睛状态
            tvAttr0.setText(builder.toString());

            // Horizontal offset compares the face centre, biased by one pixel, with half the image
            // width: a face from 100 to 300 in a 400-wide photo gives x 201 and offset 1, printed
            // as 1 px to the right; exactly 0 prints as centred.
            int x = (attr.faceRect.left + attr.faceRect.right) / 2 + 1;//水平中心偏离
            int xOffset = x - attr.width / 2;
            String xOffsetValue = xOffset < 0 ? "左偏" + Math.abs(xOffset) + "px" : xOffset > 0 ? "右偏" + Math.abs(xOffset) + "px" : "居中";

            // Exactly two fraction digits, so every angle prints in the form 10.00.
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);
            decimalFormat.setMinimumFractionDigits(2);

            // Angles are treated as radians and converted to degrees, so a pitch of 0.1745 prints
            // as 10.00°; negative pitch gets the head-up label, positive the head-down one, and
            // exactly 0 keeps the facing-forward label.
            String pitchValue = "正前方";//俯仰
            if (attr.pitch < 0) {
                pitchValue = "仰头" + decimalFormat.format(Math.abs(attr.pitch * 180 / Math.PI)) + "°";
            } else if (attr.pitch > 0) {
                pitchValue = "低头" + decimalFormat.format(Math.abs(attr.pitch * 180 / Math.PI)) + "°";
            }

            String rollValue = "正前方";//侧倾
            if (attr.roll < 0) {
                rollValue = "左偏" + decimalFormat.format(Math.abs(attr.roll * 180 / Math.PI)) + "°";
            } else if (attr.roll > 0) {
                rollValue = "右偏" + decimalFormat.format(Math.abs(attr.roll * 180 / Math.PI)) + "°";
            }

            // For yaw the sign mapping runs the other way from roll: negative values get the
            // right-side label and positive values the left-side one.
            String yawValue = "正前方";//朝向
            if (attr.yaw < 0) {
                yawValue = "右侧" + decimalFormat.format(Math.abs(attr.yaw * 180 / Math.PI)) + "°";
            } else if (attr.yaw > 0) {
                yawValue = "左侧" + decimalFormat.format(Math.abs(attr.yaw * 180 / Math.PI)) + "°";
            }

            int faceWidth = attr.faceRect.width();
            // The head-top margin row shows the top edge of the body segmentation rectangle (empty
            // when none was found) and the eyebrow margin row shows the top edge of the face
            // rectangle, both in pixels from the top of the image.
            String top = null != attr.bodySegmentRect ? attr.bodySegmentRect.top + "px" : "";//打底坐标的top值
            int eyebrowTopMargin = attr.faceRect.top;//眉毛与上边距
            tvAttr1.setText("脸部宽度：" + faceWidth + "px\n" + "头顶与上边距：" + top + "\n" + "眉毛与上边距：" + eyebrowTopMargin + "px\n" +
                    "水平中心偏离：" + xOffsetValue + "\n" + "低头仰头：" + pitchValue + "\n" + "左右偏头：" + rollValue + "\n" + "左右侧脸：" + yawValue);
        } else {
            // Clears the drawn photo and leaves every label in both blocks with an empty value.
            ivXcz.setImageBitmap(null);
            tvAttr0.setText("分辨率：\n清晰度：\nDPI：\n色彩位数：\n文件大小：\n嘴巴状态：\n眼睛状态：");
            tvAttr1.setText("脸部宽度：\n头顶与上边距：\n眉毛与上边距：\n水平中心偏离：\n低头仰头：\n左右偏头：\n左右侧脸：");
        }
    }

}
