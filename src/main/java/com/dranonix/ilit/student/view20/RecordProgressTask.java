/*
 * Runs on the UI thread for each recorder progress update; its run body is empty, so progress
 * events change nothing.
 */
package com.dranonix.ilit.student.view20;

class RecordProgressTask implements Runnable {
	final ILITStudentActivityRecorderListener recorderListener;
	
	RecordProgressTask(ILITStudentActivityRecorderListener recorderListener){
		this.recorderListener = recorderListener;
	}
	
	@Override
	public void run() {
	}
}
