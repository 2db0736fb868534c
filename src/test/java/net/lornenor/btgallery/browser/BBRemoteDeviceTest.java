/*
 * Writes BBRemoteDevice objects with serialize and reads them back through the record-store
 * constructor. It checks that every field and service record survives, also for a device whose
 * name lookup fails.
 */
package net.lornenor.btgallery.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import org.junit.BeforeClass;
import org.junit.Test;

public class BBRemoteDeviceTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		// a RemoteDevice needs the Bluetooth stack
		Phone.start(true);
	}

	// stores the device as the Save command does and reads it back as record 7
	static BBRemoteDevice readBack(BBRemoteDevice device) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		device.serialize(new DataOutputStream(bytes));
		// The address is passed beside the stream, as loadDevices does.
		return new BBRemoteDevice(device.bluetoothAddress, new DataInputStream(
				new ByteArrayInputStream(bytes.toByteArray())), 7);
	}

	@Test
	public void readsBackEveryFieldAndRecordItWrites() {
		// Overrides only name, authentication and trust, so isEncrypted reads back false.
		RemoteDevice live = new RemoteDevice("0B1000000011") {
			public String getFriendlyName(boolean alwaysAsk) {
				return "Peer Phone";
			}

			public boolean isAuthenticated() {
				return true;
			}

			public boolean isTrustedDevice() {
				return true;
			}
		};
		// 0x50020C splits into major 0x200 (bits 8-12), minor 0x0C (bits 2-7) and services
		// 0x500000 (bits 20 and 22).
		BBRemoteDevice device = new BBRemoteDevice(live, new DeviceClass(
				0x50020C), DiscoveryAgent.LIAC);
		device.isAuthorized = true;
		device.inquiryTime = 1234;
		device.discoveryTime = 5678;
		device.inquiryCount = 3;
		// The record comes from BBServiceRecordTest, so both tests check the same element types.
		ServiceRecord record = BBServiceRecordTest.liveRecord();
		device.serviceRecords.addElement(new BBServiceRecord(record));

		BBRemoteDevice read = readBack(device);

		// The reading constructor marks the device as stored, under the id it was given.
		assertEquals(1, read.persistentMode);
		assertEquals(7, read.rmsRecordId);
		assertEquals("0B1000000011", read.bluetoothAddress);
		assertEquals(0x200, read.deviceClass.getMajorDeviceClass());
		assertEquals(0x0C, read.deviceClass.getMinorDeviceClass());
		assertEquals(0x500000, read.deviceClass.getServiceClasses());
		assertEquals(DiscoveryAgent.LIAC, read.discoveryMode);
		assertEquals("Peer Phone", read.friendlyName);
		assertEquals("true true false true", read.isAuthenticated + " "
				+ read.isAuthorized + " " + read.isEncrypted + " "
				+ read.isTrustedDevice);
		assertEquals(1234, read.inquiryTime);
		assertEquals(5678, read.discoveryTime);
		assertEquals(3, read.inquiryCount);
		assertTrue(read.hasServiceRecord);
		assertEquals(1, read.serviceRecords.size());
		BBServiceRecordTest.assertSameValues(record,
				(BBServiceRecord) read.serviceRecords.elementAt(0));
	}

	@Test
	public void storesADeviceWhoseNameCouldNotBeRead() throws Exception {
		RemoteDevice live = new RemoteDevice("0B1000000011") {
			// The name lookup fails, yet the device still serializes, with an empty name and its
			// records.
			public String getFriendlyName(boolean alwaysAsk) throws IOException {
				throw new IOException("out of reach");
			}
		};
		BBRemoteDevice device = new BBRemoteDevice(live, new DeviceClass(
				0x50020C), DiscoveryAgent.GIAC);
		device.serviceRecords.addElement(new BBServiceRecord(
				BBServiceRecordTest.liveRecord()));

		BBRemoteDevice read = readBack(device);

		assertEquals("", read.friendlyName);
		assertEquals(1, read.serviceRecords.size());
	}
}
