package com.dranonix.ilit.subview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.dranonix.ilit.core.DistrictItem;

import java.util.ArrayList;

/**
 * District field of the login screen: typing filters the district names, picking one selects it.
 */
public class CustomAutoCompleteView extends AutoCompleteTextView {

	private ArrayList<DistrictItem> entries = new ArrayList<DistrictItem>();
	private DistrictItem selectedEntry;

	public CustomAutoCompleteView(Context context) {
		super(context);
		setSingleLine(true);
		setThreshold(1);
		setHint("District");
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedEntry = (DistrictItem) parent.getItemAtPosition(position);
			}
		});
	}

	public void setEntries(ArrayList<DistrictItem> list) {
		entries = list;
		setAdapter(new ArrayAdapter<DistrictItem>(getContext(), android.R.layout.simple_dropdown_item_1line, list));
	}

	/** The picked district while the text still names it (or a district whose name was typed), else null. */
	public DistrictItem getSelectEntry() {
		String text = getText().toString().trim();
		if (selectedEntry != null && selectedEntry.toString().equals(text))
			return selectedEntry;
		for (DistrictItem item : entries) {
			if (item.toString().equalsIgnoreCase(text))
				return item;
		}
		return null;
	}

	public void setSelectedEntry(DistrictItem item) {
		selectedEntry = item;
		setText(item.toString(), false);
	}

	public void setStatus(boolean enabled) {
		setEnabled(enabled);
	}
}
