/*
 * Keeps a list of Bluetooth devices, fed by two sources: inquiry callbacks through
 * deviceDiscovered, and saved records that loadDevices reads at the first start. Both go through
 * addDevice, so the devices Vector and the list rows match index for index. Commands on the list
 * act on the highlighted row: select opens the details screen, Services starts an SDP search whose
 * callbacks fill and then show the device's records, and Save writes the device to the record
 * store. searchServices sets the two fields that the service callbacks read, so it must run before
 * them.
 */
package net.lornenor.btgallery.browser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import net.lornenor.btgallery.XList;

/**
 * The MIDlet. Its main screen is the device list, one row a device found by an inquiry or read back
 * from the record store; from there a device's details and services are shown, and a device is
 * saved.
 */
public class BTBrowserMain extends MIDlet implements CommandListener,
		DiscoveryListener {

	public static BTBrowserMain instance = null;

	/**
	 * Element i is the device shown in row i of deviceList, which commandAction relies on when it
	 * casts elementAt(row). Each new instance replaces it.
	 */
	public static Vector devices = null;

	public static int selectedDevice = 0;

	static final String STORE_NAME = "devices";

	XList deviceList = null;
	DeviceDetailsUI detailsUI = null;
	XList servicesUI = null;

	Command searchCommand = new Command("Search", Command.SCREEN, 1);
	Command servicesCommand = new Command("Services", Command.SCREEN, 2);
	Command saveCommand = new Command("Save", Command.SCREEN, 3);

	// the device whose services are being searched, and the records it held before
	BBRemoteDevice searchedDevice = null;
	Vector heldRecords = null;

	public BTBrowserMain() {
		instance = this;
		devices = new Vector();
	}

	protected void startApp() {
		// startApp runs again after a pause, the screens are built once.
		if (deviceList == null) {
			deviceList = new XList();
			deviceList.addCommand(searchCommand);
			deviceList.addCommand(servicesCommand);
			deviceList.addCommand(saveCommand);
			deviceList.setCommandListener(this);

			detailsUI = new DeviceDetailsUI();

			servicesUI = new XList();
			servicesUI.addCommand(new Command("Back", Command.BACK, 2));
			servicesUI.setCommandListener(this);

			// Runs after deviceList exists, since addDevice appends rows to it.
			loadDevices();
		}
		// Each start or resume shows the device list, whatever screen was current before the
		// pause.
		Display.getDisplay(this).setCurrent(deviceList);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void commandAction(Command c, Displayable d) {
		// Any BACK-type command that reaches this listener returns to the device list.
		if (c.getCommandType() == Command.BACK) {
			Display.getDisplay(this).setCurrent(deviceList);
			return;
		}
		// Past this point only the device list's own commands are handled, so any other command
		// from another screen is ignored.
		if (d != deviceList)
			return;

		if (c == searchCommand) {
			try {
				// The inquiry runs in the background and found devices arrive through
				// deviceDiscovered; a failure to start is only printed.
				LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(
						DiscoveryAgent.GIAC, this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}

		// The other commands work on the highlighted device.
		int row = deviceList.getSelectedIndex();
		// A negative index means no row is highlighted, as on an empty list.
		if (row < 0)
			return;
		BBRemoteDevice device = (BBRemoteDevice) devices.elementAt(row);

		if (c == XList.SELECT_COMMAND) {
			selectedDevice = row;
			detailsUI.showui();
			Display.getDisplay(this).setCurrent(detailsUI);
		} else if (c == servicesCommand) {
			searchServices(device);
		} else if (c == saveCommand) {
			saveDevice(device);
		}
	}

	void searchServices(BBRemoteDevice device) {
		searchedDevice = device;
		// The old records are set aside and an empty Vector is put in their place.
		// servicesDiscovered then collects only this search's records, and serviceSearchCompleted
		// can put the old ones back if the search fails.
		heldRecords = device.serviceRecords;
		device.serviceRecords = new Vector();
		device.hasServiceRecord = false;

		// When original is null, the BBRemoteDevice itself is the target, which works because it
		// is a RemoteDevice.
		RemoteDevice target = device.original != null ? device.original
				: device;
		try {
			// UUID 0x0100 is L2CAP, so every service matches. 0x0100 is the service name.
			LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(
					new int[] { 0x0100 }, new UUID[] { new UUID(0x0100) },
					target, this);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A search that cannot start is reported as an error, so the held records come back
			// and the services screen is still shown.
			serviceSearchCompleted(0, SERVICE_SEARCH_ERROR);
		}
	}

	void saveDevice(BBRemoteDevice device) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			device.serialize(new DataOutputStream(bytes));
			byte[] data = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// persistentMode 1 means the device already has a record, so that record is
			// overwritten. Otherwise a new record is added and its id kept, so a second Save
			// writes over the first.
			if (device.persistentMode == 1) {
				store.setRecord(device.rmsRecordId, data, 0, data.length);
			} else {
				device.rmsRecordId = store.addRecord(data, 0, data.length);
				device.persistentMode = 1;
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void loadDevices() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// With no filter or comparator, records come in the store's own order, which need not
			// be the order they were added.
			RecordEnumeration records = store.enumerateRecords(null, null,
					false);
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				byte[] data = store.getRecord(id);

				// serialize() writes the address first
				String address = new DataInputStream(new ByteArrayInputStream(
						data)).readUTF();
				// This second stream starts again at the record's first byte, and the record id
				// goes with it for later saves.
				addDevice(new BBRemoteDevice(address, new DataInputStream(
						new ByteArrayInputStream(data)), id));
			}
			records.destroy();
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void addDevice(BBRemoteDevice device) {
		devices.addElement(device);
		// The friendly name is the row's main text and the address is its second string.
		deviceList.append(device.friendlyName, device.bluetoothAddress, null);
	}

	// DiscoveryListener

	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		// A device already listed, whether found earlier or loaded from the store, is matched by
		// address and not added twice.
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
		for (int i = 0; i < servRecord.length; i++) {
			searchedDevice.serviceRecords.addElement(new BBServiceRecord(
					servRecord[i]));
			// Set once per record, so an empty array leaves it false, as searchServices left it.
			searchedDevice.hasServiceRecord = true;
		}
	}

	public void serviceSearchCompleted(int transID, int respCode) {
		// A device out of reach keeps the records it held, stored ones among them.
		if (respCode != SERVICE_SEARCH_COMPLETED
				&& respCode != SERVICE_SEARCH_NO_RECORDS) {
			searchedDevice.serviceRecords = heldRecords;
			searchedDevice.hasServiceRecord = heldRecords.size() > 0;
		}

		servicesUI.deleteAll();
		servicesUI.setHeader(searchedDevice.friendlyName, null, null);
		for (int i = 0; i < searchedDevice.serviceRecords.size(); i++) {
			DataElement name = ((BBServiceRecord) searchedDevice.serviceRecords
					.elementAt(i)).getAttributeValue(0x0100);
			// The value of attribute 0x0100 is cast to a String; a record without it shows a
			// placeholder row.
			servicesUI.append(name != null ? (String) name.getValue()
					: "(no name)", null);
		}
		Display.getDisplay(this).setCurrent(servicesUI);
	}
}
