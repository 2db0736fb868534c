/*
 * Stand-in for another phone in range: a device on BlueCove's emulator that an inquiry finds, whose
 * name and device class the emulator server reads from bluecove.emulator.properties, and that
 * offers two named serial port services, each waiting in acceptAndOpen().
 */
package peer;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.EmulatorTestsHelper;

public class PeerDevice implements Runnable {

	public static final String[] ADDRESSES = { "0B1000000011", "0B1000000012" };

	public static final String[] SERVICES = {
			"102030405060708090A0B0C0D0E0F010;name=Chat",
			"102030405060708090A0B0C0D0E0F020;name=File Drop" };

	final String address;

	PeerDevice(String address) {
		this.address = address;
	}

	/**
	 * Starts a peer device at each address, each on a thread with its own emulated stack.
	 */
	public static void start() {
		for (int i = 0; i < ADDRESSES.length; i++) {
			new Thread(new PeerDevice(ADDRESSES[i])).start();
		}
	}

	public void run() {
		try {
			EmulatorTestsHelper.useThreadLocalEmulator(null, address);
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			for (int i = 0; i < SERVICES.length; i++) {
				final StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector
						.open("btspp://localhost:" + SERVICES[i]);
				// the record is published at the first acceptAndOpen()
				new Thread() {
					public void run() {
						try {
							while (true) {
								notifier.acceptAndOpen().close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The stand-in side for the phone emulator in another JVM: BlueCove's emulator server, then
	 * the peer devices.
	 */
	public static void main(String[] args) throws Exception {
		com.intel.bluetooth.rmi.Server.start(null);
		start();
	}
}
