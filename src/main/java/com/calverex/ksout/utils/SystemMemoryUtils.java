/*
 * Reports device memory: the free amount in bytes from the activity service, and the total as a
 * readable size taken from the kernel's memory table.
 */
package com.calverex.ksout.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemMemoryUtils {
    public static long getAvailMemory(Context context) {// 获取android当前可用内存
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static String getTotalMemory(Context context) {
        String str1 = "/proc/meminfo";
        String str2;
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(str1);
            final int BUFFER = 8 * 1024;
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, BUFFER);
            str2 = localBufferedReader.readLine();
            // The first /proc/meminfo line is split on whitespace; the second token is the total
            // in kB, so multiplying by 1024 gives bytes. An IOException leaves the value at 0,
            // which formats as a zero size.
            String[] arrayOfString = str2.split("\\s+");
            for (String num : arrayOfString) {
                Log.i(str2, num + "\t");
            }
            initial_memory = Long.valueOf(arrayOfString[1]).intValue() * 1024L;
            localBufferedReader.close();
        } catch (IOException e) {
        }
        return Formatter.formatFileSize(context, initial_memory);
    }
}
