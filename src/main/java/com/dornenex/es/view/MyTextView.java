/*
 * A TextView for values of one or two parts, joining the second part to the first with a colon;
 * MyTextView2 adds a unit on top of setTexts.
 */
package com.dornenex.es.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a value of one or two parts, such as stones and pounds, joined by ":".
 */
public class MyTextView extends TextView {
	/**
	 * Layout inflation calls this two-argument constructor, so the view can be declared in XML.
	 */
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows a, or "a:b" when b is not null. */
	public void setTexts(String a, String b) {
		// Only a null b drops the second part: an empty b still shows "a:", and a null a with a
		// non-null b shows "null:b".
		setText(b == null ? a : a + ":" + b);
	}
}
