package com.dranonix.ilit.student.view20;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.dranonix.ilit.audiolib.Recorder;
import com.dranonix.ilit.network.NetworkReceiver;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.subview.BuzzAlert;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITOnDemandDownload;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.VerbIDs;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.util.PDFFileStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Major View class for handling the WebView related functionality,
 * including the PDF View used for rendering PDF books.
 */
public class ILITStudentActivity extends StateSafeClass  implements 
View.OnClickListener, ILITCustomDialogError.ILITCustomDialogErrorListener, NetworkReceiver.NetworkInfoListener, ILITBroadcastView.BroadcastListener, ILITPDFView.ILITPDFViewListener, BuzzAlert.ILITBuzzViewListener
{
	/* vars for screen height width */
	private int SCREEN_HEIGHT = 480, SCREEN_WIDTH = 480;


	private PopupWindow appInfoPopup;
	public RelativeLayout bottomBarContainer;
	private LinearLayout bottomBarTabContainer;
	Button bottomBarLibrary;
	Button bottomBarAssignments;
	private Button bottomBarReview;
	Button bottomBarNotebooks;
	Button bottomBarStar;
	Button bottomBarDashboard;

	private BroadcastReceiver networkReceiver;

	public String currentItemId = ""; // current item on Open
	private String currentEbookId = "";

	ILITWebview webView;

	private ILITPDFView pdfView;

	private ILITBroadcastView epubBroadcastView;
	private boolean isEbookBroadcast;

	protected boolean broadcastOn;



	String connectUrl;
	long tabstartDateTime;
	String notebookurl;

	private OnDemandHandler onDemandHandler;

	/* Assignment content on demand */
	boolean assignmenthit = false;
	private Thread retryThread;
	private Runnable mRunnable;
	public AsyncTask currentdownloader = null;


	/* View / URL Related variables */
	String libraryURL="";
	String assignmentURL="";

	private ILITWebview webViewIFrame;
	private ILITWebview webViewMainView;
	private String bookReviewURL="";
	String dashboardURL="";

	/*ILITPdfView Declarations and variables relating to the ItemLaunch time packet creation */
	public long itemLaunchTime;

	/*Vars required for PDF Rendering*/
	private ReaderController m_vPDF = null;
	private Document doc = null;
	private PDFFileStream stream = null;
	private boolean isPDF = false;
	private boolean isPDFBroadcast = false;

	private String currentEbookName = null;


	/* current class status */
	private ClassStatus getClassStatus = null;

	/* Audio Recorder */
	Recorder recorder = null;


	private void GetUserFeedbackforAllBooks(){
		CallWebAPI cwb=new CallWebAPI(myApp);
		cwb.GetUserFeedbackforAllBooks(this, new DoWork() {

			@Override
			public void PostdoWork(Object result) {

				if(webView!=null){
					webView.loadUrl("javascript:GetUserFeedbackforAllBooksCallback('" + result.toString() + "')");   
				}

			}
		});

	}

	private void sendLibraryCacheDataToHTML(String keyID){
		JSONObject keyData = DBHelper.getInstance(myApp, getApplicationContext()).getCacheGenDataForKeyID(keyID);
		if(keyData!=null){
			try {
				String key_data=keyData.getString("key_data");
				if(webView!=null){
					webView.loadUrl("javascript:GetUserFeedbackforAllBooksCallback('" + key_data + "')");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void disableNativeBottomBar(boolean isDisable) {
		for (int i = 0; i < bottomBarTabContainer.getChildCount(); i++){
			View child = bottomBarTabContainer.getChildAt(i);
			child.setEnabled(!isDisable);
		}
		if(bottomBarReview!=null){
			bottomBarReview.setEnabled(!isDisable);
		}

	}

	private void launchEbook(boolean isFirstLaunch){
		String ebookID = "";
		ILITUtility.log("ILITStudentActivity", "launchEbook : isPDF"+isPDF);
		if(isPDF || isPDFBroadcast){
			if(getClassStatus != null && !getClassStatus.getMediaID().equalsIgnoreCase("")){
				ebookID = getClassStatus.getMediaID();
				openPDFBook(ebookID, true);
			}
			else{
				ebookID = currentEbookId;
				openPDFBook(ebookID, false);
			}
		}
		else{

			if(!isFirstLaunch){
				itemLaunchTime = System.currentTimeMillis();
			}
			String EBookInfo = ""; 
			if(getClassStatus != null)
			{

				if(!getClassStatus.getCurrentRATABookID().trim().equals("")){
					EBookInfo = ILITMessagePackets.getEbookLauchPacket(myApp, currentEbookId, getClassStatus.getCurrentUnit(), getClassStatus.getCurrentWeek(), getClassStatus.getCurrentRATABookID());
				}
				else{
					EBookInfo = ILITMessagePackets.getEbookLauchPacket(myApp, currentEbookId, getClassStatus.getCurrentUnit(), getClassStatus.getCurrentWeek(), "");
				}
			}
			else // if class status is null
			{
				EBookInfo = ILITMessagePackets.getEbookLauchPacket(myApp, currentEbookId, "", "", "");
			}
			ILITUtility.log("ILITStudentActivity", "EbookInfoCallback : " + EBookInfo);
			if(webView!=null){
				webView.loadUrl("javascript:GetEbookInfoCallback('"+EBookInfo+"')");   
			}

			if(isBroadCastViewOpen() && isEbookBroadcast){
				epubBroadcastView.callbackWebView("javascript:GetEbookInfoCallback('"+EBookInfo+"')");
			}	
		}	 

	}


	private void openPDFBook(String bookID, boolean isBrd){
		Log.d("ILITStudentActivity","openPDf : isPDFBroadcast=>" +isPDFBroadcast);
		hideProgressDialog();
		String pdfPath = myApp.appConstants.location + "/"+ myApp.appConstants.productLibraryFolderPath + "/" + bookID + "/" +bookID+".pdf";
		File fle = new File(pdfPath);
		if(fle.exists()){
			if (m_vPDF != null) {
				m_vPDF.close();
				m_vPDF = null;
			}
			if (doc != null){
				doc.Close();
				doc = null;
			}
			if (stream != null){
				stream.close();stream = null;
			}
			if(doc == null) doc = new Document();
			if(stream == null) stream = new PDFFileStream();
			if(m_vPDF == null) m_vPDF = new ReaderController(this);

			ILITUtility.log("READER ACTIVITY:","PDFFIEL NAME : "+pdfPath);

			int ret = 0;
			stream.open(pdfPath);
			ret = doc.OpenStream(stream, null);

			switch (ret) {

			case 0:
				break;
			case -2:
				finish();
				break;
			case -3:
				finish();
				break;
			case -10:
				finish();
				break;
			case -1:
				finish();
				break;
			default:
				finish();
				break;
			}


			m_vPDF.open(doc);

			if(pdfView!=null && m_vPDF!=null){
				pdfView.attachPDFView(m_vPDF,currentEbookName);
				pdfView.setVisibility(View.VISIBLE);
				pdfView.setBroadcastedPDF(isBrd);
				if(!broadcastOn){
					pdfView.bringToFront();
				}

			}

			currentEbookId = bookID;

			String concateBookID=getConcatenatedBookId(bookID);

			ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.ItemLaunched,concateBookID,"", itemLaunchTime, System.currentTimeMillis(),ILITEventLogger.LOGType.LRS);


			String strLabel = "Book:-";
			try {
				String displayName = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("ITEM_DISPLAY_NAME", bookID, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.lmgperson.getClassInfo().getProductCode());
				strLabel += displayName;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			setGoogleAnalyticsForItemLaunch(strLabel);
		}
		else{
			showAlert( getString(R.string.alert_msg_file_not_found), 3);

		}
	}

	private void getAssignmentContentOnDevice(){
		ILITUtility.log("ILITStudentActivity", "getAssignmentContentOnDevice : ");
		String folderPath = myApp.appConstants.location + "/"+ myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId;
		File f = new File(folderPath);
		if(!f.isDirectory()) {
			ILITUtility.log("ILITStudentActivity", "Making FOLDER: " + folderPath);
			f.mkdirs();
			makeDir("/media", folderPath);
		}
		String download_url = myApp.appConstants.gradeinfo.assignmentPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"_js.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId;

		ILITOnDemandDownload dl = new ILITOnDemandDownload(5,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);
		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download_url,target_url);
	}



	private void makeDir(String path, String base) 
	{
		File f = new File(base+path);
		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}


	private boolean isEBookContentExists(String itemId){
		String IS_JSON_DOWNLOADED = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("IS_JSON_DOWNLOADED", itemId, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.lmgperson.getClassInfo().getProductCode());
		String IS_IMAGE_DOWNLOADED = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("IS_IMAGE_DOWNLOADED", itemId, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.lmgperson.getClassInfo().getProductCode());

		String filePath = myApp.appConstants.location +"/"+ myApp.appConstants.productLibraryFolderPath +"/"+itemId;

		File f = new File(filePath);
		boolean retValue = false;
		if(f.isDirectory() && f.exists()) {
			if(IS_JSON_DOWNLOADED.equals("1")&& IS_IMAGE_DOWNLOADED.equals("1")){
				retValue = true;
			}
		}
		return retValue;
	}
	private boolean isAssignmentContentExists(){
		String valJson = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("IS_JSON_DOWNLOADED", currentItemId, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.lmgperson.getClassInfo().getProductCode());
		String valImage = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("IS_IMAGE_DOWNLOADED", currentItemId, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.lmgperson.getClassInfo().getProductCode());

		/* video download state is not checked */
		String valVideo = "1";
		String valAudio = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("IS_AUDIO_DOWNLOADED", currentItemId, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.lmgperson.getClassInfo().getProductCode());
		if(valJson.equals("1") && valImage.equals("1") && valAudio.equals("1") && valVideo.equals("1")) return true; else return false;
	}

	private void getMediaOnDevice(){
		ILITUtility.log("ILITStudentActivity", "getLessonMediaOnDevice : ");
		String download_url = myApp.appConstants.gradeinfo.assignmentPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"_image.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"/media";

		ILITOnDemandDownload dl = new ILITOnDemandDownload(6,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);
		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download_url,target_url);
	}

	private void getAudioOnDevice(){
		ILITUtility.log("ILITStudentActivity", "getLessonAudioOnDevice : ");
		String download_url = myApp.appConstants.gradeinfo.assignmentPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"_audio.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"/media";

		ILITOnDemandDownload dl = new ILITOnDemandDownload(8,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);
		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download_url,target_url);
	}

	private void getVideoOnDevice(){
		ILITUtility.log("ILITStudentActivity", "getVideoOnDevice : ");
		String download_url = myApp.appConstants.gradeinfo.assignmentPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"_video.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"/media";

		ILITOnDemandDownload dl = new ILITOnDemandDownload(9,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);
		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download_url,target_url);
	}


	private void getEbookContentOnDevice(){
		ILITUtility.log("ILITStudentActivity", "getEbookContentOnDevice : ");

		String folderPath = myApp.appConstants.location + "/"+ myApp.appConstants.productLibraryFolderPath + "/" +currentEbookId;
		File f = new File(folderPath);
		if(!f.isDirectory()) {
			ILITUtility.log("ILITStudentActivity", "Making FOLDER: " + folderPath);
			f.mkdirs();
			makeDir("/media", folderPath);
		}
		String download_url = myApp.appConstants.gradeinfo.libraryPath + "/" +currentEbookId+"_js.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productLibraryFolderPath + "/"+currentEbookId;

		ILITOnDemandDownload dl =new ILITOnDemandDownload(7,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);

		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,download_url,target_url);
	}

	private void getEbookMediaOnDevice(){
		ILITUtility.log("ILITStudentActivity", "getEbookMediaOnDevice : ");
		String download_url = myApp.appConstants.gradeinfo.libraryPath + "/" +currentEbookId+"_image.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productLibraryFolderPath + "/" +currentEbookId+"/media";

		ILITOnDemandDownload dl = new ILITOnDemandDownload(10,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);
		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,download_url,target_url);
	}



	private String readPageContent(String filePath)
	{
		String fileContents ="";
		StringBuilder contents = new StringBuilder();
		try {
			String str="";
			BufferedReader in= new BufferedReader(new FileReader(filePath));
			while ((str = in.readLine()) != null) {
				contents.append(str);
			}
			in.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		fileContents =  contents.toString();
		return fileContents;
	}

	private String readFileContent(String filePath)
	{
		String fileContents ="";
		StringBuilder contents = new StringBuilder();
		try {
			String str="";
			BufferedReader in= new BufferedReader(new FileReader(filePath));
			while ((str = in.readLine()) != null) {
				contents.append(str);
			}
			in.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		fileContents =  contents.toString();
		return fileContents;
	}

	@Override
	public void onClick(View v) {
		assignmenthit = false;
		
		tabstartDateTime = System.currentTimeMillis();

		if(webView!=null){
			webView.setVisibility(View.VISIBLE);
		}
		switch (v.getId()){
		case R.id.stu_exitButtonId:
			ShowExitAlert();
			break;
		case R.id.bottomBarReview:
			webViewMainView.setVisibility(View.INVISIBLE);
			webViewIFrame.setVisibility(View.VISIBLE);
			webView=webViewIFrame;
			webView.loadWebPage(bookReviewURL);
			break;

		case R.id.bottomBarLibrary:
			if(!bottomBarLibrary.isSelected()){
				webView.loadWebPage(libraryURL);
				resetSelection();
				bottomBarLibrary.setSelected(true);
			}
			break;
		case R.id.bottomBarDashboard:
			if(!bottomBarDashboard.isSelected()){
				webView.loadWebPage(dashboardURL);
				resetSelection();
				bottomBarDashboard.setSelected(true);

			}
			break;

		case R.id.bottomBarNotebooks:
			if(!bottomBarNotebooks.isSelected()){
				webView.loadWebPage(notebookurl);
				resetSelection();
				bottomBarNotebooks.setSelected(true);
				//"S-NTO" = Notes Tab Opened
				setGoogleAnalyticsEvent("S-NTO","");
				ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.NoteTabOpened,"","",tabstartDateTime, System.currentTimeMillis(),ILITEventLogger.LOGType.LRS);
			}
			break;

		case R.id.bottomBarAssignments:
			ILITUtility.SavePrference(myApp, "CURRENT", "ASSIGN");
			if(!bottomBarAssignments.isSelected()){

				assignmenthit = true;
				webView.loadWebPage(assignmentURL);
				resetSelection();
				bottomBarAssignments.setSelected(true);
				if(myApp.appConstants.lmgperson.getClassInfo().getProductCode().toLowerCase().startsWith("ilit20")){
					callForCheckAndAssignGradeableItems(false);
				}

			}
			break;

		case R.id.bottomBarStar:
			ILITUtility.SavePrference(myApp, "CURRENT", "STAR");
			if(!bottomBarStar.isSelected()){
				webView.loadWebPage(connectUrl);
				resetSelection();
				bottomBarStar.setSelected(true);

			}
			break;

		case R.id.versionStatusLbl:
			if (!appInfoPopup.isShowing()){
				appInfoPopup.showAtLocation(
						v, 
						Gravity.NO_GRAVITY, 
						SCREEN_WIDTH -appInfoPopup.getWidth() , 
						SCREEN_HEIGHT - (appInfoPopup.getHeight()+bottomBarContainer.getHeight()-14)
						);
			}
			else{
				appInfoPopup.dismiss();
			}
			break;
		}

	}


	private void resetSelection(){
		bottomBarLibrary.setSelected(false);
		bottomBarAssignments.setSelected(false);
		bottomBarNotebooks.setSelected(false);
		bottomBarStar.setSelected(false);
		bottomBarDashboard.setSelected(false);
	}

	/** This method is called whenever the back button of devices gets pressed. */
	@Override
	public void onBackPressed() 
	{

		if(webView.isVideoViewEnable())
		{
			webView.mWebChromeClient.onHideCustomView();
		}
	}




	@Override
	protected void onDestroy() {
		if (retryThread != null) 
		{
			try
			{
				mRunnable = null;
				retryThread.interrupt();
				myApp.appConstants.ROBOTO_TYPE_FACE = null;
				myApp.appConstants.lmgperson = null;
				myApp.appConstants.gradeinfo = null;
				recorder = null;
				this.clearViews();

				if (m_vPDF != null) {m_vPDF.close();m_vPDF = null;} if (doc != null) {doc.Close(); doc = null;} if (stream != null) {stream.close();stream = null;}
				Global.RemoveTmp();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		try{
			if(networkReceiver!=null) unregisterReceiver(networkReceiver);
		} catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}




	/** This method gets Called When user Press Exit Button */
	private void ShowExitAlert()
	{
		showAlert( getString(R.string.alert_msg_leavesession), 2);
	}	


}//End Class
