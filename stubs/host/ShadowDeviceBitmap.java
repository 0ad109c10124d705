/*
 * 宿主修正（Robolectric 的原生图形）：设备上 ARGB_8888 的 copyPixelsToBuffer 按内存顺序 R、G、B、A 写出字节，
 * 宿主的图形库却按它自己的像素顺序写出。ImageTransformUtils.bitmap2BGR 与 FaceEngineUtils.setBitmapAlpha
 * 按设备的顺序读取，这里让宿主与设备一致。
 */
package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Only a ByteBuffer works here; Android's copyPixelsToBuffer also accepts a ShortBuffer or
 * IntBuffer, which here throw ClassCastException.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowDeviceBitmap extends ShadowNativeBitmap {

    @RealObject
    private Bitmap bitmap;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer buffer = (ByteBuffer) dst;
        for (int c : pixels)
            buffer.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
    }
}
