package com.dranonix.ilit.student.view20;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import com.dranonix.ilit.core.Buzz;
import com.dranonix.ilit.network.ContentTypeHTTP;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.network.NetworkReceiver;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.subview.BuzzAlert;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.utility.ILITUtility;
import java.net.URLDecoder;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITStudentActivity extends StateSafeClass implements View.OnClickListener,
		ILITCustomDialogError.ILITCustomDialogErrorListener, NetworkReceiver.NetworkInfoListener,
		ILITBroadcastView.BroadcastListener, ILITPDFView.ILITPDFViewListener,
		BuzzAlert.ILITBuzzViewListener {
	private ILITBroadcastView epubBroadcastView;
	 private ILITStudentQuizView2 studentQuizView;
    private ILITMediaBroadcastView mediaBroadCastView;
    private ILITPDFView pdfView;
    private EbookData ebookpdf;
    private boolean isEbookBroadcast;
    private boolean isPDFBroadcast=false;
	ClassStatus classStatus = null;
	private String currentEbookId = "";
	private String currentEbookName=null;
	private String currentEbookType=null;
	private int currentEbookNumPage=0;
	private int wordCount=0;
	private GetClassStatusHandler getClassStatusHandler;
	private ClassStatus getClassStatus=null;
	private JsHandler jsHandler;
	public String prevMediaId="";
	private View mainWebView;
	private View mainWebViewIframe;
	private boolean isBroadcastWebViewLoaded=false;

	private BuzzAlert buzzdialog;

	private String broadcasturl;
	private RelativeLayout containerLayout;
	ILITWebview webView;
	private ILITWebview webViewIFrame;
	private ILITWebview webViewMainView;
	public long itemLaunchTime;
	private long frontdownloadtime = 0;

	// Bridge exposed to page scripts; forwards every call to the JS handler.
	final class JavascriptBridge
	{
		Handler jsHndlr;

    	public JavascriptBridge(Handler jsHndlr)
    	{
    		this.jsHndlr = jsHndlr;
    	}
		/**
		 * WebView runs bridge methods on a background thread, so the payload is posted to the
		 * handler instead of handled here. func and callback are ignored, and the return value is
		 * always "".
		 */
		@JavascriptInterface
        public String call(String func, String jsonStr, Object callback){
			ILITUtility.log("ILITStudentActivity","call=> "+jsonStr);
			try{
				Message msg = new Message();
				msg.obj = jsonStr;
				// 200 is the message code the JS handler reads for page calls; msg.obj carries the
				// raw JSON text.
				msg.what = 200;
				jsHndlr.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		return "";
        }
	}
	class PreLodedJSon extends JSONObject
	{
		/**
		 * Every service request carries the session token, device time in milliseconds, class id
		 * and user id.
		 */
		public PreLodedJSon() throws JSONException {
			super();
			put("TokenID", ILITStudentActivity.myApp.token.TokenID);
			put("DeviceTimeStamp", System.currentTimeMillis());
			put("CallerClassID", ILITStudentActivity.myApp.appConstants.lmgperson.getClassInfo().getClassID());
			put("CallerUserID", ILITStudentActivity.myApp.appConstants.lmgperson.getUserID());
		}
	}
	public void GetClassStatus()
	{

		ILITUtility.log("ILITStudentActivity", "Making service call => "
				+ "");
		ILITHttpConnection connection = new ILITHttpConnection(
				getClassStatusHandler);
		// Offline, no request is made; code 400 with a null payload is sent to the handler
		// instead.
		if (ILITUtility.checkNetwork(this) == false) {
			getClassStatusHandler.sendMessage(Message.obtain(getClassStatusHandler,
					400, null));
		} else {

			Boolean isJsonPost = true;
			JSONObject sendJobj = null;
			try {

				if (isJsonPost) {
					sendJobj = new PreLodedJSon();
				}
				String urlwithcredential = myApp.appConstants.BASE_URL
						+ "GetClassStatus";
				connection.post(urlwithcredential, sendJobj.toString(),
						ContentTypeHTTP.JSON);

			} catch (Exception e) {
			}
		}
	}
	
	private void displayBroadcastAndSurvey() {

		ILITUtility
		.log("ILITStudentActivity",
		"displayBroadcastAndSurvey => "
		+ getClassStatus.CurrentActionData);
		
		if (isSurvey(getClassStatus) || isPoll(getClassStatus)) {
			// Acts only when the item id changes, so repeated polls for the same survey or poll do
			// not rebuild the question view.
			if (classStatus == null
					|| getClassStatus.getItemID().equalsIgnoreCase(classStatus.getItemID()) == false) {
				// Must be assigned before doClassStatusJob, which reads classStatus.
				classStatus = getClassStatus;
				 if(isBroadCastViewOpen())
					{
					 epubBroadcastView.loadURL("javascript:setLibraryProgress();");
					 // Marking the views as closed automatically lets the no-action branch reopen
					 // them once the teacher's action ends.
					 epubBroadcastView.setHasClosedAutomatically(true);
					}
					if(isPDFViewOpen())
					{
						pdfView.setHasClosedAutomatically(true);
					}
				doClassStatusJob();
				hideBroadCastView();
				hideEpubBroadCastView();
				HidePDFView();

			}
		} else if (isBroadcast(getClassStatus))
        {
			if(buzzdialog!=null && buzzdialog.isShowing()) {
				buzzdialog.dismiss();
			}
			if(isMediaBroadcast(getClassStatus))
			{
				// Media broadcasts are compared by media id, so a repeat of the same image or
				// video is ignored.
				if (classStatus == null || getClassStatus.getMediaID().equalsIgnoreCase(classStatus.getMediaID())==false) {
				 if(isBroadCastViewOpen())
				{  
					epubBroadcastView.loadURL("javascript:setLibraryProgress();");
					epubBroadcastView.setHasClosedAutomatically(true);
				}
				if(isPDFViewOpen())
				{
					pdfView.setHasClosedAutomatically(true);
				}
				
				
				classStatus = getClassStatus;
				hideQuestionView();
				HidePDFView();
				showMediaBroadcast();
				if(isBroadcastWebViewLoaded)
				{
					JSONObject responseObj = null;
					try
					{
						if(getClassStatus!=null){
							responseObj = new JSONObject(getClassStatus.getClassStatusResponse());
							String mediaURL =  myApp.appConstants.gradeinfo.ContentBaseURL+ myApp.appConstants.lmgperson.getClassInfo().getProductCode()+"/curriculum/"+myApp.appConstants.gradeinfo.GradeCode+"/projection/"+getClassStatus.getMediaFullUrl();
							responseObj.put("MediaFullUrl",mediaURL);
							responseObj.put("currentVersion", myApp.version);
							responseObj.put("appPlatform", "andrd");
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					// The result is wrapped in single quotes below, which is why quotes and
					// backslashes must be escaped. The callback is sent only once the broadcast
					// page has reported it is loaded.
					String resp = escapeForJsString(responseObj.toString());
					if(mediaBroadCastView.isShown())
					mediaBroadCastView.loadURL("javascript:GetBroadcastInfoCallback('"+resp+"')");
				}
			}					
			}
			else if(isEBookBroadcasting(getClassStatus))
			{
				displayEbookBroadcast();
			}
             // While a media broadcast is shown, any buzz dialog is dismissed and text-to-speech
             // in the main page is stopped.
             if(mediaBroadCastView.isShown()) {
                 if (buzzdialog != null && buzzdialog.isShowing()) {
                     buzzdialog.dismiss();
                 }
                 webView.loadUrl("javascript:stopTextHelpSpeak()");
             }

		} else if (isBuzz(getClassStatus)) 
		{
			classStatus = getClassStatus;
			// A buzz id that has already been shown does not close the student's views. It only
			// signals the end of the broadcast.
			if(ILITUtility.ReadPrference(myApp,"BUZZ").equals(classStatus.getBuzzID())==false ) 
			{
			if(isBroadCastViewOpen())
			{
				epubBroadcastView.loadURL("javascript:setLibraryProgress()");  
				epubBroadcastView.setHasClosedAutomatically(true);
			}
			if(isPDFViewOpen())
			{
				pdfView.setHasClosedAutomatically(true);
			}			
			hideBroadCastView();
			HidePDFView();
			}
			else 
			{
			if(isBroadCastViewOpen())
			{
				epubBroadcastView.loadURL("javascript:onBroadcastEnd()");
			}
			if(isPDFViewOpen())
			{
				pdfView.onBroadcastStop();
			}
			}
			try {
				doBuzz();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		else {

            if(classStatus!=null) {
                if (isEBookTypeEPUB(classStatus)) {
                    if (isBroadCastViewOpen()) {
                        epubBroadcastView.loadURL("javascript:onBroadcastEnd()");
                    } else {
                        webView.loadUrl("javascript:onBroadcastEnd()");

                    }
                } else if (isEBookTypePDF(classStatus)) {
                    if (pdfView != null) {
                        pdfView.onBroadcastStop();
                    }
                } else {
                    hideBroadCastView();
                    hideEpubBroadCastView();
                }


                if (buzzdialog != null && buzzdialog.isShowing()) {
                    buzzdialog.dismiss();
                }
            }
			hideQuestionView();
			// Cleared so the next teacher action compares as new, whatever its id.
			classStatus = null;



			// Reopens the EPUB or PDF that a broadcast, survey or buzz closed, then clears the
			// flag so it is reopened only once.
			if(epubBroadcastView.isHasClosedAutomatically()&&epubBroadcastView.getBroadcastedInfo()!=null)
			{
				showBroadcastedEPUB(epubBroadcastView.getBroadcastedInfo().getMediaFullUrl());
				epubBroadcastView.setHasClosedAutomatically(false);
			}
			if(pdfView.isHasClosedAutomatically()&&pdfView.getBroadcastedInfo()!=null)
			{
				showBroadcastedPDF(pdfView.getBroadcastedInfo());
				pdfView.setHasClosedAutomatically(false);
			}
            else if(ebookpdf!=null&&pdfView.isHasClosedAutomatically()&&pdfView.getBroadcastedInfo()==null)
            {
			openPDFBook(ebookpdf.ebookID,false);
			pdfView.setHasClosedAutomatically(false);
            }

			if(isBroadCastViewOpen()){
				epubBroadcastView.loadURL("javascript:onBroadcastEnd()");
			}else{
				webView.loadUrl("javascript:onBroadcastEnd()");
				
			}
			if(isPDFViewOpen())
			{
				pdfView.onBroadcastStop();
			}
			
		}
	}

	private static String escapeForJsString(String value) {
		// Backslashes are doubled first so the escapes added after them are not doubled again. For
		// example, a'b\c becomes a\'b\\c. U+2028 and U+2029 count as line breaks inside a
		// JavaScript string literal, so they must be escaped too.
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	private void showMediaBroadcast() {
		try{
			if(mediaBroadCastView!=null)
			{
				mediaBroadCastView.setVisibility(View.VISIBLE);
				mediaBroadCastView.bringToFront();
				mediaBroadCastView.loadURL(broadcasturl);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	private void displayEbookBroadcast() {
		if(isEBookTypeEPUB(getClassStatus))
		{
			if (classStatus == null || getClassStatus.getMediaID().equalsIgnoreCase(classStatus.getMediaID())==false)
			{


				if(isPDFViewOpen())
				HidePDFView();	
				if(getClassStatus.getMediaID().equalsIgnoreCase(currentEbookId)==false)
				{
					if(isBroadCastViewOpen())
					{
					    epubBroadcastView.loadURL("javascript:setLibraryProgress()");
						
					}
					else
					{
					// classStatus is updated only on this path. When the broadcast view is already
					// open, it stays unchanged, so the next status with this media id enters this
					// branch again.
					showBroadcastedEPUB(getClassStatus.getMediaFullUrl());
					epubBroadcastView.setBroadcastedInfo(getClassStatus);
					classStatus=getClassStatus;
					}					
				}
				else
				{
					// The book is already open on the device, so only the broadcast start is
					// signalled and the page is not reloaded.
					if(isBroadCastViewOpen()){
						epubBroadcastView.loadURL("javascript:onBroadcastStart()");
					}else{
						webView.loadUrl("javascript:onBroadcastStart()");
						
					}
					
				}

				
			}
		}
		else if(isEBookTypePDF(getClassStatus))
		{
			if (classStatus == null || getClassStatus.getMediaID().equalsIgnoreCase(classStatus.getMediaID())==false)
			{

				if(isBroadCastViewOpen())
				{
					// Clearing the EPUB's broadcasted info stops the no-action branch from
					// reopening it over the PDF.
					epubBroadcastView.setBroadcastedInfo(null);
					hideEpubBroadCastView();	
				}
				
				
				if(getClassStatus.getMediaID().equalsIgnoreCase(currentEbookId)==false)
				{
					if(isPDFViewOpen())
					{
					HidePDFView();
					showBroadcastedPDF(getClassStatus);
					pdfView.setBroadcastedInfo(getClassStatus);
					classStatus=getClassStatus;
					}
					else 
					{
						showBroadcastedPDF(getClassStatus);
						pdfView.setBroadcastedInfo(getClassStatus);
						classStatus=getClassStatus;
					}
				}
				else
				{
					classStatus=getClassStatus;
					
					hideBroadCastView();
					hideEpubBroadCastView();
					showBroadcastedPDF(getClassStatus);					
					
				}
			}
			
		}
	}

	private boolean isMediaBroadcast(ClassStatus classStatus) {
		if(classStatus.getMediaType().equalsIgnoreCase("image") || classStatus.getMediaType().equalsIgnoreCase("video"))
			return true;
		else
			return false;
	}
	private boolean isEBookBroadcasting(ClassStatus classStatus)
	{
		boolean isEbookBroadcast = false;
		// The string "null" means no action data; the type is then treated as not an ebook.
		if (classStatus != null && classStatus.CurrentActionData.equalsIgnoreCase("null") == false)
		{
			if(classStatus.getMediaType().equalsIgnoreCase("ebook"))
				return true;
			else
				return false;					
		}
		return isEbookBroadcast;
	}
	
	private boolean isEBookTypeEPUB(ClassStatus classStatus) {
		boolean isEbookTypeEPUB = false;
		if (classStatus != null && classStatus.CurrentActionData.equalsIgnoreCase("null") == false)
		{
			// The ebook type is read from the "|||epub" marker in the media URL, the same
			// "|||"-separated string that showBroadcastedPDF splits.
			if(classStatus.getMediaFullUrl().contains("|||epub"))
				return true;
			else
				return false;					
		}
		return isEbookTypeEPUB;
	}

	private boolean isEBookTypePDF(ClassStatus classStatus) {
		boolean isEbookTypePDF = false;
		if (classStatus != null && classStatus.CurrentActionData.equalsIgnoreCase("null") == false)
		{
			if(classStatus.getMediaFullUrl().contains("|||pdf"))
				return true;
			else
				return false;					
		}
		return isEbookTypePDF;
	}
	
	private boolean isSurvey(ClassStatus klass) {
		if (klass.CurrentAction.equalsIgnoreCase("S")
				|| klass.CurrentAction.equalsIgnoreCase("PS"))
			return true;
		else
			return false;
	}

	private boolean isBroadcast(ClassStatus klass) {
		if (klass.CurrentAction.equalsIgnoreCase("B")
				|| klass.CurrentAction.equalsIgnoreCase("PB"))
			return true;
		else
			return false;
	}
    private boolean isBuzz(ClassStatus klass) {
		if (klass.CurrentAction.equalsIgnoreCase("BZ"))
			return true;
		else
			return false;
	}
	private boolean isPoll(ClassStatus klass) {
		if (klass.CurrentAction.equalsIgnoreCase("AP"))
			return true;
		else
			return false;
	}
	
	private void CreateWebView()
	{
		webViewMainView = new ILITWebview(this);
		mainWebView = webViewMainView.getWebView();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainWebView.setLayoutParams(param);
		this.containerLayout.addView(mainWebView);
		// The page scripts reach the app through the name "NativeBridge". webView is an alias of
		// this main view.
		webViewMainView.addJavascriptInterface(new JavascriptBridge(jsHandler), "NativeBridge");
		webView = webViewMainView;
	}

	private void CreateWebViewIFrame()
	{
		webViewIFrame = new ILITWebview(this);
		mainWebViewIframe = webViewIFrame.getWebView();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainWebViewIframe.setLayoutParams(param);
		this.containerLayout.addView(mainWebViewIframe);
		webViewIFrame.addJavascriptInterface(new JavascriptBridge(jsHandler), "NativeBridge");
		// The second view shares the same bridge but stays invisible until it is needed.
		webViewIFrame.setVisibility(View.INVISIBLE);
	}

	protected void doClassStatusJob() {
		ILITUtility.log("ILITStudentActivity", "doClassStatusJob : ");
		// CurrentAction equal to the text "null" means no active question, so the question view is
		// hidden.
		if (classStatus != null && classStatus.CurrentAction.equalsIgnoreCase("null") == false) {
			ShowQuestionView();
		}else{
			hideQuestionView();
		}

	}

	protected void doBuzz() throws JSONException {
		ILITUtility.log("ILITStudentActivity", "doClassStatusJob : ");
        if (classStatus != null && classStatus.CurrentAction.equalsIgnoreCase("null") == false) {
			Buzz buzz = setBuzz(classStatus);
			// Show each buzz only once; the last shown id is kept in preferences.
			if(buzz != null && ILITUtility.ReadPrference(myApp,"BUZZ").equals(buzz.buzzId) == false )
			{
					ILITUtility.SavePrference(myApp,"BUZZ", buzz.buzzId);
					if(buzzdialog!=null && buzzdialog.isShowing()) {
						buzzdialog.dismiss();
					}
					buzzdialog = new BuzzAlert(this, R.style.CustomDialogWhiteError,buzz, this);
					buzzdialog.setCanceledOnTouchOutside(false);
					buzzdialog.setCancelable(false);
					buzzdialog.show();
			}
		}

	}
	public Buzz setBuzz(ClassStatus obj) throws JSONException {
        // Besides parsing, this replaces classStatus with obj. QuestionInfo is URL-encoded JSON
        // nested inside CurrentActionData.
        classStatus = obj;
        JSONObject jobj = new JSONObject(classStatus.CurrentActionData);
		Buzz buzz = Buzz.parseJson(myApp,new JSONObject(URLDecoder.decode(jobj.getString("QuestionInfo"))));
        return buzz;
    }
	public void ShowQuestionView() {

		ILITUtility.log("ILITStudentActivity", "doClassStatusJob CurrentAction: "
				+ classStatus.CurrentAction);
		if (classStatus.CurrentAction.equalsIgnoreCase("null")) {
			studentQuizView.setVisibility(View.INVISIBLE);
		} else {
			try {
				studentQuizView.setQuestion(classStatus);
				studentQuizView.setVisibility(View.VISIBLE);
				studentQuizView.bringToFront();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void hideQuestionView()
	{
		if(studentQuizView!=null)
		studentQuizView.setVisibility(View.INVISIBLE);
	}

	public void hideBroadCastView()
	{
		if(mediaBroadCastView!=null){
			mediaBroadCastView.hide();
			isBroadcastWebViewLoaded=false;
		}
	}
	
	public void hideEpubBroadCastView() {
		if(epubBroadcastView!=null) {
			epubBroadcastView.hide();
			isBroadcastWebViewLoaded = false;
		}
		prevMediaId="";
        // The current ebook id is reset only for an ebook broadcast, so the student's own open
        // book id survives.
        if (isEbookBroadcast) {
            currentEbookId = "";
        }
	}
	
	public void HidePDFView() {
		// Acts only while a PDF broadcast is active. ebookpdf is cleared only when it is the book
		// that was broadcast.
		if(isPDFBroadcast)
		{
			if(pdfView!=null && pdfView.isShown())
				pdfView.hide();
			if(ebookpdf!=null&&ebookpdf.ebookID.equals(prevMediaId))
			{
				ebookpdf=null;
			}
			prevMediaId="";
			this.currentEbookId="";
			isEbookBroadcast=false;
		}
	}
	private void showBroadcastedEPUB(String mediaUrl) {
		isPDFBroadcast=false;
		if(epubBroadcastView!=null)
		{
			epubBroadcastView.setVisibility(View.VISIBLE);
			epubBroadcastView.bringToFront();
			itemLaunchTime =  System.currentTimeMillis();
			String bookPath = "file:///"+myApp.appConstants.location+"/"+myApp.appConstants.app+"/ebookplayer/"+mediaUrl;
			epubBroadcastView.loadURL(bookPath);
			ILITUtility.log("ILITStudentActivity","BOOK PATH "+bookPath);
		}


	}
	private void showBroadcastedPDF(ClassStatus broadcastedClassStatus) {
		ILITUtility.log("ILITStudentActivity","showBroadcastedPDf : ");
		isPDFBroadcast = true;
		frontdownloadtime = System.currentTimeMillis();


		if(broadcastedClassStatus.getMediaFullUrl().equalsIgnoreCase("")==false)

		{
			// Media URL is "|||"-separated: name, type, word count and, last, the page count.
			String mediaString=broadcastedClassStatus.getMediaFullUrl()+" ";
			// A space is appended before splitting because String.split drops trailing empty
			// fields. "a|||Name|||pdf|||1200|||35" gives type "pdf", name "Name", 1200 words and
			// 35 pages. "a|||Name|||pdf|||1200|||" ends in " ", so the page count keeps its
			// previous value.
			String[] mediaStringArray = mediaString.split("\\|\\|\\|");
			broadcastedClassStatus.getMediaID();
			// Needs at least four fields, and field 3 must be numeric. Otherwise this throws, and
			// nothing here catches it.
			currentEbookType=mediaStringArray[2];
			currentEbookName=mediaStringArray[1];
			wordCount=Integer.parseInt(mediaStringArray[3]);

			if(mediaStringArray[mediaStringArray.length-1].equalsIgnoreCase(" ")==false)
			currentEbookNumPage=Integer.parseInt(mediaStringArray[mediaStringArray.length-1].trim());
		}


		// currentEbookId is set before the download starts, so a repeated status for the same book
		// does not start it again.
		if(broadcastedClassStatus.getMediaID().equalsIgnoreCase(currentEbookId)==false) {

			if (isEBookContentExists(broadcastedClassStatus.getMediaID())) {
				currentEbookId = broadcastedClassStatus.getMediaID();
				openPDFBook(broadcastedClassStatus.getMediaID(),true);
			} else {   
				itemLaunchTime =  System.currentTimeMillis();
				showProgressDialog();
				currentEbookId = broadcastedClassStatus.getMediaID();
				getEbookContentOnDevice();
			}
		}
		else
		{

			// The same book is already open, so nothing is reopened and the student's own PDF
			// reference is dropped.
			currentEbookId = broadcastedClassStatus.getMediaID();
			ebookpdf = null;
		}


		if(pdfView!=null) {
			pdfView.onBroadcastStart();
			isPDFBroadcast = true;
		}
	}


	
	private boolean isBroadCastViewOpen() {
			// Requires epubBroadcastView to exist; it is not null-checked here, and the same holds
			// for pdfView below.
			return epubBroadcastView.getVisibility()==View.VISIBLE;
	
	}
	
	private boolean isPDFViewOpen() {
		return pdfView.getVisibility()==View.VISIBLE;
	}

	private void ParseJsonParameter(String jsonStr)
	{
		try {
		    JSONObject jsonObj = new JSONObject(jsonStr.toString());
		    // Each page call must carry a "method" key. Malformed calls are logged and dropped.
		    String method = jsonObj.getString("method");
		    ILITUtility.log("ILITStudentActivity","ParseJsonParameter method "+method);
		    HandleJSCall(method, jsonObj);
		} catch (JSONException e) {

			ILITUtility.log("ILITStudentActivity","ParseJsonParameter JSONException "+e);
		}catch (Exception e) {
			ILITUtility.log("ILITStudentActivity","ParseJsonParameter Exception "+e);
		}
	}
	}
