package com.dranonix.ilit.subview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog with a title, a message and the buttons of its alert type: types 2 (leave session)
 * and 10 (retry) show Yes + Cancel, every other type shows OK. Each button reports the type last
 * given to setDialogText; a button closes the dialog before it reports.
 */
public class ILITCustomDialogError extends Dialog implements View.OnClickListener {

	private ILITCustomDialogErrorListener listener;
	private TextView titleTV, messageTV;
	private Button okButton, yesButton, cancelButton;
	private int alertType;

	public interface ILITCustomDialogErrorListener {
		public void OnAlertYesButtonClicked(int type);
		public void OnAlertOkButtonClicked(int type);
		public void OnAlertCancelButtonClicked(int type);
	}

	public ILITCustomDialogError(Context context, int themeResId, ILITCustomDialogErrorListener _listener) {
		super(context, themeResId);
		listener = _listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 20, 30, 20);
		titleTV = new TextView(context);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD);
		messageTV = new TextView(context);
		messageTV.setPadding(0, 15, 0, 15);
		layout.addView(titleTV);
		layout.addView(messageTV);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		yesButton = addButton(buttons, "Yes");
		cancelButton = addButton(buttons, "Cancel");
		okButton = addButton(buttons, "OK");
		layout.addView(buttons);
		setContentView(layout);
	}

	private Button addButton(LinearLayout parent, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setDialogText(String title, String msg, int type) {
		alertType = type;
		titleTV.setText(title);
		messageTV.setText(msg);
		boolean question = (type == 2 || type == 10);
		yesButton.setVisibility(question ? View.VISIBLE : View.GONE);
		cancelButton.setVisibility(question ? View.VISIBLE : View.GONE);
		okButton.setVisibility(question ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener == null)
			return;
		if (v == yesButton)
			listener.OnAlertYesButtonClicked(alertType);
		else if (v == cancelButton)
			listener.OnAlertCancelButtonClicked(alertType);
		else
			listener.OnAlertOkButtonClicked(alertType);
	}
}
