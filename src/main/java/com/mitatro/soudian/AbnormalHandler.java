/*
 * Reports crashes process-wide. init records the context and installs the single instance as the
 * default uncaught-exception handler, keeping the handler that was there before. On a crash,
 * uncaughtException builds a report with the time, the thread and the stack trace, and logs it. It
 * then writes the report to a timestamped file in the app's files directory and passes the
 * exception on to the previous handler.
 */
package com.mitatro.soudian;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把崩溃报告（时间、线程、堆栈）写到应用 files 目录和日志，
 * 再交给原来的默认处理器。
 */
public class AbnormalHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "DYL";
	/**
	 * Created lazily in getInstance, which is synchronized so only one instance is ever built.
	 */
	private static AbnormalHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private AbnormalHandler() {
	}

	public static synchronized AbnormalHandler getInstance() {
		if (instance == null) {
			instance = new AbnormalHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不要把自己当成原处理器
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Date now = new Date();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now));
		pw.println("thread: " + thread.getName() + " (id " + thread.getId() + ")");
		ex.printStackTrace(pw);
		pw.flush();
		String report = sw.toString();
		Log.e(TAG, report);
		try {
			File dir = context.getFilesDir();
			// Milliseconds in the name keep two crashes within the same second from overwriting
			// each other, giving names such as crash-yyyyMMdd-HHmmss-SSS.log.
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.CHINA).format(now) + ".log";
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(report.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// A failed write is only logged; the report is already in the log and the previous
			// handler still runs.
			Log.e(TAG, "write crash report failed", e);
		}
		// When no handler existed before init, the exception goes no further than this report.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
