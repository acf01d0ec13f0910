/*
 * Scales a dip length by the screen's density and rounds it to whole pixels.
 */
package com.dornenex.es.util;

import android.content.Context;

public class DisplayUtil {
	/** Density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the int cast rounds the result: at density 2.0, 10.3 dip gives 20.6 +
		// 0.5 = 21.1, which casts to 21.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
