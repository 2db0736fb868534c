/*
 * Lists the details of the device at BTBrowserMain.selectedDevice in BTBrowserMain.devices: its
 * address, name and security flags, plus its class bits, which Util turns into text. showui first
 * empties the rows left from the previous device, so it can be called each time a device is shown.
 */
package net.lornenor.btgallery.browser;

import javax.bluetooth.DeviceClass;
import javax.microedition.lcdui.Command;

import net.lornenor.btgallery.Util;
import net.lornenor.btgallery.XList;

public class DeviceDetailsUI extends XList {

	public DeviceDetailsUI() {
		Command back = new Command("Back", Command.BACK, 2);
		addCommand(back);
		setCommandListener(BTBrowserMain.instance);
	}

	public void showui() {
		int s = this.size();

		// The size is read once because each delete(0) shrinks the list.
		for (int i = 0; i < s; i++) {
			this.delete(0);
		}

		BBRemoteDevice device = (BBRemoteDevice) BTBrowserMain.devices
				.elementAt(BTBrowserMain.selectedDevice);

		DeviceClass devClass = device.deviceClass;

		try {
			append("BT Address:", null);
			append("  " + device.getBluetoothAddress(), null);

			// BBRemoteDevice returns its stored name, so a name that was never read appears as the
			// text null.
			append("BT Name: " + device.getFriendlyName(false), null);

			append("Auth: " + device.isAuthenticated(), null);
			append("Encrypted: " + device.isEncrypted(), null);
			append("Trusted: " + device.isTrustedDevice(), null);

			append("MajorDevice:", null);
			append("  " + Util.majorToName(devClass.getMajorDeviceClass()),
					null);

			append("MinorDevice:", null);
			append("  "
					+ Util.minorToName(devClass.getMajorDeviceClass(),
							devClass.getMinorDeviceClass()), null);

			append("ServiceClass:", null);

			int flags = devClass.getServiceClasses();

			String[] names = Util.majorServiceToName(flags);

			// Adds one line for each name Util returns for the service class bits.
			for (int i = 0; i < names.length; i++) {
				append("  " + names[i], null);
			}
		} catch (Exception ex) {
			// An exception ends the list early; the lines appended before it remain.
			ex.printStackTrace();
		}
	}
}
