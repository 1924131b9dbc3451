package com.ixnezo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Default uncaught-exception handler: appends the stack trace to crash.log in the app's files
 * dir, then hands the exception to the handler that was the default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler previous;
	private Context ctx;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		this.ctx = ctx;
		// A second init keeps the first previous handler, so this one never calls itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(ctx.getFilesDir(), "crash.log"), true))) {
			pw.println(new Date() + " thread " + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			// the log is best effort; the previous handler still runs
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
