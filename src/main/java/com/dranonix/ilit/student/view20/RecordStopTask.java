/*
 * Runs on the UI thread when recording stops, storing the recorder's file path on the activity and
 * telling the page whether the stop was manual or automatic.
 */
package com.dranonix.ilit.student.view20;

class RecordStopTask implements Runnable {
	final ILITStudentActivityRecorderListener recorderListener;
	private final boolean autoStopped;
	
	RecordStopTask(ILITStudentActivityRecorderListener recorderListener,boolean autoStopped){
		this.recorderListener = recorderListener;
		this.autoStopped = autoStopped;
	}
	
	@Override
	public void run() {
		// Storing the path lets the next start task find and delete this file.
		recorderListener.activity.filepath = recorderListener.activity.recorder.getFilePath(); 
		try {
			recorderListener.statusJson.put("recordingStatus","stopped");
			// An automatic stop overwrites the stopped status, so the page gets either stopped or
			// autostopped.
			if( autoStopped )
			recorderListener.statusJson.put("recordingStatus","autostopped");
		} catch (Exception e) {}
		recorderListener.activity.webView.loadUrl("javascript:RecordStopAudioCallback('"+recorderListener.statusJson.toString()+"')");
	}
}
