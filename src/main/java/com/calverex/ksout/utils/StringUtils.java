/*
 * Static helpers that join, wrap, pad, clean, test and convert strings for the rest of the app.
 * Every method is stateless and works only on its arguments, so calls need no order. The two join
 * overloads share one algorithm over an array or a list, and the four number converters share one
 * fall-back-to-zero pattern. Most methods accept null and return an empty string, the input
 * itself, false or zero.
 */
package com.calverex.ksout.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */

public final class StringUtils {

    /**
     * 民族名称列表
     */
    public static final String[] CHINA_NATION = {
            "汉族", "满族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族",
            "彝族", "壮族", "布依族", "侗族", "瑶族", "白族", "土家族", "哈尼族",
            "哈萨克族", "傣族", "黎族", "傈僳族", "佤族", "畲族", "高山族",
            "拉祜族", "水族", "东乡族", "纳西族", "景颇族", "柯尔克孜族", "土族",
            "达斡尔族", "仫佬族", "羌族", "布朗族", "撒拉族", "毛南族", "仡佬族",
            "锡伯族", "阿昌族", "普米族", "朝鲜族", "塔吉克族", "怒族", "乌孜别克族",
            "俄罗斯族", "鄂温克族", "德昂族", "保安族", "裕固族", "京族", "塔塔尔族",
            "独龙族", "鄂伦春族", "赫哲族", "门巴族", "珞巴族", "基诺族", "穿青人"
    };

    /**
     * Index i holds the circled mark for the number i + 1, so index 0 is ① and index 9 is ⑩.
     */
    public static final String[] NUMBER_TEXT = {
            "①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩"
    };

    /**
     * 匹配英文字符正则表达式（对中文等无效）
     */
    final static String PATTERN_ENGLISH_CHARACTERS = "[a-zA-Z]";

    /**
     * 匹配网址（http/https/ftp）正则表达式
     */
    static final String regex = "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$";

    /**
     * 连传字符串
     *
     * @param chars 要串起来的字符
     * @param items 要串起来的字符串
     * @return 字符串
     */
    public static String join(String chars, String... items) {
        // Null or zero items give an empty string before the separator is used.
        if (items == null || items.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each item is followed by the separator and the trailing one is cut off afterwards: for
        // join(",", "a", "b") the builder holds "a,b," and ends as "a,b". A null item is appended
        // as the text null.
        for (String item : items) {
            sb.append(item).append(chars);
        }
        // The length check only matters when every item and the separator are empty; otherwise the
        // builder always ends with one full separator, and the delete removes exactly that.
        if (sb.length() > 0) {
            sb.delete(sb.length() - chars.length(), sb.length());
        }
        return sb.toString();
    }

    /**
     * 连传字符串
     *
     * @param chars 要串起来的字符
     * @param l     要串起来的字符串集合
     * @return 字符串
     */
    public static String join(String chars, List<String> l) {
        if (l == null || l.size() == 0) {
            return "";
        }
        // Same algorithm as the array overload, walking the list in its iteration order.
        StringBuilder sb = new StringBuilder();
        for (String item : l) {
            sb.append(item).append(chars);
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - chars.length(), sb.length());
        }
        return sb.toString();
    }

