package hk.com.solrorio.adjust;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hk.com.solrorio.adjust.reset.ResetActivity;
import hk.com.solrorio.adjust.resource.ServiceString;
import hk.com.solrorio.adjust.setting.SettingActivity;

/**
 * Launcher screen. Opens Settings and Reset, and owns the Bluetooth LE link to the adjuster: the
 * adjuster's status and the characteristic that commands are written to are static, so the other
 * screens reach them through this class.
 */
public class MainActivity extends Activity {

	// 0 means inches and 1 means cm
	public static int unitValue;
	// 1..3, slow to fast
	public static int speedValue;
	// height text, "-" when no bound is set
	public static String maximumBound = "-";
	public static String minimumBound = "-";
	// bound state tracked by the app for VER_1 devices
	public static boolean maxBool;
	public static boolean minBool;
	public static String deviceVersion = ServiceString.DEVICE_VER_1;

	// The status the adjuster answers START_CONNECTED with: VERSION,UNIT,SPEED,MAXIMUM,MINIMUM
	private static final Pattern STATUS = Pattern.compile("(" + ServiceString.DEVICE_VER_1 + "|"
			+ ServiceString.DEVICE_VER_2 + "),([01]),([1-3]),([^,]+),([^,]+)");

	// the descriptor that turns a characteristic's notifications on at the device
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static BluetoothGatt bluetoothGatt;
	// null until the adjuster is connected and its services are discovered
	private static BluetoothGattCharacteristic characteristic;

	private BluetoothAdapter bluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		addListenerOnButton();

		bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		bluetoothAdapter.startLeScan(leScanCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bluetoothAdapter.stopLeScan(leScanCallback);
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
		bluetoothGatt = null;
		characteristic = null;
	}

	public void addListenerOnButton() {
		findViewById(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// SettingActivity answers RESULT_OK on save
				startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), 1);
			}
		});
		findViewById(R.id.resetScreenButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, ResetActivity.class));
			}
		});
	}

	// connects the first device that advertises the adjuster's service
	private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (bluetoothGatt == null && ServiceString.hasService(scanRecord, ServiceString.TRANSFER_SERVICE_UUID_IN_DISCOVERED)) {
				bluetoothAdapter.stopLeScan(this);
				bluetoothGatt = device.connectGatt(MainActivity.this, false, gattCallback);
			}
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			characteristic = gatt.getService(UUID.fromString(ServiceString.TRANSFER_SERVICE_UUID))
					.getCharacteristic(UUID.fromString(ServiceString.TRANSFER_CHARACTERISTIC_UUID_1));
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(config);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// notifications are on: ask the adjuster for its status
			writeCharacteristic(ServiceString.START_CONNECTED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic changed) {
			// A notification of another form changes nothing.
			Matcher status = STATUS.matcher(changed.getStringValue(0));
			if (status.matches()) {
				deviceVersion = status.group(1);
				unitValue = Integer.parseInt(status.group(2));
				speedValue = Integer.parseInt(status.group(3));
				maximumBound = status.group(4);
				minimumBound = status.group(5);
			}
		}
	};

	// writes the command's ASCII bytes to the adjuster; sends nothing while none is connected
	public static void writeCharacteristic(String command) {
		if (characteristic == null) {
			return;
		}
		characteristic.setValue(command);
		bluetoothGatt.writeCharacteristic(characteristic);
	}
}
