/*
 * Holds a snapshot of a Bluetooth device's address, name, class, security flags and discovery data
 * in public fields, so it can be listed and stored without the live device. One constructor copies
 * from a RemoteDevice found during discovery. The other rebuilds an instance from a stream through
 * deserialize, which must read the fields in exactly the order serialize writes them, followed by
 * a count and that many BBServiceRecord entries. The overridden getters return the stored values,
 * and the methods that need a live connection return false or null.
 */
package net.lornenor.btgallery.browser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connection;

public class BBRemoteDevice extends RemoteDevice {

	/**
	 * The device this copy was made from; stays null for instances read from a stream.
	 */
	public RemoteDevice original = null;
	public int discoveryMode = DiscoveryAgent.GIAC;

	public int persistentMode = 0; // 1 is persistent, with valid rmsRecordId
	public int rmsRecordId = -1;

	public boolean hasServiceRecord = false;

	// information
	public long inquiryTime = 0;
	public long discoveryTime = 0;
	public int inquiryCount = 0;
	/**
	 * BBServiceRecord entries; deserialize appends to this Vector.
	 */
	public Vector serviceRecords = new Vector();

	public DeviceClass deviceClass = null;
	public String friendlyName = null;
	public String bluetoothAddress = null;

	public boolean isAuthenticated = false;
	public boolean isAuthorized = false;
	public boolean isEncrypted = false;
	public boolean isTrustedDevice = false;

	/**
	 * Reads every field from data_in before marking the copy as stored under record_id; a read
	 * failure is printed and leaves the later fields at their defaults.
	 */
	public BBRemoteDevice(String address, DataInputStream data_in, int record_id) {
		super(address);
		deserialize(data_in);
		this.persistentMode = 1; // persistent mode on
		this.rmsRecordId = record_id;
	}

	public BBRemoteDevice(RemoteDevice org, DeviceClass clazz, int mode) {
		super(org.getBluetoothAddress());

		this.original = org;
		this.discoveryMode = mode;

		this.deviceClass = clazz;
		try {
			// With false, the stack may return a cached name. On IOException friendlyName stays
			// null.
			this.friendlyName = org.getFriendlyName(false);
		} catch (IOException e) {

		}
		this.bluetoothAddress = org.getBluetoothAddress();

		// isAuthorized is not copied because the live query needs a Connection, so it stays false.
		this.isAuthenticated = org.isAuthenticated();
		this.isEncrypted = org.isEncrypted();
		this.isTrustedDevice = org.isTrustedDevice();
	}

	public boolean authenticate() throws IOException {
		return false;
	}

	public boolean authorize(Connection conn) throws IOException {
		return false;
	}

	// persistence
	public void deserialize(DataInputStream data_in) {
		try {
			bluetoothAddress = data_in.readUTF();

			deviceClass = new DeviceClass(data_in.readInt());
			discoveryMode = data_in.readInt();
			hasServiceRecord = data_in.readBoolean();
			friendlyName = data_in.readUTF();

			isAuthenticated = data_in.readBoolean();
			isAuthorized = data_in.readBoolean();
			isEncrypted = data_in.readBoolean();
			isTrustedDevice = data_in.readBoolean();

			inquiryTime = data_in.readLong();
			discoveryTime = data_in.readLong();
			inquiryCount = data_in.readInt();

			// Each record read sets hasServiceRecord, even when the stored flag was false.
			int len = data_in.readInt();

			for (int i = 0; i < len; i++) {
				serviceRecords.addElement(new BBServiceRecord(this, data_in));
				hasServiceRecord = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean encrypt(Connection conn, boolean on) throws IOException {
		return false;
	}

	public String getBluetoothAddress2() {
		return bluetoothAddress;
	}

	/**
	 * Ignores alwaysAsk and returns the stored name, which may be null after a failed read from a
	 * live device, or empty after loading.
	 */
	public String getFriendlyName(boolean alwaysAsk) throws IOException {
		return friendlyName;
	}

	public static RemoteDevice getRemoteDevice(Connection conn)
			throws IOException {
		return null;
	}

	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	public boolean isAuthorized(Connection conn) throws IOException {
		return false;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public boolean isTrustedDevice() {
		return isTrustedDevice;
	}

	/**
	 * Writes the fields in the order deserialize reads them; any exception is printed and stops
	 * writing partway.
	 */
	public void serialize(DataOutputStream data_out) {
		try {
			data_out.writeUTF(bluetoothAddress);

			// DeviceClass reports each part in its own bit positions, so ORing major, minor and
			// service bits rebuilds the class integer that new DeviceClass(int) reads back.
			int flags = deviceClass.getMajorDeviceClass()
					| deviceClass.getMinorDeviceClass()
					| deviceClass.getServiceClasses();

			data_out.writeInt(flags);

			data_out.writeInt(discoveryMode);
			data_out.writeBoolean(hasServiceRecord);
			// a name that could not be read is stored as empty
			data_out.writeUTF(friendlyName != null ? friendlyName : "");

			data_out.writeBoolean(isAuthenticated);
			data_out.writeBoolean(isAuthorized);
			data_out.writeBoolean(isEncrypted);
			data_out.writeBoolean(isTrustedDevice);

			data_out.writeLong(inquiryTime);
			data_out.writeLong(discoveryTime);
			data_out.writeInt(inquiryCount);

			// The count precedes the records so deserialize knows how many to read.
			data_out.writeInt(serviceRecords.size());

			for (int i = 0; i < serviceRecords.size(); i++) {
				BBServiceRecord rec = (BBServiceRecord) serviceRecords
						.elementAt(i);
				rec.serialize(data_out);
			}

			data_out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
