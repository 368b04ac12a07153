package com.pelmerio.mdm_lg_security;

import android.util.Log;

import com.pelmerio.mdm_lg_main.PelmerioLGAddon;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A helper class for logging */
public final class LLog {

	/** A log level enum */
	public enum Level {
		Off,
		/** Log only errors Note that Off means no logging at all. */
		Error,
		/** Log severe conditions */
		Warning,
		/** Log all non-trivial Information */
		Info,
		/** Debug last greatest debug level */
		Debug,
		/** Verbose is the highest information debugging messages. */
		Verbose
	}

	/** Default log level for logcat print */
	public static Level LogLevel = Level.Debug;

	/** Default log level for write to file log */
	public static Level LogLevelToFile = Level.Off;

	public static final String DEFAULT_UPLOAD_URL = "https://logs.example/log_upload.php";
	public static String LogFileName = "Pelmerio.log";
	public static String LogFileNameOld = "Pelmerio2.log";
	public static int LogFileMaxSize = 30 * 1048576; // 30MB

	/** date format for the logger. */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss:SSS");

	private static File pathToLogFiles = null;

	private static Object mutex = new Object();

	static {
		dateFormat.setTimeZone(TimeZone.getDefault());
		pathToLogFiles = PelmerioLGAddon.getAppContext().getCacheDir();
	}

	public static File GetLogFile() {
		return new File(pathToLogFiles, LogFileName);
	}

	/**
	 * Gets the file handle of the old log file
	 *
	 * @return the file pointer
	 */
	public static File GetOldLogFile() {
		return new File(pathToLogFiles, LogFileNameOld);
	}

	/**
	 * Gets the full path of the current log file
	 *
	 * @return the full path as a string
	 */
	public static String GetLogFileFullPath() {
		File logFile = new File(pathToLogFiles, LogFileName);
		return logFile.getAbsolutePath();
	}

	/**
	 * Deletes the current and the old log files.
	 * Should be used with attention.
	 */
	public static void CleanLogFiles() {
		synchronized (mutex) {
			try {
				File logFile = GetLogFile();
				if (logFile != null)
					logFile.delete();
			} catch (Exception e) {
				D(GetLogCategory(), "Failed to clean log file." + e.toString());
			}

			try {
				File logFileOld = GetOldLogFile();
				if (logFileOld != null)
					logFileOld.delete();
			} catch (Exception e) {
				D(GetLogCategory(), "Failed to clean log file." + e.toString());
			}
		}
	}

	/**
	 * Gets the full path of the old log file
	 *
	 * @return the full path as a string
	 */
	public static String GetOldLogFileFullPath() {
		File logFile = new File(pathToLogFiles, LogFileNameOld);
		return logFile.getAbsolutePath();
	}

	/**
	 * Writes a message to the log with level Error.
	 *
	 * @param category
	 *            the caller log category for who issued the request.
	 * @param message
	 *            the text to write to the log.
	 * @param ex
	 *            an exception associated with the error message.
	 */
	public static void E(String category, String message, Throwable ex) {
		E(category, message + "\nException:" + ex.toString());
	}

	/**
	 * Writes a message to the log with level Error.
	 *
	 * @param tag
	 *            the caller log category for who issued the request.
	 * @param message
	 *            the text to write to the log.
	 */
	public static void E(String tag, String message) {
		Push(Level.Error, tag, message);
	}

	/**
	 * Writes a message to the log with level Warning.
	 *
	 * @param tag
	 *            the caller log category for who issued the request.
	 * @param message
	 *            the text to write to the log.
	 */
	public static void W(String tag, String message) {
		Push(Level.Warning, tag, message);
	}

	/**
	 * Writes a message to the log with level Info.
	 *
	 * @param tag
	 *            the caller log category for who issued the request.
	 * @param message
	 *            the text to write to the log.
	 */
	public static void I(String tag, String message) {
		Push(Level.Info, tag, message);
	}

