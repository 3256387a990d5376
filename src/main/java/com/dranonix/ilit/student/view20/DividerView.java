/*
 * Separator row that inflates the seperator layout into itself when built; it has no state or
 * behaviour beyond that layout.
 */
package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dranonix.ilit.student.view.R;

public class DividerView extends RelativeLayout {

	public DividerView(Context context) {

		super(context);
		
		LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		layoutinflater.inflate(R.layout.seperator, this, true);
		
	}

}
