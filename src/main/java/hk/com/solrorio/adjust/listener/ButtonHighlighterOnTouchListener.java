package hk.com.solrorio.adjust.listener;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Darkens the single view it was built for while pressed and restores it on release or cancel.
 * Only one of the three fields is set; when neither the image nor the text view is set, the button
 * branch runs.
 */
public class ButtonHighlighterOnTouchListener implements View.OnTouchListener {
	/**
	 * An alpha of 0 with the default SRC_ATOP mode leaves the pixels unchanged, so this works as
	 * "no filter".
	 */
	private static final int TRANSPARENT_GREY = Color.argb(0, 0, 0, 0);
	private static final int FILTERED_GREY = Color.argb(150, 0, 0, 0);

	Button buttonView;
	ImageView imageView;
	TextView textView;

	public ButtonHighlighterOnTouchListener(ImageView imageView) {
		this.imageView = imageView;
	}

	public ButtonHighlighterOnTouchListener(TextView textView) {
		this.textView = textView;
	}

	public ButtonHighlighterOnTouchListener(Button buttonView) {
		this.buttonView = buttonView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent m) {
		if (imageView != null) {
			if (m.getAction() == MotionEvent.ACTION_DOWN) {
				// set the color to below grey if the button is pressed
				this.imageView.setColorFilter(FILTERED_GREY);
			} else if (m.getAction() == MotionEvent.ACTION_UP) {
				// return back to transparent
				this.imageView.setColorFilter(TRANSPARENT_GREY);
			} else if (m.getAction() == MotionEvent.ACTION_CANCEL) {
				// return back to transparent
				this.imageView.setColorFilter(TRANSPARENT_GREY);
			}
		} else if (textView != null) {
			// loop through all available drawable(left, top, right, bottom) for this TextView
			for (Drawable btnDraw : this.textView.getCompoundDrawables()) {
				// if the drawable available
				if (btnDraw != null) {
					// Null slots among the compound drawables (left, top, right, bottom) are
					// skipped.
					if (m.getAction() == MotionEvent.ACTION_DOWN) {
						// set the color to below grey if the button is pressed
						btnDraw.setColorFilter(FILTERED_GREY, PorterDuff.Mode.SRC_ATOP);
					} else if (m.getAction() == MotionEvent.ACTION_UP) {
						// return back to transparent
						btnDraw.setColorFilter(TRANSPARENT_GREY, PorterDuff.Mode.SRC_ATOP);
					}  else if (m.getAction() == MotionEvent.ACTION_CANCEL) {
						// return back to transparent
						btnDraw.setColorFilter(TRANSPARENT_GREY, PorterDuff.Mode.SRC_ATOP);
					}
				}
			}
		} else {
			// MULTIPLY darkens the background. Release clears the filter rather than setting a
			// transparent colour.
			if (m.getAction() == MotionEvent.ACTION_DOWN) {
				// set the color to below grey if the button is pressed
				this.buttonView.getBackground().setColorFilter(FILTERED_GREY, PorterDuff.Mode.MULTIPLY);
			} else if (m.getAction() == MotionEvent.ACTION_UP) {
				// return back to transparent
				this.buttonView.getBackground().clearColorFilter();
			} else if (m.getAction() == MotionEvent.ACTION_CANCEL) {
				// return back to transparent
				this.buttonView.getBackground().clearColorFilter();
			}
		}
		// False leaves the event unconsumed, so the view's own click handling still runs.
		return false;
	}
}
