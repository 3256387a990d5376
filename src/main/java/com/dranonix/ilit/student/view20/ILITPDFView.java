/*
 * Screen that shows a PDF view supplied by the caller, under a title bar with a back button.
 * attachPDFView adds the content and reports onPDFShow, and hide removes it and reports
 * onPDFHideTime. During a broadcast the back button is disabled by onBroadcastStart and enabled
 * again by onBroadcastStop. When the button is pressed, the view hides and reports whether the
 * broadcast had stopped.
 */
package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.utility.ILITUtility;

public class ILITPDFView extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout  containerView;
	private TextView titleTV;
	private Button backButton;
	ILITPDFViewListener pdfViewListener;
	private boolean isBroadcastStopped;
	private ClassStatus broadcastedInfo = null;
	private boolean hasClosedAutomatically;

	private boolean isBroadcastedPDF;

	/**
	 * Inflates nothing and sets no listener, so the view fields stay null with this constructor.
	 */
	public ILITPDFView(Context context) {
		super(context);
	}

	public ILITPDFView(Context context, ILITPDFViewListener listener) {
		super(context);
		this.pdfViewListener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ilit_pdf_layout,this);

		containerView = (RelativeLayout) view.findViewById(R.id.pdfContainerViewID);
		titleTV = (TextView) view.findViewById(R.id.titleBarID);
		backButton = (Button) view.findViewById(R.id.backButtonID);
		backButton.setOnClickListener(this);
		// Not clickable itself; clicks are handled by the back button.
		setClickable(false);
	}



	/**
	 * Clears the stopped flag for each new PDF; the listener is called without a null check, so it
	 * must be set.
	 */
	public void attachPDFView(View pdfView, String title) {
		isBroadcastStopped = false;
		// The title is parsed as HTML before it is shown.
		titleTV.setText(Html.fromHtml(title));
		containerView.addView(pdfView);
		pdfViewListener.onPDFShow();
	}

	public void resetTitle(){
		titleTV.setText("");
	}

	public interface ILITPDFViewListener {
		public void onPDFShow();
		public void onPDFHide(boolean broadcastStopped);
		public void onPDFHideTime();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backButtonID: 
			// hide runs first, so onPDFHideTime reaches the listener before onPDFHide.
			hide();
			if(pdfViewListener != null) {
				pdfViewListener.onPDFHide(isBroadcastStopped);
			}
			break;
		}
	}

	public void onBroadcastStart() {
		isBroadcastStopped = false;
		// While the broadcast runs, the back button is disabled and the user cannot close the PDF.
		backButton.setEnabled(false);
	}

	public void onBroadcastStop() {
		isBroadcastStopped = true;
		ILITUtility.log("ILITPDFViEW", "onBroadcastStop : ");
		backButton.setEnabled(true);
	}

	public void hide() {
		setVisibility(GONE);
		backButton.setEnabled(true);
		// Removing all children drops the attached PDF, so the next attachPDFView starts from an
		// empty container.
		containerView.removeAllViews();
		pdfViewListener.onPDFHideTime();
	}

	/**
	 * False only between onBroadcastStart and a later stop or hide.
	 */
	public boolean isBackbuttonEnable() {
		return backButton.isEnabled();
	}


	public boolean isHasClosedAutomatically() {
		return hasClosedAutomatically;
	}


	public void setHasClosedAutomatically(boolean hasClosedAutomatically) {
		this.hasClosedAutomatically = hasClosedAutomatically;
	}


	public ClassStatus getBroadcastedInfo() {
		return broadcastedInfo;
	}


	public void setBroadcastedInfo(ClassStatus broadcastedInfo) {
		this.broadcastedInfo = broadcastedInfo;
	}


	public boolean isBroadcastedPDF() {
		return isBroadcastedPDF;
	}


	public void setBroadcastedPDF(boolean isBroadcastedPDF) {
		this.isBroadcastedPDF = isBroadcastedPDF;
	}
}
