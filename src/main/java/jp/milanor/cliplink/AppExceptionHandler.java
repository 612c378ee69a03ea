/*
 * Logs uncaught exceptions through LogUtility, then passes every throwable on to the default
 * handler that was set when this object was built.
 */
package jp.milanor.cliplink;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

import jp.milanor.cliplink.utility.LogUtility;

public class AppExceptionHandler implements UncaughtExceptionHandler {

	private UncaughtExceptionHandler uncaughtExceptionHandler = null;

	public AppExceptionHandler(Context context)
	{
		// This is captured once at construction, and every throwable is forwarded to it.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Errors are not Exceptions; only log what the logger accepts
		if (ex instanceof Exception) {
			LogUtility.ExcepitonLog((Exception)ex);
		}

		uncaughtExceptionHandler.uncaughtException(thread, ex);
	}
}
