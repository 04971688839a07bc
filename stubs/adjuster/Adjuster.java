/*
 * Stand-in for the height adjuster, a Bluetooth LE serial device; not a rebuild of it. It drives
 * Robolectric's Bluetooth shadows: advertises to the app's LE scan, accepts the app's GATT
 * connection, keeps every command written to it and answers HATSTART with its status.
 */
package adjuster;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import hk.com.solrorio.adjust.resource.ServiceString;

public class Adjuster {
	public static final String ADDRESS = "00:11:22:33:44:55";

	// every command received, in order
	public final List<String> commands = new ArrayList<String>();
	// the adjuster's state as the commands set it
	public String version;
	public String height;
	public int unit = 1;
	public int speed = 2;
	public String maximum = "-";
	public String minimum = "-";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic characteristic;

	public Adjuster(String version, String height) {
		this.version = version;
		this.height = height;
	}

	/** A scan record whose bytes 13..28 carry the service id, least significant byte first. */
	public static byte[] scanRecord(String serviceId) {
		byte[] record = new byte[29];
		for (int i = 0; i < 16; i++) {
			record[28 - i] = (byte) Integer.parseInt(serviceId.substring(2 * i, 2 * i + 2), 16);
		}
		return record;
	}

	public void advertise() {
		advertise(scanRecord(ServiceString.TRANSFER_SERVICE_UUID_IN_DISCOVERED));
	}

	/** Hands every registered LE scan callback this adjuster with the given scan record. */
	public void advertise(byte[] scanRecord) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, scanRecord);
		}
	}

	// runs inside connectGatt; the connection is reported later, as a phone would
	private void accept(BluetoothGatt newGatt) {
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		gatt = newGatt;
		app = shadow.getGattCallback();
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(ServiceString.TRANSFER_SERVICE_UUID),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(UUID.fromString(ServiceString.TRANSFER_CHARACTERISTIC_UUID_1),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(characteristic);
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				app.onCharacteristicWrite(g, c, status);
				hear(c.getStringValue(0));
			}
		});
		handler.post(() -> shadow.notifyConnection(ADDRESS));
	}

	private void hear(String command) {
		commands.add(command);
		switch (command) {
			case ServiceString.UNIT_A_FUNCTION: unit = 0; break;
			case ServiceString.UNIT_B_FUNCTION: unit = 1; break;
			case ServiceString.SPEED_1_FUNCTION: speed = 1; break;
			case ServiceString.SPEED_2_FUNCTION: speed = 2; break;
			case ServiceString.SPEED_3_FUNCTION: speed = 3; break;
			case ServiceString.SET_UPBOUND_FUNCTION: maximum = height; break;
			case ServiceString.CLEAR_UPBOUND_FUNCTION: maximum = "-"; break;
			case ServiceString.SET_DOWNBOUND_FUNCTION: minimum = height; break;
			case ServiceString.CLEAR_DOWNBOUND_FUNCTION: minimum = "-"; break;
			case ServiceString.START_CONNECTED:
				notifyApp(version + "," + unit + "," + speed + "," + maximum + "," + minimum);
				break;
		}
	}

	/**
	 * Sends the text to the app as a notification of the characteristic, from the main looper, once
	 * the app has turned notifications on.
	 */
	public void notifyApp(final String text) {
		if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, characteristic.getDescriptors().get(0).getValue())) {
			return;
		}
		handler.post(() -> {
			characteristic.setValue(text);
			app.onCharacteristicChanged(gatt, characteristic);
		});
	}
}
