/*
 * Sends each message through android.util.Log under this logger's tag, prefixed with the calling
 * file, method and line. Whether anything is logged is fixed once in the constructor from the
 * per-instance flag and LoggerConfig.DEBUG_ALL. Every level method checks that flag and builds its
 * text through buildMessage.
 */
package com.ixnezo.utils.logger;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

@SuppressWarnings("unused")
public class Logger {


    private boolean DEBUG = true;
    private String TAG;
    private SimpleDateFormat dateFormat = null;
    private FileOutputStream fileOutputStream = null;

    public Logger(String TAG, boolean DEBUG) {
        super();
        this.TAG = TAG;
        // Read only here, so a later LoggerConfig.initLogger call does not change loggers that
        // already exist.
        this.DEBUG = LoggerConfig.DEBUG_ALL && DEBUG;

    }

    protected String buildMessage(String msg) {
        // Index 4 skips the frames of the stack query itself, buildMessage and the level method,
        // landing on the code that called d, e, i, v or w; calling buildMessage from any other
        // depth picks a different frame.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String fullClassName = caller.getFileName().replace(".java", "");
        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();
        return fullClassName + "." + methodName + "(" + lineNumber
                + "):" + msg;
    }

    public void d(String msg) {
        if (DEBUG)
            android.util.Log.d(TAG, buildMessage(msg));
    }

    public void d(String msg, Throwable tr) {
        if (DEBUG)android.util.Log.d(TAG, buildMessage(msg), tr);
    }

    public void e(String msg) {
        if (DEBUG)android.util.Log.e(TAG, buildMessage(msg));
    }

    public void e(String msg, Throwable tr) {
        if (DEBUG)android.util.Log.e(TAG, buildMessage(msg), tr);
    }

    public void i(String msg) {
        if (DEBUG)android.util.Log.i(TAG, buildMessage(msg));
    }

    public void i(String msg, Throwable tr) {
        if (DEBUG)android.util.Log.i(TAG, buildMessage(msg), tr);
    }

    public void v(String msg) {
        if (DEBUG)android.util.Log.v(TAG, buildMessage(msg));
    }

    public void v(String msg, Throwable tr) {
        if (DEBUG)android.util.Log.v(TAG, buildMessage(msg), tr);
    }

    public void w(String msg) {
        if (DEBUG)android.util.Log.w(TAG, buildMessage(msg));
    }

    public void w(String msg, Throwable tr) {
        if (DEBUG) android.util.Log.w(TAG, buildMessage(msg), tr);
    }

    public void w(Throwable tr) {
        if (DEBUG) android.util.Log.w(TAG, buildMessage(""), tr);
    }

}
