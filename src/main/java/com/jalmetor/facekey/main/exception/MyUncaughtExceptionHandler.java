/*
 * Records every uncaught throwable to the log and a file, then lets the earlier default handler
 * carry on as before.
 */
package com.jalmetor.facekey.main.exception;

import android.util.Log;

import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.utils.FileUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs uncaught exceptions to DATA_SAVE_PATH/log.txt, then hands them to the previous handler.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read when the object is built, so it holds whatever default was in place before this
     * instance is installed.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        writeLog(e);
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }

    /**
     * Prints the full stack trace into a string so the text overload can timestamp and store it.
     */
    public static void writeLog(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        writeLog(sw.toString());
    }

    /**
     * Synchronized so that writes from crashing threads don't run at the same time; each entry is
     * one "yyyy-MM-dd HH:mm:ss message" line.
     */
    public static synchronized void writeLog(String msg) {
        Log.e("MyUncaughtException", msg);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        FileUtil.writeToFile(time + " " + msg + "\n", Const.DATA_SAVE_PATH + "/log.txt", true);
    }
}
