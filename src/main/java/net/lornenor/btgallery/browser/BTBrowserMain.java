package net.lornenor.btgallery.browser;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import net.lornenor.btgallery.XList;

/**
 * The MIDlet. Its main screen is the device list, one row a device found by an inquiry; from there a
 * device's details are shown.
 */
public class BTBrowserMain extends MIDlet implements CommandListener,
		DiscoveryListener {

	public static BTBrowserMain instance = null;

	public static Vector devices = null;

	public static int selectedDevice = 0;

	XList deviceList = null;
	DeviceDetailsUI detailsUI = null;

	Command searchCommand = new Command("Search", Command.SCREEN, 1);

	public BTBrowserMain() {
		instance = this;
		devices = new Vector();
	}

	protected void startApp() {
		// startApp runs again after a pause, the screens are built once.
		if (deviceList == null) {
			deviceList = new XList();
			deviceList.addCommand(searchCommand);
			deviceList.setCommandListener(this);

			detailsUI = new DeviceDetailsUI();
		}
		Display.getDisplay(this).setCurrent(deviceList);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.BACK) {
			Display.getDisplay(this).setCurrent(deviceList);
			return;
		}
		if (d != deviceList)
			return;

		if (c == searchCommand) {
			try {
				LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(
						DiscoveryAgent.GIAC, this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}

		int row = deviceList.getSelectedIndex();
		if (row < 0)
			return;

		if (c == XList.SELECT_COMMAND) {
			selectedDevice = row;
			detailsUI.showui();
			Display.getDisplay(this).setCurrent(detailsUI);
		}
	}

	void addDevice(BBRemoteDevice device) {
		devices.addElement(device);
		deviceList.append(device.friendyName, device.bluetoothAddress, null);
	}

	// DiscoveryListener

	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		for (int i = 0; i < devices.size(); i++) {
			if (((RemoteDevice) devices.elementAt(i)).getBluetoothAddress()
					.equals(btDevice.getBluetoothAddress()))
				return;
		}
		addDevice(new BBRemoteDevice(btDevice, cod, DiscoveryAgent.GIAC));
	}

	public void inquiryCompleted(int discType) {
	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
	}

	public void serviceSearchCompleted(int transID, int respCode) {
	}
}
