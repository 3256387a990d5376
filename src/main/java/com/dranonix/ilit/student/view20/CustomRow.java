/*
 * A single answer row for a choice list: it inflates the row layout, shows the option text beside
 * a letter label, and reports the row's index to a listener when its radio button is tapped. The
 * parent sets the listener, fills the row with populateData, and afterwards sets the checked or
 * enabled state from outside.
 */
package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonix.ilit.student.view.R;

public class CustomRow extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{
    TextView optionTV, optionIndexTV;
    RadioButton radioBtn;
    RadioGroup radiogrp;
    int optionIndex;
    OnRadioButtonChangeListner listener;

    /**
     * Inflates nothing, so the child view fields stay null; only rows built with the one-argument
     * constructor can be populated.
     */
    public CustomRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRow(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adapterView = inflater.inflate(R.layout.listview_item, this, true);
        optionIndexTV = (TextView) adapterView.findViewById(R.id.indexTV);
        optionTV = (TextView) adapterView.findViewById(R.id.optionTV);
        radioBtn = (RadioButton) adapterView.findViewById(R.id.radiobutton);
        // Uses a click listener, not a checked-change listener, so only user taps are reported; a
        // null listener means taps are ignored.
        radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                listener.onRowSelected(optionIndex);
            }
        });
    }

    public interface OnRadioButtonChangeListner{
        public void onRowSelected(int rowIndex);
    }

    /**
     * Replaces any earlier listener; passing null stops click reports.
     */
    public void setListener(OnRadioButtonChangeListner _listener){
        listener = null;
        listener = _listener;
    }

    /**
     * The index is kept for click reports and also picks the label, for example index 2 gives 'C'.
     */
    public void populateData(String data, int index){
        optionIndex = index;
        // Option letter: 0 -> 'A', 1 -> 'B', ...
        optionIndexTV.setText(String.valueOf((char)(index+65)));
        // The data is parsed as HTML, so markup in the option text is rendered and not shown
        // literally.
        optionTV.setText(Html.fromHtml(data));
    }

    /**
     * Changing the checked state here does not run the click listener, so it never reports a row
     * selection.
     */
    public void setRadioButtonStatus(boolean isSelected){
        radioBtn.setChecked(isSelected);
    }

    public void disableRadioButton() {
        radioBtn.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        System.out.println(isChecked);
    }
}
