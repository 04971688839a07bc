/*
 * The start: plays the host's part, with Robolectric as Android. Runs the app's real MainActivity
 * with Bluetooth on and the adjuster stand-in in range, taps the views named in -Dsteps (a view id;
 * OK or Cancel for the open dialog; id@ms to hold it that long), then prints the screen's texts
 * and the commands the adjuster received. Not part of the default test run.
 */
package adjuster;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import hk.com.solrorio.adjust.MainActivity;
import hk.com.solrorio.adjust.resource.ServiceString;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the screen that the activity asked for, as Android would. */
	public static Activity open(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The name of the drawable resource that the view's background was made from. */
	public static String background(View view) {
		return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
	}

	/** Runs what the main looper has due within the given time. */
	public static void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Presses the view, holds it for the given time, and lets it go. */
	private static void hold(View view, long millis) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(millis);
		view.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
		Adjuster adjuster = new Adjuster(ServiceString.DEVICE_VER_2, "100");
		Deque<Activity> screens = new ArrayDeque<Activity>();
		screens.push(Robolectric.buildActivity(MainActivity.class).setup().get());
		adjuster.advertise();
		shadowOf(getMainLooper()).idle();

		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.equals("OK") || step.equals("Cancel")) {
				ShadowAlertDialog.getLatestAlertDialog().getButton(step.equals("OK") ? AlertDialog.BUTTON_POSITIVE
						: AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (step.contains("@")) {
				String[] held = step.split("@");
				hold(find(screens.peek(), held[0]), Long.parseLong(held[1]));
			} else if (!step.isEmpty()) {
				find(screens.peek(), step).performClick();
			}
			idle(2000);
			if (screens.peek().isFinishing()) {
				screens.pop();
			} else if (shadowOf(screens.peek()).peekNextStartedActivity() != null) {
				screens.push(open(screens.peek()));
			}
		}

		System.out.println("screen: " + screens.peek().getLocalClassName());
		print(screens.peek().getWindow().getDecorView());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("adjuster received: " + adjuster.commands);
	}

	private static View find(Activity screen, String id) {
		return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
	}

	private static void print(View view) {
		if (view.getId() > 0 && view.getId() >> 24 == 0x7f) {
			String line = view.getResources().getResourceEntryName(view.getId());
			if (view instanceof TextView) {
				line += ": " + ((TextView) view).getText();
			}
			if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
				line += " (checked)";
			}
			if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() >> 24 == 0x7f) {
				line += " [" + background(view) + "]";
			}
			System.out.println(line);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
