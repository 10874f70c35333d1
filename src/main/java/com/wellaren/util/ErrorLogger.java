/*
 * Writes an exception's stack trace to the Android error log under the tag "wellaren".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {

	public static void log(final Exception ex) {
		Log.e("wellaren", "Failed", ex);
	}
}
