/*
 * Converts between byte arrays and lowercase hex text, two characters per byte; FileAttrUtils uses
 * bytesToHexString to turn a SHA-256 digest into its marker string.
 */
package com.calverex.ksout.utils;

/**
 * 字节与十六进制字符串互转（小写、每字节两位、无分隔符）
 */

public final class ByteUtils {

    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * 十六进制字符串转字节数组
     *
     * @param hex 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexString2Bytes(String hex) {
        // The length is halved with rounding down, so a trailing single character is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * 字节数组转十六进制字符串
     *
     * @param bytes 字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift removes sign extension: byte 0xAB is -85, shifts to -6, and
            // & 0x0f gives 10, character a.
            chars[i * 2] = HEX_CHARS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_CHARS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
