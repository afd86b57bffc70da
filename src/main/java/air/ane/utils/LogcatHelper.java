/*
 * One background thread runs the logcat command and appends each line it reads to a file named
 * after the date key. A volatile flag pauses the writing without stopping the reading. The
 * singleton owns the single dumper, and start builds the file path from the static folder that
 * init sets.
 */
package air.ane.utils;

import air.ane.sdkbase.SDKData;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Copies this device's logcat output into <external storage>/MOSDATA/<date key>.log. Call order:
 * getInstance(), init(), start(), then setLogFileLock(false).
 */
public class LogcatHelper {
	private static LogcatHelper instance;
	private static File logFolder;

	private LogDumper logDumper;
	/**
	 * While true, logcat lines are still read but nothing is written.
	 */
	private volatile boolean logFileLock = false;

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized LogcatHelper getInstance() {
		if (instance == null) {
			instance = new LogcatHelper();
		}
		return instance;
	}

	public static void init() {
		logFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
				+ SDKData.MOS_FOLDER);
		if (!logFolder.exists()) {
			logFolder.mkdirs();
		}
	}

	public void start() {
		// A second start is ignored, so each instance spawns at most one logcat process.
		if (logDumper == null) {
			// The file name is taken once here, so the dumper keeps writing to the same file for
			// its whole run.
			logDumper = new LogDumper(new File(logFolder, SDKData.getDateKey() + ".log"));
			logDumper.start();
		}
	}

	public void setLogFileLock(boolean lock) {
		logFileLock = lock;
	}

	private class LogDumper extends Thread {
		private final File logFile;

		LogDumper(File logFile) {
			this.logFile = logFile;
		}

		@Override
		public void run() {
			Process process;
			try {
				// -v time prefixes each line with a timestamp; logcat keeps streaming, so readLine
				// blocks until the process ends or its output closes.
				process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
			} catch (IOException e) {
				Log.e("ANE", "LogcatHelper: logcat not started->" + e.toString());
				return;
			}
			BufferedReader reader = null;
			FileOutputStream out = null;
			try {
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				// Append mode means a restart under the same date key adds to the existing file
				// instead of truncating it.
				out = new FileOutputStream(logFile, true);
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines read while locked are dropped, not buffered, and reading goes on, so
					// logcat's output keeps being drained.
					if (!logFileLock) {
						out.write((line + "\n").getBytes());
					}
				}
			} catch (IOException e) {
				Log.e("ANE", "LogcatHelper->" + e.toString());
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					Log.e("ANE", "LogcatHelper close->" + e.toString());
				}
				// Ends the logcat child process once reading has stopped, whether normally or on
				// an error.
				process.destroy();
			}
		}
	}
}
