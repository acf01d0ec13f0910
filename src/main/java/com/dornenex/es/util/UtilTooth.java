/*
 * Weight and body arithmetic for display: BMI, half-up rounding to one decimal, pounds, stones and
 * ounces derived from kilograms, a guide-bar offset, and record times in one fixed pattern. Every
 * rounded value goes through round1. round1 works on BigDecimal, so when divideAndRemainder splits
 * a value into stones or pounds, the single decimal stays exact.
 */
package com.dornenex.es.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * BMI, rounding, unit conversion and record times.
 */
public class UtilTooth {
	private static final double LB_PER_KG = 2.20462262;
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** The BMI that the guide bar's left and right ends stand for. */
	private static final float GUIDE_MIN_BMI = 10, GUIDE_MAX_BMI = 40;

	/** BMI from a weight in kg and a height in metres. */
	public static float countBMI2(float kg, float m) {
		// Float division never throws: a height of 0 gives Infinity, or NaN for 0 kg; 70 kg at
		// 1.75 m gives 70 / 3.0625 ≈ 22.86.
		return kg / (m * m);
	}

	/** Rounds half up to one decimal. */
	public static float myround(float value) {
		return round1(value).floatValue();
	}

	/** Rounds a number given as text half up to one decimal: "0.46" gives "0.5". */
	public static String myroundString3(String value) {
		// toPlainString keeps large values out of exponent form, so "1.0E7" comes back as
		// "10000000.0"; text that is not a number makes parseDouble throw NumberFormatException.
		return round1(Double.parseDouble(value)).toPlainString();
	}

	/** The guide's left margin within a bar of the given width, from 10 (left end) to 40 (right end). */
	public static float changeBMI(float bmi, int width) {
		// BMI 22 on a 300-pixel bar gives (22 - 10) / 30 = 0.4, so 120; the clamp turns BMI 45
		// into 1.0 (300) and BMI 5 into 0.
		float share = (bmi - GUIDE_MIN_BMI) / (GUIDE_MAX_BMI - GUIDE_MIN_BMI);
		return Math.max(0, Math.min(1, share)) * width;
	}

	public static String kgToLB(float kg) {
		// 72.4 kg times 2.20462262 is about 159.61, shown as "159.6".
		return round1(kg * LB_PER_KG).toPlainString();
	}

	/** Pounds and ounces, "lb:oz": 5.36 kg gives "11:13.1". */
	public static String kgToLbForScaleBaby(float kg) {
		// Rounding happens in ounces before the split, so the ounce part keeps one decimal and
		// stays below 16: 5.36 kg is about 189.07 oz, rounded to 189.1, which divides into 11 lb
		// and 13.1 oz.
		BigDecimal oz = round1(kg * LB_PER_KG * 16);
		BigDecimal[] lbOz = oz.divideAndRemainder(BigDecimal.valueOf(16));
		return lbOz[0].intValue() + ":" + lbOz[1].toPlainString();
	}

	/** Stones and pounds, "st:lb": 72.4 kg gives "11:5.6". */
	public static String kgToStLb(float kg) {
		String[] stLb = kgToStLbForScaleFat2(kg);
		return stLb[0] + ":" + stLb[1];
	}

	/** Stones and pounds as two parts: 72.4 kg gives {"11", "5.6"}. */
	public static String[] kgToStLbForScaleFat2(float kg) {
		// Pounds are rounded first and then split by 14: 159.6 lb gives 11 stones (154 lb) with
		// 5.6 lb left.
		BigDecimal[] stLb = round1(kg * LB_PER_KG).divideAndRemainder(BigDecimal.valueOf(14));
		return new String[] { String.valueOf(stLb[0].intValue()), stLb[1].toPlainString() };
	}

	public static String dateTimeChange(Date date) {
		// A new SimpleDateFormat is made per call because that class keeps mutable state and is
		// not thread-safe. Locale.US keeps the digits ASCII whatever the device language, and the
		// device's default time zone applies.
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
	}

	public static Date stringToTime(String time) {
		try {
			return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
		} catch (ParseException e) {
			// Text that doesn't match the pattern gives null rather than an exception, so callers
			// must check for it.
			return null;
		}
	}

	private static BigDecimal round1(double value) {
		// Building the BigDecimal from Double.toString rounds the double's shortest decimal text,
		// so 0.15 gives 0.2. NaN or an infinite value makes the constructor throw
		// NumberFormatException. HALF_UP rounds ties away from zero, so -0.45 gives -0.5.
		return new BigDecimal(Double.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP);
	}
}
