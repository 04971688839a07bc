/*
 * Shows the reset screen. Pressing the reset button sends the RESET2 command once, then repeats
 * the down command every 400 ms until the finger lifts or the gesture is cancelled, while the
 * button is greyed. Commands are passed to MainActivity.writeCharacteristic. The close button goes
 * back with a slide animation.
 */
package hk.com.solrorio.adjust.reset;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import hk.com.solrorio.adjust.MainActivity;
import hk.com.solrorio.adjust.R;
import hk.com.solrorio.adjust.listener.ButtonHighlighterOnTouchListener;
import hk.com.solrorio.adjust.listener.CompositeListener;
import hk.com.solrorio.adjust.resource.ServiceString;

public class ResetActivity extends Activity {
	private ImageButton resetButton;
	private ImageButton closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_main);

		addListenerOnButton();
	}

	public void addListenerOnButton() {
		addResetBtn();
		addBackBtn();
	}

	public void addResetBtn() {
		resetButton = findViewById(R.id.resetButton);

		CompositeListener composite = new CompositeListener();
		composite.registerListener(new View.OnTouchListener() {

			// Non-null only while a press is active; it also stops a second DOWN from starting
			// another repeat loop.
			private Handler mHandler;

			// Runnable to send commands to your bluetooth device
			Runnable mAction = new Runnable() {

				@Override
				public void run() {
					// Each run shows a toast, sends one down command and re-posts itself 400 ms
					// later, so the loop ends only through removeCallbacks.
					callShortToast("Down button click");
					writeCharacteristic(ServiceString.DOWN_FUNCTION);
					// Set here the time to delay between the commands.
					mHandler.postDelayed(this, 400);
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					if (mHandler != null)
						return true;
					// Example: a 1 s hold sends RESET2 at 0 ms and down commands at 400 and 800
					// ms; the run due at 1200 ms is removed on UP.
					writeCharacteristic(ServiceString.RESET2_FUNCTION);
					mHandler = new Handler();

					mHandler.postDelayed(mAction, 400);

					break;
				case MotionEvent.ACTION_CANCEL:
					if (mHandler == null)
						return true;
					// Without removeCallbacks the pending run would keep re-posting itself.
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					break;
				case MotionEvent.ACTION_UP:
					if (mHandler == null)
						return true;
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					break;
				}

				return false;
			}

		});
		// Registered second, so the command logic runs before the grey highlight.
		composite.registerListener(new ButtonHighlighterOnTouchListener(resetButton));
		resetButton.setOnTouchListener(composite);
	}

	public void addBackBtn() {
		closeButton = findViewById(R.id.resetCloseButton);
		// add button listener
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
				overridePendingTransition(R.anim.slide_out_up, R.anim.slide_out_down);

			}
		});
	}

	public void writeCharacteristic(String s) {
		MainActivity.writeCharacteristic(s);
	}

	public void callShortToast(final String msg) {
		final Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
		// cancel the toast after a short delay
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, 500);
	}
}
