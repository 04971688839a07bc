/*
 * Shows the settings screen for unit, speed and upper and lower height bounds. Values live in
 * static fields on MainActivity, and each change is sent as a command string through
 * MainActivity.writeCharacteristic. onCreate binds the views first, fills them from the shared
 * fields, then asks the device for status. That request sends the start command after 500 ms and
 * redraws 1000 ms later from whatever the shared fields then hold. The bound buttons choose
 * between set and clear commands behind a confirm dialog; save stores the unit and finishes with
 * RESULT_OK.
 */
package hk.com.solrorio.adjust.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.solrorio.adjust.MainActivity;
import hk.com.solrorio.adjust.R;
import hk.com.solrorio.adjust.listener.ButtonHighlighterOnTouchListener;
import hk.com.solrorio.adjust.resource.ServiceString;

public class SettingActivity extends Activity {

	private ImageButton closeButton;

	// RadioGroup initialize
	private RadioGroup heightRadioGroup;
	private RadioButton inRadioButton;
	private RadioButton cmRadioButton;

	private TextView maxiumValue;
	private TextView miniumValue;
	private TextView maxiumUnit;
	private TextView miniumUnit;

	private ImageButton upBoundButton;
	private ImageButton downBoundButton;

	private ImageButton fastButton;
	private ImageButton normalButton;
	private ImageButton slowButton;

	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_2015);
		// Must run before loadValue, which dereferences the views these helpers look up.
		addListenerOnButton();

		loadValue();

		loadValueFromDevice();
	}

	public void loadValue() {
		// Only 0 (inches) and 1 (cm) are handled; any other value leaves the radio group and unit
		// labels unchanged.
		switch (MainActivity.unitValue) {
			case 0:
				// The change listener is already attached, so checking a button that isn't checked
				// yet also fires it and sends the unit command to the device again.
				heightRadioGroup.check(inRadioButton.getId());
				maxiumUnit.setText("in");
				miniumUnit.setText("in");
				break;
			case 1:
				heightRadioGroup.check(cmRadioButton.getId());
				maxiumUnit.setText("cm");
				miniumUnit.setText("cm");
				break;
		}

		// show max min height
		setMaxMinHeight();
		// set speed value
		configSpeedButtonImage();
	}

	public void addListenerOnButton() {
		// unit
		addHeightRadioGroup();

		// speed
		addSpeedButton();

		// max min height
		addTextView();
		addBackBtn();

		// up
		addUpBoundButton();
		// down
		addDownBoundButton();

		// save
		addSubmitButton();
	}

	/**
	 * Only looks up the four labels; setMaxMinHeight and the unit listener fill them.
	 */
	public void addTextView() {
		maxiumValue = findViewById(R.id.maxiumValue);
		miniumValue = findViewById(R.id.miniumValue);

		maxiumUnit = findViewById(R.id.maxiumUnit);
		miniumUnit = findViewById(R.id.miniumUnit);
	}

	/**
	 * Only OK sends the command. commandId picks the follow-up: 3100 and 3200 mark the max or min
	 * bound as set on VER_1 devices, while 3300 and 3400 store "-" as the bound and clear that
	 * flag. Every case also requests a fresh status.
	 */
	public void ShowMsgDialog(String msgTitle, String msgBody, final String value, final int commandId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setTitle(msgTitle);
		builder.setMessage(msgBody).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// The command is written before the follow-up; a commandId outside the four cases
				// only sends it.
				MainActivity.writeCharacteristic(value);
				switch (commandId) {
				case (3100):
					loadValueFromDevice();
					if (MainActivity.deviceVersion.equals(ServiceString.DEVICE_VER_1)) {
						MainActivity.maxBool = true;
					}
					break;
				case (3200):
					loadValueFromDevice();
					if (MainActivity.deviceVersion.equals(ServiceString.DEVICE_VER_1)) {
						MainActivity.minBool = true;
					}
					break;
				case (3300):
					// Storing "-" makes later redraws show no bound and, on versions other than
					// VER_1, makes the next tap offer the set command.
					MainActivity.maximumBound = "-";
					loadValueFromDevice();
					if (MainActivity.deviceVersion.equals(ServiceString.DEVICE_VER_1)) {
						MainActivity.maxBool = false;
					}
					break;
				case (3400):
					MainActivity.minimumBound = "-";
					loadValueFromDevice();
					if (MainActivity.deviceVersion.equals(ServiceString.DEVICE_VER_1)) {
						MainActivity.minBool = false;
					}
					break;
				}
			}
		}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	// request status from device
	public void loadValueFromDevice() {
		// Nothing here cancels the posts, so each call queues its own full round: the start
		// command at 500 ms and loadValue at 1500 ms after the call.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.writeCharacteristic(ServiceString.START_CONNECTED);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadValue();
					}
				}, 1000);
			}
		}, 500);
	}
	
	/**
	 * A null bound is shown as "-", the same text used for a cleared bound.
	 */
	public void setMaxMinHeight() {
		// set maximum value
		if (MainActivity.maximumBound != null) {
			maxiumValue.setText(MainActivity.maximumBound);
		}
		else {
			maxiumValue.setText("-");
		}
		// set minimum value
		if (MainActivity.minimumBound != null) {
			miniumValue.setText(MainActivity.minimumBound);
		}
		else {
			miniumValue.setText("-");
		}
	}

	public String returnResourceStringById(int id) {
		return getResources().getString(id);
	}

