/*
 * Each test starts the MIDlet afresh through Phone, mostly on an empty store, and searches for the
 * two stub peers. The last test starts a second time on the kept store to check that saved devices
 * come back with their services.
 */
package net.lornenor.btgallery.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import net.lornenor.btgallery.XList;

import org.junit.Test;

/**
 * The device list and the screens it leads to, used as a user uses them: keys and commands.
 */
public class BTBrowserMainTest {

	/**
	 * The main string of every row, for comparing screens by content.
	 */
	static List rows(XList list) {
		String[] rows = new String[list.size()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getString(i);
		}
		return Arrays.asList(rows);
	}

	/**
	 * Which peer is found first is not fixed, so expected names are picked by address.
	 */
	static String peerName(String address) {
		return address.equals("0B1000000011") ? "Peer Phone" : "Peer Laptop";
	}

	@Test
	public void startShowsTheDeviceList() throws Exception {
		BTBrowserMain main = Phone.start(true);

		Phone.showing(main.deviceList);
		assertEquals(0, main.deviceList.size());
	}

	@Test
	public void searchListsThePeerDevices() throws Exception {
		BTBrowserMain main = Phone.start(true);
		Phone.search();

		assertEquals(2, main.deviceList.size());
		for (int i = 0; i < 2; i++) {
			BBRemoteDevice device = (BBRemoteDevice) BTBrowserMain.devices
					.elementAt(i);
			// getString2 holds the address that addDevice put beside the name.
			String address = main.deviceList.getString2(i);
			assertEquals(device.getBluetoothAddress(), address);
			assertEquals(peerName(address), main.deviceList.getString(i));
		}
	}

	@Test
	public void keysMoveTheHighlightAndSelect() throws Exception {
		BTBrowserMain main = Phone.start(true);
		Phone.search();

		Phone.key(Canvas.DOWN);
		assertEquals(1, main.deviceList.getSelectedIndex());
		// With two rows, DOWN on the last row leaves the highlight there.
		Phone.key(Canvas.DOWN);
		assertEquals(1, main.deviceList.getSelectedIndex());
		Phone.key(Canvas.UP);
		assertEquals(0, main.deviceList.getSelectedIndex());

		Phone.key(Canvas.DOWN);
		// FIRE on row 1 selects it, so selectedDevice is 1 and the details screen opens.
		Phone.key(Canvas.FIRE);
		assertEquals(1, BTBrowserMain.selectedDevice);
		Phone.showing(main.detailsUI);
	}

	@Test
	public void detailsShowTheClassNamesAndBackReturns() throws Exception {
		BTBrowserMain main = Phone.start(true);
		Phone.search();
		Phone.key(Canvas.FIRE);
		Phone.showing(main.detailsUI);

		String address = main.deviceList.getString2(0);
		List rows = rows(main.detailsUI);
		// Details rows are indented by two spaces; the expected class names follow from each
		// peer's class of device.
		assertTrue(rows.contains("  " + address));
		assertTrue(rows.contains("BT Name: " + peerName(address)));
		if (address.equals("0B1000000011")) {
			assertTrue(rows.containsAll(Arrays.asList(new String[] { "  Phone",
					"  Smartphone", "  Object transfer", "  Telephony" })));
		} else {
			assertTrue(rows.containsAll(Arrays.asList(new String[] {
					"  Computer", "  Laptop", "  Networking",
					"  Object transfer" })));
		}

		Phone.command("Back");
		Phone.showing(main.deviceList);
	}

	@Test
	public void servicesOfTheHighlightedDeviceAreKeptAndListed()
			throws Exception {
		BTBrowserMain main = Phone.start(true);
		Phone.search();
		// Services acts on row 0, which is highlighted after the search.
		Phone.command("Services");
		Phone.showing(main.servicesUI);

		BBRemoteDevice device = (BBRemoteDevice) BTBrowserMain.devices
				.elementAt(0);
		// The peer at row 0 offers two services, kept as BBServiceRecord copies and listed by
		// name.
		assertEquals(2, device.serviceRecords.size());
		assertTrue(device.serviceRecords.elementAt(0) instanceof BBServiceRecord);
		assertTrue(device.hasServiceRecord);
		List rows = rows(main.servicesUI);
		assertEquals(2, rows.size());
		assertTrue(rows.containsAll(Arrays.asList(new String[] { "Chat",
				"File Drop" })));

		Phone.command("Back");
		Phone.showing(main.deviceList);
	}

	@Test
	public void savedDevicesAreListedAtTheNextStart() throws Exception {
		BTBrowserMain main = Phone.start(true);
		Phone.search();
		// The services are fetched before the first Save, so the stored record of row 0 carries
		// them.
		Phone.command("Services");
		Phone.showing(main.servicesUI);
		Phone.command("Back");
		Phone.showing(main.deviceList);
		Phone.command("Save");
		Phone.key(Canvas.DOWN);
		Phone.command("Save");

		// saving again writes over the device's own record
		BBRemoteDevice second = (BBRemoteDevice) BTBrowserMain.devices
				.elementAt(1);
		int id = second.rmsRecordId;
		Phone.command("Save");
		assertEquals(id, second.rmsRecordId);
		RecordStore store = RecordStore.openRecordStore("devices", false);
		// Two devices, two records: the third Save added none.
		assertEquals(2, store.getNumRecords());
		store.closeRecordStore();
		String address = main.deviceList.getString2(0);

		// false keeps the record store, so loadDevices lists the two saved devices.
		main = Phone.start(false);
		assertEquals(2, main.deviceList.size());
		// Records may come back in another order, so the device is found by address.
		int row = main.deviceList.getString2(0).equals(address) ? 0 : 1;
		BBRemoteDevice device = (BBRemoteDevice) BTBrowserMain.devices
				.elementAt(row);
		List names = new ArrayList();
		for (int i = 0; i < device.serviceRecords.size(); i++) {
			names.add(((BBServiceRecord) device.serviceRecords.elementAt(i))
					.getAttributeValue(0x0100).getValue());
		}
		assertTrue(names.containsAll(Arrays.asList(new String[] { "Chat",
				"File Drop" })));

		for (int i = 0; i < row; i++) {
			Phone.key(Canvas.DOWN);
		}
		Phone.key(Canvas.FIRE);
		Phone.showing(main.detailsUI);
		assertTrue(rows(main.detailsUI).contains("BT Name: " + peerName(address)));
		Phone.command("Back");

		// A new search finds the same addresses, which are already listed, so the list still has
		// two rows.
		Phone.search();
		assertEquals(2, main.deviceList.size());
	}
}