    /**
     * 自动换行
     *
     * @param text        原始文本
     * @param firstPrefix 第一行文本的前缀
     * @param prefix      其它行的前缀
     * @param chars       每行字符数
     * @return 换行后的文本
     */
    public static CharSequence justLines(String text, String firstPrefix, String prefix, int chars) {
        // Text that already fits, or a width of zero or less, comes back unchanged and without
        // either prefix; null comes back as null.
        if (text == null || text.length() <= chars || chars <= 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        // count is the ceiling of length over chars: 10 characters at 4 per line give 2 full lines
        // plus a remainder of 2, so count becomes 3.
        int count = text.length() / chars;
        if (text.length() % chars > 0) {
            count++;
        }
        for (int i = 0; i < count; i++) {
            int begin = i * chars;
            if (i == 0) {
                sb.append(firstPrefix);
            } else {
                sb.append(prefix);
            }
            // The last line takes whatever is left, so in the example above the lines cover 0..4,
            // 4..8 and 8..10; no newline follows the last line.
            sb.append(i == (count - 1) ? text.substring(begin) : text.substring(begin, begin + chars));
            if (i < count - 1) {
                sb.append("\n");
            }
        }
        // The builder itself is returned as the CharSequence, not a String copy.
        return sb;
    }

    /**
     * 长度补齐
     *
     * @param text 原始字符串
     * @param length 补齐长度
     * @param lengthString 补齐的字符
     * @return 补齐后的字符串
     */
    public static String lengthFormatString(String text, int length, String lengthString) {
        // Defaults to padding after the text.
        return lengthFormatString(text, length, lengthString, true);
    }

    /**
     * 长度补齐
     *
     * @param text 原始字符串
     * @param length 补齐长度
     * @param lengthString 补齐的字符
     * @param suffix 是否后补齐
     * @return 补齐后的字符串
     */
    public static String lengthFormatString(String text, int length, String lengthString, boolean suffix) {
        String result = "";
        // Null text is padded as if empty, so the result is lengthString repeated length times.
        if (text == null) {
            text = "";
        }
        // len counts repetitions of lengthString, not characters: text "7", length 3, pad "0" and
        // suffix false give "00" then "7", so "007". A multi-character pad makes the result longer
        // than length.
        int len = (length - text.length());
        if (len > 0) {
            StringBuilder builder = new StringBuilder();
            if (suffix) {
                builder.append(text);
            }
            for (int i = 0; i < len; i++) {
                builder.append(lengthString);
            }
            if (!suffix) {
                builder.append(text);
            }
            result = builder.toString();
        } else {
            // Text already at or past length is returned as is and never cut.
            result = text;
        }
        return result;
    }

    /**
     * 是否为空字符串
     *
     * @param text 字符串
     * @return 是否为空
     */
    public static boolean isBlank(String text) {
        // Whitespace-only text and the word null in any letter case, with or without surrounding
        // spaces, count as blank, so " NULL " returns true.
        return text == null || text.length() == 0 || text.trim().length() == 0
                || text.trim().equalsIgnoreCase("null");
    }

    /**
     * 不为null且不是"null"则返回原串，否则返回空串
     *
     * @param text 字符串
     * @return 字符串
     */
    public static String notNullStr(String text) {
        // Kept text is returned untrimmed, and whitespace-only text is kept; only null and the
        // word null (any case, after trimming) become empty.
        return text != null && !text.trim().equalsIgnoreCase("null") ? text : "";
    }

    /**
     * 取消字符串中回车
     *
     * @param param 原始字符串
     * @return 去掉回车后的字符串
     */
    public static String notEnterKey(String param) {
        // Null and empty input are returned as given, so null stays null.
        if (TextUtils.isEmpty(param)) {
            return param;
        }
        // Only line feeds are removed; carriage returns stay.
        return param.replace("\n", "");
    }

    /**
     * 提取字符串中的数字字符
     *
     * @param text 原始字符串
     * @return 只含数字的字符串
     */
    public static String numberStr(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char chr = text.charAt(i);
            // Only ASCII 0 to 9 pass; signs and decimal points are dropped, so "-1.5" gives "15".
            if (chr >= '0' && chr <= '9') {
                sb.append(chr);
            }
        }
        return sb.toString();
    }

