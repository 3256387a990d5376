package com.dranonix.ilit.subview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Info popup of the login screen: a PopupWindow around the given content, shown at a point in the
 * window and closed by a tap outside it.
 */
public class ILITPopupView {

	private PopupWindow popupWindow;

	public ILITPopupView(Context context, View contentView, int width, int height, int animStyle) {
		popupWindow = new PopupWindow(contentView, width, height, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(animStyle);
	}

	public void showPopup(View anchor, int x, int y) {
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/** Called on every login view measure pass, so it does nothing when the popup is closed. */
	public void dismisWindow() {
		if (popupWindow.isShowing())
			popupWindow.dismiss();
	}

	public boolean getPopUpStatus() {
		return popupWindow.isShowing();
	}
}
