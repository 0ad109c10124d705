package com.calverex.ksout.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 照片 EXIF 属性工具类：在 Artist 中写入本库的标记，用于识别本库生成的标准照
 */

public final class FileAttrUtils {

    /**
     * 标记：本库包名的 SHA-256 摘要
     */
    private static final String ARTIST_MARKER = createMarker("com.calverex.ksout");

    private static String createMarker(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return ByteUtils.bytesToHexString(digest.digest(source.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 读取图片的 EXIF 信息
     *
     * @param path 图片路径
     * @return EXIF 信息
     */
    public static ExifInterface loadExifInterface(String path) throws IOException {
        return new ExifInterface(path);
    }

    /**
     * 在 Artist 中写入标记并保存
     *
     * @param exif EXIF 信息
     */
    public static void encodeArtistAttr(ExifInterface exif) throws IOException {
        exif.setAttribute(ExifInterface.TAG_ARTIST, ARTIST_MARKER);
        exif.saveAttributes();
    }

    /**
     * Artist 中是否有本库的标记
     *
     * @param exif EXIF 信息
     * @return 是否有标记
     */
    public static boolean isValidExifAttr(ExifInterface exif) {
        return ARTIST_MARKER.equals(exif.getAttribute(ExifInterface.TAG_ARTIST));
    }
}