    /**
     * 比较数字
     *
     * @param param1 第一个数字串
     * @param param2 第二个数字串
     * @return 如果param1小于param2，返回-1；大于，返回1；相等，返回0;如果为字符，按字符的字典排序规则
     */
    public static int compareNumberStr(String param1, String param2) {
        // Null counts as length 0, so null and "" compare equal.
        int count1 = param1 == null ? 0 : param1.length();
        int count2 = param2 == null ? 0 : param2.length();
        // Length decides first, treating both as unsigned integers without leading zeros: "100" vs
        // "99" gives 1, and "09" vs "9" also gives 1.
        if (count1 < count2) {
            return -1;
        } else if (count1 > count2) {
            return 1;
        } else if (count1 > 0) {
            // Equal lengths fall back to character codes from the left: "12" vs "13" returns -1 at
            // index 1.
            for (int i = 0; i < count1; i++) {
                if (param1.charAt(i) == param2.charAt(i)) {
                    continue;
                } else if (param1.charAt(i) < param2.charAt(i)) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 包含英文字符
     *
     * @param word 字符串
     * @return true:包含英文字符
     */
    public static boolean containEnglishCharacters(String word) {

        if (TextUtils.isEmpty(word)) {
            return false;
        }
        // find() succeeds on any single ASCII letter anywhere, so "12a" returns true; the pattern
        // is compiled again on each call.
        Pattern pattern = Pattern.compile(PATTERN_ENGLISH_CHARACTERS);
        Matcher matcher = pattern.matcher(word);
        return matcher.find();
    }

    //匹配简单手机号
    public static boolean isMobile(String mobile) {

        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        // One of the listed three-digit prefixes followed by exactly eight digits, and matches()
        // needs the whole input to fit, so accepted numbers have 11 digits: 13012345678 passes,
        // and a leading +86 fails.
        String regex = "^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mobile);

        return matcher.matches();
    }

    //是否为网址
    public static boolean isWebUrl(String url) {
        // regex here is the class field, not the local of the same name in isMobile; its scheme
        // part accepts http, https or ftp in any letter case, followed by any number of slashes.
        return Pattern.compile(regex).matcher(url).matches();
    }

    // 毫秒时间戳转换为日期时间字符串，其它格式统一分隔符
    public static String getCompatTime(String time) {
        String realTime = "";
        if (time == null || time.trim().length() == 0) {
            return realTime;
        }
        // An all-digit string is taken as epoch milliseconds and formatted in the default time
        // zone; Locale.US keeps the output digits ASCII.
        if (time.trim().matches("[0-9]+")) {
            // A digit string outside the long range makes parseLong throw NumberFormatException,
            // which is not caught here.
            long currentTime = Long.parseLong(time.trim());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            realTime = simpleDateFormat.format(new Date(currentTime));
        } else {
            // Other input is trimmed and its slashes and backslashes become hyphens, so "a/b\c"
            // turns into "a-b-c".
            realTime = time.trim();
            if (time.contains("-") || time.contains("/") || time.contains("\\")) {
                realTime = realTime.replace("/", "-").replace("\\", "-");
            }
        }
        return realTime;
    }

    /**
     * 获取网络文件信息描述
     *
     * @param networkFileSize 文件字节大小
     * @return 文件大小
     */
    public static String getNetFileSizeDescription(long networkFileSize) {
        StringBuilder bytes = new StringBuilder();
        // The pattern prints one fraction digit, rounded half-even, with no grouping: 1536 bytes
        // gives 1536/1024 = 1.5, so "1.5KB"; exactly 1024 gives "1.0KB".
        DecimalFormat format = new DecimalFormat("###.0");
        // Thresholds are tested from the largest down, so each size uses the biggest unit it
        // reaches; 1024*1024*1024 still fits in an int.
        if (networkFileSize >= 1024 * 1024 * 1024) {
            double i = (networkFileSize / (double) (1024 * 1024 * 1024));
            bytes.append(format.format(i)).append("GB");
        } else if (networkFileSize >= 1024 * 1024) {
            double i = (networkFileSize / (double) (1024 * 1024));
            bytes.append(format.format(i)).append("MB");
        } else if (networkFileSize >= 1024) {
            double i = (networkFileSize / (double) 1024);
            bytes.append(format.format(i)).append("KB");
        } else if (networkFileSize <= 0) {
            bytes.append("0B");
        } else {
            bytes.append((int) networkFileSize).append("B");
        }
        return bytes.toString();
    }

    /**
     * 转换成float
     *
     * @param text 字符串
     * @return 返回float值
     */
    public static float toFloat(String text) {
        // Empty input and unparsable input both give 0, so a caller cannot tell "0" from bad text.
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            try {
                return Float.parseFloat(text);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * 转换成int
     *
     * @param text 字符串
     * @return 返回int值
     */
    public static int toInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            try {
                // parseInt accepts no fraction or surrounding spaces, so "12.5" or " 5" prints a
                // stack trace and returns 0.
                return Integer.parseInt(text);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * 转换成Double类型
     *
     * @param text 字符串
     * @return 返回double值
     */
    public static double toDouble(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            try {
                // Same fallback as toFloat: any parse failure returns 0 without logging.
                return Double.parseDouble(text);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * 转换为Long类型
     *
     * @param text 字符串
     * @return 返回long值
     */
    public static long toLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            try {
                // Values outside the long range fail to parse and return 0.
                return Long.parseLong(text);
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
