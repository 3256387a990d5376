/*
 * Handles the error dialog's buttons: OK reloads the page for the bottom bar tab that is currently
 * selected, and Yes and Cancel do nothing.
 */
package com.dranonix.ilit.student.view20;

import android.view.View;

import com.dranonix.ilit.subview.ILITCustomDialogError;

class OnDemandAlertListener implements ILITCustomDialogError.ILITCustomDialogErrorListener {
	final ILITStudentActivity.OnDemandHandler handler;
	private final ILITStudentActivity studentActivity;
	
	OnDemandAlertListener(ILITStudentActivity.OnDemandHandler handler,ILITStudentActivity studentActivity){
		this.handler = handler;
		this.studentActivity = studentActivity;
	}
	
	@Override
	public void OnAlertYesButtonClicked(int alertType) {
		
	}
	@Override
	public void OnAlertOkButtonClicked(int alertType) {
		// Reload the page of the currently selected bottom bar tab
		if(studentActivity.bottomBarLibrary.isSelected()){
			studentActivity.webView.loadWebPage(studentActivity.libraryURL);
			studentActivity.bottomBarContainer.setVisibility(View.VISIBLE);
		}else if(studentActivity.bottomBarDashboard.isSelected()){
			studentActivity.webView.loadWebPage(studentActivity.dashboardURL);
			studentActivity.bottomBarContainer.setVisibility(View.VISIBLE);
		}else if(studentActivity.bottomBarNotebooks.isSelected()){
			studentActivity.webView.loadWebPage(studentActivity.notebookurl);
			studentActivity.bottomBarContainer.setVisibility(View.VISIBLE);
		} else if(studentActivity.bottomBarAssignments.isSelected()) {
			studentActivity.webView.loadWebPage(studentActivity.assignmentURL); 
			studentActivity.bottomBarContainer.setVisibility(View.VISIBLE);
		} else if(studentActivity.bottomBarStar.isSelected()) {
			studentActivity.webView.loadWebPage(studentActivity.connectUrl); 
			// For the star tab the star button itself is made visible, not the bottom bar
			// container.
			studentActivity.bottomBarStar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void OnAlertCancelButtonClicked(int alertType) {
		
	}
}
