/*
 * Runs each user job through the screens that MainActivity opens, with the Adjuster connected over
 * Robolectric's Bluetooth shadows, and checks both what the screens show and which commands
 * reached the Adjuster. Each test starts from a fresh connection made in connect() and ends with
 * close(), which tears the link down. open() follows a button's queued intent into the next
 * screen. commandsAfter() and bound() slice the Adjuster's command log so that a test checks only
 * what its own taps sent. idle() moves the main looper forward, and the app's delayed steps only
 * run then.
 */
package hk.com.solrorio.adjust;

import static adjuster.Start.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import adjuster.Adjuster;
import adjuster.Start;
import hk.com.solrorio.adjust.resource.ServiceString;

/** One test a job, through the screens as MainActivity opens them, connected to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	private final Adjuster adjuster = new Adjuster(ServiceString.DEVICE_VER_2, "100");
	private ActivityController<MainActivity> main;

	@Before
	public void connect() {
		// These static flags outlive a single test, and version1BoundsFollowTheAppsOwnFlags sets
		// maxBool, so each test must start with both flags false.
		MainActivity.maxBool = MainActivity.minBool = false;
		main = Robolectric.buildActivity(MainActivity.class).setup();
		adjuster.advertise();
		// The connect chain runs through idle(0): connection, service discovery, descriptor write,
		// START_CONNECTED, and then the status answer "VER_2,1,2,-,-", built from the Adjuster's
		// defaults.
		idle(0);
	}

	@After
	public void close() {
		// onDestroy closes the GATT and nulls the static link; if bluetoothGatt stayed set, the
		// next test's scan callback would refuse to connect.
		main.destroy();
	}

	private Activity open(int button) throws Exception {
		main.get().findViewById(button).performClick();
		// The click only queues an intent; Start.open builds and resumes the activity it names.
		return Start.open(main.get());
	}

	// the commands the adjuster received since the first n
	private List<String> commandsAfter(int n) {
		// n is usually the log size taken before the taps, so with [START_CONNECTED] logged and n
		// = 1, only the later commands are returned.
		return adjuster.commands.subList(n, adjuster.commands.size());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void startConnectsAndAsksStatus() {
		// After setup, the only command sent is the status request that onDescriptorWrite issues.
		assertEquals(asList(ServiceString.START_CONNECTED), adjuster.commands);
		assertEquals(ServiceString.DEVICE_VER_2, MainActivity.deviceVersion);
		assertEquals(1, MainActivity.unitValue);
		assertEquals(2, MainActivity.speedValue);
	}

	@Test
	public void settingsShowsAdjusterStatus() throws Exception {
		// The Adjuster reports these only in a status answer, so showing 120 and 80 requires a
		// fresh START_CONNECTED after Settings opens; idle(1500) gives it time to arrive.
		adjuster.speed = 3;
		adjuster.maximum = "120";
		adjuster.minimum = "80";
		Activity settings = open(R.id.settingButton);
		idle(1500);
		assertTrue(((RadioButton) settings.findViewById(R.id.cmRadioButton)).isChecked());
		assertEquals("cm", text(settings, R.id.maxiumUnit));
		assertEquals("120", text(settings, R.id.maxiumValue));
		assertEquals("80", text(settings, R.id.miniumValue));
		assertEquals("icon_fast_on", Start.background(settings.findViewById(R.id.fastButton)));
	}

	@Test
	public void unitSendsInchOrCm() throws Exception {
		Activity settings = open(R.id.settingButton);
		// This is counted after opening, so the commands Settings sends on open stay out of the
		// comparison.
		int sent = adjuster.commands.size();
		settings.findViewById(R.id.inRadioButton).performClick();
		// The tap sets the static unit right away, before any save.
		assertEquals(0, MainActivity.unitValue);
		assertEquals("in", text(settings, R.id.miniumUnit));
		settings.findViewById(R.id.cmRadioButton).performClick();
		assertEquals(asList(ServiceString.UNIT_A_FUNCTION, ServiceString.UNIT_B_FUNCTION), commandsAfter(sent));
	}

	@Test
	public void speedSendsAndLightsItsIcon() throws Exception {
		Activity settings = open(R.id.settingButton);
		int sent = adjuster.commands.size();
		settings.findViewById(R.id.fastButton).performClick();
		assertEquals("icon_fast_on", Start.background(settings.findViewById(R.id.fastButton)));
		settings.findViewById(R.id.normalButton).performClick();
		settings.findViewById(R.id.slowButton).performClick();
		assertEquals("icon_slow_on", Start.background(settings.findViewById(R.id.slowButton)));
		assertEquals("icon_medium", Start.background(settings.findViewById(R.id.normalButton)));
		assertEquals("icon_fast", Start.background(settings.findViewById(R.id.fastButton)));
		// The three taps send SPEED_3, SPEED_2 and SPEED_1 in tap order; the Adjuster applies the
		// last one, so its speed ends at 1.
		assertEquals(asList(ServiceString.SPEED_3_FUNCTION, ServiceString.SPEED_2_FUNCTION, ServiceString.SPEED_1_FUNCTION),
				commandsAfter(sent));
		assertEquals(1, adjuster.speed);
	}

	// taps the bound button, answers its dialog, and waits for the screen's refresh, 1.5 s after the click
	private List<String> bound(Activity settings, int button, int answer) {
		int sent = adjuster.commands.size();
		settings.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		// 2000 ms passes the screen's refresh, which comes 1.5 s after the click.
		idle(2000);
		return commandsAfter(sent);
	}

	// Cancel sends nothing; OK sets the bound, then clears it, and the screen shows the adjuster's answer
	private void boundJob(int button, int value, String set, String clear) throws Exception {
		Activity settings = open(R.id.settingButton);
		idle(1500);
		// Cancel sends nothing.
		assertEquals(asList(), bound(settings, button, AlertDialog.BUTTON_NEGATIVE));
		// OK sends the set command followed by a status request.
		assertEquals(asList(set, ServiceString.START_CONNECTED), bound(settings, button, AlertDialog.BUTTON_POSITIVE));
		// The Adjuster copies its height "100" into the bound.
		assertEquals("100", text(settings, value));
		// A second OK on a bound that is already set sends the clear command, which brings the
		// value back to "-".
		assertEquals(asList(clear, ServiceString.START_CONNECTED), bound(settings, button, AlertDialog.BUTTON_POSITIVE));
		assertEquals("-", text(settings, value));
	}

	@Test
	public void maximumBoundSetsAndClearsAfterOk() throws Exception {
		boundJob(R.id.upBoundButton, R.id.maxiumValue, ServiceString.SET_UPBOUND_FUNCTION, ServiceString.CLEAR_UPBOUND_FUNCTION);
	}

	@Test
	public void minimumBoundSetsAndClearsAfterOk() throws Exception {
		boundJob(R.id.downBoundButton, R.id.miniumValue, ServiceString.SET_DOWNBOUND_FUNCTION, ServiceString.CLEAR_DOWNBOUND_FUNCTION);
	}

	@Test
	public void version1BoundsFollowTheAppsOwnFlags() throws Exception {
		// VER_1 with a maximum of "120" already reported: the first OK still sends SET, because
		// maxBool starts false, so the reported bound does not choose the command.
		adjuster.version = ServiceString.DEVICE_VER_1;
		adjuster.maximum = "120";
		Activity settings = open(R.id.settingButton);
		idle(1500);
		assertEquals(ServiceString.SET_UPBOUND_FUNCTION,
				bound(settings, R.id.upBoundButton, AlertDialog.BUTTON_POSITIVE).get(0));
		assertTrue(MainActivity.maxBool);
		assertEquals(ServiceString.CLEAR_UPBOUND_FUNCTION,
				bound(settings, R.id.upBoundButton, AlertDialog.BUTTON_POSITIVE).get(0));
		assertEquals(false, MainActivity.maxBool);
	}

	@Test
	public void saveKeepsUnitToastsAndReturnsOk() throws Exception {
		Activity settings = open(R.id.settingButton);
		settings.findViewById(R.id.inRadioButton).performClick();
		// Forcing the unit back to 1 shows that saving reapplies the chosen inch unit rather than
		// keeping whatever the static held.
		MainActivity.unitValue = 1;
		settings.findViewById(R.id.submitButton).performClick();
		assertEquals(0, MainActivity.unitValue);
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void closeButtonsCloseSettingsAndReset() throws Exception {
		Activity settings = open(R.id.settingButton);
		settings.findViewById(R.id.settingCloseButton).performClick();
		assertTrue(settings.isFinishing());
		Activity reset = open(R.id.resetScreenButton);
		reset.findViewById(R.id.resetCloseButton).performClick();
		assertTrue(reset.isFinishing());
	}

	@Test
	public void resetHoldSendsResetThenDownEvery400ms() throws Exception {
		Activity reset = open(R.id.resetScreenButton);
		ImageButton button = reset.findViewById(R.id.resetButton);
		int sent = adjuster.commands.size();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(asList(ServiceString.RESET2_FUNCTION), commandsAfter(sent));
		// Pressing sends RESET2 at once and darkens the button with argb(150,0,0,0) using
		// SRC_ATOP.
		assertEquals(new PorterDuffColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
		idle(1000);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
		idle(2000);
		// Held for 1000 ms, the repeat every 400 ms fires at 400 and 800, which gives two DOWN
		// commands; after release, the next 2000 ms add none.
		assertEquals(asList(ServiceString.RESET2_FUNCTION, ServiceString.DOWN_FUNCTION, ServiceString.DOWN_FUNCTION),
				commandsAfter(sent));
		assertEquals("Down button click", ShadowToast.getTextOfLatestToast());
	}
}