// Max Height

	// add up bound button listener
	public void addUpBoundButton() {
		// get up button from layout
		upBoundButton = findViewById(R.id.upBoundButton);
		// The highlighter only greys the background and returns false, so the click listener still
		// receives the tap.
		upBoundButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(upBoundButton));
		upBoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// VER_1 devices keep the set state in maxBool; other versions infer it from
				// maximumBound, where "-" means no bound.
				if (MainActivity.deviceVersion.equals(ServiceString.DEVICE_VER_1)) {
					// Example: with maxBool false a tap shows the set prompt with 3100; confirming
					// sends SET_UPBOUND and sets maxBool true, so the next tap offers clearing
					// with 3300.
					if (!MainActivity.maxBool) {
						// display set up-bound message
						ShowMsgDialog(returnResourceStringById(R.string.warning), returnResourceStringById(R.string.setMaxHeight),
								ServiceString.SET_UPBOUND_FUNCTION, 3100);
	
					} else {
						// display cancel up-bound message
						ShowMsgDialog(returnResourceStringById(R.string.warning), returnResourceStringById(R.string.cancelMaxHeight),
								ServiceString.CLEAR_UPBOUND_FUNCTION, 3300);
					}
				}
				else if (MainActivity.maximumBound.equals("-")) {
					// display set up-bound message
					ShowMsgDialog(returnResourceStringById(R.string.warning), returnResourceStringById(R.string.setMaxHeight),
							ServiceString.SET_UPBOUND_FUNCTION, 3100);
	
				} else {
					// display cancel up-bound message
					ShowMsgDialog(returnResourceStringById(R.string.warning), returnResourceStringById(R.string.cancelMaxHeight),
							ServiceString.CLEAR_UPBOUND_FUNCTION, 3300);
				}
			}
		});
	}

	// add down bound listener
	public void addDownBoundButton() {
		// get down button from layout
		downBoundButton = findViewById(R.id.downBoundButton);
		// Mirrors the upper-bound button, using minBool, minimumBound and codes 3200 and 3400.
		downBoundButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(downBoundButton));
		downBoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MainActivity.deviceVersion.equals(ServiceString.DEVICE_VER_1)) {
					if (!MainActivity.minBool) {
						// display set down-bound message
						ShowMsgDialog(returnResourceStringById(R.string.warning), returnResourceStringById(R.string.setMinHeight),
								ServiceString.SET_DOWNBOUND_FUNCTION, 3200);
	
					} else {
						// display cancel down-bound message
						ShowMsgDialog(returnResourceStringById(R.string.warning), returnResourceStringById(R.string.cancelMinHeight),
								ServiceString.CLEAR_DOWNBOUND_FUNCTION, 3400);
					}
				}
				else if (MainActivity.minimumBound.equals("-")) {
					// display set down-bound message
					ShowMsgDialog(returnResourceStringById(R.string.warning), returnResourceStringById(R.string.setMinHeight),
							ServiceString.SET_DOWNBOUND_FUNCTION, 3200);
	
				} else {
					// display cancel down-bound message
					ShowMsgDialog(returnResourceStringById(R.string.warning), returnResourceStringById(R.string.cancelMinHeight),
							ServiceString.CLEAR_DOWNBOUND_FUNCTION, 3400);
				}
			}
		});

	}

