/*
 * Implements ServiceRecord in two modes: wrapping a record found by service discovery, where
 * queries go to that record, or standing alone after a stream load, where answers come from
 * attributeIds and map. The wrapping constructor copies every attribute into map by rebuilding
 * each DataElement recursively, and serialize writes that copy. The stream format is the attribute
 * count, then for each attribute its id and a tagged element. A tagged element is its type as an
 * int followed by a payload chosen by that type, with sequences and alternatives giving their
 * child count and then each child in the same form.
 */
package net.lornenor.btgallery.browser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.DataElement;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public class BBServiceRecord implements ServiceRecord {

	public RemoteDevice hostDevice;
	public int attributeIds[] = new int[] {};
	/**
	 * Maps each Integer attribute id to its copied or loaded DataElement.
	 */
	public Hashtable map = new Hashtable();
	/**
	 * The wrapped live record; null after a stream load, which makes the getters answer from the
	 * copied data.
	 */
	public ServiceRecord originalServiceRecord = null;

	public BBServiceRecord(ServiceRecord record) {
		originalServiceRecord = record;

		hostDevice = record.getHostDevice();
		attributeIds = record.getAttributeIDs();

		deep_copy_service_record(record);
	}

	public BBServiceRecord(BBRemoteDevice device, DataInputStream data_in) {
		hostDevice = device;
		originalServiceRecord = null;

		deserialize(data_in);
	}

	/**
	 * Prefers the live record; otherwise looks the id up in map, giving null for an id that was
	 * not loaded.
	 */
	public DataElement getAttributeValue(int attribute) {
		if (originalServiceRecord != null)
			return originalServiceRecord.getAttributeValue(attribute);

		return (DataElement) map.get(new Integer(attribute));
	}

	public RemoteDevice getHostDevice() {
		if (originalServiceRecord != null)
			return originalServiceRecord.getHostDevice();

		return hostDevice;
	}

	public int[] getAttributeIDs() {
		if (originalServiceRecord != null)
			return originalServiceRecord.getAttributeIDs();

		return attributeIds;
	}

	// custimization of features

	private void deep_copy_service_record(ServiceRecord srecord) {
		// Copies only the ids the live record reported, so map keys match attributeIds.
		for (int i = 0; i < attributeIds.length; i++) {
			DataElement element = srecord.getAttributeValue(attributeIds[i]);
			DataElement copy_element = deep_copy_data_element(element,
					attributeIds[i]);
			map.put(new Integer(attributeIds[i]), copy_element);
		}
	}

	private DataElement deep_copy_data_element(DataElement element,
			int attr_id) {
		int type = element.getDataType();

		// A sequence or alternative yields an Enumeration of children, each copied recursively
		// into a new container of the same type.
		if (type == DataElement.DATSEQ || type == DataElement.DATALT) {

			DataElement copy_element = new DataElement(type);

			Enumeration enum_obj = (Enumeration) element.getValue();

			while (enum_obj.hasMoreElements()) {

				DataElement e = (DataElement) enum_obj.nextElement();

				copy_element.addElement(deep_copy_data_element(e, attr_id));
			}

			return copy_element;

		} else if (type == DataElement.U_INT_1 || type == DataElement.U_INT_2
				|| type == DataElement.U_INT_4
				|| type == DataElement.INT_1 || type == DataElement.INT_2
				|| type == DataElement.INT_4 || type == DataElement.INT_8) {

			// Every integer type here fits in a long, so one getLong call covers them all.
			return new DataElement(type, element.getLong());

		} else if (type == DataElement.NULL) {

			return new DataElement(type);

		} else if (type == DataElement.URL || type == DataElement.STRING) {

			String s = (String) element.getValue();

			return new DataElement(type, s);

		} else if (type == DataElement.BOOL) {

			return new DataElement(element.getBoolean());

		} else if (type == DataElement.U_INT_8 || type == DataElement.U_INT_16
				|| type == DataElement.INT_16) {

			// The 64-bit unsigned and 128-bit types are held as byte arrays and are passed
			// straight to the new element.
			byte[] value = (byte[]) element.getValue();

			return new DataElement(type, value);

		} else if (type == DataElement.UUID) {

			UUID u = (UUID) element.getValue();

			return new DataElement(type, u);

		} else {
			// Any other type yields null.
			return null;
		}
	}

	// persistence functions for BBServiceRecord

	public void serialize(DataOutputStream data_out) {
		try {
			// The count comes first so deserialize can size attributeIds before reading.
			data_out.writeInt(attributeIds.length);

			for (int i = 0; i < attributeIds.length; i++) {
				// 4 bytes among data_out

				data_out.writeInt(attributeIds[i]);

				// DataElement
				DataElement element = (DataElement) map.get(new Integer(
						attributeIds[i]));

				deep_serialize_data_element(element, data_out);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deep_serialize_data_element(DataElement element,
			DataOutputStream data_out) {
		try {
			int type = element.getDataType();

			// The type goes first so the reader can pick how to read the payload; a NULL element
			// has no payload.
			data_out.writeInt(type);

			if (type == DataElement.DATSEQ || type == DataElement.DATALT) {

				// The child count tells the reader how many nested elements belong to this
				// container.
				data_out.writeInt(element.getSize());

				Enumeration enum_obj = (Enumeration) element.getValue();

				while (enum_obj.hasMoreElements()) {
					DataElement e = (DataElement) enum_obj.nextElement();
					deep_serialize_data_element(e, data_out);
				}

			} else if (type == DataElement.U_INT_1
					|| type == DataElement.U_INT_2
					|| type == DataElement.U_INT_4
					|| type == DataElement.INT_1
					|| type == DataElement.INT_2 || type == DataElement.INT_4
					|| type == DataElement.INT_8) {

				data_out.writeLong(element.getLong());

			} else if (type == DataElement.NULL) {

				// do nothing.

			} else if (type == DataElement.URL || type == DataElement.STRING) {

				String s = (String) element.getValue();
				data_out.writeUTF(s);

			} else if (type == DataElement.BOOL) {

				data_out.writeBoolean(element.getBoolean());

			} else if (type == DataElement.U_INT_8
					|| type == DataElement.U_INT_16
					|| type == DataElement.INT_16) {
				byte[] value = (byte[]) element.getValue();

				// The length goes before the bytes because the 64-bit and 128-bit types differ in
				// size.
				data_out.writeInt(value.length);
				data_out.write(value);

			} else if (type == DataElement.UUID) {

				UUID u = (UUID) element.getValue();
				// The UUID is written as its string form.
				data_out.writeUTF(u.toString());

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deserialize(DataInputStream data_in) {

		try {
			int len = data_in.readInt();
			// Replaces attributeIds with an array of the stored length; elements go into the
			// existing map.
			attributeIds = new int[len];

			for (int i = 0; i < attributeIds.length; i++) {
				// 4 bytes among data_out
				attributeIds[i] = data_in.readInt();

				// DataElement
				DataElement element = deep_deserialize_data_element(data_in);
				map.put(new Integer(attributeIds[i]), element);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads each type the way deep_serialize_data_element writes it; an unknown type or any read
	 * error gives null.
	 */
	public DataElement deep_deserialize_data_element(DataInputStream data_in) {
		try {
			int type = data_in.readInt();

			if (type == DataElement.DATSEQ || type == DataElement.DATALT) {

				int len = data_in.readInt();

				DataElement element = new DataElement(type);

				for (int i = 0; i < len; i++) {

					element.addElement(deep_deserialize_data_element(data_in));
				}
				return element;

			} else if (type == DataElement.U_INT_1
					|| type == DataElement.U_INT_2
					|| type == DataElement.U_INT_4
					|| type == DataElement.INT_1
					|| type == DataElement.INT_2 || type == DataElement.INT_4
					|| type == DataElement.INT_8) {

				return new DataElement(type, data_in.readLong());

			} else if (type == DataElement.UUID) {

				// new UUID(text, false) parses the stored string as a 128-bit value.
				return new DataElement(type, new UUID(data_in.readUTF(), false));

			} else if (type == DataElement.U_INT_8
					|| type == DataElement.U_INT_16
					|| type == DataElement.INT_16) {
				// The stored length sizes the buffer, and readFully either fills it completely or
				// throws.
				byte buffer[] = new byte[data_in.readInt()];
				data_in.readFully(buffer);

				return new DataElement(type, buffer);

			} else if (type == DataElement.URL || type == DataElement.STRING) {

				return new DataElement(type, data_in.readUTF());

			} else if (type == DataElement.BOOL) {

				return new DataElement(data_in.readBoolean());

			} else if (type == DataElement.NULL) {

				return new DataElement(type);

			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// platform specific implementations

	public boolean populateRecord(int[] attrIDs) throws IOException {
		// Without a live record these calls have nothing to act on, so they return false or null
		// or do nothing.
		if (originalServiceRecord != null)
			return originalServiceRecord.populateRecord(attrIDs);
		return false;
	}

	public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
		if (originalServiceRecord != null)
			return originalServiceRecord.getConnectionURL(requiredSecurity, mustBeMaster);
		return null;
	}

	public void setDeviceServiceClasses(int classes) {
		if (originalServiceRecord != null)
			originalServiceRecord.setDeviceServiceClasses(classes);
	}

	public boolean setAttributeValue(int attrID, DataElement attrValue) {
		if (originalServiceRecord != null)
			return originalServiceRecord.setAttributeValue(attrID, attrValue);

		return false;
	}
}