	/**
	 * Writes a message to the log with level Verbose.
	 *
	 * @param tag
	 *            the caller log category for who issued the request.
	 * @param message
	 *            the text to write to the log.
	 */
	public static void V(String tag, String message) {
		Push(Level.Verbose, tag, message);
	}

	/**
	 * Writes a message to the log with level Debug.
	 *
	 * @param tag
	 *            the caller log category for who issued the request.
	 * @param message
	 *            the text to write to the log.
	 */
	public static void D(String tag, String message) {
		Push(Level.Debug, tag, message);
	}

	/**
	 * Constructs the log tag from the following format:
	 * "Liv VERSION CALLERNAME(LINENUMBER)"
	 *
	 * @return the formed tag
	 */
	public static String GetLogCategory() {
		String msg;
		try {
			StackTraceElement ste = Thread.currentThread().getStackTrace()[3];

			msg = ste.getClassName() + "." + ste.getMethodName() + "("
					+ ste.getLineNumber() + ")";
			msg = "Liv 1 " + msg;
		} catch (Exception e) {
			LLog.E(GetLogCategory("Logging"),
					"Failed to get method name from stack trace");
			msg = "Liv 1";
		}
		return msg;
	}

	/**
	 * Constructs the log tag "Liv VERSION POSTFIX"
	 *
	 * @param postfix
	 *            additional string to add to the end of the tag
	 * @return the formed tag
	 */
	public static String GetLogCategory(String postfix) {
		return "Liv 1 " + postfix;
	}

	/**
	 * Sends the message to logcat and/or to the log file based on the log-level
	 *
	 * @param level
	 *            the log level of the message
	 * @param tag
	 *            the category of the message
	 * @param message
	 *            the text of the message
	 */
	public static void Push(Level level, String tag, String message) {
		if (level.compareTo(LogLevel) <= 0) {
			switch (level) {
			case Error:
				Log.e(tag, message);
				break;
			case Warning:
				Log.w(tag, message);
				break;
			case Info:
				Log.i(tag, message);
				break;
			case Debug:
				Log.d(tag, message);
				break;
			case Verbose:
				Log.v(tag, message);
				break;
			default:
				break;

			}
		}

		try {
			if (level.compareTo(LogLevelToFile) <= 0) {
				synchronized (mutex) {
					Date now = new Date(System.currentTimeMillis());
					String logLine = dateFormat.format(now) + "\t"
							+ level.toString() + "\t" + tag + "\t" + message;

					File presentLogFile = new File(pathToLogFiles, LogFileName);

					// Rotate the log file once it exceeds the maximum size
					if (presentLogFile.length() > LogFileMaxSize) {
						File oldLogFile = new File(pathToLogFiles,
								LogFileNameOld);
						oldLogFile.delete();
						presentLogFile.renameTo(oldLogFile);
						presentLogFile = new File(pathToLogFiles, LogFileName);
					}

					if (!presentLogFile.exists()) {
						try {
							presentLogFile.createNewFile();
						} catch (Exception e) {
							Log.e(LLog.GetLogCategory("Logging"),
									"Failed to create the log file("
											+ LogFileName + "): "
											+ e.toString());
						}
					}

					BufferedWriter buf = null;
					try {
						buf = new BufferedWriter(new FileWriter(
								presentLogFile, true));
						buf.append(logLine);
						buf.newLine();
						buf.flush();
					} catch (Exception e) {
						Log.e(LLog.GetLogCategory("Logging"),
								"Failed to write log file(" + LogFileName
										+ "): " + e.toString());
					} finally {
						if (buf != null) {
							try {
								buf.close();
							} catch (Exception e) {
							}
						}
					}
				}

				/* end of mutex */
			}

		} catch (Exception e) {
			LLog.E(LLog.GetLogCategory("Logging"),
					"Failed to write to log file(" + LogFileName + "): "
							+ e.toString());
		}
	}

}