// Buttons Setting

	// unit change listener
	public void addHeightRadioGroup() {
		// get RadioGroup from layout
		heightRadioGroup = findViewById(R.id.heightRadioGroup);
		inRadioButton = findViewById(R.id.inRadioButton);
		cmRadioButton = findViewById(R.id.cmRadioButton);

		heightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Any checked id other than the inch button counts as cm, including -1 from a cleared
			// group.
			public void onCheckedChanged(RadioGroup group, int optionId) {
				if (optionId == inRadioButton.getId()) {
					// The shared field, the labels and the device are all updated at once, before
					// save is pressed.
					MainActivity.unitValue = 0;
					maxiumUnit.setText("in");
					miniumUnit.setText("in");
					// unit in
					MainActivity.writeCharacteristic(ServiceString.UNIT_A_FUNCTION);

				} else {
					MainActivity.unitValue = 1;
					maxiumUnit.setText("cm");
					miniumUnit.setText("cm");
					// unit cm
					MainActivity.writeCharacteristic(ServiceString.UNIT_B_FUNCTION);
				}
			}
		});
	}

	// speed change listener
	public void addSpeedButton() {
		// get fast_button from layout
		fastButton = findViewById(R.id.fastButton);
		// add button listener
		fastButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Speed 3 is fast, 2 normal and 1 slow; configSpeedButtonImage uses the same
				// mapping to highlight the active button.
				MainActivity.speedValue = 3;
				MainActivity.writeCharacteristic(ServiceString.SPEED_3_FUNCTION);
				configSpeedButtonImage();
			}
		});

		// get normal_button from layout
		normalButton = findViewById(R.id.normalButton);
		// add button listener
		normalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.speedValue = 2;
				MainActivity.writeCharacteristic(ServiceString.SPEED_2_FUNCTION);
				configSpeedButtonImage();
			}
		});

		// get slow_button from layout
		slowButton = findViewById(R.id.slowButton);
		// add button listener
		slowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.speedValue = 1;
				MainActivity.writeCharacteristic(ServiceString.SPEED_1_FUNCTION);
				configSpeedButtonImage();
			}
		});
	}

	// configuration of speed button
	public void configSpeedButtonImage() {
		// One button gets its _on image; a value outside 1 to 3 leaves the current images as they
		// are.
		switch (MainActivity.speedValue) {
			case 1:
				fastButton.setBackgroundResource(R.drawable.icon_fast);
				normalButton.setBackgroundResource(R.drawable.icon_medium);
				slowButton.setBackgroundResource(R.drawable.icon_slow_on);
				break;
			case 2:
				fastButton.setBackgroundResource(R.drawable.icon_fast);
				normalButton.setBackgroundResource(R.drawable.icon_medium_on);
				slowButton.setBackgroundResource(R.drawable.icon_slow);
				break;
			case 3:
				fastButton.setBackgroundResource(R.drawable.icon_fast_on);
				normalButton.setBackgroundResource(R.drawable.icon_medium);
				slowButton.setBackgroundResource(R.drawable.icon_slow);
				break;
		}
	}

	// add submit listener
	public void addSubmitButton() {
		// get submit button from layout
		submitButton = findViewById(R.id.submitButton);
		// add button listener
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
	}

	// store the selected unit and return to the main activity
	public void save() {
		// If height display is in inch
		if (heightRadioGroup.getCheckedRadioButtonId() == inRadioButton.getId()) {
			// Reads the radio group rather than unitValue, but the change listener already stored
			// the same result.
			MainActivity.unitValue = 0;
		}
		// If height display is in cm
		else {
			MainActivity.unitValue = 1;
		}
		// Update Toast
		Toast msg = Toast.makeText(getBaseContext(), R.string.Save, Toast.LENGTH_LONG);
		msg.show();

		// return result to main activity
		Intent intent = new Intent();
		// The Intent carries no extras; the caller gets only RESULT_OK, and values travel through
		// MainActivity's static fields.
		setResult(RESULT_OK, intent);
		// finish comes before overridePendingTransition so the slide animation applies to this
		// exit.
		finish();
		overridePendingTransition(R.anim.slide_out_up, R.anim.slide_out_down);
	}

// bottom bar button

	// add back button listener
	public void addBackBtn() {
		// get close button from layout
		closeButton = findViewById(R.id.settingCloseButton);
		// add button listener
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No result is set here, so the caller gets the default cancelled result; commands
				// already sent to the device still stand.
				onBackPressed();
				overridePendingTransition(R.anim.slide_out_up, R.anim.slide_out_down);
			}
		});
	}

}
