/*
 * Static values read and written across screens and services. They last as long as the process, so
 * a flag set in one place stays set until a reader clears it.
 */
package com.dornenex.es.constant;

/**
 * Values shared by the screens and services: the scale types, the display units and the flags
 * that hand a reload or a page jump back to MainActivity.
 */
public class UtilConstants {
	public static final String BODY_SCALE = "bodyfat";
	public static final String BATHROOM_SCALE = "bathroom";
	public static final String BABY_SCALE = "baby";

	public static final String UNIT_KG = "kg";
	public static final String UNIT_LB = "lb";
	public static final String UNIT_ST = "st";
	/** The baby scale's pounds and ounces. */
	public static final String UNIT_FATLB = "lb:oz";
	/** The unit shown; always one of the unit constants, which are compared by reference. */
	public static String CHOICE_KG = UNIT_KG;

	public static String SELECT_SCALE = BODY_SCALE;
	public static int deviceWidth;
	public static boolean isMainActivty = false;
	/** Set when the scale answers an error frame; the resend loop consumes it. */
	public static volatile boolean isError = false;
	public static boolean isReLoad = false;
	/** With sType and uGroup: the page that MainActivity.onResume opens after a reload. */
	public static boolean isJump = false;
	/**
	 * The defaults name the first group of the body fat scale; BluetoothChatService.result and
	 * UserAddActivity overwrite both before setting isJump.
	 */
	public static String sType = BODY_SCALE;
	public static String uGroup = "P0";

	public static String homeUrl = "http://localhost:8765/";
}
