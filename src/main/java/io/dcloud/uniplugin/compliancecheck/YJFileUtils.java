/*
 * Groups stateless static file helpers: appending text in three ways, writing, reading and saving
 * files, copying and deleting files or directory trees, and turning sizes, paths and URLs into
 * display strings. Most catch IOException, print its stack trace and carry on, so callers learn of
 * failure only through a boolean or empty return where one exists. Helpers build on each other,
 * such as clearFolder on the recursive deleteFile and the suffix helpers on
 * parseFileNameWithoutSuffix.
 */
package io.dcloud.uniplugin.compliancecheck;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * 文件操作工具类
 */
public class YJFileUtils {

    /**
     * Opens the file in append mode, so existing content is kept and a missing file is created;
     * the writer uses the platform default charset and is closed in finally even when writing
     * fails.
     */
    public static void appendFile1(File file, String content) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            bw.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gives the same append result through FileWriter, also with the default charset.
     */
    public static void appendFile2(File file, String content) {
        try {
            FileWriter fileWriter = new FileWriter(file, true);
            fileWriter.write(content);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends by seeking to the current length; writeBytes stores only the low eight bits of each
     * char rather than an encoded form.
     */
    public static void appendFile3(File file, String content) {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            long fileLength = randomAccessFile.length();
            randomAccessFile.seek(fileLength);
            randomAccessFile.writeBytes(content);
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * bitmap转file类型
     */
    public static File bitmapToFile(Bitmap bm, String fileName) {
        // A null bitmap yields null without touching storage.
        if (bm == null) {
            return null;
        }
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        // The target folder sits directly under the external storage root, and mkdir creates only
        // that one level.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        fileName = fileName + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting; the returned File points at the name with
            // ".jpg" appended, and a write that fails returns null.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * 清空文件夹
     */
    public static void clearFolder(@NonNull File folder) {
        // Deletes everything inside the folder but keeps the folder itself; a missing path, a
        // plain file or an empty listing returns with nothing changed.
        if (!folder.exists() || folder.isFile()) {
            return;
        }

        File[] files = folder.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            deleteFile(file);
        }
    }

    /**
     * These null-tolerant close overloads for channels, input streams and output streams let
     * nioTransferCopy close whatever was opened before a failure.
     */
    private static void close(Channel channel) throws IOException {
        if (channel != null) {
            channel.close();
        }
    }

    /**
     * 复制文件
     *
     * @param sourceFile 原文件
     * @param destFile   目标文件所在文件夹
     */
    public static boolean copyFile(@NonNull File sourceFile, File destFile) {
        // destFile is the destination directory, created with its parents when missing; a
        // destination that is not a directory returns false.
        if (!sourceFile.exists()) {
            return false;
        }
        if (!destFile.exists()) {
            if (!destFile.mkdirs()) {
                return false;
            }
        }
        if (!destFile.isDirectory()) {
            return false;
        }

        // The copy keeps the source's name inside that directory.
        File file = new File(destFile, sourceFile.getName());
        try {
            // createNewFile is false when the target already exists, so an existing copy is left
            // untouched and the method still returns true.
            if (file.createNewFile()) {
                FileInputStream fis = new FileInputStream(sourceFile);
                FileOutputStream fos = new FileOutputStream(file);
                // Before Android Q a 10 KB buffer loop copies the bytes; from Q on, the platform
                // FileUtils.copy does it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    int len = 0;
                    byte[] buffer = new byte[10 * 1024];
                    while ((len = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                } else {
                    FileUtils.copy(fis, fos);
                }
                fos.close();
                fis.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written copy is removed, so a later call copies again.
            file.delete();
        }

        return false;
    }

    /**
     * Deletes one path given as a string; null or a missing path is ignored, and a non-empty
     * directory stays because File.delete removes only empty ones.
     */
    public static void deleteFile(String cacheFile) {
        if (cacheFile != null) {
            File file = new File(cacheFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 获取文件的短名（无扩展名）
     */
    @NonNull
    public static String getFileNameWithoutSuffix(String filename) {
        // Delegates to the File overload, which returns an empty string when the file does not
        // exist.
        File file = new File(filename);
        return getFileNameWithoutSuffix(file);
    }

    /**
     * 获取去掉扩展名的完整路径
     */
    @NonNull
    public static String getPathNameWithoutSuffix(String filename) {
        File file = new File(filename);
        return getPathNameWithoutSuffix(file);
    }

    /**
     * The unit index is the base-1024 logarithm truncated to an int, and the scaled value is
     * rounded to a whole number with half-even rounding: 1536 bytes gives index 1 and 1.5, printed
     * as "2 KB"; zero or negative sizes return "0".
     */
    public static String getReadableFileSize(long sizeBytes) {
        if (sizeBytes <= 0) {
            return "0";
        }
        final String[] UNITS = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(sizeBytes) / Math.log10(1024));
        return new DecimalFormat("#").format(sizeBytes / Math.pow(1024, digitGroups)) + " " + UNITS[digitGroups];
    }

    @NonNull
    public static String getSDCardPath() {
        File sdCardDir = null;
        //判断SD卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            //获取根目录
            sdCardDir = Environment.getExternalStorageDirectory();
        }
        // Unmounted external storage falls back to the fixed path "/mnt", so the result is never
        // null.
        if (null == sdCardDir) {
            return "/mnt";
        }
        return sdCardDir.getAbsolutePath();
    }

    public static void nioTransferCopy(File source, @NonNull File target) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fis = new FileInputStream(source);
            // A directory target receives a file with the source's name; any other target is
            // written directly, replacing its contents.
            if (target.isDirectory()) {
                fos = new FileOutputStream(new File(target, source.getName()));
            } else {
                fos = new FileOutputStream(target);
            }
            in = fis.getChannel();
            out = fos.getChannel();// 得到对应的文件通道
            // transferTo copies from position 0 for the channel size read at the time of the call.
            in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams and both channels are closed here whether or not the transfer
            // succeeded.
            try {
                close(fis);
                close(in);
                close(fos);
                close(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从链接中获取文件名
     */
    public static String parseFileNameFromUrl(String url) {
        // Null or empty input returns an empty string.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Returns the last slash-separated segment: "a/b/c.png" gives "c.png", and because split
        // drops trailing empty strings "a/b/" gives "b".
        String[] strings = url.split("/");

        return strings[strings.length - 1];
    }

    /**
     * 获取文件的短名（无扩展名）
     */
    @NonNull
    private static String parseFileNameWithoutSuffix(@NonNull String filename) {
        // Removes only the last dot-separated part: "a.b.jpg" becomes "a.b"; a name without a dot
        // or ending in a dot is returned unchanged, and ".bashrc" becomes an empty string because
        // everything after the leading dot counts as the suffix.
        String[] strings = filename.split("\\.");
        if (strings.length > 1) {
            String suffix = strings[strings.length - 1];
            return filename.substring(0, filename.length() - suffix.length() - 1);
        }
        return filename;
    }

    /**
     * 从链接中获取文件名(无扩展名)
     */
    @NonNull
    public static String parseFileNameWithoutSuffixFromUrl(String url) {
        return parseFileNameWithoutSuffix(parseFileNameFromUrl(url));
    }

    @NonNull
    public static String readFile(@NonNull File file) {
        StringBuilder stringBuilder = new StringBuilder();
        // A missing file or a directory yields an empty string.
        if (!file.exists() || file.isDirectory()) {
            return stringBuilder.toString();
        }
        try {
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            // readLine drops line terminators and nothing is put back, so consecutive lines run
            // together in the result.
            while ((line = buffreader.readLine()) != null) {
                stringBuilder.append(line);
            }
            instream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    @NonNull
    public static String readFile2(@NonNull File file) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!file.exists() || file.isDirectory()) {
            return stringBuilder.toString();
        }
        try {
            InputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                stringBuilder.append(line);
                // Turns line breaks into HTML-style breaks: each line gets "<br>" appended unless
                // it already ends with one, compared case-insensitively.
                if (line.length() < 4) {
                    stringBuilder.append("<br>");
                } else {
                    String lastCharacter = line.substring(line.length() - 4);
                    if (!lastCharacter.equalsIgnoreCase("<br>")) {
                        stringBuilder.append("<br>");
                    }
                }
            }
            instream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 保存文件
     */
    public static boolean saveFile(String name, String content) {
        // Writes to the path name, replacing any existing file, using the default charset; null
        // content or an I/O failure returns false.
        if (content == null) return false;
        FileOutputStream out;
        try {
            out = new FileOutputStream(name);
            out.write(content.getBytes());
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void writeToFile(File file, String fileContent) {
        // Null or empty content writes nothing and does not create the file.
        if (TextUtils.isEmpty(fileContent)) {
            return;
        }

        // Missing parent directories are created first so createNewFile can succeed.
        String path = file.getParent();
        if (!TextUtils.isEmpty(path)) {
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        }

        // An existing directory at the path is left alone.
        if (file.exists()) {
            if (file.isDirectory()) {
                return;
            }
        }
        try {
            boolean ready = true;
            if (!file.exists()) {
                ready = file.createNewFile();
            }
            if (ready) {
                // Mode "rwd" makes each write reach the storage device synchronously, and seeking
                // to the current length appends instead of overwriting.
                RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
                accessFile.seek(file.length());
                accessFile.write(fileContent.getBytes());
                accessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void close(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

    /**
     * 获取文件的短名（无扩展名）
     */
    @NonNull
    public static String getFileNameWithoutSuffix(@NonNull File file) {
        // A missing file returns an empty string rather than its parsed name.
        if (!file.exists()) {
            return "";
        }
        String filename = file.getName();
        return parseFileNameWithoutSuffix(filename);
    }

    /**
     * 获取去掉扩展名的完整路径
     */
    @NonNull
    public static String getPathNameWithoutSuffix(@NonNull File file) {
        if (!file.exists()) {
            return "";
        }
        // Rebuilds the path from the parent and the suffix-free name, so "dir/a.b.jpg" becomes
        // "dir/a.b".
        String filePath = file.getParent();

        String fileName = getFileNameWithoutSuffix(file);

        return filePath + File.separator + fileName;
    }

    private static void close(OutputStream outputStream) throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
    }

    /**
     * Deletes recursively: a file is removed directly, while a directory has its children deleted
     * depth-first before the directory itself, since File.delete removes only empty directories.
     */
    public static void deleteFile(@NonNull File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

}
