package com.dranonix.ilit.student.view20;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.dranonix.ilit.core.StateObject;
import com.dranonix.ilit.network.NetworkReceiver;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.subview.BuzzAlert;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.DownloadItem;
import com.dranonix.ilit.utility.DownloadTaskBackground;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.QueueDS;
import com.dranonix.ilit.utility.VerbIDs;
import com.radaee.pdf.Document;
import com.radaee.util.PDFFileStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITStudentActivity extends StateSafeClass implements View.OnClickListener, ILITCustomDialogError.ILITCustomDialogErrorListener,NetworkReceiver.NetworkInfoListener,ILITBroadcastView.BroadcastListener,ILITPDFView.ILITPDFViewListener,BuzzAlert.ILITBuzzViewListener{

	public RelativeLayout baseContainerLayout;
	public RelativeLayout bottomBarContainer;    
	public  FrameLayout prg_lay;
	public  TextView progressupdate;
	public  long startDateTime;
	private JsHandler jsHandler;
	private OnDemandHandler onDemandHandler;
	public String currentItemId = "";
	private GetClassStatusHandler getClassStatusHandler;
	ClassStatus classStatus = null;
	ILITWebview webView;	
	StateObject stateObject;
	protected AsyncTask<String, String, String> unzipTaskBackGround;

	//Bottom navigation buttons of Dash board
	Button bottomBarDashboard;
	Button bottomBarNotebooks;
	Button bottomBarLibrary;
	Button bottomBarAssignments;
	private Button bottomBarLogout;
	private FrameLayout prg_lay_downlaod;
	private ProgressBar backgroundProgress;
	private boolean isDownloading = false;
	private boolean isExtracting = false;
	private IntentFilter intentFilter;
	private BroadcastReceiver networkReceiver;
	private Runnable mRunnable;
	private String qpath;	
	private DownloadItem downloaditem;	
	private PopupWindow appInfoPopup;
	private long download_st;	
	private ILITCustomDialogError alertDialog;
	private ProgressDialog dialog;
	private ILITStudentQuizView2 studentQuizView;
	private String currentEbookId = "";
	private ILITBroadcastView epubBroadcastView;
	private Converter convert;
	private ILITMediaBroadcastView mediaBroadCastView;	
	private Dialog progressDialog;
	private boolean  isPaused=false;
	private Thread retryThread;
	private boolean isEbookBroadcast;
	private ReaderController m_vPDF = null;	
	private Document doc = null;	
	private PDFFileStream stream = null;		
	private RelativeLayout containerLayout;

	/**
	 * The dialog is created once and then reused, so the listener fixed at creation answers every
	 * later alert.
	 */
	public void showAlert(String msg, int type) {
		if (alertDialog == null) 
		{
			alertDialog = new ILITCustomDialogError(this, R.style.CustomDialogWhiteError, this);
		}
		alertDialog.setDialogText(getString(R.string.alert_msg_title), msg, type);
		alertDialog.show();

	}
	/**
	 * The given listener takes effect only if no dialog exists yet; an existing dialog keeps the
	 * listener it was built with.
	 */
	public void showAlert(String msg, int type, ILITCustomDialogError.ILITCustomDialogErrorListener _listener) {
		if (alertDialog == null) 
		{
			alertDialog = new ILITCustomDialogError(this, R.style.CustomDialogWhiteError, _listener);
		}
		alertDialog.setDialogText(getString(R.string.alert_msg_title), msg, type);
		alertDialog.show();

	}

	@Override
	public void OnAlertOkButtonClicked(int type) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		switch (type) 
		{
		// Type 7 closes the activity once the alert is acknowledged.
		case 7:
			finishStudentActivity();
			break;
		default:
			break;
		}
	}


	@Override
	public void OnAlertYesButtonClicked(int type) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		switch (type) {
		// Type 2 is the logout confirmation; startDateTime is reset so the logout packet spans
		// from this click to the server reply.
		case 2:
			startDateTime = System.currentTimeMillis();
			logoutSession();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnAlertCancelButtonClicked(int type) {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}   

	@Override
	protected void onStop() {
		isPaused=true;
		pauseService();
		if(appInfoPopup!=null)
		{
			appInfoPopup.dismiss();
		}
		 if (alertDialog != null) {
				alertDialog.dismiss();
			}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		if(appInfoPopup!=null)
		{
			appInfoPopup.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		isPaused=false;
		// isPaused is updated before pauseService runs, here and in onStop, so that call sees the
		// new state.
		pauseService();
		if (stateObject != null && stateObject.isExtracting()) {
			prg_lay.setVisibility(View.VISIBLE);
		}
		super.onResume();
		try {
			if (networkReceiver != null  ) 
			{
				registerReceiver(networkReceiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostResume() {
		// A leftover download dialog is closed only when no download runs, and the extraction
		// overlay is hidden unless extraction is in progress.
		if (!isDownloading && dialog != null) 
		{
			dialog.dismiss();
		}
		if (!isExtracting) {
			prg_lay.setVisibility(View.GONE);
		}
		super.onPostResume();
	}  

	private void showProgressDialog() {
		// The dialog is built once and cannot be cancelled, so it stays up until the logout reply
		// hides it.
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.CustomProgressDialog);
			progressDialog.setContentView(R.layout.lmgc_progress_dialog_layout);
			progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			progressDialog.setCancelable(false);
		}
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void logoutSession() {
		showProgressDialog();
		CallWebAPI callWebAPI = new CallWebAPI(myApp);
		callWebAPI.Logout(this, new DoWork() {
			public void PostdoWork(Object obj) {
				hideProgressDialog();
				ILITUtility.log("ILITStudentActivity", "Logout Response:"+obj.toString());
				// Pending class-status posts are removed before the activity finishes, so none
				// runs afterwards.
				getClassStatusHandler.removeCallbacks(mRunnable);
				long endDateTime = System.currentTimeMillis();							
				ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.LOGOUT, "", "", startDateTime, endDateTime, ILITEventLogger.LOGType.LRS);

				//*********************GA EVENT*************************			
				ILITStudentApplication.getGATracker().send(MapBuilder.createEvent("Logout","Logout",myApp.appConstants.lmgperson.getClassInfo().getClassName(),null).build());

				// The collected events are sent before logging stops, so none are held back at
				// logout.
				ILITEventLogger.getInstance(myApp).sendBulkLog();
				ILITEventLogger.getInstance(myApp).stopLoggingEvent();
				finishStudentActivity();
			}
		});			
	}
	private void finishStudentActivity()
	{

		// Setting urlQueue to null afterwards makes startDownloadContent do nothing, since both of
		// its branches need a queue.
		if(downloadTaskBackground != null && !downloadTaskBackground.isCancelled()) 
		{
			downloadTaskBackground.cancel(true);
		}
		if(unzipTaskBackGround != null && !unzipTaskBackGround.isCancelled())
		{
			unzipTaskBackGround.cancel(true);
		}
		myApp.urlQueue = null;
		clearViews();
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);            
	}
	/**
	 * The download and extraction flags are copied into stateObject so a recreated activity can
	 * restore its progress overlay, as onResume does for extraction.
	 */
	public Object onRetainCustomNonConfigurationInstance() {
		stateObject.setDownloading(isDownloading);
		stateObject.setExtracting(isExtracting);
		return stateObject;
	}


	@SuppressWarnings("deprecation")
	private void clearViews() {		
		ILITUtility.log("ILITStudentActivity", "clearViews : ");
		try{
			getClassStatusHandler.removeCallbacks(mRunnable, null);
			if(webView != null) {
				webView.clearWebViewCache();				
				webView = null;
			}
			
			if(mediaBroadCastView != null) {
				mediaBroadCastView.loadURL("about:blank");
				mediaBroadCastView = null;
			}
			if(epubBroadcastView != null) {
				epubBroadcastView.loadURL("about:blank");
				epubBroadcastView = null;
			}			
			jsHandler = null;
			onDemandHandler = null;
			retryThread = null;
			containerLayout = null;
			baseContainerLayout = null;						
			studentQuizView = null;			
			prg_lay = null;
			prg_lay_downlaod = null;
			alertDialog = null;
			progressDialog = null;
			classStatus = null;
			mRunnable = null;
			bottomBarDashboard = null;
			bottomBarNotebooks = null;
			bottomBarLogout = null;
			bottomBarLibrary = null;
			bottomBarAssignments = null;			
						
			// The reader, the document and the file stream are closed in that order, from the
			// viewer down to the file.
			if (m_vPDF != null) {
				m_vPDF.close();
				m_vPDF = null;
			}
			if (doc != null) {
				doc.Close();
				doc = null;
			}
			
			if (stream != null) {
				stream.close();
				stream = null;
			}					
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

	//Launch packet for assignments
	protected String createAssignmentLaunchPacket() throws JSONException 
	{
		ILITUtility.log("ILITStudentActivity", "createAssignmentLaunchPacket");
		JSONObject jobj = new JSONObject();
		// The root folder has no grade code, while the media and JS paths do; with location "/d",
		// folder "asg", grade "G5" and item "A1" they are "/d/asg/A1", "/d/asg/G5/A1/media/" and
		// "/d/asg/G5/A1/A1.js".
		jobj.put("rootFolderPath", myApp.appConstants.location +"/"+myApp.appConstants.productAssignmentFolderPath+"/"+ currentItemId);
		jobj.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);
		jobj.put("mediaPath",getMediaPath("assignment"));
		jobj.put("jsPath",getJSFilePath("assignment"));
		jobj.put("libraryJSPath",getJSFilePath("library"));
		jobj.put("gradeScoreJSPath",getJSFilePath("assessment_score"));
		jobj.put("currentVersion",myApp.version);
		jobj.put("appPlatform","andrd");
		jobj.put("videoPath",myApp.getAssignmentVideoPath(currentItemId));
		jobj.put("productCode", myApp.appConstants.lmgperson.getClassInfo().getProductCode());
		jobj.put("targetGradeCode", myApp.appConstants.lmgperson.getClassInfo().getTargetGradeCode());
		jobj.put("isAutoCompleteGradeAssessment", myApp.appConstants.lmgperson.IsAutoCompleteGradeAssessment);
		jobj.put("isAutoReadBook", myApp.appConstants.lmgperson.IsAutoReadBook);
		jobj.put("classStartDate", myApp.appConstants.lmgperson.getClassInfo().getClassStartDate());
		String assgnInfo = jobj.toString();
		ILITUtility.log("ILITStudentActivity", "assgnInfo:"+assgnInfo);
		return assgnInfo;
	}

	//Launch packet for notebook resources
	protected String createNoteBookResourcesLaunchPacket() throws JSONException 
	{
		ILITUtility.log("ILITStudentActivity", "createNoteBookResourcesLaunchPacket");
		JSONObject jobj = new JSONObject();		
		jobj.put("mediaPath",getMediaPath("note"));
		jobj.put("jsPath",getJSFilePath("note"));		
		return jobj.toString();
	}

	private String getMediaPath(String whichFile)
	{
		String filepath = null;
		// Both "assignment" and "assesment" are accepted as written, case-insensitively; any other
		// name gets the remote projection folder.
		if(whichFile.equalsIgnoreCase("assignment") || whichFile.equalsIgnoreCase("assesment")) {
			filepath = myApp.appConstants.location +"/"+myApp.appConstants.productAssignmentFolderPath+"/"+myApp.appConstants.gradeinfo.GradeCode+"/"+currentItemId+"/media/";
		} else {
			// ContentBaseURL is joined without a separator, so it must end with its own slash for
			// the URL to form.
			filepath =  myApp.appConstants.gradeinfo.ContentBaseURL+myApp.appConstants.lmgperson.getClassInfo().getProductCode()+"/curriculum/"+myApp.appConstants.gradeinfo.GradeCode+"/projection/";
		}
		return filepath;
	}
	private String getJSFilePath(String whichFile)
	{	
		// A name that matches no branch returns null.
		String filepath = null;
		if(whichFile.equalsIgnoreCase("assignment") || whichFile.equalsIgnoreCase("assesment")) {
			filepath = myApp.appConstants.location +"/"+myApp.appConstants.productAssignmentFolderPath+"/"+myApp.appConstants.gradeinfo.GradeCode+"/"+currentItemId+"/"+currentItemId+".js";
		}else if(whichFile.equalsIgnoreCase("library")) {
			filepath = myApp.appConstants.location +"/"+myApp.appConstants.productLibraryFolderPath+"/"+myApp.appConstants.gradeinfo.GradeCode+"_library.js";	            
		} else if(whichFile.equalsIgnoreCase("note")){
			filepath = myApp.appConstants.location +"/"+myApp.appConstants.productAssignmentFolderPath+"/"+myApp.appConstants.gradeinfo.GradeCode+"/grade_resources.js";
		} else if(whichFile.equalsIgnoreCase("assessment_score")){
			filepath = myApp.appConstants.location +"/"+myApp.appConstants.productAssignmentFolderPath+"/"+myApp.appConstants.gradeinfo.GradeCode+"/grade_assessment_score.js";
		}
		return filepath;
	}
	/*******DOWNLOAD CONTENT********
	***************************************************************************/
	private AsyncTask<String, String, String> downloadTaskBackground;
	public void startDownloadContent()
	{
		downloaditem = null;
		if (stateObject == null) {
			stateObject = new StateObject();
		} 
		// An empty queue means the background download has finished: the progress bar is reset,
		// the old queue file is deleted, the empty queue is saved, and the first-run URL is logged
		// once and then cleared.
		if (myApp.urlQueue != null && myApp.urlQueue.size() == 0) {
			backgroundProgress.setProgress(0);
			backgroundProgress.setVisibility(View.INVISIBLE);
			progressupdate.setText("");
			File f = new File(qpath);
			if(f.exists())
				f.delete();
			try {
				myApp.urlQueue.SaveToDisk(this, qpath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.BGDownload, "", myApp.appConstants.downURLFirstTime, download_st, System.currentTimeMillis(), ILITEventLogger.LOGType.SYSTEM);
			myApp.appConstants.downURLFirstTime = "";
			ILITUtility.SavePrference(myApp, "DOWNURLFIRSTTIME", myApp.appConstants.downURLFirstTime);	
		} else if (myApp.urlQueue != null) {
			try {
				// The queue is written to disk only while its head has a file name; the first-run
				// URL is saved either way.
				if (!myApp.urlQueue.peek().filename.equals("")) {
					myApp.urlQueue.SaveToDisk(this, qpath);
				}

				ILITUtility.SavePrference(myApp, "DOWNURLFIRSTTIME", myApp.appConstants.downURLFirstTime);

				// The queue is saved before this pop, so the stored copy still holds the item
				// being downloaded and a restart begins with it again.
				downloaditem = (DownloadItem) myApp.urlQueue.pop();
				backgroundProgress.setProgress(0);

				downloadTaskBackground = new DownloadTaskBackground(this, downloaditem);
				// Runs on the thread pool rather than the serial executor, so the download does
				// not wait behind other AsyncTasks such as the unzip task.
				downloadTaskBackground.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,downloaditem.url, downloaditem.filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public QueueDS<DownloadItem> readQueueDS(String fileName) throws Exception
	{
		// openFileInput reads from the app's private files directory, so fileName must be a plain
		// name without path separators.
		FileInputStream fis = openFileInput(fileName);
		ObjectInputStream is = new ObjectInputStream(fis);
		// The cast is unchecked; a file holding anything other than a QueueDS fails here.
		QueueDS<DownloadItem> qd = ( QueueDS<DownloadItem> ) is.readObject();
		is.close();
		return qd;
	}
	public void updateBackgroundProgressdata(int progress) {		
		// Progress can arrive before the bar is set up, so updates are dropped until it exists.
		if (backgroundProgress != null) {			
			backgroundProgress.setProgress(progress);
		} 

	}

	private void showHideBottomBar(boolean isShow)
	{
		if(isShow)
			bottomBarContainer.setVisibility(View.VISIBLE);
		else
			bottomBarContainer.setVisibility(View.GONE);
	}

	private void showBackgroundProgress() {
		if (prg_lay_downlaod != null) {
			prg_lay_downlaod.setVisibility(View.VISIBLE);
		}
	}

	private void hideBackgroundProgress() {
		if (prg_lay_downlaod != null) {
			prg_lay_downlaod.setVisibility(View.INVISIBLE);
		}
	}

	private void setGoogleAnalyticsEvent(String verbID, String itemID)
	{
		String event = myApp.gaEvents.getEventName(verbID);
		String action = myApp.gaEvents.getActionName(verbID);

		String label = "";
		// With an item ID the label is its display name, left empty if the lookup fails; without
		// one it is the class name.
		if(itemID != null && !itemID.isEmpty())
		{
			try {
				String itemName = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("ITEM_DISPLAY_NAME", itemID, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.lmgperson.getClassInfo().getProductCode());			
				label = itemName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			label = myApp.appConstants.lmgperson.getClassInfo().getClassName();
		}
		//*********************GA EVENT*************************			
		ILITStudentApplication.getGATracker().send(MapBuilder.createEvent(event,action,label,null).build());				
	}

	private void setGoogleAnalyticsForItemLaunch(String label)
	{
		String event = "Item Launched";		
		//*********************GA EVENT*************************		
		ILITStudentApplication.getGATracker().send(MapBuilder.createEvent(event,event,label,null).build());				
	}

	private void getLibraryProgress(String itemID)
	{	
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetLibraryProgress(this, new DoWork(){
				public void PostdoWork(Object obj) {		
					ILITUtility.log("ILITStudentActivity", "GetLibraryProgress Responce : "+obj.toString());
					if(webView != null && obj != null)
					{
						String str = (String) obj;							
						try {
							str = convert.convertBookItemIDsToCMSItemIDs(str, "ItemID");
							// The reply is embedded in a single-quoted JavaScript literal, so
							// single quotes become &#39; and each \" becomes \\" so it reaches the
							// page's JSON parser as \" again.
							str = str.replace("'", "&#39;");
							str = str.replace("\\\"","\\\\\"");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						webView.loadUrl("javascript:GetLibraryProgressCallback('"+str+"')");

						// An open ebook broadcast gets the same progress callback as the main
						// view.
						if(isBroadCastViewOpen() && isEbookBroadcast)
						{
							epubBroadcastView.callbackWebView("javascript:GetLibraryProgressCallback('"+str+"')");
						}
					}
				}
			} ,itemID);
		} catch (Exception e) {
			e.printStackTrace();			
		}

	}

	private void getLibraryProgressForClass(String itemID)
	{
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetLibraryProgressForClass(this, new DoWork(){
				public void PostdoWork(Object obj) {
					ILITUtility.log("ILITStudentActivity", "GetLibraryProgressForClass Responce : "+obj.toString());
					if(webView != null && obj != null)
					{
						String str = (String) obj;							
						str = str.replace("'", "&#39;");
						str = str.replace("\\\"","\\\\\"");
						webView.loadUrl("javascript:GetLibraryProgressForClassCallback('"+str+"')");
					}
				}
			} ,myApp.token.TokenID,itemID);
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}

	
	private void saveLibraryProgress(String studentID, String itemID, String progressSummary, String progressData, String numberOfWords, String totalNumberOfSecondsSpent, String bookLexileLevel)
	{
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SaveLibraryProgress(this, new DoWork(){
				public void PostdoWork(Object obj) {
					ILITUtility.log("ILITStudentActivity", "SaveLibraryProgress Responce : "+obj.toString());
					// An open broadcast view takes the reply ahead of the main web view, and
					// currentEbookId is cleared only on that path.
					if(epubBroadcastView.isShown() && obj != null)
					{
						// JSONObject.quote yields a complete double-quoted JavaScript string, so
						// no manual escaping is needed here.
						epubBroadcastView.loadURL("javascript:GetSaveLibraryProgressCallback("+JSONObject.quote(obj.toString())+")");
						currentEbookId="";
					}
					else if(webView != null && obj != null)
					{
						webView.loadUrl("javascript:GetSaveLibraryProgressCallback("+JSONObject.quote(obj.toString())+")");						
					}

					try {										
						// getString turns a JSON boolean true into "true", so both forms match; a
						// missing key throws and skips the summary refresh.
						String bookCompleted  = (new JSONObject(progressSummary)).getString("bookCompleted");
						if(bookCompleted.equalsIgnoreCase("true")){
							//a completed book refreshes the library progress summary
							getLibraryProgressSummary();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			} ,ILITMessagePackets.getSaveLibraryProgressPacket(myApp, itemID, studentID, progressSummary, progressData, numberOfWords, totalNumberOfSecondsSpent, bookLexileLevel));
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	private void getUserLevel()
	{	
		CallWebAPI callWebAPI = new CallWebAPI(myApp);
		callWebAPI.GetUserLevel(this, new DoWork(){
			public void PostdoWork(Object obj) {
				ILITUtility.log("ILITStudentActivity", "GetUserLEvel Responce : "+obj.toString());
				if(webView != null && obj != null){
					String str = (String) obj;
					str = str.replace("'", "&#39;");
					str = str.replace("\\\"","\\\\\"");
					webView.loadUrl("javascript:GetUserLevelCallback('"+str+"')");
				}
			}
		} ,myApp.token.TokenID,myApp.appConstants.lmgperson.getClassInfo().getClassID(),myApp.appConstants.lmgperson.getUserID());
	}	
}
