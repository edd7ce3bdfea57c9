/*
 * Singleton that installs itself as the process-wide uncaught-exception handler. On a crash it
 * writes a log file, then passes the exception to whichever handler was installed before init.
 * init must run with a Context before any crash, since saveCrashInfo reads it.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写到应用目录下的 crash 文件夹，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Skipping when already installed keeps defaultHandler from pointing at this instance,
		// which would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// With no earlier handler, the method returns after writing the log.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		// App-specific external storage is tried first; getExternalFilesDir returns null when it
		// is unavailable, so internal files are used instead.
		File dir = context.getExternalFilesDir("crash");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "crash");
		}
		// If the folder is missing and cannot be created, no log is written, but the exception is
		// still passed on.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
		PrintWriter writer = null;
		try {
			// The file name carries the time to the second, so each crash in a different second
			// gets its own file.
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("time: " + time);
			writer.println("version: " + AppUtil.getVersionName(context));
			writer.println("device: " + Build.BRAND + "|" + Build.MODEL + " Android " + Build.VERSION.RELEASE);
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			// A failed write is only printed, and uncaughtException still goes on to delegate.
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
