/*
 * Builds a live ServiceRecord over a Hashtable and checks what BBServiceRecord does with it. The
 * copy is deep, answers come from the live record while it is set and from the copy after, and an
 * unknown element tag reads back as null. assertElementEquals compares two elements by type,
 * walking sequences and alternatives child by child.
 */
package net.lornenor.btgallery.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.DataElement;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import org.junit.Test;

public class BBServiceRecordTest {

	/** A live record holding one attribute of each element type that BBServiceRecord copies. */
	static ServiceRecord liveRecord() {
		// A sequence of four: two integers, a null and an alternative holding a URL, so the copy
		// must recurse two levels.
		DataElement seq = new DataElement(DataElement.DATSEQ);
		seq.addElement(new DataElement(DataElement.U_INT_1, 200));
		seq.addElement(new DataElement(DataElement.INT_8, -7));
		seq.addElement(new DataElement(DataElement.NULL));
		DataElement alt = new DataElement(DataElement.DATALT);
		alt.addElement(new DataElement(DataElement.URL, "http://localhost/"));
		seq.addElement(alt);

		final Hashtable attributes = new Hashtable();
		attributes.put(new Integer(0x0001), seq);
		attributes.put(new Integer(0x0100), new DataElement(
				DataElement.STRING, "Chat"));
		attributes.put(new Integer(0x0200), new DataElement(true));
		attributes.put(new Integer(0x0300), new DataElement(DataElement.UUID,
				new UUID("102030405060708090A0B0C0D0E0F010", false)));
		// The 64-bit and 128-bit types hold their values as byte arrays of 8 and 16 bytes.
		attributes.put(new Integer(0x0400), new DataElement(
				DataElement.U_INT_8, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		attributes.put(new Integer(0x0401), new DataElement(
				DataElement.INT_16, new byte[16]));
		// getAttributeIDs returns the ids in this order, which the copy's attributeIds must match.
		final int[] ids = { 0x0001, 0x0100, 0x0200, 0x0300, 0x0400, 0x0401 };

		return new ServiceRecord() {
			public DataElement getAttributeValue(int attrID) {
				// Each call returns the same stored element, so a change made through one call is
				// seen by the next.
				return (DataElement) attributes.get(new Integer(attrID));
			}

			public RemoteDevice getHostDevice() {
				return null;
			}

			public int[] getAttributeIDs() {
				return ids;
			}

			public boolean populateRecord(int[] attrIDs) {
				return false;
			}

			public String getConnectionURL(int requiredSecurity,
					boolean mustBeMaster) {
				return null;
			}

			public void setDeviceServiceClasses(int classes) {
			}

			public boolean setAttributeValue(int attrID, DataElement attrValue) {
				return false;
			}
		};
	}

	/** Every attribute of the record equals the live record's, down to each element. */
	static void assertSameValues(ServiceRecord live, BBServiceRecord record) {
		int[] ids = live.getAttributeIDs();
		// The copy keeps the id array in the live record's order.
		assertArrayEquals(ids, record.attributeIds);
		for (int i = 0; i < ids.length; i++) {
			assertElementEquals(live.getAttributeValue(ids[i]),
					(DataElement) record.map.get(new Integer(ids[i])));
		}
	}

	static void assertElementEquals(DataElement expected, DataElement actual) {
		int type = expected.getDataType();
		assertEquals(type, actual.getDataType());
		// Sequences and alternatives must match in size, then child by child, recursing.
		if (type == DataElement.DATSEQ || type == DataElement.DATALT) {
			assertEquals(expected.getSize(), actual.getSize());
			Enumeration e = (Enumeration) expected.getValue();
			Enumeration a = (Enumeration) actual.getValue();
			while (e.hasMoreElements()) {
				assertElementEquals((DataElement) e.nextElement(),
						(DataElement) a.nextElement());
			}
		} else if (type == DataElement.BOOL) {
			assertEquals(expected.getBoolean(), actual.getBoolean());
		} else if (type == DataElement.U_INT_8 || type == DataElement.U_INT_16
				|| type == DataElement.INT_16) {
			// These types hold byte arrays, so they are compared element by element rather than by
			// equals.
			assertArrayEquals((byte[]) expected.getValue(), (byte[]) actual
					.getValue());
		} else if (type == DataElement.NULL) {
		} else if (type == DataElement.URL || type == DataElement.STRING
				|| type == DataElement.UUID) {
			assertEquals(expected.getValue(), actual.getValue());
		} else {
			// The remaining types here are integers, compared as long.
			assertEquals(expected.getLong(), actual.getLong());
		}
	}

	@Test
	public void deepCopyKeepsEveryElementType() {
		ServiceRecord live = liveRecord();
		BBServiceRecord record = new BBServiceRecord(live);
		assertSameValues(live, record);

		// the copy is deep: a change to the live record does not reach it
		live.getAttributeValue(0x0001).addElement(new DataElement(
				DataElement.NULL));
		// The live sequence now has five elements; the copy still has its four.
		assertEquals(4, ((DataElement) record.map.get(new Integer(0x0001)))
				.getSize());
	}

	@Test
	public void answersFromTheLiveRecordWhileItHasOne() {
		ServiceRecord live = liveRecord();
		BBServiceRecord record = new BBServiceRecord(live);
		// While originalServiceRecord is set, the live record's own element comes back.
		assertSame(live.getAttributeValue(0x0100), record
				.getAttributeValue(0x0100));

		// With no live record, the answer comes from the copied map.
		record.originalServiceRecord = null;
		assertEquals("Chat", record.getAttributeValue(0x0100).getValue());
		assertSame(record.map.get(new Integer(0x0100)), record
				.getAttributeValue(0x0100));
	}

	@Test
	public void anUnknownElementTagReadsBackAsNull() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Only an int tag is written, one that matches none of the types the reader handles.
		new DataOutputStream(bytes).writeInt(0x7777);

		BBServiceRecord record = new BBServiceRecord(liveRecord());
		assertNull(record.deep_deserialize_data_element(new DataInputStream(
				new ByteArrayInputStream(bytes.toByteArray()))));
	}
}
