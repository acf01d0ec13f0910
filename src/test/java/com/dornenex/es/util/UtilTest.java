/*
 * Checks UtilTooth's unit, BMI and time helpers and StringUtils' hex and BCC helpers on fixed
 * inputs, with no setup or shared state.
 */
package com.dornenex.es.util;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class UtilTest {
	@Test
	public void unitConversionsRoundToOneDecimalAndCarry() {
		assertEquals("159.6", UtilTooth.kgToLB(72.4f));
		// 72.4 kg is 159.6 lb, which is 11 st (154 lb) and 5.6 lb.
		assertEquals("11:5.6", UtilTooth.kgToStLb(72.4f));
		// 6.35 kg is about 14.0 lb, so it carries to 1 st and 0.0 lb.
		assertArrayEquals(new String[] { "1", "0.0" }, UtilTooth.kgToStLbForScaleFat2(6.35f));
		// 5.36 kg is 11.82 lb, which is 11 lb and 13.1 oz; 0.4535 kg is 15.997 oz, which rounds to
		// 16.0 and carries to 1 lb 0.0 oz.
		assertEquals("11:13.1", UtilTooth.kgToLbForScaleBaby(5.36f));
		assertEquals("1:0.0", UtilTooth.kgToLbForScaleBaby(0.4535f));
		assertEquals("0.5", UtilTooth.myroundString3("0.45"));
		assertEquals("-0.5", UtilTooth.myroundString3("-0.49999237"));
	}

	@Test
	public void bmiAndItsGuideStayWithinTheBar() {
		// 72.4 / (1.72 × 1.72) = 24.47, which rounds to 24.5.
		assertEquals(24.5f, UtilTooth.myround(UtilTooth.countBMI2(72.4f, 1.72f)), 0);
		// BMI 25 lands mid-bar at 150 of 300, and values off either end clamp to 0 and 300.
		assertEquals(150f, UtilTooth.changeBMI(25f, 300), 0.01);
		assertEquals(0f, UtilTooth.changeBMI(8f, 300), 0);
		assertEquals(300f, UtilTooth.changeBMI(45f, 300), 0);
	}

	@Test
	public void recordTimesRoundTripAndShowUpToTheMinute() {
		Date date = UtilTooth.stringToTime("2026-01-02 08:30:15");
		assertEquals("2026-01-02 08:30:15", UtilTooth.dateTimeChange(date));
		assertEquals("2026-01-02 08:30", StringUtils.getDateString(date, 5));
	}

	@Test
	public void userFrameBytesAndTheirBcc() {
		assertArrayEquals(new byte[] { (byte) 0xFE, 0x01, (byte) 0xAC }, StringUtils.hexStringToByteArray("FE01ac"));
		// The BCC is the XOR of all bytes: 01^01^02^AC^19^01 = B6, written as two upper-case hex
		// digits, so 0x0F gives "0F".
		assertEquals("B6", StringUtils.getBCC(StringUtils.hexStringToByteArray("010102ac1901")));
		assertEquals("0F", StringUtils.getBCC(new byte[] { 0x0F }));
	}
}
