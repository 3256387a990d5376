/*
 * Receives audio recorder events and passes start, stop and progress work to Runnable tasks on the
 * activity's UI thread. One statusJson object is shared and changed by each stop or error, and its
 * text is sent to the page's RecordStopAudioCallback. Errors are not posted to the UI thread; they
 * report a denied status and show an alert directly.
 */
package com.dranonix.ilit.student.view20;

import com.dranonix.ilit.audiolib.RecorderEvent;

import org.json.JSONObject;

class ILITStudentActivityRecorderListener implements RecorderEvent {
	final ILITStudentActivity activity;
	/**
	 * The same object is reused, so each report overwrites recordingStatus instead of building new
	 * JSON.
	 */
	JSONObject statusJson ;
	
	ILITStudentActivityRecorderListener(ILITStudentActivity activity){
		this.activity = activity;
		statusJson = new JSONObject();
	}
	@Override
	public void onStopRecording(boolean autoStopped) { 
		activity.runOnUiThread(new RecordStopTask(ILITStudentActivityRecorderListener.this,autoStopped));
	}

	@Override
	public void onStartRecording() {
		activity.runOnUiThread(new RecordStartTask(ILITStudentActivityRecorderListener.this));
	}

	@Override
	public void onProgressUpdate() {
		activity.runOnUiThread(new RecordProgressTask(ILITStudentActivityRecorderListener.this));
	}

	@Override
	public void onError(String message) {
		try {
			// A failed put is ignored, and the callback still sends whatever the object holds.
			statusJson.put("recordingStatus","denied");
		} catch (Exception e) {}
		// The JSON text is placed inside single quotes in the script call.
		activity.webView.loadUrl("javascript:RecordStopAudioCallback('"+statusJson.toString()+"')");
		activity.showAlert(message, 3);
	}
}
