/*
 * Wraps android.util.Log so every message goes out under the tag "Unity" with a "[Native] "
 * prefix, and only after enable() has been called; until then all five output methods do nothing.
 * It can also copy the system logcat into a file, either continuously on a background thread or as
 * a one-off dump.
 */
package com.valtavik.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Log {
	
	/**
	 * Static and false at start, so messages sent before enable() are dropped, not buffered.
	 */
	private static boolean enabled = false;
	
	public static void enable() {
		enabled = true;
	}
	
	/**
	 * Copies logcat into the file on a background thread until the logcat process ends. Opening
	 * the file truncates it. A failed copy is logged and ends the logcat process.
	 */
	public static void startSystemLogging(final String a_FileName) {
		Thread clThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String[] clCommandArgs = { "logcat", "-v", "time" };
				try
				{
					Process clLogCat = Runtime.getRuntime().exec(clCommandArgs);
					byte[] aBuffer = new byte[4096];
					InputStream clInputStream = clLogCat.getInputStream();

					FileOutputStream clOutputStream = null;
					try {
						clOutputStream = new FileOutputStream(new File(a_FileName));
						int count = 0;
						// Loops until read returns -1, the end of logcat's output; logcat without
						// -d keeps streaming, so this blocks for as long as the process runs.
						while((count = clInputStream.read(aBuffer)) >= 0)
							clOutputStream.write(aBuffer, 0, count);
					} catch(Exception e) {
						Log.e("Exception while writing log: " + e);
					} finally {
						clLogCat.destroy();
						if(clOutputStream != null) {
							try {
								clOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				catch(IOException clException) {
					Log.e("Exception while opening log: " + clException);
					clException.printStackTrace();
				}
			}});

		clThread.start();
		// Printed only when logging is enabled; it runs right after start(), so the copy may not
		// have begun yet.
		d("Start system log to " + a_FileName);
	}

	public static void saveLogFile(final String a_FileName) {
		// -d makes logcat dump the current buffer and exit, and -f writes that dump straight to
		// the file, so waitFor blocks the caller until the file is written.
		String[] clCommandArgs = { "logcat", "-f", a_FileName, "-v", "time", "-d" };
		try
		{
			Process clLogCat = Runtime.getRuntime().exec(clCommandArgs);
			clLogCat.waitFor();
		}
		catch( IOException | InterruptedException clException )
		{
			Log.e("Exception while opening log: " + clException);
			clException.printStackTrace();
		}
	}

	/**
	 * The parameter is the message text despite its name; the tag passed on is always "Unity".
	 */
	public static void e(String tag) {
		if (enabled) {
			android.util.Log.e("Unity", "[Native] " + tag);
		}
	}
	
	public static void d(String tag) {
		if (enabled) {
			android.util.Log.d("Unity", "[Native] " + tag);
		}
	}
	
	public static void i(String tag) {
		if (enabled) {
			android.util.Log.i("Unity", "[Native] " + tag);
		}
	}

	public static void w(String tag) {
		if (enabled) {
			android.util.Log.w("Unity", "[Native] " + tag);
		}
	}

	public static void v(String tag) {
		if (enabled) {
			android.util.Log.v("Unity", "[Native] " + tag);
		}
	}
}
