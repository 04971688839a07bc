/*
 * Forwards each touch event to every registered listener in registration order, so one view can
 * combine several touch behaviours.
 */
package hk.com.solrorio.adjust.listener;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CompositeListener implements View.OnTouchListener {
	private List<View.OnTouchListener> registeredListeners = new ArrayList<View.OnTouchListener>();

	public void registerListener(View.OnTouchListener onTouchListener) {
		registeredListeners.add(onTouchListener);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		for (View.OnTouchListener onTouchListener : registeredListeners) {
			onTouchListener.onTouch(v, e);
		}

		// Inner results are dropped; false leaves the event to the view.
		return false;
	}
}
