package com.dranonix.ilit.student.view20;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import com.dranonix.ilit.network.NetworkReceiver;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.subview.BuzzAlert;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.utility.DownloadItem;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITOnDemandUnzip;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.UnzipTaskBackGround;
import com.dranonix.ilit.utility.VerbIDs;
import java.lang.ref.WeakReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Student screen that hosts the web view and coordinates on-demand content downloads, unzipping,
 * class-status polling and broadcast PDF/EPUB views.
 */
public class ILITStudentActivity extends StateSafeClass implements
		View.OnClickListener, ILITCustomDialogError.ILITCustomDialogErrorListener,
		NetworkReceiver.NetworkInfoListener, ILITBroadcastView.BroadcastListener, ILITPDFView.ILITPDFViewListener, BuzzAlert.ILITBuzzViewListener {

    private OnDemandHandler onDemandHandler;
    public static interface ILITBroadcastListener {
        public void onBroadcastStart();
        public void onBroadcastStop();
    }

    private  ILITBroadcastView epubBroadcastView ;
    private ILITPDFView pdfView  ;

	/**
	 * Common request fields. It needs the token and the person's class info to be set before
	 * construction, and DeviceTimeStamp is taken once, in epoch milliseconds, when the object is
	 * built.
	 */
	class PreLodedJSon extends JSONObject {
		public PreLodedJSon() throws JSONException {
			put("TokenID", myApp.token.TokenID);
			put("DeviceTimeStamp", System.currentTimeMillis());
			put("CallerClassID", myApp.appConstants.lmgperson
					.getClassInfo().getClassID());
			put("CallerUserID",
					myApp.appConstants.lmgperson.getUserID());
		}
	}

	private DownloadItem downloaditem;

	private GetClassStatusHandler getClassStatusHandler;

	private EbookData ebookpdf ;


	/**
	 * Drives the download-then-unzip chain. A weak reference keeps queued messages from holding a
	 * finished activity alive. Messages that arrive after the activity is collected are dropped
	 * without side effects.
	 */
	static class OnDemandHandler extends Handler {
		private final WeakReference<ILITStudentActivity> activityWeakReference;

		public OnDemandHandler(ILITStudentActivity act) {
			activityWeakReference  =new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
            ILITStudentActivity  activity=activityWeakReference.get();
            if(activity!=null) {
                switch (msg.what) {
                    // Unzip finished. arg1 says which content was extracted and picks the next
                    // step, so these codes must match the ones the unzip task reports.
                    case 13:
                        activity.isExtracting = false;
                        activity.unzipTask = null;
                        ILITUtility.log("ILITStudentActivity", "UNZIP_COMPLETED : ");
                        if (msg.arg1 == 15) {
                            activity.getMediaOnDevice();
                        } else if (msg.arg1 == 19) {
                            activity.getAudioOnDevice();
                        } else if (msg.arg1 == 18) {
                            // StartTime and EndTime of front end download
                            try {
                                long endDateTime = System.currentTimeMillis();

                                ILITEventLogger.getInstance(activity.myApp).setSYSLRSLogPacket(VerbIDs.FGDownload, activity.currentItemId, myApp.appConstants.downLoadurls, activity.frontdownloadtime, endDateTime, ILITEventLogger.LOGType.SYSTEM);
                                // Cleared after logging so the next foreground download log does
                                // not carry these URLs.
                                myApp.appConstants.downLoadurls = "";
                                String assgnInfo = activity.createAssignmentLaunchPacket();
                                if (activity.webView != null)
                                    activity.webView.loadUrl("javascript:GetAssignmentSlidesInfoCallback('" + assgnInfo + "')");
                                activity.itemLaunchTime = System.currentTimeMillis();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Foreground loading is complete here, so this stamps the start of
                            // background downloading.
                            activity.brackgroundloadtime = System.currentTimeMillis();//bg download start time
                            activity.hideProgressDialog();
                        } else if (msg.arg1 == 16) {
                            activity.getVideoOnDevice();
                        } else if (msg.arg1 == 17) {
                            activity.getEbookMediaOnDevice();
                        } else if (msg.arg1 == 20) {
                            // StartTime and EndTime of front end download
                            long endDateTime = System.currentTimeMillis();

                            // Ebook ids are logged in concatenated form, unlike assignment ids.
                            ILITEventLogger.getInstance(activity.myApp).setSYSLRSLogPacket(VerbIDs.FGDownload,activity. getConcatenatedBookId(activity.currentEbookId), myApp.appConstants.downLoadurls, activity.frontdownloadtime, endDateTime, ILITEventLogger.LOGType.SYSTEM);

                            myApp.appConstants.downLoadurls = "";
                            activity.launchEbook(true);


                        }
                        break;
                    case 11:
                        activity.isExtracting = true;
                        break;
                    // Download finished. obj is null on success and an Exception on failure; arg1
                    // is the content kind.
                    case 3:
                        activity.isDownloading = false;
                        activity.hideBackgroundProgress();
                        activity.currentdownloader = null;
                        // A fresh task is created on every finish message because an AsyncTask can
                        // run only once. Only the most recently started unzip stays referenced.
                        activity.unzipTask = new ILITOnDemandUnzip();
                        activity.unzipTask.setUnzipHandler(activity.onDemandHandler);
                        // unzip is last step and after unzip completed we load assignment on down load completion.
                        if (msg.arg1 == 6) {
                            if (msg.obj == null) {
                                DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateValue(activity.currentItemId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_IMAGE_DOWNLOADED", true);
                                activity.unzipTask.setUnzipType(16);
                                activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.currentItemId + "_image.zip", ILITMessagePackets.getAssignmentAssetsPath(activity.myApp, activity.currentItemId, 16)});
                            }
                        } else if (msg.arg1 == 8) {
                            if (msg.obj == null) {
                                DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateValue(activity.currentItemId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_AUDIO_DOWNLOADED", true);
                                activity.unzipTask.setUnzipType(18);
                                activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.currentItemId + "_audio.zip", ILITMessagePackets.getAssignmentAssetsPath(activity.myApp, activity.currentItemId, 18)});
                            }
                        } else if (msg.arg1 == 9) {
                            if (msg.obj == null) {
                                DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateValue(activity.currentItemId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_VIDEO_DOWNLOADED", true);
                                activity.unzipTask.setUnzipType(19);
                                activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.currentItemId + "_video.zip", ILITMessagePackets.getAssignmentAssetsPath(activity.myApp, activity.currentItemId, 19)});
                            }
                        } else if (msg.arg1 == 7) {
                            if (msg.obj == null) {
                                DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateBookValue(activity.currentEbookId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_JSON_DOWNLOADED", true);
                                // Ebook scripts unpack under
                                // location/productLibraryFolderPath/<ebookId>. For example,
                                // "root", "lib" and "B1" give "root/lib/B1".
                                String unzipLoc = activity.myApp.appConstants.location + "/" + activity.myApp.appConstants.productLibraryFolderPath + "/" + activity.currentEbookId;
                                activity.unzipTask.setUnzipType(17);
                                activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.currentEbookId + "_js.zip", unzipLoc});
                            } else if (msg.obj instanceof Exception) {
                                if (activity.progressDialog != null && activity.progressDialog.isShowing())
                                    activity.hideProgressDialog();
                                if (activity.pdfView != null &&  activity.pdfView.isShown())
                                    activity.pdfView.setVisibility(View.INVISIBLE);
                            }
                        } else if (msg.arg1 == 10) {
                            if (msg.obj == null) {
                                DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateBookValue(activity.currentEbookId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_IMAGE_DOWNLOADED", true);
                                DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateBookValue(activity.currentEbookId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_BOOK_DOWNLOADED", true);
                                // Ebook images go into a "media" subfolder of the book folder. The
                                // book is flagged as downloaded here, before extraction.
                                String unzipLoc = activity.myApp.appConstants.location + "/" + activity.myApp.appConstants.productLibraryFolderPath + "/" + activity.currentEbookId + "/" + "media";
                                activity.unzipTask.setUnzipType(20);
                                activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.currentEbookId + "_image.zip", unzipLoc});
                            } else if (msg.obj instanceof Exception) {
                                if (activity.progressDialog != null && activity.progressDialog.isShowing())
                                    activity.hideProgressDialog();
                                if (activity.pdfView != null &&  activity.pdfView.isShown())
                                    activity.pdfView.setVisibility(View.INVISIBLE);
                            }
                        } else if (msg.obj == null) {
                            DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateValue(activity.currentItemId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_JSON_DOWNLOADED", true);
                            // Assignment scripts are stored per grade:
                            // location/productAssignmentFolderPath/<GradeCode>/<itemId>.
                            String unzipLoc = activity.myApp.appConstants.location + "/" + activity.myApp.appConstants.productAssignmentFolderPath + "/" + activity.myApp.appConstants.gradeinfo.GradeCode + "/" + activity.currentItemId;
                            activity.unzipTask.setUnzipType(15);
                            activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.currentItemId + "_js.zip", unzipLoc});
                        } else if (msg.obj instanceof Exception) {
                            activity.hideBackgroundProgress();
                            // Start and end times are 0 because no timing applies to a failed
                            // download.
                            ILITEventLogger.getInstance(activity.myApp).setSYSLRSLogPacket(VerbIDs.DOWNLOAD_ERROR, activity.currentItemId, "", 0, 0, ILITEventLogger.LOGType.SYSTEM);
                            activity.showAlert("Error in content downloading", 3, new ILITCustomDialogError.ILITCustomDialogErrorListener() {
                                @Override
                                public void onBtnClick(int id) {
                                    // The dialog button starts the same item again, which retries
                                    // the download.
                                    activity.OnItemClick(activity.currentItemId);
                                }
                            });

                        } else {
                            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                                activity.hideProgressDialog();
                            }
                        }
                        break;
                    case 1:
                        activity.isDownloading = true;
                        break;
                    default:
                        break;
                }
                // Reached only while the activity is still alive.
                super.handleMessage(msg);
            }
		}

	}

	private Dialog progressDialog;
	public long itemLaunchTime;
	protected ILITOnDemandUnzip unzipTask;

	protected AsyncTask<String, String, String> unzipTaskBackGround;

	private Runnable mRunnable;

    /* pdf viewer*/
	@Override
	public void onPDFHideTime() {
		if (pdfView != null) {
			if (pdfView.isBroadcastedPDF() && !pdfView.isHasClosedAutomatically()) {
				pdfView.setBroadcastedInfo(null);
			} else if (pdfView != null && !pdfView.isBroadcastedPDF() && !pdfView.isHasClosedAutomatically()) {
				ebookpdf = null;
			}
		}
		// Also drop the saved ebook when it is the one that was just shown, so it is not reopened.
		if (ebookpdf != null) {
			if (ebookpdf.ebookID.equals(prevMediaId))
				ebookpdf = null;
		}
		prevMediaId = "";
	}

    /**
     * Keeps class-status polling a chain of single steps. Each response schedules the next run
     * 3000 ms later, and pausing removes the pending run.
     */
    private void pauseService(){
        if(isPaused)
            this.getClassStatusHandler.removeCallbacks(mRunnable);
        else
            this.getClassStatusHandler.postDelayed(mRunnable, 3000);
    }

    /**
     * Moves JavaScript bridge calls onto this handler's thread and handles memory warnings from
     * the page.
     */
    private static class JsHandler extends Handler {
        private final WeakReference<ILITStudentActivity> activityWeakReference;

        public JsHandler(ILITStudentActivity act) {
            activityWeakReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ILITStudentActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 200:
                        if (msg != null)
                            activity.ParseJsonParameter(msg.obj.toString());
                        break;
                    case 303:
                        ILITUtility.log("ILITStudentActivity", "MEMORY_WARING_MESSAGE");
                        // Both calls only ask for garbage collection; the runtime may ignore them.
                        System.gc();
                        Runtime.getRuntime().gc();
                        break;
                    default:
                        break;

                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Handles class-status poll results. Every branch except 0 reschedules polling, and so does a
     * successful response that did not trigger ShowInvalidTokes.
     */
    private static class GetClassStatusHandler extends Handler {
        private final WeakReference<ILITStudentActivity> activityWeakReference;

        public GetClassStatusHandler(ILITStudentActivity act) {
            activityWeakReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ILITStudentActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2:
                        String response = (String) msg.obj;
                        // When ShowInvalidTokes returns true, pauseService is skipped and polling
                        // stops.
                        if (!activity.ShowInvalidTokes(response)) {
                            try {
                                JSONObject jobj = new JSONObject(response);

                                ILITUtility.log("ILITStudentActivity", "ClassStatusResponse : " + jobj.toString());
                                if (jobj.getInt("Status") == 200) {
                                    try {
                                        CallWebAPI objCall = new CallWebAPI(myApp);
                                        activity.getClassStatus = objCall.GetClassStatusParser(jobj.toString());
                                        if (activity.getClassStatus != null) {
                                            activity.getClassStatus.setClassStatusResponse(response);

                                            JSONObject rataObj = new JSONObject();
                                            rataObj.put("currentRATABookID", activity.getClassStatus.getCurrentRATABookID());
                                            // The current RATA book id is pushed to the page
                                            // before broadcasts and surveys are displayed.
                                            if (activity.webView != null)
                                                activity.webView.loadUrl("javascript:GetCurrentRATACallback('" + rataObj.toString() + "')");

                                            activity.displayBroadcastAndSurvey();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Thrown so a non-200 status takes the same log-and-continue
                                    // path as a parse failure. Polling still continues afterward.
                                    throw new Exception(jobj.getJSONObject("Error").getString("ErrorUserDescription"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            activity.pauseService();
                        }
                        break;
                    case 1:
                        ILITUtility.log("ILITStudentActivity", "DID_ERROR " + msg.obj.toString());
                        activity.pauseService();
                        break;
                    case 3:
                        ILITUtility.log("ILITStudentActivity", "SOCKET_TIME_OUT " + msg.obj.toString());
                        activity.pauseService();
                        break;
                    case 4:
                        ILITUtility.log("ILITStudentActivity", "HTTP_HOST_CONNECTION_EXCEPTION " + msg.obj.toString());
                        activity.pauseService();
                        break;
                    case 0:
                        break;
                    default:
                        ILITUtility.log("ILITStudentActivity", "IN DEFALUT");
                        activity.pauseService();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }


	/*   parse data receive by htmp */
	final class JavascriptBridge {
		Handler jsHndlr;

		public JavascriptBridge(Handler handler) {
			jsHndlr = handler;
		}

		/**
		 * The WebView calls this on its own bridge thread, not the UI thread, so the args are
		 * posted to the handler instead of being handled here. It always returns an empty string.
		 */
		@JavascriptInterface
		public String call(String method, String args, Object res) {
			ILITUtility.log("ILITStudentActivity", "call=> " + args);
			try {
				Message m = new Message();
				m.obj = args;
				m.what = 200;

				jsHndlr.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}
	}
    /**
     * Runs background unzip and download starts on the handler's thread.
     */
    public static class TaskHandler extends Handler {
        private final WeakReference<ILITStudentActivity> activityWeakReference;

        public TaskHandler(ILITStudentActivity act) {
            activityWeakReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ILITStudentActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 3:
                        // downloaditem must be set before message 3 is sent. Its filename is the
                        // archive passed to the task.
                        activity.unzipTaskBackGround = new UnzipTaskBackGround(activity, activity.downloaditem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.downloaditem.filename});
                        break;
                    case 4:
                        activity.startDownloadContent();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
	ILITWebview webView;
	/**
	 * isDownloading is set by messages 1 and 3, and isExtracting by 11 and 13.
	 */
	private boolean isDownloading = false;
	private boolean isExtracting = false;
	public String currentItemId = "";
	private String currentEbookId = "";
	public AsyncTask currentdownloader = null;
	private String currentEbookType = null;
	private int currentEbookNumPage = 0;
	private int wordCount = 0;
	private ClassStatus getClassStatus = null;
	public String prevMediaId = "";
	/**
	 * Start time used when logging a foreground download once its unzip finishes.
	 */
	private long frontdownloadtime = 0;
	private long brackgroundloadtime = 0;
	private boolean isPaused =false;

	/**
	 * Holds an ebook's details so it can be launched after a PDF or broadcast view closes.
	 */
	class EbookData {
		public String ebookID = "";
		public String ebookName = "";
		public String currentEbookType = "";
        public int wordCount = 0;
        public int currentEbookNumPage = 0;

		public EbookData(String ebookID, String ebookName, String currentEbookType,
                         int wordCount, int currentEbookNumPage) {
            this.currentEbookNumPage = currentEbookNumPage;
            this.currentEbookType = currentEbookType;
            this.wordCount = wordCount;
            this.ebookID = ebookID;
            this.ebookName = ebookName;
		}
	}
	/**
	 * The gradeable-items request is always sent. The result goes back to the page only when the
	 * call came from HTML.
	 */
	private void callForCheckAndAssignGradeableItems(final boolean isHTMLCallback) {

			CallWebAPI objCall;

		try {
				objCall = new CallWebAPI(myApp);
				objCall.CheckAndAssignGradeableItems(this, new DoWork() {
					@Override
					public void PostdoWork(Object result) {
						ILITUtility.log("ILITStudentActivity", "CheckAndAssignGrdeableItem : " + result.toString());
						if (webView != null && isHTMLCallback)
							webView.loadUrl("javascript:CheckAndAssignGradeableItemsCallback('" + result.toString() + "')");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

    @Override
    public void onBuzzHide() {
        if( epubBroadcastView.isHasClosedAutomatically() && epubBroadcastView.getBroadcastedInfo()!=null) {
            showBroadcastedEPUB(epubBroadcastView.getBroadcastedInfo().getMediaFullUrl());
            epubBroadcastView.setHasClosedAutomatically(false);
        }
        if(pdfView.isHasClosedAutomatically() && pdfView.getBroadcastedInfo() != null){
            showBroadcastedPDF(pdfView.getBroadcastedInfo());
            pdfView.setHasClosedAutomatically(false);
        }
    }
}
