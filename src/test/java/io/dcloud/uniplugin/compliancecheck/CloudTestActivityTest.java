/*
 * Opens the cloud-test activity without picking anything, waits for the result text, and expects
 * the qualified verdict together with a 480x640 image in iv_c_result.
 */
package io.dcloud.uniplugin.compliancecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uni.dcloud.io.uniplugin_component.R;

@RunWith(RobolectricTestRunner.class)
public class CloudTestActivityTest {

    @Test
    public void bundledSamplePhotoIsVerifiedAsStandard() throws Exception {
        TestSupport.awaitEngine();
        CloudTestActivity activity = Robolectric.buildActivity(CloudTestActivity.class).setup().get();
        TextView tvResult = activity.findViewById(R.id.tv_result);
        // No click is made; the result appears after the page starts, so the test only polls for
        // it.
        TestSupport.awaitUntil(() -> tvResult.getText().length() > 0);

        assertEquals("合格", tvResult.getText().toString());
        Bitmap result = TestSupport.shown(activity.findViewById(R.id.iv_c_result));
        assertNotNull(result);
        assertEquals(480, result.getWidth());
        assertEquals(640, result.getHeight());
    }
}
