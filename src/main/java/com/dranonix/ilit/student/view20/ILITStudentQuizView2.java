/*
 * Shows a survey or poll question taken from a ClassStatus and sends the student's choice.
 * setQuestion decodes the question and builds the rows. Each row reports a tap to onRowSelected,
 * which records the index and leaves only that row checked. The submit button goes to
 * submitAnswer, which turns the index into a letter and posts it for the status's item; submit
 * stays off until a row is picked.
 */
package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.network.callservice.DoWork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Survey / poll view: the question, one CustomRow per option with a DividerView between rows, and
 * a submit button. One option can be chosen at a time; submitting sends its letter for the item
 * and locks the rows.
 */
public class ILITStudentQuizView2 extends ScrollView implements CustomRow.OnRadioButtonChangeListner {

	private TextView questionTV;
	private LinearLayout optionsLayout;
	private Button submitButton;
	private ArrayList<CustomRow> rows = new ArrayList<CustomRow>();
	private ClassStatus classStatus;
	/**
	 * -1 means no option is picked, and submitAnswer does nothing while it holds.
	 */
	private int selectedIndex = -1;

	public ILITStudentQuizView2(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 20, 30, 20);
		questionTV = new TextView(context);
		questionTV.setPadding(0, 0, 0, 20);
		optionsLayout = new LinearLayout(context);
		optionsLayout.setOrientation(LinearLayout.VERTICAL);
		submitButton = new Button(context);
		submitButton.setText("Submit");
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAnswer();
			}
		});
		layout.addView(questionTV);
		layout.addView(optionsLayout);
		layout.addView(submitButton);
		addView(layout);
	}

	/**
	 * CurrentActionData is {"QuestionInfo":"<URL-encoded JSON>"}, the decoded JSON being
	 * {"Question":"<html>","Options":["<html>", ...]}. The previous question is cleared first.
	 */
	public void setQuestion(ClassStatus status) throws JSONException {
		classStatus = status;
		// Reset before parsing, so if the JSON below throws, no old rows remain and submit stays
		// disabled.
		selectedIndex = -1;
		rows.clear();
		optionsLayout.removeAllViews();
		submitButton.setEnabled(false);
		JSONObject data = new JSONObject(status.CurrentActionData);
		// The one-argument URLDecoder.decode uses the platform charset and turns "+" into a space.
		JSONObject question = new JSONObject(URLDecoder.decode(data.getString("QuestionInfo")));
		questionTV.setText(Html.fromHtml(question.getString("Question")));
		JSONArray options = question.getJSONArray("Options");
		for (int i = 0; i < options.length(); i++) {
			// Dividers go only between rows: 4 options give 4 rows and 3 dividers.
			if (i > 0)
				optionsLayout.addView(new DividerView(getContext()));
			CustomRow row = new CustomRow(getContext());
			row.populateData(options.getString(i), i);
			row.setListener(this);
			rows.add(row);
			optionsLayout.addView(row);
		}
	}

	@Override
	public void onRowSelected(int rowIndex) {
		selectedIndex = rowIndex;
		// For example, tapping the third of four rows sets selectedIndex to 2 and unchecks the
		// other three.
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).setRadioButtonStatus(i == rowIndex);
		submitButton.setEnabled(true);
	}

	private void submitAnswer() {
		if (selectedIndex < 0)
			return;
		// 65 is 'A', so index 0 sends "A" and index 2 sends "C".
		String answer = String.valueOf((char) (selectedIndex + 65));
		ILITStudentApplication myApp = (ILITStudentApplication) getContext().getApplicationContext();
		new CallWebAPI(myApp).SaveSurveyAnswer(getContext(), new DoWork() {
			@Override
			public void PostdoWork(Object obj) {
				Log.i("ILITStudentQuizView2", "SaveSurveyAnswer : " + obj);
			}
		}, classStatus.getItemID(), answer);
		// Rows lock as soon as the request is started, not when its answer arrives; the callback
		// only logs the response.
		for (CustomRow row : rows)
			row.disableRadioButton();
		submitButton.setEnabled(false);
	}
}
