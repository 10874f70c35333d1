package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

	/** White or black, whichever reads better on the colour, by its perceived brightness. */
	public static int getContrastColor(final int color) {
		final double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return brightness > 128 ? Color.BLACK : Color.WHITE;
	}
}
