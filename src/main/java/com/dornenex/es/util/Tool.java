/*
 * Reports true only when the package holding R equals the context's package name.
 */
package com.dornenex.es.util;

import android.content.Context;

import com.ralronex.pro.system.R;

public class Tool {
	/** Whether the context runs in this app's own package. */
	public static boolean isValidate(Context context) {
		return R.class.getPackage().getName().equals(context.getPackageName());
	}
}
