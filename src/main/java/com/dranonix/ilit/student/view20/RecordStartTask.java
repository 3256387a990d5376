/*
 * Runs on the UI thread when recording starts, deleting the previous recording file and releasing
 * the player before a new recording begins.
 */
package com.dranonix.ilit.student.view20;

import java.io.File;

class RecordStartTask implements Runnable {
	final ILITStudentActivityRecorderListener recorderListener;
	
	RecordStartTask(ILITStudentActivityRecorderListener recorderListener){
		this.recorderListener = recorderListener;
	}
	
	@Override
	public void run() {
		// Discard the previous recording before a new one starts
		if (recorderListener.activity.filepath.trim().length() > 0) {
			File f = new File(recorderListener.activity.filepath);
			if (f.isFile() && f.exists()) {
				f.delete();
			}
			if (recorderListener.activity.playAudio!= null) {
				recorderListener.activity.playAudio.clearResource();
			}
			// Clearing the path means a second start does not try to delete the file again.
			recorderListener.activity.filepath = "";
		}
	}
}
