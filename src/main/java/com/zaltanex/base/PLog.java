/*
 * Static logging facade over Android Logcat with an optional per-day file sink. Each level method
 * checks the shared isEnableLog flag, forwards to the matching Log call, then passes the same tag
 * and text to writeLogToFile, which returns at once unless isEnableWrite is true. All state is
 * static, so settings apply to every caller.
 */
package com.zaltanex.base;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志类
 * 
 * 思路：
 *    先通过 SetEnableLog ，设置是否开启日志输出
 * 		1. 如果是关闭日志的输出，则不输出日志
 * 		2. 如果是开启日志的输出，则输出到Logcat，并可以选择是否需要写入到Log文件中，通过修改 isEnableWrite 的值来进行控制。
 *    默认不写入到Log文件中。
 */
public class PLog {
    /**
     * Day-only pattern used as the prefix of each log file name, so entries from one day share a
     * file.
     */
    @SuppressLint({"SimpleDateFormat"})
    private static SimpleDateFormat logFileSdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Full timestamp that starts each written line.
     */
    @SuppressLint({"SimpleDateFormat"})
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static boolean isEnableLog = true;//是否开启日志：默认打开
    private static String logFileName = "androidLog.txt";
    private static String logFilePath = "/storage/emulated/0/";
    private static boolean isEnableWrite = false;//是否写入Log文件中

    /**
     * 是否允许日志输出
     *
     * @param flag 是否允许日志输出
     */
    public static void SetEnableLog(boolean flag) {
        isEnableLog = flag;
        // Any call, enabling or disabling, also switches off file writing.
        isEnableWrite = false;
        Log.d("PLog", "是否允许日志输出:" + flag);
    }

    public static void d(String TAG, String content) {
        if (isEnableLog) {
            Log.d(TAG, content);
            writeLogToFile(TAG, content);
        }
    }

    public static void e(String TAG, String content) {
        if (isEnableLog) {
            Log.e(TAG, content);
            writeLogToFile(TAG, content);
        }
    }

    /**
     * Unlike the other methods, this overload logs even when isEnableLog is false and never
     * reaches the file sink.
     */
    public static void e(String TAG, String content, Throwable e) {
        Log.e(TAG, content, e);
    }

    public static void i(String TAG, String content) {
        if (isEnableLog) {
            Log.i(TAG, content);
            writeLogToFile(TAG, content);
        }
    }

    public static void v(String TAG, String content) {
        if (isEnableLog) {
            Log.v(TAG, content);
            writeLogToFile(TAG, content);
        }
    }

    public static void w(String TAG, String content) {
        if (isEnableLog) {
            Log.w(TAG, content);
            writeLogToFile(TAG, content);
        }
    }

    public static void wtf(String TAG, String content) {
        if (isEnableLog) {
            Log.wtf(TAG, content);
            writeLogToFile(TAG, content);
        }
    }


    // ---------------------------Log code which write into sd card ---------------------------
    private static void writeLogToFile(final String TAG, final String msg) {
        if (isEnableWrite) {
            // write log to sd card
        } else {
            return;
        }

        String todir = logFilePath + DeviceUtil.packageName + "/Log";
        File file = new File(todir);
        if (!file.exists()) {
            try {
                // Failures creating the directory are ignored; a missing directory then surfaces
                // as an IOException at the FileWriter below.
                file.mkdirs();
            } catch (Exception e) {
            }
        }

        Date nowtime = new Date();
        String needWriteFile = logFileSdf.format(nowtime);
        String needWriteMessage = myLogSdf.format(nowtime) + "    " + TAG + ":" + msg;
        // For a yyyy-MM-dd date part this gives todir/yyyy-MM-ddandroidLog.txt, with no separator
        // between date and name.
        String needCreateFile = todir + "/" + needWriteFile + logFileName;
        //你先把需要写入的文件建好就不会有问题了，如果你不确定后面的文件有没有，你可以传一个数组过来，写个for循环每次都先检查一下后面一层层的文件夹在不在
        File newfile = new File(needCreateFile);
        if (!newfile.exists()) {
            try {
                newfile.createNewFile(); //如果文件不存在创建文件
            } catch (Exception e) {
            }
        }
        //核心写入代码
        try {
            // Append mode keeps earlier lines of the same day's file; each call adds one line of
            // timestamp, four spaces, then TAG:msg.
            FileWriter fileWriter = new FileWriter(newfile, true);
            BufferedWriter bufWriter = new BufferedWriter(fileWriter);
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            bufWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            // Write errors are printed and dropped, so a failed write does not reach the caller.
            e.printStackTrace();
        }
    }
}
