/*
 * Checks the smaller rules the user jobs depend on: scan-record matching and hex text, scan
 * filtering, dropping commands while unlinked, the status pattern, the reset button's guard, and
 * the two touch listeners. Unlike JobsTest, start() does not advertise, so each test decides
 * whether the Adjuster connects and when. Tests that need a link call advertise() and then idle(0)
 * themselves. close() destroys MainActivity, which clears the static link between tests.
 */
package hk.com.solrorio.adjust;

import static adjuster.Start.idle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adjuster.Adjuster;
import adjuster.Start;
import hk.com.solrorio.adjust.listener.ButtonHighlighterOnTouchListener;
import hk.com.solrorio.adjust.listener.CompositeListener;
import hk.com.solrorio.adjust.resource.ServiceString;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * DARK and CLEAR are the two filters the listeners set on press and on release.
	 */
	private static final PorterDuffColorFilter DARK = new PorterDuffColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
	private static final PorterDuffColorFilter CLEAR = new PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);

	private final Adjuster adjuster = new Adjuster(ServiceString.DEVICE_VER_2, "100");
	private ActivityController<MainActivity> main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void close() {
		main.destroy();
	}

	private static MotionEvent event(int action) {
		return MotionEvent.obtain(0, 0, action, 0, 0, 0);
	}

	@Test
	public void hasServiceReadsTheReversedIdAtBytes13To28() {
		// The 16 id bytes fill indices 13..28, so the record must be at least 29 bytes long; the
		// 28-byte copy, a null record and a changed byte 13 must each fail.
		byte[] record = new byte[29];
		byte[] id = { 0x49, 0x58, 0x31, 0x34, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0, 0, 0, 0 };
		System.arraycopy(id, 0, record, 13, 16);
		assertTrue(ServiceString.hasService(record, ServiceString.TRANSFER_SERVICE_UUID_IN_DISCOVERED));
		assertFalse(ServiceString.hasService(Arrays.copyOf(record, 28), ServiceString.TRANSFER_SERVICE_UUID_IN_DISCOVERED));
		assertFalse(ServiceString.hasService(null, ServiceString.TRANSFER_SERVICE_UUID_IN_DISCOVERED));
		record[13] = 0;
		assertFalse(ServiceString.hasService(record, ServiceString.TRANSFER_SERVICE_UUID_IN_DISCOVERED));
		// Each byte becomes two uppercase hex digits, so {0x0A, 0xFF} gives "0AFF".
		assertEquals("0AFF", ServiceString.bytesToHex(new byte[] { 0x0A, (byte) 0xFF }));
		assertEquals("", ServiceString.bytesToHex(new byte[0]));
	}

	@Test
	public void otherDevicesAreIgnoredAndNothingIsSentBeforeTheLink() {
		// A record carrying a different service id leaves bluetoothGatt null, so there is no
		// connection.
		adjuster.advertise(Adjuster.scanRecord("0000FFE000001000800000805F9B34FB"));
		idle(0);
		// Without a characteristic, writeCharacteristic returns early, so UP never reaches the
		// Adjuster's log.
		MainActivity.writeCharacteristic(ServiceString.UP_FUNCTION);
		assertEquals(asList(), adjuster.commands);
		adjuster.advertise();
		idle(0);
		assertEquals(asList(ServiceString.START_CONNECTED), adjuster.commands);
	}

	@Test
	public void onlyAWellFormedStatusIsKept() {
		adjuster.advertise();
		idle(0);
		// Each of these fails the pattern: VER_3 matches neither version, unit 2 is outside [01],
		// speed 4 is outside [1-3], one string has four fields, another has six (the bound groups
		// exclude commas and matches() needs the whole text), and the last is empty.
		for (String status : asList("VER_3,0,3,90,-", "VER_1,2,3,90,-", "VER_1,0,4,90,-", "VER_1,0,3,90", "VER_1,0,3,90,-,-", "")) {
			adjuster.notifyApp(status);
		}
		idle(0);
		// State is still the setup answer, VER_2 with unit 1 and speed 2.
		assertEquals(asList(ServiceString.DEVICE_VER_2, 1, 2, "-", "-"), asList(MainActivity.deviceVersion,
				MainActivity.unitValue, MainActivity.speedValue, MainActivity.maximumBound, MainActivity.minimumBound));
		adjuster.notifyApp("VER_1,0,3,90,-");
		idle(0);
		// "-" is accepted as a bound, and a well-formed status replaces all five fields.
		assertEquals(asList(ServiceString.DEVICE_VER_1, 0, 3, "90", "-"), asList(MainActivity.deviceVersion,
				MainActivity.unitValue, MainActivity.speedValue, MainActivity.maximumBound, MainActivity.minimumBound));
	}

	@Test
	public void resetIgnoresASecondPressAndStopsOnCancel() throws Exception {
		adjuster.advertise();
		idle(0);
		main.get().findViewById(R.id.resetScreenButton).performClick();
		Activity reset = Start.open(main.get());
		ImageView button = reset.findViewById(R.id.resetButton);
		button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
		// The second press is ignored, so only one RESET2 is sent.
		button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
		idle(500);
		// Cancelling at 500 ms stops the repeat after the single DOWN at 400 ms; the following
		// 1000 ms add nothing.
		button.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL));
		assertEquals(CLEAR, button.getColorFilter());
		idle(1000);
		assertEquals(asList(ServiceString.START_CONNECTED, ServiceString.RESET2_FUNCTION, ServiceString.DOWN_FUNCTION),
				adjuster.commands);
	}

	@Test
	public void highlighterDarkensEachCompoundDrawableWhilePressed() {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		Drawable left = new ColorDrawable(Color.WHITE);
		Drawable bottom = new ColorDrawable(Color.WHITE);
		text.setCompoundDrawables(left, null, null, bottom);
		ButtonHighlighterOnTouchListener highlighter = new ButtonHighlighterOnTouchListener(text);
		// onTouch returns false, so the view still gets the event; the null top and right slots
		// are skipped.
		assertFalse(highlighter.onTouch(text, event(MotionEvent.ACTION_DOWN)));
		assertEquals(asList(DARK, DARK), asList(left.getColorFilter(), bottom.getColorFilter()));
		highlighter.onTouch(text, event(MotionEvent.ACTION_UP));
		assertEquals(asList(CLEAR, CLEAR), asList(left.getColorFilter(), bottom.getColorFilter()));
	}

	@Test
	public void highlighterDarkensButtonBackgroundWhilePressed() {
		Button button = new Button(RuntimeEnvironment.getApplication());
		button.setBackground(new ColorDrawable(Color.WHITE));
		ButtonHighlighterOnTouchListener highlighter = new ButtonHighlighterOnTouchListener(button);
		// A Button's background is darkened with MULTIPLY, not SRC_ATOP.
		assertFalse(highlighter.onTouch(button, event(MotionEvent.ACTION_DOWN)));
		assertEquals(new PorterDuffColorFilter(Color.argb(150, 0, 0, 0), PorterDuff.Mode.MULTIPLY),
				button.getBackground().getColorFilter());
		highlighter.onTouch(button, event(MotionEvent.ACTION_UP));
		// Releasing removes the background's filter entirely, while compound drawables get CLEAR
		// instead.
		assertNull(button.getBackground().getColorFilter());
	}

	@Test
	public void compositePassesEachEventToAllAndConsumesNone() {
		final List<String> heard = new ArrayList<String>();
		CompositeListener composite = new CompositeListener();
		composite.registerListener((v, e) -> heard.add("first " + e.getAction()));
		composite.registerListener((v, e) -> heard.add("second " + e.getAction()));
		assertFalse(composite.onTouch(null, event(MotionEvent.ACTION_DOWN)));
		composite.onTouch(null, event(MotionEvent.ACTION_UP));
		// Listeners are called in the order they were registered; 0 and 1 are ACTION_DOWN and
		// ACTION_UP.
		assertEquals(asList("first 0", "second 0", "first 1", "second 1"), heard);
	}
}
