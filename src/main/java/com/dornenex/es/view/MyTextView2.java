/*
 * Extends MyTextView so a unit can follow the one- or two-part value.
 */
package com.dornenex.es.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A MyTextView that can also append a unit: setTexts("↑0", "1.1", " st:lb") shows "↑0:1.1 st:lb".
 */
public class MyTextView2 extends MyTextView {
	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTexts(String a, String b, String unit) {
		// setTexts replaces the whole text, so it must run before append; in the other order the
		// unit would be lost.
		setTexts(a, b);
		append(unit);
	}
}
