/*
 * Writes device logs to external storage under file names carrying a yyMMdd date stamp.
 * startGetLog runs logcat in dump mode through Runtime.exec and does not wait for the process.
 * startExportException creates its own dated file on a separate thread.
 */
package com.tortemex.weather.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class MyLog {
	private static final String outPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private static boolean stop = false;

	public static void stopGetLog() {
		stop = true;
	}

	public static void startGetLog() {
		try {
			File filename = new File(outPath + "/logfile"
					+ DateUtil.transformDateFormat(new Date(), "yyMMdd")
					+ ".log");
			filename.createNewFile();
			String cmd = "/system/bin/logcat -d -f " + filename.getAbsolutePath();
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void startExportException(Exception e) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				File filename = new File(outPath + "/exception"
						+ DateUtil.transformDateFormat(new Date(), "yyMMdd")
						+ ".ex");
				try {
					new FileOutputStream(filename).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
}
