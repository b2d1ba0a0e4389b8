/*
 * Static logger that writes to logcat and can also append timestamped lines to a file. The enabled
 * flag gates only info and debug output to logcat, while verbose and error always reach logcat.
 * The fileLogging flag makes every level also append through writeToFile. configureFile sets that
 * flag and can point logFile at a new directory and name.
 */
package com.rscja.team.qcom.i;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.utility.FileUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceLog {
	private static boolean enabled = false;
	private static boolean fileLogging = false;
	private static String tagPrefix = "CW_API_";

	public static void setEnabled(boolean enabled) {
		DeviceLog.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * logcat日志输出
	 */
	public static void logInfo(String tag, String info) {
		if (enabled) {
			Log.i(buildTag(tag), tag+"==>"+info);
		}
		if (fileLogging) {
			writeToFile(tag, info);
		}
	}

	/**
	 * logcat日志输出
	 */
	public static void logVerbose(String tag, String info) {
        Log.v(buildTag(tag), tag+"==>"+info);
        if (fileLogging) {
            writeToFile(tag, info);
        }
	}

	/**
	 * Synchronized so only one thread at a time appends to logFile. Each line is the timestamp,
	 * three spaces, the tag, "==>" and the text.
	 */
	private static synchronized void writeToFile(String tag, String text) {
		FileUtility.WriteFile(logFile, currentTimestamp() + "   " + tag + "==>" + text, true);
	}

	/**
	 * Default target in the external storage root, used until configureFile replaces it.
	 */
	static File logFile = new File(Environment.getExternalStorageDirectory()+File.separator+"DeviceAPI_Log.txt");
	public static void configureFile(boolean enableLog, String path, String fileName) {
		fileLogging = enableLog;
		// The file moves only when both path and name are non-empty and the directory exists or
		// could be created. Otherwise the previous logFile stays, though fileLogging is still
		// updated.
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName)) {
		    File logDir = new File(path);
		    if (!logDir.exists()) {
		        logDir.mkdirs();
            }
            if (logDir.exists()) {
                logFile = new File(logDir + File.separator + fileName);
            }
        }
	}

	public static void setFileLogging(boolean enabled) {
		fileLogging = enabled;
	}

	/**
	 * logcat日志输出
	 */
	public static void logError(String tag, String info) {
		Log.e(buildTag(tag), tag+"==>"+info);
		if (fileLogging) {
            writeToFile(tag, info);
        }
	}

	/**
	 * logcat日志输出
	 */
	public static void logDebug(String tag, String info) {
		if (enabled) {
			Log.d(buildTag(tag), tag + "==>" + info);
		}
		if (fileLogging) {
			writeToFile(tag, info);
		}
	}

	private static String buildTag(String tag) {
	    String newTag = tagPrefix;
        if (tag!=null && tag.length()>0) newTag += tag;
		// Logcat tags are cut to 23 characters: with the 7-character prefix, tag
		// "UHFReaderConnection" gives 26 characters and is cut to "CW_API_UHFReaderConnect". A
		// null or empty tag yields just the prefix.
		return newTag.length() <= 23 ? newTag : newTag.substring(0, 23);
	}

	private static String currentTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
