/*
 * Builds a title-less dialog in code with a bold "Buzz" heading, the buzz's comment and a Close
 * button. Clicking Close dismisses the dialog and then calls the listener, which may be null.
 */
package com.dranonix.ilit.subview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranonix.ilit.core.Buzz;

/**
 * Shows the teacher's buzz. Only the Close button calls onBuzzHide; a dismiss from code (a
 * broadcast starting) does not.
 */
public class BuzzAlert extends Dialog {

	public interface ILITBuzzViewListener {
		public void onBuzzHide();
	}

	public BuzzAlert(Context context, int themeResId, Buzz buzz, final ILITBuzzViewListener listener) {
		super(context, themeResId);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 20, 30, 20);
		TextView titleTV = new TextView(context);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD);
		titleTV.setText("Buzz");
		TextView messageTV = new TextView(context);
		messageTV.setPadding(0, 15, 0, 15);
		messageTV.setText(buzz.comment);
		Button closeButton = new Button(context);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss first, so the dialog is already closing when the listener runs.
				dismiss();
				if (listener != null)
					listener.onBuzzHide();
			}
		});
		layout.addView(titleTV);
		layout.addView(messageTV);
		layout.addView(closeButton);
		setContentView(layout);
	}
}
