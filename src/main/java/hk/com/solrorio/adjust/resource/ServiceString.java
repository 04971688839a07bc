package hk.com.solrorio.adjust.resource;

import org.apache.commons.lang3.ArrayUtils;

public class ServiceString {

	// OE Bluetooth UUID
	public static final String TRANSFER_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
	/**
	 * Uses the same format hasService produces: 32 uppercase hex digits with no dashes.
	 */
	public static final String TRANSFER_SERVICE_UUID_IN_DISCOVERED = "00000000303030303030313034315849";
	
	// OE Bluetooth Characteristic
	public static final String TRANSFER_CHARACTERISTIC_UUID_1 = "0000ffe1-0000-1000-8000-00805f9b34fb";
	
	// Height Adjuster command

	// up function
	public static final String UP_FUNCTION = "HAT001AQ";

	// up function - preset
	public static final String SET_UPBOUND_FUNCTION = "HAT003UE";
	// up function - clear
	public static final String CLEAR_UPBOUND_FUNCTION = "HAT003DU";

	// down function
	public static final String DOWN_FUNCTION = "HAT002BW";

	// down function - preset
	public static final String SET_DOWNBOUND_FUNCTION = "HAT004DR";
	// down function - clear
	public static final String CLEAR_DOWNBOUND_FUNCTION = "HAT004DD";

	// set height function
	public static final String SET_HEIGHT_A_FUNCTION = "HAT005S1";
	public static final String SET_HEIGHT_B_FUNCTION = "HAT006S2";
	public static final String SET_HEIGHT_C_FUNCTION = "HAT007S3";

	// go to height function
	public static final String GOTO_HEIGHT_A_FUNCTION = "HAT008G1";
	public static final String GOTO_HEIGHT_B_FUNCTION = "HAT009G2";
	public static final String GOTO_HEIGHT_C_FUNCTION = "HAT010G3";

	// reset
	public static final String RESET_FUNCTION = "HAT011RT";
	public static final String RESET2_FUNCTION = "HAT021RS";

	// unit change function
	public static final String UNIT_A_FUNCTION = "HAT012IN";
	public static final String UNIT_B_FUNCTION = "HAT013CM";

	// speed change function
	public static final String SPEED_1_FUNCTION = "HAT014P1";
	public static final String SPEED_2_FUNCTION = "HAT015P2";
	public static final String SPEED_3_FUNCTION = "HAT016P3";

	// sen on function
	public static final String SEN_1_FUNCTION = "HAT017S0";
	public static final String SEN_2_FUNCTION = "HAT018S1";
	public static final String SEN_3_FUNCTION = "HAT019S2";
	public static final String SEN_4_FUNCTION = "HAT020S3";

	// App start function
	public static final String START_CONNECTED = "HATSTART";
	
	// Device Version Value
	public final static String DEVICE_VER_1 = "VER_1";
	public final static String DEVICE_VER_2 = "VER_2";

	// Height A Tag
	public final static String HEIGHT_A_LABEL = "heightALabel";
	// Height B Tag
	public final static String HEIGHT_B_LABEL = "heightBLabel";
	// Height C Tag
	public final static String HEIGHT_C_LABEL = "heightCLabel";

	/**
	 * Two characters per byte, high nibble first. For example, {0x0A, (byte) 0xFF} gives "0AFF",
	 * and an empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking turns the signed byte into 0..255. Without it, negative bytes would give a
			// negative array index.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	// compares the reversed 128-bit service UUID found at bytes 13..28 of the scan record
	public static boolean hasService(byte[] scanRecord, String myServiceID) {
		try {
			// The end index is exclusive, so this takes 16 bytes. A short record yields a shorter
			// array and no match. A null record or a null ID ends in the catch and returns false.
			byte[] sub = ArrayUtils.subarray(scanRecord, 13, 29);
			// Bluetooth advertising data stores 128-bit UUIDs little-endian. Reversing gives the
			// usual big-endian text order.
			ArrayUtils.reverse(sub);
			String discoveredServiceID = bytesToHex(sub);
			return myServiceID.equals(discoveredServiceID);
		} catch (Exception e) {
			return false;
		}
	}
}
