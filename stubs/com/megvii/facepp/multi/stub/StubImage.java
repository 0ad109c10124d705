/*
 * Shared image analysis of the stand-in for the native library libMegFacePPMulti-jni-1.0, used by
 * every shadow in this package. It decodes the bytes by FacePPImage mode (1 BGR, 2 NV21, 3 RGBA,
 * 4 RGB, 5 GRAY) and turns them upright by rotating them clockwise by the orientation, as
 * KsNV21Utils.rotateYUV420 does. The background is the per-channel median colour of the border
 * pixels; the foreground (the person) is every pixel far from it. A face is a 4-connected region of
 * skin-coloured foreground pixels covering at least 1/100 of the image: no such region means no
 * face, two mean two faces.
 */
package com.megvii.facepp.multi.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StubImage {

    /** Sum of the channel differences from the background above which a pixel is foreground. */
    private static final int FOREGROUND_DISTANCE = 60;
    /** Side of the grid the face rect is resampled to for the feature (GRID * GRID * 3 bytes). */
    private static final int GRID = 8;
    /** Landmark parts as shares of the face rect: centre x, centre y, radius x, radius y, start and end angle. */
    private static final double[][] PARTS = {
            {0.5, 0.45, 0.5, 0.55, 0, Math.PI},            // contour, lower half
            {0.3, 0.4, 0.12, 0.04, 0, 2 * Math.PI},       // left eye
            {0.7, 0.4, 0.12, 0.04, 0, 2 * Math.PI},       // right eye
            {0.5, 0.55, 0.06, 0.1, 0, 2 * Math.PI},       // nose
            {0.5, 0.75, 0.16, 0.05, 0, 2 * Math.PI},      // mouth
    };

    public final int width, height;
    public final int[] argb;
    public final int background;
    public final boolean[] foreground;
    public final List<int[]> faces = new ArrayList<>();

    private StubImage(int width, int height, int[] argb) {
        this.width = width;
        this.height = height;
        this.argb = argb;
        this.background = borderMedian();
        this.foreground = new boolean[argb.length];
        boolean[] skin = new boolean[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int d = Math.abs((c >> 16 & 0xff) - (background >> 16 & 0xff))
                    + Math.abs((c >> 8 & 0xff) - (background >> 8 & 0xff))
                    + Math.abs((c & 0xff) - (background & 0xff));
            foreground[i] = d > FOREGROUND_DISTANCE;
            skin[i] = foreground[i] && skin(c);
        }
        findFaces(skin);
    }

    public static StubImage decode(byte[] data, int width, int height, int mode, int orientation) {
        boolean swap = orientation == 90 || orientation == 270;
        int w = swap ? height : width;
        int h = swap ? width : height;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = x, sy = y;
                if (orientation == 90) {
                    sx = y;
                    sy = height - 1 - x;
                } else if (orientation == 180) {
                    sx = width - 1 - x;
                    sy = height - 1 - y;
                } else if (orientation == 270) {
                    sx = width - 1 - y;
                    sy = x;
                }
                argb[y * w + x] = pixel(data, width, height, mode, sx, sy);
            }
        }
        return new StubImage(w, h, argb);
    }

    private static int pixel(byte[] data, int width, int height, int mode, int x, int y) {
        int i = y * width + x;
        int r, g, b;
        switch (mode) {
            case 1:
                b = data[i * 3] & 0xff;
                g = data[i * 3 + 1] & 0xff;
                r = data[i * 3 + 2] & 0xff;
                break;
            case 2:
                int lum = data[i] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                r = clamp(lum + 1.402 * v);
                g = clamp(lum - 0.344 * u - 0.714 * v);
                b = clamp(lum + 1.772 * u);
                break;
            case 3:
                r = data[i * 4] & 0xff;
                g = data[i * 4 + 1] & 0xff;
                b = data[i * 4 + 2] & 0xff;
                break;
            case 4:
                r = data[i * 3] & 0xff;
                g = data[i * 3 + 1] & 0xff;
                b = data[i * 3 + 2] & 0xff;
                break;
            default:
                r = g = b = data[i] & 0xff;
                break;
        }
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    static boolean skin(int c) {
        int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
        return r > 95 && g > 40 && b > 20 && r > g && r > b
                && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
    }

    private int borderMedian() {
        int n = 2 * width + 2 * height;
        int[][] channels = new int[3][n];
        int k = 0;
        for (int x = 0; x < width; x++) {
            k = put(channels, k, argb[x]);
            k = put(channels, k, argb[(height - 1) * width + x]);
        }
        for (int y = 0; y < height; y++) {
            k = put(channels, k, argb[y * width]);
            k = put(channels, k, argb[y * width + width - 1]);
        }
        int c = 0xff000000;
        for (int j = 0; j < 3; j++) {
            int[] values = Arrays.copyOf(channels[j], k);
            Arrays.sort(values);
            c |= (k == 0 ? 0 : values[k / 2]) << (16 - 8 * j);
        }
        return c;
    }

    private static int put(int[][] channels, int k, int c) {
        channels[0][k] = c >> 16 & 0xff;
        channels[1][k] = c >> 8 & 0xff;
        channels[2][k] = c & 0xff;
        return k + 1;
    }

    private void findFaces(boolean[] skin) {
        int minCount = Math.max(1, width * height / 100);
        int[] stack = new int[skin.length];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start]) {
                continue;
            }
            int l = width, t = height, r = 0, b = 0, count = 0, top = 0;
            skin[start] = false;
            stack[top++] = start;
            while (top > 0) {
                int p = stack[--top];
                int x = p % width, y = p / width;
                count++;
                l = Math.min(l, x);
                t = Math.min(t, y);
                r = Math.max(r, x + 1);
                b = Math.max(b, y + 1);
                if (x > 0 && skin[p - 1]) {
                    skin[p - 1] = false;
                    stack[top++] = p - 1;
                }
                if (x < width - 1 && skin[p + 1]) {
                    skin[p + 1] = false;
                    stack[top++] = p + 1;
                }
                if (y > 0 && skin[p - width]) {
                    skin[p - width] = false;
                    stack[top++] = p - width;
                }
                if (y < height - 1 && skin[p + width]) {
                    skin[p + width] = false;
                    stack[top++] = p + width;
                }
            }
            if (count >= minCount) {
                faces.add(new int[]{l, t, r, b});
            }
        }
        faces.sort((f1, f2) -> Integer.compare(f1[0], f2[0]));
    }

    public float[] mask() {
        float[] mask = new float[foreground.length];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = foreground[i] ? 1f : 0f;
        }
        return mask;
    }

    /**
     * count points, x and y interleaved, spread over the contour, eyes, nose and mouth of PARTS.
     */
    public float[] landmarks(int face, int count) {
        int[] f = faces.get(face);
        float[] points = new float[count * 2];
        for (int k = 0; k < count; k++) {
            int p = k * PARTS.length / count;
            int first = (p * count + PARTS.length - 1) / PARTS.length;
            int next = ((p + 1) * count + PARTS.length - 1) / PARTS.length;
            double[] part = PARTS[p];
            double a = part[4] + (part[5] - part[4]) * (k - first + 0.5) / (next - first);
            points[k * 2] = (float) (f[0] + (f[2] - f[0]) * (part[0] + part[2] * Math.cos(a)));
            points[k * 2 + 1] = (float) (f[1] + (f[3] - f[1]) * (part[1] + part[3] * Math.sin(a)));
        }
        return points;
    }

    /**
     * The face rect resampled to GRID x GRID cells, each cell's mean red, green and blue as bytes.
     */
    public byte[] feature(int face) {
        int[] f = faces.get(face);
        byte[] feature = new byte[GRID * GRID * 3];
        for (int cy = 0; cy < GRID; cy++) {
            for (int cx = 0; cx < GRID; cx++) {
                int x0 = f[0] + (f[2] - f[0]) * cx / GRID, x1 = Math.max(x0 + 1, f[0] + (f[2] - f[0]) * (cx + 1) / GRID);
                int y0 = f[1] + (f[3] - f[1]) * cy / GRID, y1 = Math.max(y0 + 1, f[1] + (f[3] - f[1]) * (cy + 1) / GRID);
                long r = 0, g = 0, b = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int c = argb[y * width + x];
                        r += c >> 16 & 0xff;
                        g += c >> 8 & 0xff;
                        b += c & 0xff;
                    }
                }
                long n = (long) (x1 - x0) * (y1 - y0);
                int k = (cy * GRID + cx) * 3;
                feature[k] = (byte) (r / n);
                feature[k + 1] = (byte) (g / n);
                feature[k + 2] = (byte) (b / n);
            }
        }
        return feature;
    }

    /**
     * 100 * (1 - d), d = root mean square of the byte differences (as unsigned) over 128, at most 1;
     * compared over the shorter length.
     */
    public static double similarity(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        if (n == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            int d = (a[i] & 0xff) - (b[i] & 0xff);
            sum += d * d;
        }
        return 100 * (1 - Math.min(1, Math.sqrt(sum / n) / 128));
    }
}
