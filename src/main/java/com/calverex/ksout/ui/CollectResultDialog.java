/*
 * Dialog that shows one collection image with a title, a tips line and three buttons. findView
 * binds the views and maps the close, left and right buttons to events -1, 0 and 1; each handler
 * dismisses the dialog before calling eCallback. The chained setters title, customLeftButton,
 * customRightButton, updateData and justShowFile then fill those views, each calling
 * checkShowState first. For that reason callers show the dialog through showMyself before using
 * them.
 */
package com.calverex.ksout.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calverex.ksout.R;

import java.io.File;

public class CollectResultDialog extends BaseDialog {
    ImageView ivCResult;

    TextView tvTitle, tvTips;

    public CollectResultDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_collect_result;
    }

    @Override
    public void initialize() {
    }

    @Override
    public Drawable getWindowBackgroundDrawable() {
        // A black window backing sits behind the rounded gray background that findView sets on the
        // content.
        return new ColorDrawable(Color.BLACK);
    }

    @Override
    public Point getWindowSize() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the window is sized to its content in both
        // directions.
        return new Point(-2, -2);
    }

    @Override
    public void bindData() {
    }

    @Override
    public void findView(View view) {
        view.setBackgroundResource(R.drawable.base_round_background_gray);
        ivCResult = view.findViewById(R.id.iv_c_result);
        tvTitle = view.findViewById(R.id.tv_m_title);
        tvTips = view.findViewById(R.id.tv_tips);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                eCallback(-1, v, null);
            }
        });
        view.findViewById(R.id.btn_collect_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Event 0 is the left button; CollectRecordFragment treats it as a delete.
                eCallback(0, v, null);
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Event 1 is the right button; CollectRecordFragment treats it as choosing the
                // photo.
                eCallback(1, v, null);
            }
        });
    }

    public CollectResultDialog title(CharSequence text) {
        checkShowState();
        tvTitle.setText(text);
        return this;
    }

    public CollectResultDialog customLeftButton(CharSequence text) {
        checkShowState();
        Button button = findViewById(R.id.btn_collect_again);
        button.setText(text);
        return this;
    }

    public CollectResultDialog customRightButton(CharSequence text) {
        checkShowState();
        Button button = findViewById(R.id.btn_ok);
        button.setText(text);
        return this;
    }

    public CollectResultDialog updateData(boolean success, Bitmap bimage, String message) {
        checkShowState();
        ivCResult.setImageBitmap(bimage);
        // Tips are blue on success and red otherwise.
        tvTips.setTextColor(success ? Color.BLUE : Color.RED);
        tvTips.setText(message);
        return this;
    }

    public void justShowFile(final File file) {
        checkShowState();
        ((Button) findViewById(R.id.btn_collect_again)).setText("删除");
        ((Button) findViewById(R.id.btn_ok)).setText("选择");
        // In this viewer mode the tips line is hidden.
        tvTips.setVisibility(View.GONE);
        // With no root view nothing is posted, and the image stays empty.
        if (getRootView() != null) {
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    // Decoded at full size, unlike the half-size grid thumbnails.
                    Bitmap bimage = BitmapFactory.decodeFile(file.getPath());
                    ivCResult.setImageBitmap(bimage);
                }
            });
        }
    }

    public CollectResultDialog setCallback(OnEventCallback callback) {
        setOnEventCallback(callback);
        return this;
    }

    @Deprecated
    @Override
    public void show() {
        // Marked deprecated; showMyself calls it and returns the dialog so that setters can be
        // chained.
        super.show();
    }

    public CollectResultDialog showMyself() {
        show();
        return this;
    }
}
