package net.lornenor.btgallery;

import java.util.Vector;

/**
 * Names of the Bluetooth class-of-device fields, from the assigned numbers. Each method takes the
 * value as DeviceClass returns it, with its bits in place, and names a value it does not know as
 * unknown.
 */
public class Util {

	static final String[] MAJOR = { "Miscellaneous", "Computer", "Phone",
			"LAN/Network Access Point", "Audio/Video", "Peripheral", "Imaging",
			"Wearable", "Toy", "Health" };

	/**
	 * Minor names by major number, indexed by minor bits 2-7. LAN, Peripheral and Imaging are
	 * split into fields, so they have their own tables below.
	 */
	static final String[][] MINOR = {
			{ "Uncategorized" },
			{ "Uncategorized", "Desktop workstation", "Server-class computer",
					"Laptop", "Handheld PC/PDA", "Palm-size PC/PDA",
					"Wearable computer", "Tablet" },
			{ "Uncategorized", "Cellular", "Cordless", "Smartphone",
					"Wired modem or voice gateway", "Common ISDN access" },
			null,
			{ "Uncategorized", "Wearable headset", "Hands-free", null,
					"Microphone", "Loudspeaker", "Headphones", "Portable audio",
					"Car audio", "Set-top box", "HiFi audio", "VCR",
					"Video camera", "Camcorder", "Video monitor",
					"Video display and loudspeaker", "Video conferencing",
					null, "Gaming/Toy" },
			null,
			null,
			{ "Uncategorized", "Wristwatch", "Pager", "Jacket", "Helmet",
					"Glasses" },
			{ "Uncategorized", "Robot", "Vehicle", "Doll/Action figure",
					"Controller", "Game" },
			{ "Undefined", "Blood pressure monitor", "Thermometer",
					"Weighing scale", "Glucose meter", "Pulse oximeter",
					"Heart/Pulse rate monitor", "Health data display",
					"Step counter", "Body composition analyzer",
					"Peak flow monitor", "Medication monitor",
					"Knee prosthesis", "Ankle prosthesis",
					"Generic health manager", "Personal mobility device" } };

	// LAN/Network Access Point: bits 5-7 give the utilisation
	static final String[] LAN = { "Fully available", "1-17% utilized",
			"17-33% utilized", "33-50% utilized", "50-67% utilized",
			"67-83% utilized", "83-99% utilized", "No service available" };

	// Peripheral: bits 6-7 give keyboard and pointing, bits 2-5 the device type
	static final String[] KEYBOARD = { null, "Keyboard", "Pointing device",
			"Combo keyboard/pointing device" };

	static final String[] PERIPHERAL = { "Uncategorized", "Joystick",
			"Gamepad", "Remote control", "Sensing device", "Digitizer tablet",
			"Card reader", "Digital pen", "Handheld scanner",
			"Handheld gestural input device" };

	// Imaging: bits 4-7 are flags, any of them may be set
	static final String[] IMAGING = { "Display", "Camera", "Scanner", "Printer" };

	// Service class bits 13 to 23, bits 14 and 15 are reserved
	static final String[] SERVICE = { "Limited discoverable mode", null, null,
			"Positioning", "Networking", "Rendering", "Capturing",
			"Object transfer", "Audio", "Telephony", "Information" };

	/**
	 * The major value keeps its bits 8-12 in place, so 0x0200 >> 8 = 2 gives "Phone". 0x1F00 (31)
	 * lies past the table and is named first.
	 */
	public static String majorToName(int major) {
		if (major == 0x1F00)
			return "Uncategorized";
		// A bit outside 8-12, or a number past Health, reads as unknown. For example 0x0A00 gives
		// 10, which is past the table.
		if ((major & ~0x1F00) == 0 && (major >> 8) < MAJOR.length)
			return MAJOR[major >> 8];
		return "Unknown major class 0x" + Integer.toHexString(major);
	}

	/**
	 * The minor value keeps bits 2-7 in place, and n is their number, from 0 to 63.
	 */
	public static String minorToName(int major, int minor) {
		int n = minor >> 2;
		String name = null;

		// Bits 0-1 of the minor, or bits outside 8-12 of the major, make the pair unknown. This
		// also keeps n, and every index taken from it below, from being negative.
		if ((minor & ~0xFC) != 0 || (major & ~0x1F00) != 0) {
			name = null;
		} else if (major == 0x0300) {
			// Bits 2-4 must be zero, and bits 5-7 pick the row. For example 0x60 gives n = 24, and
			// 24 >> 3 = 3 is "33-50% utilized".
			name = (n & 7) == 0 ? LAN[n >> 3] : null;
		} else if (major == 0x0500) {
			// Type 10 to 15 has no name and stays unknown even when keyboard bits are set. For
			// example 0x48 gives n = 18, which is type 2 "Gamepad" with keyboard bits 1. Type 0
			// with keyboard bits set gives the keyboard name alone.
			name = lookup(PERIPHERAL, n & 15);
			if (name != null && (n >> 4) != 0)
				name = (n & 15) == 0 ? KEYBOARD[n >> 4] : KEYBOARD[n >> 4]
						+ " " + name;
		} else if (major == 0x0600) {
			// 4 << i tests bits 2-5 of n, which are minor bits 4-7. For example 0xA0 gives n = 40,
			// which is Camera and Printer. With no flag set the name stays null.
			for (int i = 0; i < IMAGING.length; i++) {
				if ((n & (4 << i)) != 0)
					name = name == null ? IMAGING[i] : name + "/" + IMAGING[i];
			}
			// If minor bits 2-3 are set the value is unknown, whatever flags are set.
			if ((n & 3) != 0)
				name = null;
		} else if (major == 0x1F00) {
			// Only minor 0 has a name here.
			name = lookup(MINOR[0], n);
		} else if ((major >> 8) < MINOR.length && MINOR[major >> 8] != null) {
			name = lookup(MINOR[major >> 8], n);
		}

		if (name == null)
			return "Unknown minor class 0x" + Integer.toHexString(minor);
		return name;
	}

	public static String[] majorServiceToName(int flags) {
		Vector v = new Vector();

		// Bits are taken lowest first, so names come in bit order. For example 0x502000 yields
		// bits 13, 20 and 22. Flags of zero give an empty array.
		for (int bit = 0; bit < 32; bit++) {
			if ((flags & (1 << bit)) != 0) {
				// Reserved bits 14 and 15, and any bit outside 13-23, are named by their number.
				String name = bit >= 13 && bit <= 23 ? SERVICE[bit - 13] : null;
				v.addElement(name != null ? name
						: "Unknown service class bit " + bit);
			}
		}

		String[] names = new String[v.size()];
		v.copyInto(names);
		return names;
	}

	/**
	 * Returns null past the end of the table. Callers never pass a negative index.
	 */
	private static String lookup(String[] names, int i) {
		return i < names.length ? names[i] : null;
	}
}
