/*
 * Tests the main screen. The text collected by AppStart.screen must start with the title line,
 * name the five function buttons and show the screen density. Clicking the cross-platform compare
 * button must later replace tv_dpi's text with two similarity percentages.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTitleButtonsAndDpi() {
        String screen = AppStart.screen(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertTrue(screen, screen.startsWith("人脸检测SDK\n"));
        for (String button : new String[]{"合格判定", "规范判定", "照片采集", "照片比对", "采集记录"})
            assertTrue(screen, screen.contains(button));
        // No density qualifier is configured here, so Robolectric runs at its default mdpi, which
        // is 160dpi.
        assertTrue(screen, screen.contains("屏幕分辨率：160dpi"));
    }

    @Test
    public void crossPlatformCompareShowsBothSimilarities() throws Exception {
        TestSupport.awaitEngine();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tvDpi = activity.findViewById(R.id.tv_dpi);

        // tv_dpi first holds the density line; the wait below ends only once the comparison result
        // has replaced it.
        activity.findViewById(R.id.btn_multi_plat_compare).performClick();
        TestSupport.awaitUntil(() -> tvDpi.getText().toString().startsWith("与pc端"));

        // Each percentage needs exactly two decimals, e.g. "87.50%", with the PC line first and
        // the iOS line second.
        assertTrue(tvDpi.getText().toString(),
                tvDpi.getText().toString().matches("与pc端对比：\\d+\\.\\d\\d%相似度\n与ios端对比：\\d+\\.\\d\\d%相似度"));
    }
}
