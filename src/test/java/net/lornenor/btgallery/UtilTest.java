/*
 * Checks the class-of-device names against values with their bits in place, unknown cases
 * included.
 */
package net.lornenor.btgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void namesTheMajorAndMinorClasses() {
		assertEquals("Phone", Util.majorToName(0x0200));
		assertEquals("Uncategorized", Util.majorToName(0x1F00));
		assertEquals("Smartphone", Util.minorToName(0x0200, 0x0C));
		assertEquals("Headphones", Util.minorToName(0x0400, 0x18));
		// 0x60 >> 2 is 24; its low three bits are clear and 24 >> 3 is 3, the fourth utilisation
		// step.
		assertEquals("33-50% utilized", Util.minorToName(0x0300, 0x60));
		assertEquals("Keyboard Gamepad", Util.minorToName(0x0500, 0x48));
		// 0xA0 >> 2 is 40, which has the flags 8 and 32 set, Camera and Printer.
		assertEquals("Camera/Printer", Util.minorToName(0x0600, 0xA0));
	}

	@Test
	public void namesEachServiceClassBit() {
		assertArrayEquals(new String[] { "Limited discoverable mode",
				"Object transfer", "Telephony" }, Util
				.majorServiceToName(0x502000));
		assertEquals(0, Util.majorServiceToName(0).length);
	}

	@Test
	public void namesAnUnknownValueAsUnknown() {
		assertEquals("Unknown major class 0xa00", Util.majorToName(0x0A00));
		// 0xFC >> 2 is 63, past the end of the phone table.
		assertEquals("Unknown minor class 0xfc", Util.minorToName(0x0200, 0xFC));
		assertEquals("Unknown minor class 0x4", Util.minorToName(0x0A00, 0x04));
		assertArrayEquals(new String[] { "Unknown service class bit 14" }, Util
				.majorServiceToName(0x4000));
	}
}
