/*
 * Starts the main activity under Robolectric and lets the main looper run its pending work. It
 * then prints the page title followed by the text of each TextView, found by walking the content
 * view depth-first. screen is package-visible, so other tests in the package can build the same
 * text dump.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动：在 Robolectric 上运行 MyApplication 与 MainActivity，打印主界面显示的内容
 * （mvn -q test -Dtest=AppStart）
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted tasks, so text set after setup() is included in the
        // dump.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(screen(activity));
    }

    /** 页面标题与各个文字控件显示的内容，一行一个 */
    static String screen(MainActivity activity) {
        StringBuilder builder = new StringBuilder(activity.getTitle()).append('\n');
        texts(activity.findViewById(android.R.id.content), builder);
        return builder.toString();
    }

    /**
     * Depth-first: a view's own text comes before that of its children, one line each, indented by
     * two spaces.
     */
    private static void texts(View view, StringBuilder builder) {
        if (view instanceof TextView)
            builder.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), builder);
    }
}
