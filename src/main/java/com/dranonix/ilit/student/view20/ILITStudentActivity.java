/*
 * Hosts the student screen: JSON calls from the embedded HTML pages reach HandleJSCall, which
 * answers each one through a named JavaScript callback after a web service call, a preference or
 * file read, or an on-demand download. GetClassStatus runs about three seconds after each poll
 * result, through pauseService and GetClassStatusHandler, and the parsed status drives
 * displayBroadcastAndSurvey. That method shows or hides the quiz, media, EPUB, PDF and buzz
 * overlays stacked above the main web view. OnDemandHandler chains each download to an unzip and
 * each unzip to the next asset, or to launching the item, while startDownloadContent drains a
 * persisted background queue one item at a time. Closing a PDF turns reading time into a word
 * count that is saved as library progress.
 */
package com.dranonix.ilit.student.view20;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import com.dranonix.ilit.audiolib.PlayAudio;
import com.dranonix.ilit.audiolib.Recorder;
import com.dranonix.ilit.core.StateObject;
import com.dranonix.ilit.network.NetworkReceiver;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.subview.BuzzAlert;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.utility.ContentCacheManager;
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.DownloadItem;
import com.dranonix.ilit.utility.ILITOnDemandUnzip;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.QueueDS;
import com.dranonix.ilit.utility.UnzipTaskBackGround;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.util.PDFFileStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import com.dranonix.ilit.audiolib.PlayStopEvent;
import com.dranonix.ilit.audiolib.RecorderTimeOutListener;
import com.dranonix.ilit.core.Buzz;
import com.dranonix.ilit.core.GetGradeableItemsForInsStudent;
import com.dranonix.ilit.network.ContentTypeHTTP;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.utility.DownloadTaskBackground;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITOnDemandDownload;
import com.dranonix.ilit.utility.VerbIDs;
import com.google.analytics.tracking.android.MapBuilder;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listeners for bottom-bar clicks, alert buttons, connectivity changes,
 * broadcast-view calls, PDF-view show and hide, and buzz dismissal, so each of those views reports
 * back into the state held in this activity's fields.
 */
public class ILITStudentActivity extends StateSafeClass implements View.OnClickListener,
        ILITCustomDialogError.ILITCustomDialogErrorListener, NetworkReceiver.NetworkInfoListener,
        ILITBroadcastView.BroadcastListener, ILITPDFView.ILITPDFViewListener, BuzzAlert.ILITBuzzViewListener {

    /**
     * Snapshot of the student's own PDF book, taken by GetPDFInfo. onPDFHide uses it to reopen
     * that book after a broadcast PDF closes, and HidePDFView and onPDFHideTime drop it when its
     * ID matches prevMediaId.
     */
    class EbookData {
        public String ebookID = "";
        public String ebookName = "";
        public String currentEbookType = "";
        public int wordCount = 0;
        public int currentEbookNumPage = 0;

        public EbookData(String _ebookID, String _ebookName,
                         String _currentEbookType, int _wordCount,
                         int _currentEbookNumPage) {
            currentEbookNumPage = _currentEbookNumPage;
            currentEbookType = _currentEbookType;
            wordCount = _wordCount;
            ebookID = _ebookID;
            ebookName = _ebookName;
        }

    }

    private static final String TAG = "ILITStudentActivity";

    /**
     * Receives the messages posted by JavascriptBridge and handles them on the thread that created
     * it in onCreate. It holds the activity only weakly, so a message still queued after the
     * activity is gone is skipped rather than keeping the activity alive.
     */
    private static class JsHandler extends Handler {
        private final WeakReference<ILITStudentActivity> activityWeakReference;

        public JsHandler(ILITStudentActivity activity) {
            activityWeakReference = new WeakReference<ILITStudentActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ILITStudentActivity studentActivity = activityWeakReference
                    .get();
            if (studentActivity != null) {
                switch (msg.what) {
                    // Parsing happens here rather than on the bridge's thread, so page calls are
                    // dispatched one at a time in order of arrival, and the view updates they
                    // cause run on the handler's thread.
                    case 200: {

                        if (msg != null) {
                            studentActivity.ParseJsonParameter(msg.obj.toString());
                        }

                        break;
                    }

                    // Only logs and asks the runtime for a garbage collection; no state of the
                    // activity changes.
                    case 303: {
                        ILITUtility.log(TAG, "MEMORY_WARING_MESSAGE");
                        System.gc();
                        Runtime.getRuntime().gc();
                        break;

                    }

                    default:
                        break;
                }

                super.handleMessage(msg);
            }

        }

    }

    /**
     * Steps the background download queue. Message 3 unzips the item that startDownloadContent
     * just downloaded; message 4 asks startDownloadContent for the next queued item. The weak
     * reference lets a pending message be dropped once the activity is gone.
     */
    public static class TaskHandler extends Handler {
        private final WeakReference<ILITStudentActivity> activityWeakReference;

        public TaskHandler(ILITStudentActivity activity) {
            activityWeakReference = new WeakReference<ILITStudentActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ILITStudentActivity studentActivity = activityWeakReference
                    .get();
            if (studentActivity != null) {
                switch (msg.what) {
                    case 3: {
                        // downloaditem was set by startDownloadContent before its download began;
                        // the task is stored so finishStudentActivity can cancel it, and the
                        // item's filename is the task argument.
                        studentActivity.unzipTaskBackGround = new UnzipTaskBackGround(
                                studentActivity, studentActivity.downloaditem)
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        studentActivity.downloaditem.filename);
                        break;
                    }
                    case 4: {
                        // startDownloadContent pops the next queued item, or finishes the queue
                        // when it is empty.
                        studentActivity.startDownloadContent();
                        break;
                    }

                    default:
                        break;
                }

                super.handleMessage(msg);
            }

        }

    }

    private ProgressDialog dialog;


    /**
     * Created once in onCreate before the web views are built, because both bridges capture it;
     * clearViews nulls it.
     */
    private JsHandler jsHandler;


    /**
     * Current on-demand unzip. OnDemandHandler creates a new one on each finished download, and
     * GetAssignmentTOCInfo cancels it while isExtracting is set.
     */
    protected ILITOnDemandUnzip unzipTask;

    /**
     * Built once by createAppInfoPopup and toggled by the version label; onPause and onStop
     * dismiss it.
     */
    private PopupWindow appInfoPopup;
    /**
     * Set in onPDFShow; onPDFHide subtracts it from the close time to get reading minutes and
     * seconds.
     */
    private long currentPDFopenTime = 0;

    /**
     * Current background-queue download; finishStudentActivity cancels it unless it is already
     * cancelled.
     */
    private AsyncTask<String, String, String> downloadTaskBackground;
    private long download_st;

    /**
     * Set when the page asks for assignment slides; the next GetAssignmentTOCInfo clears it and
     * reloads the assignment page instead of fetching the gradebook.
     */
    private boolean GetAssignmentSlidesInfo;
    /**
     * True while a GetAttemptDataForGradeableItem request is outstanding, and cleared in that
     * request's finally block. While set, further attempt-data and current-book requests from the
     * page are ignored.
     */
    private boolean GetAttempt;

    private RelativeLayout containerLayout;

    /**
     * baseContainerLayout holds the overlay views (quiz, media, EPUB, PDF); the web views are
     * placed in containerLayout instead.
     */
    public RelativeLayout bottomBarContainer, baseContainerLayout;
    private LinearLayout bottomBarTabContainer;
    Button bottomBarNotebooks, bottomBarDashboard, bottomBarAssignments,
            bottomBarLibrary, bottomBarStar;
    private Button bottomBarLogout, bottomBarReview;
    private BroadcastReceiver networkReceiver;
    public ImageView connectstatusimg;

    private IntentFilter intentFilter;
    /**
     * Public so download code outside this class can post its messages to the queue steps in
     * TaskHandler.
     */
    public TaskHandler taskHandler;
    /**
     * Receives progress and completion messages from every ILITOnDemandDownload and
     * ILITOnDemandUnzip started here.
     */
    private OnDemandHandler onDemandHandler;
    /**
     * Start time for the logout log packet; it is also set when a save of attempt data begins.
     */
    public long startDateTime;
    /**
     * Start time for ItemLaunched log packets, reset whenever a book or assignment begins loading.
     */
    public long itemLaunchTime;
    /**
     * Start time for tab-opened log packets; reset on every click, on GetLibraryInfo and on
     * GetAssignmentTOCInfo.
     */
    long tabstartDateTime;

    /**
     * Item that the background queue is currently downloading; TaskHandler message 3 unzips it.
     */
    private DownloadItem downloaditem;

    /**
     * Background unzip started by TaskHandler; finishStudentActivity cancels it.
     */
    protected AsyncTask<String, String, String> unzipTaskBackGround;
    private TextView versionStatus;
    public boolean isTOCopen;
    public boolean isBookOpen;
    private ProgressBar backgroundProgress;
    public TextView progressupdate;
    public boolean notStop = true;
    private Runnable mRunnable;
    public FrameLayout prg_lay;
    private FrameLayout prg_lay_downlaod;
    private TextView notificationView;
    /**
     * Always points to either webViewMainView or webViewIFrame, and every JavaScript callback goes
     * to whichever one is current. ShowWebView and the review tab switch it to the iframe;
     * CloseWebView and tab clicks switch it back.
     */
    ILITWebview webView;
    /**
     * Page URLs are filled in by onCreate as file paths under the app folder; the tabs load them
     * with loadWebPage.
     */
    String connectUrl;
    String libraryURL = "";
    String assignmentURL = "";
    private String bookReviewURL = "";
    String dashboardURL = "";
    String notebookurl;
    private String broadcasturl;
    /**
     * Raw views of the two ILITWebview wrappers below; both are added to containerLayout with the
     * iframe above the main view.
     */
    private View mainWebView, mainWebViewIframe;
    private ILITWebview webViewMainView, webViewIFrame;
    /**
     * isPDF picks the PDF path in launchEbook for page-requested books; isPDFBroadcast marks a PDF
     * opened by a broadcast, and HidePDFView acts only while it is true; isEbookBroadcast comes
     * from the page's GetEbookInfo call.
     */
    private boolean isPDF = false, isPDFBroadcast = false, isEbookBroadcast;
    /**
     * Set and cleared by OnDemandHandler messages; saved into stateObject across configuration
     * changes and checked by GetAssignmentTOCInfo before it cancels work.
     */
    private boolean isDownloading = false, isExtracting = false;
    /**
     * Class status that has already been acted on. displayBroadcastAndSurvey compares it with
     * getClassStatus, the latest poll, so a repeated poll for the same item or media ID does not
     * rebuild the overlay.
     */
    ClassStatus classStatus = null;
    /**
     * Deployment option name from the launching intent, shown in the app info popup next to its
     * number.
     */
    private String currentDeploymentOption;
    /**
     * Assignment being launched or downloaded; the on-demand download paths, DB flag updates and
     * the launch packet are all built from it.
     */
    public String currentItemId = "";
    /**
     * Book on screen or being fetched. Broadcast media IDs are compared with it to tell a new book
     * from the one already open. It is cleared after GetLibraryInfo, on some hides, and when
     * progress is saved from the broadcast view.
     */
    private String currentEbookId = "";
    /**
     * Carried across configuration changes through onRetainCustomNonConfigurationInstance; its
     * extracting flag re-shows the progress overlay in onCreate and onResume.
     */
    StateObject stateObject;
    /**
     * True only between an assignments-tab click and the next Assignment page-load report, so the
     * tab-opened log and analytics event are sent once per click.
     */
    boolean assignmenthit = false;
    /**
     * Current on-demand download; GetAssignmentTOCInfo cancels it while isDownloading is set.
     */
    public AsyncTask currentdownloader = null;
    /**
     * Last tab read from the CURRENT preference when the person data had to be restored; onCreate
     * clicks that tab.
     */
    private String tab = "";
    /**
     * Reader, document and stream are opened together in openPDFBook and closed together, reader
     * first, in openPDFBook, onPDFHide, clearViews and onDestroy.
     */
    private ReaderController m_vPDF = null;
    private Document doc = null;
    private PDFFileStream stream;
    /**
     * Book name, type and lexile level go into the PDF title and progress save. A null or empty
     * contextReferal makes onPDFHide reload the library page.
     */
    private String currentEbookName, currentEbookType, contextReferal, lexileLevel;
    /**
     * Words in the current PDF and its page count; onPDFHide divides the first by the second to
     * estimate words per page.
     */
    private int currentEbookNumPage = 0, wordCount = 0;
    /**
     * Defaults that onCreate replaces with the display size; overlay heights and the popup size
     * and position are derived from them.
     */
    private int SCREEN_HEIGHT = 480;
    private int SCREEN_WIDTH = 480;

    /**
     * Receives the class-status HTTP results and reschedules the next poll; it is also the handler
     * that mRunnable is posted to.
     */
    private GetClassStatusHandler getClassStatusHandler;

    /**
     * Latest parsed poll result, set by GetClassStatusHandler before displayBroadcastAndSurvey
     * runs; progress saves and launch packets read unit, week and RATA book ID from it.
     */
    private ClassStatus getClassStatus = null;
    /**
     * Compared with ebookpdf's ID when a PDF is hidden; reset to "" by the hide methods.
     */
    public String prevMediaId = "";
    /**
     * Previous reading progress loaded by onPDFShow; onPDFHide merges this session into
     * wordCountObj.
     */
    private JSONObject progressDetailsObj = null, wordCountObj = null;
    /**
     * Words and seconds already recorded for the open PDF; onPDFHide adds the session to them and
     * sends the totals.
     */
    private int totalWordCount = 0, totalTimeSpent = 0;
    /**
     * Set when the media broadcast page reports it has loaded, and cleared by both hide methods;
     * while true, displayBroadcastAndSurvey pushes broadcast info straight to the page.
     */
    private boolean isBroadcastWebViewLoaded = false;
    /**
     * Read when a paragraph reply arrives, so it holds the value from the most recent
     * setProcessPKT call at that moment; it picks between the essay and paragraph callbacks.
     */
    private String callbackName;
    /**
     * At most one buzz dialog is kept; a newer buzz dismisses the one showing before it opens.
     */
    private BuzzAlert buzzdialog;
    /**
     * When broadcastOn is true, openPDFBook leaves the PDF view where it is in the stacking order
     * instead of bringing it to the front.
     */
    protected boolean logout, broadcastOn;
    /**
     * Set by GetPDFInfo and cleared when the student's PDF is closed by hand; onPDFHide reopens it
     * when it is still present.
     */
    private EbookData ebookpdf;
    /**
     * IAIDs whose stored revision differs from the page's revision, filled by
     * checkIfRecordExistsInDB; updateUserAttemptDB updates these rows and inserts the rest.
     */
    private ArrayList<String> updateIDs = null;
    /**
     * Comma-separated IAIDs the page asked about; sendGradeBookDataFromCache limits its reply to
     * them and then clears the list.
     */
    private String totalAttemptIDs = "";
    /**
     * Library view name saved by updateLibraryView and sent back inside the GetLibraryInfo packet.
     */
    private String LastView = "";
    /**
     * Checked before an assignment launch; when its size exceeds the person's maximum in MB, the
     * oldest cache is cleared once.
     */
    private ContentCacheManager cacheManager = null;
    /**
     * frontdownloadtime starts the foreground download log; brackgroundloadtime starts the
     * background download log and is reset after an assignment launches.
     */
    private long frontdownloadtime = 0, brackgroundloadtime = 0;
    /**
     * Name of the app-private file that holds the persisted background queue, built from class ID
     * and product code; it stays "" when those cannot be read, and then no queue is restored.
     */
    private String qpath;
    /**
     * Rewrites item IDs between server and CMS forms inside response JSON before the replies reach
     * the page.
     */
    private Converter convert;
    /**
     * Set in onStop and cleared in onResume; while it is set, pauseService removes the pending
     * poll without scheduling another.
     */
    private boolean isPaused = false;
    private Thread retryThread;
    /**
     * Overlay views created once by the Create methods and added above the web views.
     */
    private ILITStudentQuizView2 studentQuizView;
    private ILITMediaBroadcastView mediaBroadCastView;
    private ILITBroadcastView epubBroadcastView;
    private ILITPDFView pdfView;
    private ILITCustomDialogError alertDialog;
    private Dialog progressDialog;
    /**
     * Created in onCreate with a listener; RecordStopAudio builds its output file and starts or
     * stops it.
     */
    Recorder recorder = null;
    private final long MAX_TIME = 120000;
    protected JSONObject LibraryPrgressJSON;
    /**
     * Audio file that PlayPauseAudio plays and SaveAudio uploads.
     */
    String filepath = "";
    /**
     * Name built by the last RecordStopAudio call; SaveAudio uploads the recording under it.
     */
    private String audioFileName = "";
    /**
     * Comma-separated IAIDs from the last gradebook fetch in GetAssignmentTOCInfo.
     */
    protected String attemptIDs = "";
    PlayAudio playAudio = null;
    /**
     * MaxRevisionNumber from the latest gradebook fetch. GetGradebookAttemptDataForStudApp
     * compares it with the DB value to decide whether the cached attempts are current; while it is
     * null that test fails.
     */
    protected String MaxRevisionID = null;

    /**
     * Asks the runtime for garbage collection before the platform callback; both calls are
     * requests that the runtime may ignore.
     */
    @Override
    public void onLowMemory() {
        System.gc();
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }

    /**
     * Order matters here: handlers exist before the web views, which capture jsHandler; qpath
     * exists before the queue is restored; the views exist before the first page load and the tab
     * click; the person data is needed by the popup and the product check. The queued download
     * starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        currentDeploymentOption = intent
                .getStringExtra("currentDeploymentOption");
        userName = intent.getStringExtra("userName");

        // When the shared person data is absent, restoreStaticConstants rebuilds it and the tab
        // saved under CURRENT is read so it can be clicked below; otherwise tab stays empty and
        // the library tab stays selected.
        if (myApp.appConstants.lmgperson == null) {

            restoreStaticConstants();

            tab = ILITUtility.ReadPrference(myApp, "CURRENT");
        }

        // Each handler is created only if missing, so a repeated onCreate on the same instance
        // keeps the existing ones.
        if (getClassStatusHandler == null) {
            getClassStatusHandler = new GetClassStatusHandler(this);
        }

        if (jsHandler == null) {
            jsHandler = new JsHandler(this);
        }

        if (taskHandler == null) {
            taskHandler = new TaskHandler(this);
        }

        if (onDemandHandler == null) {
            onDemandHandler = new OnDemandHandler(this);
        }

        ILITUtility.log(TAG, "onCreate ::");
        try {
            // Example: class "C1" with product "P" gives "BKGDownlaodQC1_P.png". Any failure
            // reading the person data leaves qpath empty, which skips the restore below.
            qpath = "BKGDownlaodQ"
                    + myApp.appConstants.lmgperson.getClassInfo().getClassID()
                    + "_"
                    + myApp.appConstants.lmgperson.getClassInfo()
                    .getProductCode() + ".png";
        } catch (Exception e1) {
            qpath = "";
        }
        // The queue is restored from disk only when nothing is pending in memory; a read failure
        // is logged and leaves the new queue empty.
        if (myApp.urlQueue == null || myApp.urlQueue.size() == 0) {
            myApp.urlQueue = new QueueDS<DownloadItem>();
            if (qpath.trim().length() > 0) {
                try {

                    myApp.urlQueue.addAll(readQueueDS(qpath));

                    // The first-download URL is saved alongside the queue and later goes into the
                    // background-download log packet.
                    myApp.appConstants.downURLFirstTime = ILITUtility
                            .ReadPrference(myApp, "DOWNURLFIRSTTIME");

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ilit_student_view_layout);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The display size fixes the overlay heights (height minus 50) and the popup size (a
        // quarter of the width, a third of the height).
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_HEIGHT = displaymetrics.heightPixels;
        SCREEN_WIDTH = displaymetrics.widthPixels;

        containerLayout = (RelativeLayout) findViewById(R.id.stu_flip_showContainerRLId);
        baseContainerLayout = (RelativeLayout) findViewById(R.id.stu_flip_base_containerRlId);

        bottomBarNotebooks = (Button) findViewById(R.id.bottomBarNotebooks);
        bottomBarDashboard = (Button) findViewById(R.id.bottomBarDashboard);
        bottomBarAssignments = (Button) findViewById(R.id.bottomBarAssignments);
        bottomBarLibrary = (Button) findViewById(R.id.bottomBarLibrary);
        bottomBarLogout = (Button) findViewById(R.id.bottomBarLogout);
        bottomBarStar = (Button) findViewById(R.id.bottomBarStar);
        bottomBarReview = (Button) findViewById(R.id.bottomBarReview);

        notificationView = (TextView) findViewById(R.id.review_notifications);
        // Stays hidden until GetBookReviewFeedback finds completed books that have no review.
        notificationView.setVisibility(View.INVISIBLE);

        // Review and dashboard listeners are attached further down, depending on the product code.
        bottomBarAssignments.setOnClickListener(this);
        bottomBarLibrary.setOnClickListener(this);
        bottomBarLogout.setOnClickListener(this);
        bottomBarNotebooks.setOnClickListener(this);
        bottomBarDashboard.setOnClickListener(this);
        bottomBarStar.setOnClickListener(this);

        versionStatus = (TextView) findViewById(R.id.versionStatusLbl);
        versionStatus.setOnClickListener(this);

        bottomBarContainer = (RelativeLayout) findViewById(R.id.bottomBarContainer);
        bottomBarTabContainer = (LinearLayout) findViewById(R.id.bottomBarTabContainer);

        // Both progress overlays start hidden; the extracting overlay is shown again below if a
        // retained state was mid-extraction.
        prg_lay = (FrameLayout) findViewById(R.id.prg_lay);
        prg_lay.setVisibility(View.INVISIBLE);
        prg_lay_downlaod = (FrameLayout) findViewById(R.id.prg_lay_downlaod);
        prg_lay_downlaod.setVisibility(View.INVISIBLE);
        backgroundProgress = (ProgressBar) findViewById(R.id.backgroundProgressBarId1);
        backgroundProgress.setVisibility(View.INVISIBLE);
        progressupdate = (TextView) findViewById(R.id.progressupdate);
        progressupdate.setText("");

        // Swallow touches while the progress overlays are shown
        prg_lay_downlaod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        prg_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // First tab-opened log starts now; each click resets it.
        tabstartDateTime = System.currentTimeMillis();

        libraryURL = "file:///" + myApp.appConstants.location + "/"
                + myApp.appConstants.app + "/library.html";
        assignmentURL = "file:///" + myApp.appConstants.location + "/"
                + myApp.appConstants.app + "/assignment.html";
        notebookurl = "file:///" + myApp.appConstants.location + "/"
                + myApp.appConstants.app + "/notebook.html";
        broadcasturl = "file:///" + myApp.appConstants.location + "/"
                + myApp.appConstants.app + "/broadcast.html";
        connectUrl = "file:///" + myApp.appConstants.location + "/"
                + myApp.appConstants.app
                + "/student-connect.html";
        bookReviewURL = "file:///" + myApp.appConstants.location + "/"
                + myApp.appConstants.app + "/book_review.html";
        dashboardURL = "file:///" + myApp.appConstants.location + "/"
                + myApp.appConstants.app
                + "/student_dashboard.html";

        // The main web view goes into containerLayout first, so the invisible iframe sits above
        // it. The overlays go into baseContainerLayout, and webView must exist before the library
        // page is loaded.
        CreateWebView();
        CreateWebViewIFrame();
        CreateQustionView();
        CreateMediaBroadCastView();
        CreateEpubBroadCastView();
        CreatePDFView();
        createAppInfoPopup();
        // Fills the review badge with the number of completed books that have no review.
        getLibraryProgressSummary();
        webView.loadWebPage(libraryURL);
        bottomBarLibrary.setSelected(true);

        // Builds only mRunnable; polling begins when onResume calls pauseService.
        CreateGetClassStatus();

        // A retained state means the activity was recreated mid-task; the extracting overlay is
        // shown again if an unzip was running.
        stateObject = (StateObject) getLastCustomNonConfigurationInstance();
        if (stateObject != null) {
            if (stateObject.isExtracting()) {
                prg_lay.setVisibility(View.VISIBLE);

            }
        } else {
            stateObject = new StateObject();

        }

        cacheManager = ContentCacheManager.getInstance(this);
        try {
            // Clicking the restored tab reloads it only if it is not already selected, so LIBRARY
            // does nothing here because the library tab is pre-selected. A failing click is
            // ignored.
            if (tab.equalsIgnoreCase("NOTE")) {
                bottomBarNotebooks.performClick();
            } else if (tab.equalsIgnoreCase("ASSIGN")) {
                bottomBarAssignments.performClick();
            } else if (tab.equalsIgnoreCase("LIBRARY")) {
                bottomBarLibrary.performClick();
            } else if (tab.equalsIgnoreCase("STAR")) {
                bottomBarStar.performClick();
            }
        } catch (Exception e) {
        }
        convert = new Converter(myApp);
        // Connectivity changes reach NetworkReceiver, which reports to onNetworkStateChanges, and
        // that does nothing here. onResume registers the receiver again.
        intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, intentFilter);
        // The PDF library must be initialized before any Document is opened in openPDFBook.
        Global.Init(this);
        recorder = new Recorder();
        recorder.setRecorderEvent(new ILITStudentActivityRecorderListener(this));
        // Product codes starting with "ilit20", in any case, also request gradeable-item
        // assignment without a page callback. Both branches show the review button and hide the
        // dashboard, but only this branch gives the dashboard a click listener.
        if (myApp.appConstants.lmgperson.getClassInfo().getProductCode()
                .toLowerCase().startsWith("ilit20")) {
            callForCheckAndAssignGradeableItems(false);
            if (bottomBarReview != null) {
                bottomBarReview.setVisibility(View.VISIBLE);
                bottomBarReview.setOnClickListener(this);
            }
            if (bottomBarDashboard != null) {
                bottomBarDashboard.setVisibility(View.GONE);
                bottomBarDashboard.setOnClickListener(this);
            }
        } else {
            if (bottomBarReview != null) {
                bottomBarReview.setVisibility(View.VISIBLE);
                bottomBarReview.setOnClickListener(this);
            }
            if (bottomBarDashboard != null) {
                bottomBarDashboard.setVisibility(View.GONE);
            }
        }
        brackgroundloadtime = System.currentTimeMillis();
        // Resumes draining a queue that was restored from disk or left over in memory.
        if (myApp.urlQueue.size() > 0) startDownloadContent();
    }

    /**
     * Fetches the completed book IDs, joins them with commas and hands them to
     * GetBookReviewFeedback, which sets the badge. An empty list leaves the badge unchanged; a
     * non-200 status is thrown only so it can be logged.
     */
    private void getLibraryProgressSummary() {
        CallWebAPI callWebAPI = new CallWebAPI(myApp);
        callWebAPI.GetLibraryProgressSummary(this, new DoWork() {

            @Override
            public void PostdoWork(Object obj) {
                try {
                    JSONObject responseObj = new JSONObject(obj.toString());
                    if (responseObj.has("Status")
                            && responseObj.getInt("Status") == 200) {
                        StringBuilder itemsId = new StringBuilder();
                        final JSONArray contentList = responseObj
                                .getJSONObject("Content").getJSONArray(
                                        "BookCompletedItemIDs");
                        if (contentList.length() > 0) {
                            for (int i = 0; i < contentList.length(); i++) {
                                // The condition inside the loop puts a comma before every ID
                                // except the first: ["a","b","c"] becomes "a,b,c".
                                itemsId.append((i > 0 && i < contentList
                                        .length()) ? ","
                                        + contentList.getString(i)
                                        : contentList.getString(i));
                            }
                            int count = contentList.length();
                            GetBookReviewFeedback(itemsId.toString(), count);
                        }

                    } else {
                        if (responseObj.getInt("Status") != 200) {
                            throw new Exception(responseObj
                                    .getJSONObject("Error").getString(
                                            "ErrorUserDescription"));

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        });
    }

    /**
     * Sets the review badge to the number of completed books minus the number of reviews returned.
     * Example: count 5 with 3 reviews shows "2"; a difference of 0 or less hides the badge with
     * GONE. Failures are only logged.
     */
    private void GetBookReviewFeedback(String itemIDs, final int count) {
        CallWebAPI callWebAPI = new CallWebAPI(myApp);
        callWebAPI.GetBookReviewFeedback(this, new DoWork() {

            @Override
            public void PostdoWork(Object obj) {
                try {
                    JSONObject responseObj = new JSONObject(obj.toString());
                    if (responseObj.has("Status")
                            && responseObj.getInt("Status") == 200) {
                        final JSONArray contentList = responseObj
                                .getJSONArray("Content");
                        int difference = count - contentList.length();
                        if (difference > 0) {
                            notificationView.setText(new StringBuilder(String
                                    .valueOf(difference)).toString());
                            notificationView.setVisibility(View.VISIBLE);
                        } else {
                            notificationView.setVisibility(View.GONE);
                        }

                    } else {
                        if (responseObj.getInt("Status") != 200) {
                            throw new Exception(responseObj
                                    .getJSONObject("Error").getString(
                                            "ErrorUserDescription"));

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }, itemIDs.toString());
    }

    /**
     * Builds the app info popup once. It is outside-touchable and sized to a quarter of the screen
     * width and a third of the height. It shows the user name, the deployment option number and
     * name, and the display version with the zip revision in brackets, for example "2.1[45]".
     */
    private void createAppInfoPopup() {
        // Retrieve a reference to the popup's parent layout view
        final RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup);

        // Inflate the app info pop-up window layout
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.appinfo_layout,
                viewGroup);

        appInfoPopup = null;
        appInfoPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        appInfoPopup.setOutsideTouchable(true);
        appInfoPopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.abc_menu_dropdown_panel_holo_light));
        appInfoPopup.setWidth(SCREEN_WIDTH / 4);
        appInfoPopup.setHeight(SCREEN_HEIGHT / 3);
        appInfoPopup.setAnimationStyle(R.style.popup);

        TextView versionTxt = (TextView) appInfoPopup.getContentView()
                .findViewById(R.id.versionTextID);
        TextView classTxt = (TextView) appInfoPopup.getContentView()
                .findViewById(R.id.classTextID);
        TextView configTxt = (TextView) appInfoPopup.getContentView()
                .findViewById(R.id.serverTextID);
        TextView nametxt = (TextView) appInfoPopup.getContentView()
                .findViewById(R.id.nametxt);
        nametxt.setText(myApp.appConstants.lmgperson.getUserFullName());
        configTxt
                .setText(new StringBuilder(String.valueOf(myApp.appConstants.lmgperson
                        .getClassInfo().getDeploymentOptionNumber()))
                        .append(" - ").append(currentDeploymentOption)
                        .toString());
        versionTxt
                .setText(new StringBuilder(String.valueOf(ILITUtility
                        .getDisplayAppVersion(myApp)))
                        .append("[")
                        .append(myApp.appConstants.lmgperson
                                .getAppZipRevisionNo()).append("]").toString());
        classTxt.setText(myApp.appConstants.lmgperson.getClassInfo()
                .getClassName());

        // Get a reference to the logout menu item
        View closeMenuItem = popupView.findViewById(R.id.logout);

        // Show a dialog to confirm that the user really wants to leave the session
        closeMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfoPopup.dismiss(); // Close the menu

                // Alert type 2 makes OnAlertYesButtonClicked call logoutSession.
                showAlert(getString(R.string.alert_msg_leavesession), 2);
            }
        });

    }

    /**
     * Quiz overlay under the top bar, with a height of the screen height minus 50. It is created
     * once and stays invisible until ShowQuestionView fills it.
     */
    private void CreateQustionView() {

        if (studentQuizView == null) {

            studentQuizView = new ILITStudentQuizView2(this);

            LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, SCREEN_HEIGHT - 50);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams
                    .addRule(RelativeLayout.BELOW, R.id.stu_flip_top_barRLId);

            studentQuizView.setLayoutParams(layoutParams);

            baseContainerLayout.addView(studentQuizView, layoutParams);

            studentQuizView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Media broadcast overlay at the top of the base container; it stays GONE until
     * showMediaBroadcast loads the broadcast page.
     */
    private void CreateMediaBroadCastView() {
        if (mediaBroadCastView == null) {
            mediaBroadCastView = new ILITMediaBroadcastView(this);

            LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, SCREEN_HEIGHT - 50);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            baseContainerLayout.addView(mediaBroadCastView, layoutParams);
            mediaBroadCastView.setVisibility(View.GONE);
        }
    }

    /**
     * EPUB broadcast overlay, created once and GONE until showBroadcastedEPUB loads a book into
     * it.
     */
    private void CreateEpubBroadCastView() {
        if (epubBroadcastView == null) {
            epubBroadcastView = new ILITBroadcastView(this);

            LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, SCREEN_HEIGHT - 50);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            baseContainerLayout.addView(epubBroadcastView, layoutParams);
            epubBroadcastView.setVisibility(View.GONE);
        }
    }

    /**
     * PDF overlay; this activity is passed as its listener, so show, hide and hide-time events
     * come back to onPDFShow, onPDFHide and onPDFHideTime.
     */
    private void CreatePDFView() {
        if (pdfView == null) {
            pdfView = new ILITPDFView(this, this);

            LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, SCREEN_HEIGHT - 50);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            baseContainerLayout.addView(pdfView, layoutParams);
            pdfView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the runnable that pauseService posts and logoutSession, clearViews and onDestroy
     * remove; each run makes one GetClassStatus request.
     */
    private void CreateGetClassStatus() {
        ILITUtility.log(TAG, "CreateGetClassStatus");
        mRunnable = null;
        mRunnable = new Runnable() {
            @Override
            public void run() {

                GetClassStatus();
            }
        };
    }

	// Bridge exposed to page scripts; forwards every call to the JS handler.
	final class JavascriptBridge
	{
		/**
		 * Handler that receives each page call; the same jsHandler is used by both web views.
		 */
		Handler jsHndlr;

    	public JavascriptBridge(Handler jsHndlr)
    	{
    		this.jsHndlr = jsHndlr;
    	}
		/**
		 * Called on the web view's JavaScript bridge thread, not the UI thread, so it only posts a
		 * message with what 200 and the JSON text. func and callback are unused because the method
		 * name travels inside the JSON. The "" return arrives at once; the real reply comes later
		 * as a javascript: URL.
		 */
		@JavascriptInterface
        public String call(String func, String jsonStr, Object callback){
			ILITUtility.log("ILITStudentActivity","call=> "+jsonStr);
			try{
				Message msg = new Message();
				msg.obj = jsonStr;
				msg.what = 200;
				jsHndlr.sendMessage(msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		return "";
        }
	}
	/**
	 * Common request body for the class-status post: token, caller class and user, and a device
	 * timestamp taken at construction, so each poll carries its own time.
	 */
	class PreLodedJSon extends JSONObject
	{
		public PreLodedJSon() throws JSONException {
			super();
			put("TokenID", ILITStudentActivity.myApp.token.TokenID);
			put("DeviceTimeStamp", System.currentTimeMillis());
			put("CallerClassID", ILITStudentActivity.myApp.appConstants.lmgperson.getClassInfo().getClassID());
			put("CallerUserID", ILITStudentActivity.myApp.appConstants.lmgperson.getUserID());
		}
	}
	/**
	 * One poll. Offline, it skips the network and posts a message with what 400 and no payload
	 * straight to getClassStatusHandler, so the outcome still passes through the handler. Online,
	 * ILITHttpConnection posts the JSON and reports back to the same handler.
	 */
	public void GetClassStatus()
	{

		ILITUtility.log("ILITStudentActivity", "Making service call => "
				+ "");
		ILITHttpConnection connection = new ILITHttpConnection(
				getClassStatusHandler);
		if (ILITUtility.checkNetwork(this) == false) {
			getClassStatusHandler.sendMessage(Message.obtain(getClassStatusHandler,
					400, null));
		} else {

			JSONObject sendJobj = null;
			try {

				sendJobj = new PreLodedJSon();
				String urlwithcredential = myApp.appConstants.BASE_URL
						+ "GetClassStatus";
				connection.post(urlwithcredential, sendJobj.toString(),
						ContentTypeHTTP.JSON);

			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Acts on the latest poll in getClassStatus, choosing by action: survey or poll shows the
	 * quiz; broadcast shows media or an e-book; buzz shows the dialog; anything else ends
	 * broadcasts. classStatus records what was acted on, so a later poll with the same item or
	 * media ID changes nothing.
	 */
	private void displayBroadcastAndSurvey() {

		ILITUtility
		.log("ILITStudentActivity",
		"displayBroadcastAndSurvey => "
		+ getClassStatus.CurrentActionData);
		
		if (isSurvey(getClassStatus) || isPoll(getClassStatus)) {
			// Only a new survey or poll item rebuilds the quiz; repeated polls for the same item
			// are ignored.
			if (classStatus == null
					|| getClassStatus.getItemID().equalsIgnoreCase(classStatus.getItemID()) == false) {
				classStatus = getClassStatus;
				 // An open EPUB is asked to run setLibraryProgress and an open PDF is flagged as
				 // closed automatically, so the idle branch or onBuzzHide can reopen them once the
				 // survey ends.
				 if(isBroadCastViewOpen())
					{
					 epubBroadcastView.loadURL("javascript:setLibraryProgress();");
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
				// Image or video broadcast: only a new media ID replaces the overlay. Open book
				// views are flagged the same way as for surveys before they are hidden.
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
				// Once the broadcast page has loaded, the info is pushed at once; until then
				// onWebViewFinishedLoading sends it when loading finishes.
				if(isBroadcastWebViewLoaded)
				{
					JSONObject responseObj = null;
					try
					{
						if(getClassStatus!=null){
							responseObj = new JSONObject(getClassStatus.getClassStatusResponse());
							// Media URL: ContentBaseURL + product code + "/curriculum/" + grade
							// code + "/projection/" + MediaFullUrl; the version and the platform
							// tag "andrd" are added for the page.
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
					// escapeForJsString keeps the JSON intact inside the single-quoted literal of
					// the callback.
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
             // Runs after every broadcast branch: while the media overlay shows, a buzz dialog is
             // dismissed and text-to-speech on the main page is stopped.
             if(mediaBroadCastView.isShown()) {
                 if (buzzdialog != null && buzzdialog.isShowing()) {
                     buzzdialog.dismiss();
                 }
                 webView.loadUrl("javascript:stopTextHelpSpeak()");
             }

		} else if (isBuzz(getClassStatus)) 
		{
			classStatus = getClassStatus;
			// The BUZZ preference holds the last buzz shown. A new ID flags and hides the open
			// books; a repeated ID only tells them the broadcast ended. doBuzz then opens the
			// dialog only for a new ID.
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

            // A non-null classStatus means something was active; it is ended according to its
            // type. An EPUB or PDF is told the broadcast stopped, and any other type has its
            // overlays hidden.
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
			// With no action active, the quiz is hidden and classStatus is cleared, so the next
			// survey or broadcast counts as new.
			hideQuestionView();
			classStatus = null;



			// Views closed automatically are reopened. The EPUB comes back from its saved
			// broadcast info; the PDF comes back from its broadcast info, or else the student's
			// own book in ebookpdf is reopened.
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

			// Sent on every idle poll, so the page currently shown receives onBroadcastEnd
			// repeatedly while nothing is being broadcast.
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
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * Reloads the broadcast page on every call, which resets the page and leads to
	 * onWebViewFinishedLoading sending the info.
	 */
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

	/**
	 * Broadcast e-book. For EPUB with a new media ID: if it differs from the open book, an open
	 * EPUB view is first asked to run setLibraryProgress, with classStatus left unchanged so the
	 * next poll retries; otherwise the broadcast book is shown and recorded. The same book only
	 * gets onBroadcastStart.
	 */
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
					showBroadcastedEPUB(getClassStatus.getMediaFullUrl());
					epubBroadcastView.setBroadcastedInfo(getClassStatus);
					classStatus=getClassStatus;
					}					
				}
				else
				{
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
			// PDF with a new media ID: the EPUB overlay is cleared and hidden. A different book is
			// shown and recorded; if it is the same as the open book, classStatus is recorded and
			// showBroadcastedPDF runs with the same ID, which only clears ebookpdf.
			if (classStatus == null || getClassStatus.getMediaID().equalsIgnoreCase(classStatus.getMediaID())==false)
			{

				if(isBroadCastViewOpen())
				{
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

	/**
	 * Media type "image" or "video", in any case, counts as a media broadcast; e-books are told
	 * apart by isEBookBroadcasting.
	 */
	private boolean isMediaBroadcast(ClassStatus classStatus) {
		if(classStatus.getMediaType().equalsIgnoreCase("image") || classStatus.getMediaType().equalsIgnoreCase("video"))
			return true;
		else
			return false;
	}
	/**
	 * A CurrentActionData equal to the text "null" means no broadcast data, so the answer is
	 * false, as it is for a null status.
	 */
	private boolean isEBookBroadcasting(ClassStatus classStatus)
	{
		boolean isEbookBroadcast = false;
		if (classStatus != null && classStatus.CurrentActionData.equalsIgnoreCase("null") == false)
		{
			if(classStatus.getMediaType().equalsIgnoreCase("ebook"))
				return true;
			else
				return false;					
		}
		return isEbookBroadcast;
	}
	
	/**
	 * The book type travels inside MediaFullUrl after a "|||" separator; "|||epub" marks an EPUB.
	 * The check is case-sensitive.
	 */
	private boolean isEBookTypeEPUB(ClassStatus classStatus) {
		boolean isEbookTypeEPUB = false;
		if (classStatus != null && classStatus.CurrentActionData.equalsIgnoreCase("null") == false)
		{
			if(classStatus.getMediaFullUrl().contains("|||epub"))
				return true;
			else
				return false;					
		}
		return isEbookTypeEPUB;
	}

	/**
	 * "|||pdf" inside MediaFullUrl marks a PDF book; showBroadcastedPDF splits the same string on
	 * "|||".
	 */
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
	
	/**
	 * Action codes are compared without regard to case: S or PS is a survey, B or PB a broadcast,
	 * BZ a buzz, AP a poll. A null CurrentAction throws.
	 */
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
	
	/**
	 * Registers the bridge under the name NativeBridge, so pages call NativeBridge.call(...) and
	 * the JSON reaches HandleJSCall. The main view becomes the first webView.
	 */
	private void CreateWebView()
	{
		webViewMainView = new ILITWebview(this);
		mainWebView = webViewMainView.getWebView();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainWebView.setLayoutParams(param);
		this.containerLayout.addView(mainWebView);
		webViewMainView.addJavascriptInterface(new JavascriptBridge(jsHandler), "NativeBridge");
		webView = webViewMainView;
	}

	/**
	 * The iframe view shares the same bridge and handler, so pages in either view feed one
	 * dispatcher; it stays invisible until ShowWebView or the review tab shows it.
	 */
	private void CreateWebViewIFrame()
	{
		webViewIFrame = new ILITWebview(this);
		mainWebViewIframe = webViewIFrame.getWebView();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mainWebViewIframe.setLayoutParams(param);
		this.containerLayout.addView(mainWebViewIframe);
		webViewIFrame.addJavascriptInterface(new JavascriptBridge(jsHandler), "NativeBridge");
		webViewIFrame.setVisibility(View.INVISIBLE);
	}

	protected void doClassStatusJob() {
		ILITUtility.log("ILITStudentActivity", "doClassStatusJob : ");
		// The text "null" in CurrentAction means no action, so the quiz is hidden instead of
		// shown.
		if (classStatus != null && classStatus.CurrentAction.equalsIgnoreCase("null") == false) {
			ShowQuestionView();
		}else{
			hideQuestionView();
		}

	}

	protected void doBuzz() throws JSONException {
		// Shows a buzz dialog only for a buzz ID not yet saved in the BUZZ preference. The ID is
		// saved before the dialog opens, so a failure while showing does not repeat that buzz on
		// later polls.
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
					// Neither a touch outside nor back closes it; closing goes through the dialog,
					// which reports to onBuzzHide.
					buzzdialog = new BuzzAlert(this, R.style.CustomDialogWhiteError,buzz, this);
					buzzdialog.setCanceledOnTouchOutside(false);
					buzzdialog.setCancelable(false);
					buzzdialog.show();
			}
		}

	}
	/**
	 * Also sets classStatus. QuestionInfo inside CurrentActionData is URL-encoded JSON; it is
	 * decoded with the platform default charset and then parsed into a Buzz.
	 */
	public Buzz setBuzz(ClassStatus obj) throws JSONException {
        classStatus = obj;
        JSONObject jobj = new JSONObject(classStatus.CurrentActionData);
		Buzz buzz = Buzz.parseJson(myApp,new JSONObject(URLDecoder.decode(jobj.getString("QuestionInfo"))));
        return buzz;
    }
	public void ShowQuestionView() {

		ILITUtility.log("ILITStudentActivity", "doClassStatusJob CurrentAction: "
				+ classStatus.CurrentAction);
		// Same "null" sentinel as doClassStatusJob; otherwise the quiz is filled from the status
		// and brought above the other overlays.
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

	/**
	 * Hides the media overlay and clears the loaded flag, so the next media broadcast waits for
	 * onWebViewFinishedLoading.
	 */
	public void hideBroadCastView()
	{
		if(mediaBroadCastView!=null){
			mediaBroadCastView.hide();
			isBroadcastWebViewLoaded=false;
		}
	}
	
	/**
	 * Also clears prevMediaId. currentEbookId is cleared only when the last book request was a
	 * broadcast, so a book the student opened keeps its ID.
	 */
	public void hideEpubBroadCastView() {
		if(epubBroadcastView!=null) {
			epubBroadcastView.hide();
			isBroadcastWebViewLoaded = false;
		}
		prevMediaId="";
        if (isEbookBroadcast) {
            currentEbookId = "";
        }
	}
	
	/**
	 * Acts only for broadcast PDFs. The student's own saved book is dropped only when it is the
	 * same book as the hidden media, and broadcast state is reset so a later broadcast counts as
	 * new.
	 */
	public void HidePDFView() {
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
	/**
	 * Broadcast EPUBs open from the local ebookplayer folder plus the media URL, and the
	 * ItemLaunched timer restarts. isPDFBroadcast is cleared so HidePDFView ignores the PDF
	 * overlay.
	 */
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
		// Opens or downloads a broadcast PDF and tells the PDF view the broadcast started. The
		// name, type, word count and page count come from the media URL string.
		ILITUtility.log("ILITStudentActivity","showBroadcastedPDf : ");
		isPDFBroadcast = true;
		frontdownloadtime = System.currentTimeMillis();


		if(broadcastedClassStatus.getMediaFullUrl().equalsIgnoreCase("")==false)

		{
			// Media URL is "|||"-separated: name, type, word count and, last, the page count.
			String mediaString=broadcastedClassStatus.getMediaFullUrl()+" ";
			// The appended space keeps a trailing empty field from being dropped by split.
			// Example: "x|||T|||pdf|||1200|||24 " splits into [x, T, pdf, 1200, "24 "], giving
			// 1200 words and 24 pages; with no page count the last field is " " and the page count
			// keeps its old value.
			String[] mediaStringArray = mediaString.split("\\|\\|\\|");
			broadcastedClassStatus.getMediaID();
			currentEbookType=mediaStringArray[2];
			currentEbookName=mediaStringArray[1];
			wordCount=Integer.parseInt(mediaStringArray[3]);

			if(mediaStringArray[mediaStringArray.length-1].equalsIgnoreCase(" ")==false)
			currentEbookNumPage=Integer.parseInt(mediaStringArray[mediaStringArray.length-1].trim());
		}


		// A different book is opened if it is on the device; otherwise it is downloaded under a
		// progress dialog, and OnDemandHandler opens it after the image unzip through launchEbook.
		// The same book only clears ebookpdf.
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

			currentEbookId = broadcastedClassStatus.getMediaID();
			ebookpdf = null;
		}


		if(pdfView!=null) {
			pdfView.onBroadcastStart();
			isPDFBroadcast = true;
		}
	}


	
	/**
	 * Only VISIBLE counts as open; GONE and INVISIBLE both count as closed. The PDF check below
	 * works the same way.
	 */
	private boolean isBroadCastViewOpen() {
			return epubBroadcastView.getVisibility()==View.VISIBLE;
	
	}
	
	private boolean isPDFViewOpen() {
		return pdfView.getVisibility()==View.VISIBLE;
	}

	/**
	 * The JSON must have a "method" key. Parse or dispatch failures are only logged, so the page
	 * gets no callback for that call.
	 */
	private void ParseJsonParameter(String jsonStr)
	{
		try {
		    JSONObject jsonObj = new JSONObject(jsonStr.toString());
		    String method = jsonObj.getString("method");
		    ILITUtility.log("ILITStudentActivity","ParseJsonParameter method "+method);
		    HandleJSCall(method, jsonObj);
		} catch (JSONException e) {

			ILITUtility.log("ILITStudentActivity","ParseJsonParameter JSONException "+e);
		}catch (Exception e) {
			ILITUtility.log("ILITStudentActivity","ParseJsonParameter Exception "+e);
		}
	}

	// Dispatches a call from the embedded web page by method name and answers
	// through the matching JavaScript callback.
	private void HandleJSCall(String methodName, JSONObject jsonObject)
			throws JSONException {
		// Method names match without regard to case, and unknown names are ignored. Most replies
		// are injected into a single-quoted JavaScript literal, so each branch escapes or replaces
		// quotes in its own way before loadUrl.
		ILITUtility.log("ILITStudentActivity", "HandleJSCall => " + methodName);
		if (methodName.equalsIgnoreCase("setProcessPKT")) {
			try {
				// type selects the scoring service. studentResponse is the text sent, readingId
				// goes along as reference text, and paragraphType defaults to "introduction".
				String type = jsonObject.getString("type");
				final String studentKeywordResponse = jsonObject
						.getString("studentResponse");
				final String referenceText = jsonObject
						.getString("readingId");
				if (jsonObject.has("callbackName")) {
					callbackName = jsonObject.getString("callbackName");
				} else {
					callbackName = "";
				}

				final String request = studentKeywordResponse;
				final String paragraphType = jsonObject.has("paragraphType") ? jsonObject
						.getString("paragraphType") : "introduction";
				if (type.equalsIgnoreCase("essayFeedback")) {
					CallWebAPI callWebAPI = new CallWebAPI(myApp);
					callWebAPI.GetEssayFeedbackRequest(this, new DoWork() {

						@Override
						public void PostdoWork(Object obj) {

							try {
								String objstr = (String) obj;
								JSONObject job = new JSONObject(objstr);

								// The reply is re-serialized, with ' replaced by &#39; and \" by
								// &#34;, so it fits inside the single-quoted literal. A reply that
								// is not JSON is passed through raw by the catch below.
								if (webView != null) {
									webView.loadUrl("javascript:essayPKTCallback('"
											+ job.toString()
													.replace("'", "&#39;")
													.replace("\\\"",
															"&#34;") + "')");
								}
							} catch (JSONException e) {
								if (webView != null)
									webView.loadUrl("javascript:essayPKTCallback('"
											+ obj + "')");
							} catch (Exception ex) {
							}

						}
					}, myApp.token.TokenID, request);
				} else if (type.equalsIgnoreCase("essayScore")) {
					CallWebAPI callWebAPI = new CallWebAPI(myApp);
					callWebAPI.GetEssayRequest(this, new DoWork() {

						@Override
						public void PostdoWork(Object obj) {

							try {
								String objstr = (String) obj;
								JSONObject job = new JSONObject(objstr);

								if (webView != null) {
									webView.loadUrl("javascript:essayScorePKTCallback('"
											+ job.toString()
													.replace("'", "&#39;")
													.replace("\\\"",
															"&#34;") + "')");
								}
							} catch (JSONException e) {
								if (webView != null)
									webView.loadUrl("javascript:essayScorePKTCallback('"
											+ obj + "')");
							} catch (Exception ex) {
							}

						}
					}, myApp.token.TokenID, request, referenceText);
				} else if (type.equalsIgnoreCase("summaryScore")) {
					CallWebAPI callWebAPI = new CallWebAPI(myApp);
					callWebAPI.GetScoreSummaryRequest(this, new DoWork() {

						@Override
						public void PostdoWork(Object obj) {

							try {
								String objstr = (String) obj;
								JSONObject job = new JSONObject(objstr);

								if (webView != null) {
									webView.loadUrl("javascript:summaryPKTCallback('"
											+ job.toString()
													.replace("'", "&#39;")
													.replace("\\\"",
															"&#34;") + "')");
								}
							} catch (JSONException e) {
								if (webView != null)
									webView.loadUrl("javascript:summaryPKTCallback('"
											+ obj + "')");
							} catch (Exception ex) {

							}

						}
					}, myApp.token.TokenID, request, referenceText);
				} else if (type.equalsIgnoreCase("SummaryFeedbackRequest")) {
					CallWebAPI callWebAPI = new CallWebAPI(myApp);
					callWebAPI.GetScoreSummaryFeedBackRequest(this,
							new DoWork() {

								@Override
								public void PostdoWork(Object obj) {

									try {
										String objstr = (String) obj;
										JSONObject job = new JSONObject(objstr);

										if (webView != null) {
											webView.loadUrl("javascript:SummaryFeedbackPKTCallback('"
													+ job.toString()
															.replace("'",
																	"&#39;")
															.replace("\\\"",
																	"&#34;")
													+ "')");
										}
									} catch (JSONException e) {
										if (webView != null)
											webView.loadUrl("javascript:SummaryFeedbackPKTCallback('"
													+ obj + "')");
									} catch (Exception ex) {
									}

								}
							}, myApp.token.TokenID, request, referenceText);
				} else if (type.equalsIgnoreCase("paragraph")) {
					CallWebAPI callWebAPI = new CallWebAPI(myApp);
					callWebAPI.GetParagraphFeedbackRequest(this, new DoWork() {

						@Override
						public void PostdoWork(Object obj) {

							try {
								String objstr = (String) obj;
								JSONObject job = new JSONObject(objstr);

								if (webView != null) {
									// Paragraph feedback goes to the essay or paragraph callback
									// according to callbackName; any other name gets no callback.
									// The catch blocks route raw replies the same way.
									if (callbackName.equals("essay"))
										webView.loadUrl("javascript:essayPKTCallback('"
												+ job.toString()
														.replace("'", "&#39;")
														.replace("\\\"",
																"&#34;") + "')");
									else if (callbackName.equals("paragraph"))
										webView.loadUrl("javascript:paragraphPKTCallback('"
												+ job.toString()
														.replace("'", "&#39;")
														.replace("\\\"",
																"&#34;") + "')");
								}
							} catch (JSONException e) {
								if (callbackName.equals("essay"))
									webView.loadUrl("javascript:essayPKTCallback('"
											+ obj + "')");
								else if (callbackName.equals("paragraph"))
									webView.loadUrl("javascript:paragraphPKTCallback('"
											+ obj + "')");
							} catch (Exception e) {
								if (callbackName.equals("essay"))
									webView.loadUrl("javascript:essayPKTCallback('"
											+ obj + "')");
								else if (callbackName.equals("paragraph"))
									webView.loadUrl("javascript:paragraphPKTCallback('"
											+ obj + "')");
							}

						}
					}, myApp.token.TokenID, request, referenceText,
							paragraphType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("CheckMicStatus")) {
			try {
				// Reports "denied" when there is no recorder or no microphone, and "allowed"
				// otherwise.
				String micStatus = "allowed";
				if (recorder == null
						|| !recorder.isMicPresent(getApplicationContext())) {
					micStatus = "denied";
				}
				JSONObject obj = new JSONObject();
				obj.put("micstatus", micStatus);
				webView.loadUrl("javascript:CheckMicStatusCallback('"
						+ obj.toString() + "')");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("RecordStopAudio")) {
			// Missing assignmentId or questionId throws out of the dispatcher. A missing action
			// defaults to "Stop", so only an explicit "Start" records.
			String assignmentID = jsonObject.getString("assignmentId");
			String questionID = jsonObject.getString("questionId");
			String action = jsonObject.has("action") ? jsonObject
					.getString("action") : "Stop";
			String recordingItemID = DBHelper.getInstance(myApp,
					getApplicationContext()).CMStoServItemID(assignmentID);

			// File name is classID_userID_serverItemID_questionID.wav, for example
			// "12_34_567_q1.wav"; SaveAudio later uploads under this name.
			audioFileName = myApp.appConstants.lmgperson.getClassInfo().getClassID() + "_"
					+ myApp.appConstants.lmgperson.getUserID() + "_" + recordingItemID + "_"
					+ questionID + ".wav";
			if (action.equalsIgnoreCase("Start")) {
				// A new recorder output is set up only when none is running, with a 120000 ms
				// limit and an empty timeout callback; startRecording is called either way.
				if (!recorder.isRecording) {
					recorder.createRecorder(
							this,
							myApp.appConstants.location + "/Audiorecorder",
							new RecorderTimeOutListener() {

								@Override
								public void onTimeout() {

								}

							}, 120000);

				}
				recorder.startRecording();
			} else {
				recorder.stopRecording();
			}
		} else if (methodName.equalsIgnoreCase("PlayPauseAudio")) {

			// A fresh player and listener are made on every call. The listener reuses one JSON
			// object, so each report overwrites playingStatus with start, paused or finished
			// before it is sent.
			playAudio = new PlayAudio(new PlayStopEvent() {
				JSONObject obj = new JSONObject();

				@Override
				public void onPlayStop() {
					try {
						obj.put("playingStatus", "finished");
					} catch (Exception e) {
					}
					webView.loadUrl("javascript:PlayPauseAudioCallback('"
							+ obj.toString() + "')");
				}

				@Override
				public void onPlayStart() {
					try {
						obj.put("playingStatus", "start");
					} catch (Exception e) {
					}
					webView.loadUrl("javascript:PlayPauseAudioCallback('"
							+ obj.toString() + "')");
				}

				@Override
				public void onPlayPause() {
					try {
						obj.put("playingStatus", "paused");
					} catch (Exception e) {
					}
					webView.loadUrl("javascript:PlayPauseAudioCallback('"
							+ obj.toString() + "')");
				}

			});
			// A missing action defaults to "Pause". Play starts only when this player is not
			// playing, and Pause stops it only when it is.
			String action = jsonObject.has("action") ? jsonObject
					.getString("action") : "Pause";
			if (action.equalsIgnoreCase("Play")) {
				// This is used to play the audio.
				if (!playAudio.isPlaying()) {
					try {
						playAudio.playSound(getApplicationContext(), filepath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action.equalsIgnoreCase("Pause")) {
				// Handle pause state
				if (playAudio.isPlaying()) {
					playAudio.stop();
				}
			}
		} else if (methodName.equalsIgnoreCase("SaveAudio")) {
			// This is used to make Call for SaveAudio
			try {
				// Uploads the file at filepath under the name from the last RecordStopAudio call
				// and passes the raw reply to the page.
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.SaveAudio(this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						ILITUtility
								.log("ILITStudentActivity", "SaveAudio" + obj.toString());
						webView.loadUrl("javascript:SaveAudioCallback('"
								+ (String) obj + "')");
					}
				}, filepath, audioFileName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("OralfluencySubmitScoreRequest")) {
			try {
				// Missing fields are sent as empty strings; the reply goes back unescaped.
				String testInstanceId = jsonObject.has("testInstanceId") ? jsonObject
						.getString("testInstanceId") : "";
				String contentName = jsonObject.has("contentName") ? jsonObject
						.getString("contentName") : "";
				String contentURL = jsonObject.has("contentURL") ? jsonObject
						.getString("contentURL") : "";
				String itemType = jsonObject.has("itemType") ? jsonObject
						.getString("itemType") : "";
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.OralfluencySubmitScoreRequest(ILITStudentActivity.this,
						new DoWork() {

							@Override
							public void PostdoWork(Object obj) {
								webView.loadUrl("javascript:OralfluencySubmitScoreRequestCallback('"
										+ (String) obj + "')");
							}
						}, testInstanceId, itemType, "406.1", contentName,
						contentURL);
			} catch (Exception ex) {
			}
		} else if (methodName.equalsIgnoreCase("OralfluencyReservation")) {
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.OralfluencyReservation(ILITStudentActivity.this,
						new DoWork() {

							@Override
							public void PostdoWork(Object obj) {
								webView.loadUrl("javascript:OralfluencyReservationCallback('"
										+ (String) obj + "')");
							}
						});
			} catch (Exception ex) {
			}
		} else if (methodName.equalsIgnoreCase("GetBuzzCmtDetails")) {
			try {
				CallWebAPI callWebAPI = new CallWebAPI(
						myApp);
				callWebAPI.GetBuzzCmtDetails(ILITStudentActivity.this,
						new DoWork() {

							@Override
							public void PostdoWork(Object obj) {
								if (obj != null) {
									// Backslashes are doubled and single quotes become &#39;, so
									// the reply survives the single-quoted literal.
									webView.loadUrl("javascript:GetBuzzCmtDetailsCallback('"
											+ ((String) obj).replace("\\",
													"\\\\").replace("'",
													"&#39;") + "')");
								}
							}
						});
			} catch (Exception ex) {
			}
		} else if (methodName.equalsIgnoreCase("GetUserSettings")) {
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetUserSettings(ILITStudentActivity.this,
						new DoWork() {

							@Override
							public void PostdoWork(Object obj) {
								if (obj != null) {
									webView.loadUrl("javascript:GetUserSettingsCallback('"
											+ obj.toString() + "')");
								}
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("SaveUserSettings")) {
			String personalSettings = jsonObject
					.getString("personalSettings");
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.SaveUserSettings(ILITStudentActivity.this,
						new DoWork() {

							@Override
							public void PostdoWork(Object obj) {
								if (webView != null) {
									if (obj != null)
										webView.loadUrl("javascript:SaveUserSettingsCallback('"
												+ obj.toString() + "')");
								}
							}
						}, personalSettings);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("GetClassSettings")) {
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetClassSettings(ILITStudentActivity.this,
						new DoWork() {

							@Override
							public void PostdoWork(Object obj) {
								if (obj != null) {
									webView.loadUrl("javascript:GetClassSettingsCallback('"
											+ obj.toString() + "')");
								}
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("GetCurrentWeekForClass")) {
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetCurrentWeekForClass(ILITStudentActivity.this,
						new DoWork() {

							@Override
							public void PostdoWork(Object obj) {
								if (obj != null) {
									webView.loadUrl("javascript:GetCurrentWeekForClassCallback('"
											+ obj.toString() + "')");
								}
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("updateLibraryView")) {
			// Saved only to be echoed in the next GetLibraryInfo packet.
			LastView = jsonObject.getString("view");
		} else if (methodName.equalsIgnoreCase("ShowWebView")) {

			// From here on, every callback goes to the iframe until CloseWebView or a tab click
			// switches back. pageUrl is relative to the app folder.
			webViewMainView.setVisibility(View.INVISIBLE);
			webViewIFrame.setVisibility(View.VISIBLE);
			webView = webViewIFrame;
			String pageUrl = jsonObject.getString("pageUrl");
			webView.loadUrl("file:///" + myApp.appConstants.location + "/"
					+ myApp.appConstants.app + "/" + pageUrl);
		} else if (methodName.equalsIgnoreCase("CloseWebView")) {

			// The iframe is blanked only when it was the current view, so its page stops before it
			// is hidden.
			if (webView == webViewIFrame) {
				webView.loadUrl("about:blank");
			}
			webViewMainView.setVisibility(View.VISIBLE);
			webViewIFrame.setVisibility(View.INVISIBLE);
			webView = webViewMainView;
		} else if (methodName.equalsIgnoreCase("onPageLoadComplete")) {
			// Saves the loaded tab under CURRENT, which onCreate reads to reopen it, and logs the
			// tab or item opening. Assignment is logged only after a tab click, because of
			// assignmenthit.
			String type = jsonObject.getString("type");
			ILITUtility.log("ILITStudentActivity", "onPageLoadComplete : " + type);
			final long endDateTime = System.currentTimeMillis();
			if (type.equalsIgnoreCase("Assignment") && assignmenthit) {
				ILITUtility.SavePrference(myApp, "CURRENT", "ASSIGN");
				assignmenthit = false;

				ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(
						VerbIDs.AssignmentTabOpened, "", "", tabstartDateTime,
						endDateTime, ILITEventLogger.LOGType.LRS);
				setGoogleAnalyticsEvent("S-ATO", "");
				if (myApp.appConstants.lmgperson.getClassInfo().getProductCode()
						.toLowerCase().startsWith("ilit20")) {
					callForCheckAndAssignGradeableItems(false);
				}
			} else if (type.equalsIgnoreCase("Dashboard")) {
				ILITUtility.SavePrference(myApp, "CURRENT", "DASH");
			} else if (type.equalsIgnoreCase("Notebook")) {
				ILITUtility.SavePrference(myApp, "CURRENT", "NOTE");
				setGoogleAnalyticsEvent("S-NTO", "");
			} else if (type.equalsIgnoreCase("Library")) {
				ILITUtility.SavePrference(myApp, "CURRENT", "LIBRARY");
				ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(
						VerbIDs.LibraryTabOpened, "", "", tabstartDateTime,
						endDateTime, ILITEventLogger.LOGType.LRS);
				setGoogleAnalyticsEvent("S-LBTO", "");
				showHideBottomBar(true);
			} else if (type.equalsIgnoreCase("Ebook")) {

				// Book and assignment launches log the time from itemLaunchTime to now, and the
				// analytics label uses the item's display name when the DB lookup succeeds.
				ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(
						VerbIDs.ItemLaunched,
						getConcatenatedBookId(currentEbookId), "",
						itemLaunchTime, endDateTime, ILITEventLogger.LOGType.LRS);

				String label = "Book:-";
				try {
					String itemDisplayName = DBHelper.getInstance(myApp,
							getApplicationContext()).getPGIValue(
							"ITEM_DISPLAY_NAME", currentEbookId,
							myApp.appConstants.gradeinfo.GradeCode,

							myApp.appConstants.lmgperson.getClassInfo().getProductCode());
					label += itemDisplayName;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				setGoogleAnalyticsForItemLaunch(label);
			} else if (type.equalsIgnoreCase("AssignmentSlide")) {

				ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(
						VerbIDs.ItemLaunched, currentItemId, "", itemLaunchTime,
						endDateTime, ILITEventLogger.LOGType.LRS);

				String label = "Assignment:-";
				try {
					String itemDisplayName = DBHelper.getInstance(myApp,
							getApplicationContext()).getPGIValue(
							"ITEM_DISPLAY_NAME", currentItemId,
							myApp.appConstants.gradeinfo.GradeCode,

							myApp.appConstants.lmgperson.getClassInfo().getProductCode());
					label += itemDisplayName;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				setGoogleAnalyticsForItemLaunch(label);
			}
		} else if (methodName.equalsIgnoreCase("GetData")) {
			// Keys get the grade code as a suffix, so each grade keeps its own values: key "k" in
			// grade "G5" is stored as "k_G5". SaveData writes the same form.
			String key = jsonObject.getString("key");
			String val = ILITUtility
					.ReadPrference(myApp,
							key + "_" + myApp.appConstants.gradeinfo.GradeCode);
			ILITUtility.log("ILITStudentActivity", "GETDATA VALUE : " + val);
			if (webView != null) {
				webView.loadUrl("javascript:GetDataCallback('" + val + "')");
			}
		} else if (methodName.equalsIgnoreCase("SaveData")) {
			String key = jsonObject.getString("key");
			String val = jsonObject.getString("value");
			ILITUtility.SavePrference(myApp, key + "_"
					+ myApp.appConstants.gradeinfo.GradeCode, val);
		} else if (methodName.equalsIgnoreCase("GetUnitDetails")) {
			JSONObject finaljson = new JSONObject();
			try {
				JSONObject unitDetails = new JSONObject();
				unitDetails.put("TotalUnits",
						myApp.appConstants.gradeinfo.TotalUnits);
				unitDetails.put("TotalWeeksWithInGrade",
						myApp.appConstants.gradeinfo.TotalWeeksWithInGrade);
				unitDetails.put("TotalLessonsWithInGrade",
						myApp.appConstants.gradeinfo.TotalLessonsWithInGrade);

				finaljson.put("Error", "null");
				finaljson.put("Status", "200");
				finaljson.put("Content", unitDetails);
				finaljson.put("productCode",
						myApp.appConstants.lmgperson.getClassInfo().getProductCode());
			} catch (Exception e) {
				// If the grade data cannot be read, the reply carries a U1019 "Record Not Found"
				// error with Status "200". Putting a null Content removes that key from the JSON.
				String err = "{\"ErrorCode\":\"U1019\",\"ErrorTechDescription\":\"Record Not Found\",\"ErrorUserDescription\":\"Record Not Found\"}";
				JSONObject errjson = new JSONObject(err);
				finaljson.put("Status", "200");
				finaljson.put("Error", errjson);
				finaljson.put("Content", null);
			}
			if (webView != null) {
				webView.loadUrl("javascript:GetUnitDetailsCallback('"
						+ finaljson.toString() + "')");
			}
			ILITUtility.log("ILITStudentActivity",
					"GetUnitDetailsCallback Response : " + finaljson.toString());
		} else if (methodName.equalsIgnoreCase("HideNativeBottomBar")) {

			String status = jsonObject.getString("status");
			try {
				// Boolean.valueOf is true only for "true" in any case; any other text shows the
				// bar, so the else branch runs for every non-true value.
				if (Boolean.valueOf(status)) {
					bottomBarContainer.setVisibility(View.GONE);
				} else if (!Boolean.valueOf(status)) {
					bottomBarContainer.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				bottomBarContainer.setVisibility(View.VISIBLE);
			}
		} else if (methodName.equalsIgnoreCase("DisableNativeBottomBar")) {
			String string = jsonObject.getString("status");
			try {
				disableNativeBottomBar(Boolean.valueOf(string));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("GetBookPageContent")) {
			try {
				String bookId = jsonObject.getString("bookid");
				String pageId = jsonObject.getString("pageid");

				// The path is library folder/bookid/pageid. Content is read only when the
				// canonical path stays below the library folder; otherwise the reply is empty.
				// Lines are joined without separators.
				String libraryFolder = myApp.appConstants.location
						+ "/"
						+ myApp.appConstants.productLibraryFolderPath;
				String filePath = libraryFolder
						+ "/"
						+ bookId + "/" + pageId;
				String content = isInsideFolder(libraryFolder, filePath) ? readPageContent(filePath)
						: "";
				if (webView != null) {
					webView.loadUrl("javascript:GetBookPageContentCallback('"
							+ content + "')");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("GetBookFileContent")) {
			try {
				String bookId = jsonObject.getString("bookid");
				String pageId = jsonObject.getString("pageid");
				String libraryFolder = myApp.appConstants.location
						+ "/"
						+ myApp.appConstants.productLibraryFolderPath;
				String filePath = libraryFolder
						+ "/"
						+ bookId + "/" + pageId;
				String content = isInsideFolder(libraryFolder, filePath) ? readFileContent(filePath)
						: "";

				if (webView != null) {
					webView.loadUrl("javascript:GetBookFileContentCallback('"
							+ content + "')");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("GetGradeInfo")) {
			if (myApp.appConstants.gradeinfo != null && webView != null) {
				webView.loadUrl("javascript:GetGradeInfoCallback('"
						+ myApp.appConstants.gradeinfo.GradeCode + "')");
			}
		} else if (methodName.equalsIgnoreCase("GetLibraryInfo")) {
			// The packet carries LastView and the current book. currentEbookId is cleared after
			// sending, and the tab timer restarts.
			String libraryInfo = ILITMessagePackets.getLibraryInfo(myApp,
					LastView, currentEbookId);
			tabstartDateTime = System.currentTimeMillis();
			ILITUtility.log("ILITStudentActivity", "libraryInfo : " + libraryInfo);
			if (webView != null) {
				webView.loadUrl("javascript:GetLibraryInfoCallback('"
						+ libraryInfo + "')");
				currentEbookId = "";
			}

		} else if (methodName.equalsIgnoreCase("GetEbookInfo")) {
			isPDF = false;
			// Missing bookId or isBroadCast throws out. A non-broadcast book hides the bottom bar.
			// Books on the device launch at once; others download their JSON (type 7), unzip,
			// download images (type 10), unzip, then launchEbook(true).
			currentEbookId = jsonObject.getString("bookId");
			isEbookBroadcast = jsonObject.getBoolean("isBroadCast");
			frontdownloadtime = System.currentTimeMillis();

			if (currentEbookId.trim().length() != 0) {
				if (!isEbookBroadcast) {
					showHideBottomBar(false);
				}
				if (isEBookContentExists(currentEbookId)) {
					launchEbook(false);
				} else {
					itemLaunchTime = System.currentTimeMillis();
					getEbookContentOnDevice();
				}
			}
		} else if (methodName.equalsIgnoreCase("GetPDFInfo")) {

			// All fields except lexile level and context are required. The snapshot in ebookpdf
			// lets the book reopen after a broadcast. The PDF view is shown with a reset title
			// before the download finishes, and a missing context leaves contextReferal null.
			isPDF = true;
			currentEbookId = jsonObject.getString("BookID");
			currentEbookName = jsonObject.getString("BookTitle");
			currentEbookType = jsonObject.getString("BookType");
			wordCount = jsonObject.getInt("WordCount");
			currentEbookNumPage = jsonObject.getInt("BookNumPage");
			isPDFBroadcast = false;
			lexileLevel = jsonObject.has("bookLexileLevel") ? jsonObject
					.getString("bookLexileLevel") : "";
			contextReferal = jsonObject.has("context") ? jsonObject
					.getString("context") : null;
			ebookpdf = new EbookData(currentEbookId, currentEbookName,
					currentEbookType, wordCount, currentEbookNumPage);
			frontdownloadtime = System.currentTimeMillis();

			if (pdfView != null) {
				pdfView.resetTitle();
				pdfView.setVisibility(View.VISIBLE);
			}

			if (isEBookContentExists(currentEbookId)) {
				openPDFBook(jsonObject.getString("BookID"), false);
			} else {

				itemLaunchTime = System.currentTimeMillis();
				showProgressDialog();
				getEbookContentOnDevice();
			}

		} else if (methodName.equalsIgnoreCase("GetCurrentBookForStudent")) {
			// Skipped while an attempt-data request is outstanding; the reply's IDs are converted
			// to CMS IDs and single quotes replaced before the callback.
			if (!GetAttempt) {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetCurrentBookForStudent(this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						try {
							JSONObject jobj = new JSONObject((String) obj);
							ILITUtility.log("ILITStudentActivity", "GetCurrentBookResponse : "
									+ obj.toString());
							if (webView != null) {
								if (jobj != null) {
									String responce = convert
											.convertGradeBookToCMSItemID(jobj
													.toString().replace("'",
															"&#39;"));
									webView.loadUrl("javascript:GetCurrentBookForStudentCallback('"
											+ responce + "')");
								}
							}
						} catch (Exception ex) {
						}
					}
				}, myApp.token.TokenID, myApp.appConstants.lmgperson.getUserID(),
						myApp.appConstants.lmgperson.getClassInfo().getClassID());
			}
		} else if (methodName.equalsIgnoreCase("GetLibraryProgressSummary")) {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetLibraryProgressSummary(this, new DoWork() {
				@Override
				public void PostdoWork(Object obj) {
					try {
						JSONObject jobj = new JSONObject((String) obj);
						ILITUtility.log("ILITStudentActivity", "GetLibraryProgressSummary : "
								+ obj.toString());
						if (webView != null) {
							if (jobj != null) {
								String responce = convert
										.convertBookItemIDS(jobj.toString());
								// Turns each \" into \\" so JSON escapes survive the JavaScript
								// literal, the same treatment as in getLibraryProgress.
								webView.loadUrl("javascript:GetLibraryProgressSummaryCallback('"
										+ responce.replace("\\\"", "\\\\\"")
										+ "')");
								ILITUtility.log("ILITStudentActivity",
										"GetLibraryProgressSummary : "
												+ responce);
							}
						}
					} catch (Exception ex) {
					}

				}
			});
		} else if (methodName.equalsIgnoreCase("GetAssignmentTOCInfo")) {
			// A running on-demand download or unzip is cancelled first, so a half-fetched item
			// does not finish behind the contents page.
			tabstartDateTime = System.currentTimeMillis();
			if (isDownloading) {
				isDownloading = false;
				currentdownloader.cancel(true);
				hideBackgroundProgress();
			}

			if (isExtracting) {
				isExtracting = false;
				unzipTask.cancel(true);
				hideBackgroundProgress();
			}

			// Returning from slides only reloads the assignment page and shows the bar again; the
			// gradebook is fetched only when no slides were opened.
			if (GetAssignmentSlidesInfo) {
				GetAssignmentSlidesInfo = false;

				webView.loadUrl(assignmentURL);
				bottomBarContainer.setVisibility(View.VISIBLE);
			} else {
				try {
					CallWebAPI callWebAPI = new CallWebAPI(myApp);
					callWebAPI.GetGradebookForStudent(this, new DoWork() {
						@Override
						public void PostdoWork(Object obj) {
							attemptIDs = "";
							try {
								JSONObject jobj = new JSONObject((String) obj);

								MaxRevisionID = null;
								// Read before the status check; a reply without Content throws
								// here, which leaves attemptIDs empty and leads to the local-items
								// reply below.
								MaxRevisionID = jobj.getJSONObject("Content")
										.getString("MaxRevisionNumber");
								if (jobj.getInt("Status") == 200) {
									JSONArray jarr = jobj
											.getJSONObject("Content")
											.getJSONArray("GradeBookData");

									// IAIDs are joined with commas: [{IAID:"a"},{IAID:"b"}]
									// becomes "a,b".
									for (int i = 0; i < jarr.length(); i++) {
										attemptIDs += jarr.getJSONObject(i)
												.getString("IAID");
										if (i < jarr.length() - 1) {
											attemptIDs += ",";
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (attemptIDs.trim().length() > 0) {
								CallWebAPI callWebAPI = new CallWebAPI(
										myApp);
								callWebAPI
										.GetGradebookAttemptDataForStudApp(
												ILITStudentActivity.this,
												new DoWork() {

													@Override
													public void PostdoWork(
															Object obj) {
														try {
															JSONObject jobj = new JSONObject(
																	(String) obj);
															if (jobj.getInt("Status") == 200) {
																JSONArray jarr = jobj
																		.getJSONArray("Content");
																try {
																	JSONArray attemptIdArray = DBHelper
																			.getInstance(
																					myApp,
																					getApplicationContext())
																			.getAllAttemptedIDWithARID(
																					"IAID,ARID");
																	// An empty attempt table gets a cache timestamp
																	// before the first insert.
																	if (attemptIdArray
																			.length() == 0) {
																		DBHelper.getInstance(
																				myApp,
																				getApplicationContext())
																				.updateCacheTimeStampInCacheStatus(
																						String.valueOf(System
																								.currentTimeMillis()));
																	}
																	DBHelper.getInstance(
																			myApp,
																			getApplicationContext())
																			.insertUserAttempt(
																					jarr,
																					MaxRevisionID);
																} catch (Exception ex) {
																	ex.printStackTrace();
																}
																// The reply to the page is built from
																// GetGradeableItemsForInsStudent, not from the
																// fetched attempts; afterwards the class's max cache
																// revision is recorded.
																GetGradeableItemsForInsStudent gradblim = new GetGradeableItemsForInsStudent(
																		myApp);

																JSONObject objgradblim = gradblim
																		.getGradebleItem();

																if (webView != null) {
																	if (obj != null) {
																		String str = objgradblim
																				.toString()
																				.replace(
																						"'",
																						"&#39;");
																		webView.loadUrl("javascript:GetAssignmentTOCInfoCallback('"
																				+ str
																				+ "')");
																	}
																}

																DBHelper.getInstance(
																		myApp,
																		getApplicationContext())
																		.updateMaxCacheStatus(
																				myApp.appConstants.lmgperson
																						.getClassInfo()
																						.getClassID(),
																				MaxRevisionID);

															}
														} catch (Exception e) {
															e.printStackTrace();

														}
													}
												}, attemptIDs);
							} else {
								GetGradeableItemsForInsStudent gradblim = new GetGradeableItemsForInsStudent(
										myApp);

								JSONObject objgradblim = gradblim
										.getGradebleItem();

								if (webView != null) {
									if (obj != null) {
										String str = objgradblim.toString()
												.replace("'", "&#39;");
										webView.loadUrl("javascript:GetAssignmentTOCInfoCallback('"
												+ str + "')");
									}
								}
							}
						}
					});
				} catch (Exception e) {
					showAlert(e.getMessage(), 3);
				}
			}
		} else if (methodName.equalsIgnoreCase("GetAssignmentSlidesInfo")) {

			try {
				// The flag makes the next GetAssignmentTOCInfo only reload the page. Only
				// assignment and assessment types launch; other types set the ID and do nothing
				// more.
				GetAssignmentSlidesInfo = true;
				String itemId = jsonObject.getString("itemId");
				String itemType = jsonObject.getString("itemType");
				currentItemId = null;
				currentItemId = itemId;
				if (itemType.equalsIgnoreCase("assignment")
						|| itemType.equalsIgnoreCase("assessment")) {
					// The cache is trimmed once, by its oldest entry, when its size exceeds the
					// person's maximum.
					long cacheSize = cacheManager.checkCacheSize();
					ILITUtility.log("ILITStudentActivity", "CacheSize : " + cacheSize);
					if (cacheSize > myApp.appConstants.lmgperson
							.getMaxCacheSizeInMB()) {
						cacheManager.clearOldestCache();
					}
					bottomBarContainer.setVisibility(View.GONE);
					frontdownloadtime = System.currentTimeMillis();
					// Launch needs the JSON, image and audio flags; otherwise the chain runs JSON,
					// image, video, then audio download and unzip, and OnDemandHandler sends the
					// launch packet after the last unzip.
					if (isAssignmentContentExists()) {
						String assgnInfo = createAssignmentLaunchPacket();
						if (webView != null) {
							webView.loadUrl("javascript:GetAssignmentSlidesInfoCallback('"
									+ assgnInfo + "')");
						}
						itemLaunchTime = System.currentTimeMillis();
					} else {
						getAssignmentContentOnDevice();
					}
				}
			} catch (JSONException e) {
				// A missing field reloads the assignment page; other failures show the no-content
				// alert and reload it too.
				e.printStackTrace();
				if (webView != null) {
					webView.loadUrl(assignmentURL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (webView != null) {
					showAlert(
							getResources().getString(
									R.string.alert_nocontent_db), 3,
							ILITStudentActivity.this);
					webView.loadUrl(assignmentURL);
				}
			}
		} else if (methodName.equalsIgnoreCase("GetAttemptDataForGradeableItem")) {
			if (!GetAttempt) {
				String itemAttemptId = jsonObject.getString("itemAttemptId");
				GetAttempt = true;
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetAttemptDataForGradeableItem(this, new DoWork() {
					@Override
					public void PostdoWork(Object obj) {
						try {
							if (webView != null) {
								String resposetext = (String) obj;
								// Single quotes become &#39; and question marks &#63;, and \"
								// becomes \\", before injection. GetAttempt is cleared in finally
								// whatever happens.
								resposetext = resposetext.replace("'",
										"&#39;");
								resposetext = resposetext.replace("?",
										"&#63;");
								resposetext = resposetext.replace("\\\"",
										"\\\\\"");
								webView.loadUrl("javascript:GetAttemptDataCallback('"
										+ resposetext + "')");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							GetAttempt = false;
						}
					}
				}, itemAttemptId);
			}
		} else if (methodName.equalsIgnoreCase("SaveAttemptDataForGradeableItem")) {
			// Every field is optional, with defaults: "", "false" for itemComplete, "0" for
			// isStudentScored, null for oral fluency data and max score. The item ID is mapped
			// from CMS to server form.
			startDateTime = System.currentTimeMillis();
			try {
				String AssignmentID = jsonObject.has("itemId") ? jsonObject
						.getString("itemId") : "";
				String StudentAttemptData = jsonObject
						.has("studentAttemptData") ? jsonObject
						.getString("studentAttemptData") : "";
				String SystemScore = jsonObject.has("systemScore") ? jsonObject
						.getString("systemScore") : "";
				String FinalScore = jsonObject.has("finalScore") ? jsonObject
						.getString("finalScore") : "";
				String itemComplete = jsonObject.has("itemComplete") ? jsonObject
						.getString("itemComplete") : "false";
				String studentAttemptSummary = jsonObject
						.has("StudentAttemptSummary") ? jsonObject
						.getString("StudentAttemptSummary") : "";
				String itemAttemptId = jsonObject.has("itemAttemptId") ? jsonObject
						.getString("itemAttemptId") : "";
				String isStudentScored = jsonObject.has("isStudentScored") ? jsonObject
						.getString("isStudentScored") : "0";
				String oralFluencyData = jsonObject.has("oralFluencyData") ? jsonObject
						.getString("oralFluencyData") : null;
				String maxScore = jsonObject.has("maxScore") ? jsonObject
						.getString("maxScore") : null;

				final String isAssignmentSubmitted = itemComplete;
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.SaveAttemptDataForGradeableItem(this,
						new DoWork() {
							@Override
							public void PostdoWork(Object obj) {
								if (webView != null) {
									if (obj != null) {
										try {
											JSONObject jobj = new JSONObject(
													(String) obj);
											String str = jobj.toString();
											webView.loadUrl("javascript:SetAttemptDataCallback('"
													+ str + "')");

											// A completed item, "1" or "true" in any case,
											// triggers the gradeable-item check again.
											if (isAssignmentSubmitted
													.equalsIgnoreCase("1")
													|| isAssignmentSubmitted
															.equalsIgnoreCase("true")) {
												callForCheckAndAssignGradeableItems(false);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						},
						DBHelper.getInstance(myApp, getApplicationContext())
								.CMStoServItemID(AssignmentID),
						StudentAttemptData, studentAttemptSummary,
						SystemScore, FinalScore, itemComplete, itemAttemptId,
						isStudentScored, oralFluencyData, maxScore);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (methodName.equalsIgnoreCase("GetResourceInfo")) {
			try {
				// Paths to the notebook media on the projection server and the grade's resource
				// script.
				String BookResources = createNoteBookResourcesLaunchPacket();
				if (webView != null) {
					ILITUtility.log("ILITStudentActivity", "BookResources : "
							+ BookResources);
					webView.loadUrl("javascript:GetResourceInfoCallback('"
							+ BookResources + "')");
				}
			} catch (Exception e) {

			}
		} else if (methodName.equalsIgnoreCase("GetNotelistV2")
				|| methodName.equalsIgnoreCase("GetNotelist")) {
			try {
				// Both method names reply through GetNotelistV2Callback. The reference ID is
				// mapped to server form; while an e-book broadcast shows, the same reply also goes
				// to the broadcast view.
				final String notetype = jsonObject.getString("noteType");
				final String noteRefID = jsonObject.getString("noteRefId");
				String itemID = "";
				if (noteRefID != null && !noteRefID.equals("")) {
					itemID = getConcatenatedBookId(noteRefID);
				}
				try {
					CallWebAPI callWebAPI = new CallWebAPI(myApp);
					callWebAPI.GetNoteList(this, new DoWork() {
						@Override
						public void PostdoWork(Object obj) {
							if (webView != null) {
								if (obj != null) {
									// The two-character sequences \", \n and \t get an extra
									// backslash, so the page's JSON parser sees them as escapes
									// again after the literal is read; single quotes become &#39;.
									String str = obj.toString()
											.replace("'", "&#39;")
											.replace("\\\"", "\\\\\"")
											.replace("\\n", "\\\\n")
											.replace("\\t", "\\\\t");
									webView.loadUrl("javascript:GetNotelistV2Callback('"
											+ str + "')");
									if (isBroadCastViewOpen()
											&& isEbookBroadcast)
										epubBroadcastView
												.callbackWebView("javascript:GetNotelistV2Callback('"
														+ str + "')");
								}
							}
						}
					}, notetype, DBHelper.getInstance(myApp,
							getApplicationContext()).CMStoServItemID(itemID));
				} catch (Exception e) {
					showAlert(e.getMessage(), 3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("GetNoteInfo")) {
			try {
				final String itemID = jsonObject.getString("noteID");
				try {
					CallWebAPI callWebAPI = new CallWebAPI(myApp);
					callWebAPI.GetNoteInfo(this, new DoWork() {
						@Override
						public void PostdoWork(Object obj) {
							if (webView != null) {
								if (obj != null) {
									String str = obj.toString()
											.replace("'", "&#39;")
											.replace("\\\"", "\\\\\"")
											.replace("\\n", "\\\\n")
											.replace("\\t", "\\\\t");
									webView.loadUrl("javascript:GetNoteInfoCallback('"
											+ str + "')");
								}
							}
							// Runs even when the main view is null; it is mirrored only while an
							// e-book broadcast is showing.
							if (isBroadCastViewOpen()
									&& isEbookBroadcast)
								epubBroadcastView
										.callbackWebView("javascript:GetNoteInfoCallback('"
												+ obj.toString()
														.replace("'", "&#39;")
														.replace("\\\"", "\\\\\"")
														.replace("\\n", "\\\\n")
														.replace("\\t", "\\\\t")
												+ "')");
						}
					}, itemID);
				} catch (Exception e) {
					showAlert(e.getMessage(), 3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("DeleteNote")) {
			try {
				String noteid = jsonObject.getString("noteId");
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.DeleteNote(ILITStudentActivity.this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						if (webView != null) {
							if (obj != null) {
								webView.loadUrl("javascript:GetDeleteNoteCallback('"
										+ ((String) obj).replace("'",
												"&#39;") + "')");
							}
						}
					}
				}, noteid);
			} catch (Exception e) {
				try {
					showAlert(e.getMessage(), 3);
				} catch (Exception ex) {
					showAlert(getString(R.string.alert_invalid_response), 3);
				}

			}
		} else if (methodName.equalsIgnoreCase("SaveNote")) {
			try {
				// A noteId given as the text "null" is treated like a missing one and sent as "".
				// callerType is echoed as the second argument of the callback.
				String noteid = jsonObject.has("noteId") ? jsonObject
						.getString("noteId").equalsIgnoreCase("null") ? ""
						: jsonObject.getString("noteId") : "";
				String NoteType = jsonObject.has("noteType") ? jsonObject
						.getString("noteType") : "";
				String NoteTitle = jsonObject.has("noteTitle") ? jsonObject
						.getString("noteTitle") : "";
				String NoteText = jsonObject.has("noteText") ? jsonObject
						.getString("noteText") : "";
				String refid = jsonObject.has("noteRefId") ? jsonObject
						.getString("noteRefId") : "";
				String refunitnumber = jsonObject.has("refUnitNumber") ? jsonObject
						.getString("refUnitNumber") : "";
				String refotherdata = jsonObject.has("refOtherData") ? jsonObject
						.getString("refOtherData") : "";
				String shortnotetext = jsonObject.has("ShortNoteText") ? jsonObject
						.getString("ShortNoteText") : "";
				final String callerType = jsonObject.has("callerType") ? jsonObject
						.getString("callerType") : "";
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.SaveNote(this, new DoWork() {
					@Override
					public void PostdoWork(Object obj) {
						if (webView != null) {
							if (obj != null) {
								webView.loadUrl("javascript:GetSaveNoteCallback('"
										+ ((String) obj).replace("'",
												"&#39;") + "', '"
										+ callerType + "')");
								if (isBroadCastViewOpen()
										&& isEbookBroadcast)
									epubBroadcastView
											.callbackWebView("javascript:GetSaveNoteCallback('"
													+ ((String) obj)
															.replace("'",
																	"&#39;")
													+ "', '"
													+ callerType
													+ "')");
							}
						}
					}
				}, noteid, NoteType, NoteTitle, NoteText, refid,
						refunitnumber, refotherdata, shortnotetext);
			} catch (Exception e) {
				try {
					showAlert(e.getMessage(), 3);
				} catch (Exception ex) {
					showAlert(getString(R.string.alert_invalid_response), 3);
				}

			}
		} else if (methodName.equalsIgnoreCase("GetGradebookForStudentV2")) {

			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetGradebookForStudent(this, new DoWork() {
					@Override
					public void PostdoWork(Object obj) {
						try {
							JSONObject jobj = new JSONObject((String) obj);
							MaxRevisionID = null;
							MaxRevisionID = jobj.getJSONObject("Content")
									.getString("MaxRevisionNumber");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (webView != null) {
							if (obj != null) {
								webView.loadUrl("javascript:GetGradebookForStudentV2Callback('"
										+ obj.toString() + "')");
							}
						}
					}
				});
			} catch (Exception e) {
				showAlert(e.getMessage(), 3);
			}
		} else if (methodName.equalsIgnoreCase("GetGradebookAttemptDataForStudApp")) {
			try {
				// When the DB's max revision equals the one from the last gradebook fetch, the
				// cache is served as is; otherwise the page's attempt list is compared with the DB
				// to fetch only new or changed rows.
				if (DBHelper.getInstance(myApp,
						myApp.getApplicationContext()).maxRevisionID().equals(MaxRevisionID)) {
					sendGradeBookDataFromCache();
				} else {
					String attemptIdInfo = jsonObject
							.getString("attemptIdInfo");
					JSONArray attempInfoObj = new JSONArray(attemptIdInfo);
					checkIfAttemptIDExistsInDB(attempInfoObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (methodName.equalsIgnoreCase("GetGradebookForStudent")) {
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetGradebookForStudent(this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						if (webView != null) {
							if (obj != null) {
								webView.loadUrl("javascript:GetGradebookForStudentCallback('"
										+ ((String) obj).replace("'", "&#39;")
												.replace("\\\"", "\\\\\"")
										+ "')");
							}
						}
					}
				});
			} catch (Exception e) {
				showAlert(e.getMessage(), 3);
			}
		} else if (methodName.equalsIgnoreCase("SetCurrentBookForStudent")) {
			String itemID = jsonObject.getString("ItemID");
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.SetCurrentBookForStudent(this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						if (webView != null) {
							if (obj != null) {
								webView.loadUrl("javascript:SetCurrentBookForStudentCallback('"
										+ ((String) obj)
												.replace("'", "&#39;")
												.replace("\\\"", "\\\\\"")
										+ "')");
							}
						}
					}
				}, myApp.token.TokenID, myApp.appConstants.lmgperson.getUserID(),
						myApp.appConstants.lmgperson.getClassInfo().getClassID(),
						DBHelper.getInstance(myApp, getApplicationContext())
								.CMStoServItemID(itemID));
			} catch (Exception e) {
				try {
					showAlert(e.getMessage(), 3);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (methodName.equalsIgnoreCase("GetBroadcastInfo")) {
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetProjectionData(this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						if (webView != null) {
							if (obj != null) {
								webView.loadUrl("javascript:GetBroadcastInfoCallback('"
										+ (String) obj + "')");
							}
						}
					}
				});
			} catch (Exception e) {
				showAlert(e.getMessage(), 3);
			}
		} else if (methodName.equalsIgnoreCase("SetGoogleAnalytic")) {
			// The same verb ID is sent to the event logger with no times and as the analytics
			// event name.
			String lmlkey = jsonObject.getString("verbid");
			String subitemID = jsonObject.getString("itemId");
			ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(lmlkey,
					subitemID, "", 0, 0, ILITEventLogger.LOGType.LRS);
			setGoogleAnalyticsEvent(lmlkey, subitemID);
		} else if (methodName.equalsIgnoreCase("GetLibraryProgress")) {
			String itemID = jsonObject.getString("itemId");
			getLibraryProgress(itemID);
		} else if (methodName.equalsIgnoreCase("GetLibraryProgressForClass")) {
			// An empty item ID is passed through as "", asking for progress without a book.
			String bookID = jsonObject.getString("itemId");
			String itemID = "";
			if (!bookID.equalsIgnoreCase("")) {
				itemID = getConcatenatedBookId(bookID);
			}
			getLibraryProgressForClass(itemID);
		} else if (methodName.equalsIgnoreCase("SaveLibraryProgress")) {
			// All fields are required; a missing one throws out of the dispatcher before anything
			// is saved.
			String bookID = jsonObject.getString("itemId");
			String progressSummary = jsonObject.getString("progressDataSummary");
			String progressData = jsonObject.getString("progressDataDetails");
			String numberOfWords = jsonObject.getString("numberOfWordsRead");
			String itemID = getConcatenatedBookId(bookID);
			String totalNumberOfSecondsSpent = jsonObject
					.getString("totNumberOfSecondsSpent");
			String bookLexileLevel = jsonObject.getString("bookLexileLevel");
			saveLibraryProgress(myApp.appConstants.lmgperson.getUserID(), itemID, progressSummary,
					progressData, numberOfWords, totalNumberOfSecondsSpent,
					bookLexileLevel);
		} else if (methodName.equalsIgnoreCase("GetUserLevel")) {
			getUserLevel();
		} else if (methodName.equalsIgnoreCase("HideEbookBroadcast")) {
			// The bottom bar comes back only when the last book request was not a broadcast.
			hideEpubBroadCastView();
			if (!isEbookBroadcast) {
				showHideBottomBar(true);
			}
		} else if (methodName.equalsIgnoreCase("GetUnitWeekDetails")) {
			String unitDetails = "";
			// Without a poll result yet, the packet carries empty unit, week and lesson.
			if (getClassStatus != null) {
				unitDetails = ILITMessagePackets.getUnitDetailsPacket(myApp,
						getClassStatus.getCurrentUnit(),
						getClassStatus.getCurrentWeek(),
						getClassStatus.getCurrentLessonID());
			} else {
				unitDetails = ILITMessagePackets.getUnitDetailsPacket(myApp,
						"", "", "");
			}
			if (webView != null) {
				webView.loadUrl("javascript:GetUnitWeekDetailsCallback('"
						+ unitDetails + "')");
			}
		} else if (methodName.equalsIgnoreCase("GetScribbleData")) {
			String scribbleIDs = jsonObject.getString("scribbleIDs");
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetScribbleData(this, new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						ILITUtility
								.log("ILITStudentActivity", "GetScribbleData Response => "
										+ obj.toString());
						if (mediaBroadCastView != null) {
							try {
								// The reply is URL-encoded for the media broadcast page, so that
								// page must decode it.
								mediaBroadCastView
										.callbackWebView("javascript:GetScribbleDataCallback('"
												+ URLEncoder.encode(
														obj.toString(), "UTF-8")
												+ "')");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}, scribbleIDs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("GetIWTTotalWordCount")) {
			try {
				CallWebAPI callWebAPI = new CallWebAPI(myApp);
				callWebAPI.GetIWTTotalWordCount(ILITStudentActivity.this,
						new DoWork() {

							@Override
							public void PostdoWork(Object obj) {
								ILITUtility
										.log("ILITStudentActivity",
												"GetIWTTotalWordCount Response => "
														+ obj.toString());
								if (webView != null) {
									webView.loadUrl("javascript:GetIWTTotalWordCountCallback('"
											+ obj.toString() + "')");
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (methodName.equalsIgnoreCase("SaveBookReviewFeedback")) {
			// After the review is saved, the badge is recomputed by getLibraryProgressSummary.
			String itemID = DBHelper.getInstance(myApp,
					getApplicationContext()).CMStoServItemID(
					jsonObject.getString("BookID"));
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SaveBookReviewFeedback(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {
					if (webView != null) {
						webView.loadUrl("javascript:SaveBookReviewFeedbackCallback('"
								+ escapeForJsString(obj.toString()) + "')");
					}
					getLibraryProgressSummary();
				}
			}, itemID, jsonObject.getString("Rating"), jsonObject
					.getString("Comments"), jsonObject
					.getString("CSVFeedbackTags"));
		} else if (methodName.equalsIgnoreCase("GetBookReviewFeedback")) {
			// Each CMS ID is mapped to a server ID, and unmapped ones are dropped: "a,b", with b
			// unmapped, sends only a's server ID.
			String[] cmsItemIDs = jsonObject.getString("ItemIDs").split(",");
			StringBuilder itemIDs = new StringBuilder();
			int len = cmsItemIDs.length;
			for (int i = 0; i < len; i++) {
				String itemID = DBHelper.getInstance(myApp,
						getApplicationContext()).CMStoServItemID(cmsItemIDs[i]);
				if (itemID.trim().length() > 0) {
					if (itemIDs.length() == 0)
						itemIDs.append(itemID);
					else
						itemIDs.append("," + itemID);
				}
			}
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetBookReviewFeedback(this, new DoWork() {
				@Override
				public void PostdoWork(Object obj) {
					try {
						String response = convert.convertBookItemIDsToCMSItemIDs(obj.toString(),
								"ItemID");
						if (webView != null) {
							webView.loadUrl("javascript:GetBookReviewFeedbackCallback('"
									+ escapeForJsString(response) + "')");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, itemIDs.toString());
		} else if (methodName.equalsIgnoreCase("SaveInterestInventory")) {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SaveInterestInventory(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {
					if (webView != null) {
						webView.loadUrl("javascript:SaveInterestInventoryCallback('"
								+ obj.toString() + "')");
					}
				}
			}, jsonObject.getString("SurveyResponseJSON"), jsonObject
					.getString("StudenInterestInventoryJSON"), jsonObject
					.getString("InventoryTerm"));
		} else if (methodName.equalsIgnoreCase("ReserveOrUnreserveBook")) {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.ReserveOrUnreserveBook(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {
					if (webView != null) {
						webView.loadUrl("javascript:ReserveOrUnreserveBookCallback('"
								+ obj.toString() + "')");
					}
				}
			}, DBHelper.getInstance(myApp, getApplicationContext())
					.CMStoServItemID(jsonObject.getString("itemID")), jsonObject
					.getString("action"));
		} else if (methodName.equalsIgnoreCase("GetListOfReservedBooks")) {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetListOfReservedBooks(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {

					try {
						JSONObject responseObj = new JSONObject(
								obj.toString());
						JSONArray contentArr = responseObj
								.getJSONArray("Content");

						// Each reserved server ID is mapped back to a CMS ID before the list goes
						// to the page.
						JSONArray cmsContentArr = new JSONArray();
						for (int i = 0; i < contentArr.length(); i++) {
							cmsContentArr
									.put(DBHelper
											.getInstance(myApp,
													getApplicationContext())
											.ServtoCMSItemID(
													contentArr
															.getString(i)));
						}
						responseObj.put("Content", cmsContentArr);
						if (webView != null) {
							webView.loadUrl("javascript:GetListOfReservedBooksCallback('"
									+ responseObj.toString() + "')");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else if (methodName.equalsIgnoreCase("GetUserFeedbackforAllBooks")) {
			String filePath = myApp.appConstants.lmgperson.getClassInfo().getClassID()
					+ "_BOOKFEEDBACKALLBOOKS";
			// Fetches the feedback for every book and replies escaped for a single-quoted literal.
			GetUserFeedbackforAllBooks();
		} else if (methodName.equalsIgnoreCase("HasKitkat")) {
			boolean isKitkat = ILITUtility.hasKitkat();
			ILITUtility.log("ILITStudentActivity", "isKitKat :: " + isKitkat);
			if (webView != null) {
				// The flag is injected as a bare JavaScript boolean, without quotes.
				webView.loadUrl("javascript:HasKitkatCallback(" + isKitkat + ")");
			}
		} else if (methodName.equalsIgnoreCase("GetRecommendedBooks")) {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetRecommendedBooks(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {
					if (webView != null) {
						webView.loadUrl("javascript:GetRecommendedBooksCallback('"
								+ obj.toString() + "')");
					}
				}
			});
		} else if (methodName.equalsIgnoreCase("getCurrentDeviceTimestamp")) {
			// Uses the device's default time zone; the pattern gives values such as yyyy-MM-dd
			// HH:mm:ss.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			JSONObject obj = new JSONObject();
			obj.put("currentDeviceTimestamp",
					formatter.format(new Date()));
			webView.loadUrl("javascript:getCurrentDeviceTimestampCallback('"
					+ obj.toString() + "')");
		} else if (methodName.equalsIgnoreCase("GetAppProductDetailsInfo")) {
			JSONObject obj = new JSONObject();
			obj.put("productCode", myApp.appConstants.lmgperson.getClassInfo()
					.getProductCode().toLowerCase());
			obj.put("productType", "ilit");
			// The first matching check wins: D, then Q, then P, and S otherwise.
			if (ILITUtility.isDEV(myApp))
				obj.put("environment", "D");
			else if (ILITUtility.isQAAPI(myApp))
				obj.put("environment", "Q");
			else if (ILITUtility.isProd(myApp))
				obj.put("environment", "P");
			else
				obj.put("environment", "S");
			ILITUtility
					.log("ILITStudentActivity",
							"GetAppProductDetailsInfo :: "
									+ obj.toString());
			webView.loadUrl("javascript:GetAppProductDetailsInfoCallback('"
					+ obj.toString() + "')");
		}
	}

	// Returns true when filePath resolves to a location below baseFolder.
	private boolean isInsideFolder(String baseFolder, String filePath) {
		try {
			// Canonical paths resolve ".." and links before comparing. A separator is appended to
			// the base, so "/a/lib" does not accept "/a/lib2/x". A path that cannot be resolved
			// yields false.
			String base = new File(baseFolder).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * Reply is escaped with escapeForJsString, since it goes inside a single-quoted literal.
	 */
	private void GetUserFeedbackforAllBooks(){
		CallWebAPI cwb=new CallWebAPI(myApp);
		cwb.GetUserFeedbackforAllBooks(this, new DoWork() {

			@Override
			public void PostdoWork(Object result) {

				if(webView!=null){
					webView.loadUrl("javascript:GetUserFeedbackforAllBooksCallback('" + escapeForJsString(result.toString()) + "')");   
				}

			}
		});

	}

	/**
	 * Sends the cached key_data stored for keyID through the all-books feedback callback; nothing
	 * is sent when there is no row.
	 */
	private void sendLibraryCacheDataToHTML(String keyID){
		JSONObject keyData = DBHelper.getInstance(myApp, getApplicationContext()).getCacheGenDataForKeyID(keyID);
		if(keyData!=null){
			try {
				String key_data=keyData.getString("key_data");
				if(webView!=null){
					webView.loadUrl("javascript:GetUserFeedbackforAllBooksCallback('" + escapeForJsString(key_data) + "')");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The review button lives outside the tab container, so it is enabled or disabled on its own.
	 */
	private void disableNativeBottomBar(boolean isDisable) {
		for (int i = 0; i < bottomBarTabContainer.getChildCount(); i++){
			View child = bottomBarTabContainer.getChildAt(i);
			child.setEnabled(!isDisable);
		}
		if(bottomBarReview!=null){
			bottomBarReview.setEnabled(!isDisable);
		}

	}

	/**
	 * PDFs open through openPDFBook, preferring the broadcast media ID when the poll has one.
	 * EPUBs get a launch packet with unit, week and RATA book ID when known, sent to the main view
	 * and, during an e-book broadcast, to the broadcast view.
	 */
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

			// A first launch after a download keeps the earlier itemLaunchTime, so the logged time
			// includes the download.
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
		// Opens library/bookID/bookID.pdf after closing any earlier reader, document and stream. A
		// missing file shows the not-found alert and leaves the view as it was.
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

			// OpenStream returns 0 on success. Every other value finishes the activity and returns
			// before the reader opens.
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
			if (ret != 0)
				return;

			m_vPDF.open(doc);

			// The view is brought to the front only when broadcastOn is false. currentEbookId then
			// follows the opened book, and the launch is logged from itemLaunchTime.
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
		// Makes the item folder and its media subfolder, then downloads
		// assignmentPath/grade/item_js.zip as type 5. OnDemandHandler picks up type 5 in its
		// generic branch and unzips it as type 15.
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
		// mkdirs also creates missing parents, so base plus path is built in one call.
		File f = new File(base+path);
		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}


	private boolean isEBookContentExists(String itemId){
		// True only when the book folder exists and the DB marks both JSON and images downloaded
		// ("1"); a missing folder forces a new download even if the flags are set.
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
		// JSON, image and audio flags must all be "1" for the assignment to launch without a
		// download.
		String valJson = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("IS_JSON_DOWNLOADED", currentItemId, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.lmgperson.getClassInfo().getProductCode());
		String valImage = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("IS_IMAGE_DOWNLOADED", currentItemId, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.lmgperson.getClassInfo().getProductCode());

		/* video download state is not checked */
		String valVideo = "1";
		String valAudio = DBHelper.getInstance(myApp, getApplicationContext()).getPGIValue("IS_AUDIO_DOWNLOADED", currentItemId, myApp.appConstants.gradeinfo.GradeCode,  myApp.appConstants.lmgperson.getClassInfo().getProductCode());
		if(valJson.equals("1") && valImage.equals("1") && valAudio.equals("1") && valVideo.equals("1")) return true; else return false;
	}

	private void getMediaOnDevice(){
		// Image assets of the assignment, as type 6, unzipped into the media folder as type 16.
		ILITUtility.log("ILITStudentActivity", "getLessonMediaOnDevice : ");
		String download_url = myApp.appConstants.gradeinfo.assignmentPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"_image.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"/media";

		ILITOnDemandDownload dl = new ILITOnDemandDownload(6,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);
		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download_url,target_url);
	}

	private void getAudioOnDevice(){
		// Audio assets, as type 8, unzipped as type 18; that unzip ends the chain and sends the
		// launch packet.
		ILITUtility.log("ILITStudentActivity", "getLessonAudioOnDevice : ");
		String download_url = myApp.appConstants.gradeinfo.assignmentPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"_audio.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"/media";

		ILITOnDemandDownload dl = new ILITOnDemandDownload(8,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);
		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download_url,target_url);
	}

	private void getVideoOnDevice(){
		// Video assets, as type 9, unzipped as type 19, which then starts the audio download.
		ILITUtility.log("ILITStudentActivity", "getVideoOnDevice : ");
		String download_url = myApp.appConstants.gradeinfo.assignmentPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"_video.zip";
		String target_url = myApp.appConstants.location + "/"+ myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode+"/" +currentItemId+"/media";

		ILITOnDemandDownload dl = new ILITOnDemandDownload(9,ILITStudentActivity.this);
		currentdownloader = dl;
		dl.setDownloadHandler(onDemandHandler);
		dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download_url,target_url);
	}


	private void getEbookContentOnDevice(){
		// Makes the book folder and media subfolder, then downloads libraryPath/book_js.zip as
		// type 7 into the book folder.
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
		// Book images, as type 10, unzipped into media as type 20, which launches the book.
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
		// Every click clears assignmenthit and restarts the tab timer, and makes the current web
		// view visible before the tab logic runs.
		assignmenthit = false;
		
		tabstartDateTime = System.currentTimeMillis();

		// A tab of the bottom bar shows its page in the main view again, also after the review page.
		if(webView==webViewIFrame && v.getParent()==bottomBarTabContainer){
			webViewIFrame.setVisibility(View.INVISIBLE);
			webView=webViewMainView;
		}
		if(webView!=null){
			webView.setVisibility(View.VISIBLE);
		}
		switch (v.getId()){
		case R.id.stu_exitButtonId:
		case R.id.bottomBarLogout:
			ShowExitAlert();
			break;
		case R.id.bottomBarReview:
			webViewMainView.setVisibility(View.INVISIBLE);
			webViewIFrame.setVisibility(View.VISIBLE);
			webView=webViewIFrame;
			webView.loadWebPage(bookReviewURL);
			break;

		case R.id.bottomBarLibrary:
			// A tab reloads only when it is not already selected, so a second tap on the open tab
			// does nothing.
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
			// Assignments and Star save CURRENT even when already selected; the other tabs are
			// saved when their page reports loading.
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
				// Opens at the right edge, just above the bottom bar with 14 px of overlap.
				// Example: screen height 800, popup 266, bar 60 gives y = 800 - (266 + 60 - 14) =
				// 488.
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


	/**
	 * The review button is left out; it has no selected state here.
	 */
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

		// Back only closes a full-screen video; otherwise it does nothing, because the base method
		// is not called.
		if(webView.isVideoViewEnable())
		{
			webView.mWebChromeClient.onHideCustomView();
		}
	}




	@Override
	protected void onDestroy() {
		// Shared constants, views and PDF objects are released only when retryThread is set. The
		// network receiver is unregistered in every case, and a failure there is logged.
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

	/**
	 * One dialog is reused for all alerts; the listener in the three-argument form takes effect
	 * only if that call creates the dialog.
	 */
	public void showAlert(String msg, int type) {
		if (alertDialog == null) 
		{
			alertDialog = new ILITCustomDialogError(this, R.style.CustomDialogWhiteError, this);
		}
		alertDialog.setDialogText(getString(R.string.alert_msg_title), msg, type);
		alertDialog.show();

	}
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
		// Type 7 is the session-timeout alert from ShowInvalidTokes; pressing OK on it ends the
		// activity.
		switch (type) 
		{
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
		// Type 2 is the leave-session confirmation; startDateTime marks the start of the logout
		// for its log packet.
		switch (type) {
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
		// Setting isPaused before pauseService removes the pending poll without scheduling
		// another.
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
		// Clearing isPaused makes pauseService schedule the next poll in 3 seconds; the
		// connectivity receiver is registered again.
		isPaused=false;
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
		// A stale download dialog is dismissed and the extracting overlay hidden once no work is
		// running.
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
		// Created once, not cancelable, wrapping its content; hidden by openPDFBook, download
		// failures, logout replies and the assignment launch.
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
		// Stops polling, logs the logout from startDateTime, sends the analytics event, flushes
		// and stops the event logger, then finishes.
		showProgressDialog();
		CallWebAPI callWebAPI = new CallWebAPI(myApp);
		callWebAPI.Logout(this, new DoWork() {
			public void PostdoWork(Object obj) {
				hideProgressDialog();
				ILITUtility.log("ILITStudentActivity", "Logout Response:"+obj.toString());
				getClassStatusHandler.removeCallbacks(mRunnable);
				long endDateTime = System.currentTimeMillis();							
				ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.LOGOUT, "", "", startDateTime, endDateTime, ILITEventLogger.LOGType.LRS);

				//*********************GA EVENT*************************			
				ILITStudentApplication.getGATracker().send(MapBuilder.createEvent("Logout","Logout",myApp.appConstants.lmgperson.getClassInfo().getClassName(),null).build());

				ILITEventLogger.getInstance(myApp).sendBulkLog();
				ILITEventLogger.getInstance(myApp).stopLoggingEvent();
				finishStudentActivity();
			}
		});			
	}
	private void finishStudentActivity()
	{

		// Cancels the background queue work and drops the in-memory queue; the file written by
		// startDownloadContent stays on disk.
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
	public Object onRetainCustomNonConfigurationInstance() {
		// The download and extracting flags are saved into stateObject, so the recreated activity
		// can restore its overlay.
		stateObject.setDownloading(isDownloading);
		stateObject.setExtracting(isExtracting);
		return stateObject;
	}


	@SuppressWarnings("deprecation")
	private void clearViews() {		
		ILITUtility.log("ILITStudentActivity", "clearViews : ");
		try{
			// Stops polling and blanks the broadcast views. References are nulled so later
			// callbacks find null views, and most of them check for null before using a view.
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
		// Everything the assignment page needs to run offline: local folder, media, JS paths,
		// grade scripts, the video path and class settings.
		ILITUtility.log("ILITStudentActivity", "createAssignmentLaunchPacket");
		JSONObject jobj = new JSONObject();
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
		// Media and script paths for notebook resources; media comes from the projection server,
		// not from local files.
		ILITUtility.log("ILITStudentActivity", "createNoteBookResourcesLaunchPacket");
		JSONObject jobj = new JSONObject();		
		jobj.put("mediaPath",getMediaPath("note"));
		jobj.put("jsPath",getJSFilePath("note"));		
		return jobj.toString();
	}

	private String getMediaPath(String whichFile)
	{
		String filepath = null;
		// "assignment" and "assesment" (spelled as here) give the local media folder; any other
		// value gives the remote projection URL.
		if(whichFile.equalsIgnoreCase("assignment") || whichFile.equalsIgnoreCase("assesment")) {
			filepath = myApp.appConstants.location +"/"+myApp.appConstants.productAssignmentFolderPath+"/"+myApp.appConstants.gradeinfo.GradeCode+"/"+currentItemId+"/media/";
		} else {
			filepath =  myApp.appConstants.gradeinfo.ContentBaseURL+myApp.appConstants.lmgperson.getClassInfo().getProductCode()+"/curriculum/"+myApp.appConstants.gradeinfo.GradeCode+"/projection/";
		}
		return filepath;
	}
	private String getJSFilePath(String whichFile)
	{	
		String filepath = null;
		// An unknown name returns null, which JSONObject.put treats as removing the key.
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
	public void startDownloadContent()
	{
		// An empty queue resets the progress bar and rewrites the queue file, logs the background
		// download and clears the first-download URL. Otherwise the queue is saved before pop, so
		// the file still lists the item now downloading, and that item starts on the thread pool.
		downloaditem = null;
		if (stateObject == null) {
			stateObject = new StateObject();
		} 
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
			ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.BGDownload, "", myApp.appConstants.downURLFirstTime, brackgroundloadtime, System.currentTimeMillis(), ILITEventLogger.LOGType.SYSTEM);
			myApp.appConstants.downURLFirstTime = "";
			ILITUtility.SavePrference(myApp, "DOWNURLFIRSTTIME", myApp.appConstants.downURLFirstTime);	
		} else if (myApp.urlQueue != null) {
			try {
				if (!myApp.urlQueue.peek().filename.equals("")) {
					myApp.urlQueue.SaveToDisk(this, qpath);
				}

				ILITUtility.SavePrference(myApp, "DOWNURLFIRSTTIME", myApp.appConstants.downURLFirstTime);

				downloaditem = (DownloadItem) myApp.urlQueue.pop();
				backgroundProgress.setProgress(0);
				backgroundProgress.setVisibility(View.VISIBLE);

				downloadTaskBackground = new DownloadTaskBackground(this, downloaditem);
				downloadTaskBackground.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,downloaditem.url, downloaditem.filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public QueueDS<DownloadItem> readQueueDS(String fileName) throws Exception
	{
		// Reads the queue written by SaveToDisk from app-private storage using Java
		// deserialization; errors reach the caller.
		FileInputStream fis = openFileInput(fileName);
		ObjectInputStream is = new ObjectInputStream(fis);
		QueueDS<DownloadItem> qd = ( QueueDS<DownloadItem> ) is.readObject();
		is.close();
		return qd;
	}
	public void updateBackgroundProgressdata(int progress) {		
		if (backgroundProgress != null) {			
			// No-op once the bar is gone; the bar's own max decides how the value is scaled.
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
		// The label is the item's display name for a given item ID, or the class name when there
		// is none.
		String event = myApp.gaEvents.getEventName(verbID);
		String action = myApp.gaEvents.getActionName(verbID);

		String label = "";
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
		// Item launches use one fixed event name for both category and action.
		String event = "Item Launched";		
		//*********************GA EVENT*************************		
		ILITStudentApplication.getGATracker().send(MapBuilder.createEvent(event,event,label,null).build());				
	}

	private void getLibraryProgress(String itemID)
	{	
		try {
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			// Converts item IDs to CMS form before escaping; the reply also goes to the broadcast
			// view during an e-book broadcast.
			callWebAPI.GetLibraryProgress(this, new DoWork(){
				public void PostdoWork(Object obj) {		
					ILITUtility.log("ILITStudentActivity", "GetLibraryProgress Responce : "+obj);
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
			// Reply escaped like getLibraryProgress but without ID conversion.
			callWebAPI.GetLibraryProgressForClass(this, new DoWork(){
				public void PostdoWork(Object obj) {
					ILITUtility.log("ILITStudentActivity", "GetLibraryProgressForClass Responce : "+obj);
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
			// The reply goes to the EPUB broadcast view when it shows, which also clears
			// currentEbookId; otherwise it goes to the main view. JSONObject.quote makes a
			// double-quoted JavaScript literal.
			callWebAPI.SaveLibraryProgress(this, new DoWork(){
				public void PostdoWork(Object obj) {
					ILITUtility.log("ILITStudentActivity", "SaveLibraryProgress Responce : "+obj);
					if(epubBroadcastView != null && epubBroadcastView.isShown() && obj != null)
					{
						epubBroadcastView.loadURL("javascript:GetSaveLibraryProgressCallback("+JSONObject.quote(obj.toString())+")");
						currentEbookId="";
					}
					else if(webView != null && obj != null)
					{
						webView.loadUrl("javascript:GetSaveLibraryProgressCallback("+JSONObject.quote(obj.toString())+")");						
					}

					try {										
						// Only a summary with bookCompleted "true" refreshes the review badge; a
						// summary without that field is logged and skipped.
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
		// Reply escaped with &#39; for quotes and \\" for embedded escapes.
		callWebAPI.GetUserLevel(this, new DoWork(){
			public void PostdoWork(Object obj) {
				ILITUtility.log("ILITStudentActivity", "GetUserLEvel Responce : "+obj);
				if(webView != null && obj != null){
					String str = (String) obj;
					str = str.replace("'", "&#39;");
					str = str.replace("\\\"","\\\\\"");
					webView.loadUrl("javascript:GetUserLevelCallback('"+str+"')");
				}
			}
		} ,myApp.token.TokenID,myApp.appConstants.lmgperson.getClassInfo().getClassID(),myApp.appConstants.lmgperson.getUserID());
	}


	// ********** ILITMediaBroadCast Delegates ************/

	@Override
	public void parseJSONParams(String jsonStr)
	{
		// Broadcast views hand page calls to the same dispatcher as the bridge.
		this.ParseJsonParameter(jsonStr);
	};

	@Override
	public void onWebViewFinishedLoading(String url)
	{

		// Marks the broadcast page loaded and sends it the current poll's info with the full media
		// URL.
		isBroadcastWebViewLoaded = true;
		JSONObject responseObj = null;

		try
		{
			if (getClassStatus != null)
			{
				responseObj = new JSONObject(getClassStatus.getClassStatusResponse());
				responseObj.put("MediaFullUrl", myApp.appConstants.gradeinfo.ContentBaseURL+myApp.appConstants.lmgperson.getClassInfo().getProductCode()+"/curriculum/"+myApp.appConstants.gradeinfo.GradeCode+"/projection/" + getClassStatus.getMediaFullUrl());
				responseObj.put("currentVersion", myApp.version);
				responseObj.put("appPlatform", "andrd");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// escape for use inside a single-quoted JavaScript string literal
		String resp = responseObj.toString().replace("\\", "\\\\").replace("'", "\\'");
		if (mediaBroadCastView.isShown())
			mediaBroadCastView.loadURL("javascript:GetBroadcastInfoCallback('" + resp + "')");

	}

	private void getGradeBookAttempDataByAttemptID(String attemptIDs)
	{
		// Fetches only the changed or new attempts and hands the reply to updateUserAttemptDB.
		try
		{

			CallWebAPI callWebAPI = new CallWebAPI(this.myApp);

			callWebAPI.GetGradebookAttemptDataForStudApp(this, new DoWork()
			{

				@Override
				public void PostdoWork(Object obj)
				{

					ILITUtility.log("ILITStudentActivity", "GetGradebookAttemptDataForStudApp Response : " + obj.toString());

					try
					{
						JSONObject responseObj = new JSONObject(obj.toString());

						updateUserAttemptDB(responseObj);

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}, attemptIDs);

		}
		catch (Exception e)
		{
			showAlert(e.getMessage(), 3);
		}

	}
	
	private void updateUserAttemptDB(JSONObject responseObj)
	{
		// Rows whose IAID is in updateIDs are updated; the rest are inserted with MaxRevisionID.
		// The cache reply and the revision update run even when the response fails.
		JSONArray updateRecordsObj = new JSONArray();
		JSONArray insertRecordsObj = new JSONArray();
		try
		{
			if (responseObj.has("Status") && responseObj.getString("Status").equalsIgnoreCase("200"))
			{
				if (responseObj.has("Content"))
				{
					JSONArray contentObj = responseObj.getJSONArray("Content");
					for (int i = 0; i < contentObj.length(); i++)
					{
						if (updateIDs.contains(((JSONObject) contentObj.get(i)).getString("IAID")))
						{
							updateRecordsObj.put(contentObj.get(i));
						}
						else
						{
							insertRecordsObj.put(contentObj.get(i));
						}
					}

					DBHelper dbHelper = DBHelper.getInstance(myApp, getApplicationContext());
					dbHelper.insertUserAttempt(insertRecordsObj, MaxRevisionID);
					dbHelper.updateUserAttempt(updateRecordsObj);
				}

			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		sendGradeBookDataFromCache();
		DBHelper.getInstance(myApp, getApplicationContext()).updateMaxCacheStatus(myApp.appConstants.lmgperson.getClassInfo().getClassID(),MaxRevisionID);
	}

	private void checkIfAttemptIDExistsInDB(JSONArray attemptObj)
	{
		// Example: the page sends [{IAID:a,ARID:2},{IAID:b,ARID:1}] and the DB holds a with ARID
		// 1. a differs, so it joins updateIDs and the fetch list; b is absent and is added as new.
		// Result "a,b", and totalAttemptIDs is "a,b".
		StringBuilder attemptIDs = new StringBuilder("");
		boolean flag;
		updateIDs = new ArrayList<String>();
		totalAttemptIDs = "";
		JSONArray itemIdWithRevisions = DBHelper.getInstance(myApp, getApplicationContext()).getAllAttemptedIDWithARID("IAID,ARID");
		for (int i = 0; i < attemptObj.length(); i++)
		{
			try
			{
				String IAID = ((JSONObject) attemptObj.get(i)).getString("IAID");
				long revID = ((JSONObject) attemptObj.get(i)).getLong("ARID");

				if (totalAttemptIDs.equalsIgnoreCase(""))
				{
					totalAttemptIDs = totalAttemptIDs + IAID;
				}
				else
				{
					totalAttemptIDs = totalAttemptIDs + "," + IAID;
				}

				flag = checkIfRecordExistsInDB(IAID, revID, itemIdWithRevisions, attemptIDs);
				if (flag == false)
				{
					if (attemptIDs.toString().equals(""))
					{
						attemptIDs.append(IAID);
					}
					else
					{
						attemptIDs.append("," + IAID);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// An empty attempt table records a cache timestamp before the first fetch.
		if (itemIdWithRevisions.length() == 0)
		{
			DBHelper.getInstance(myApp, getApplicationContext()).updateCacheTimeStampInCacheStatus("" + System.currentTimeMillis());
		}

		ILITUtility.log("ILITStudentActivity", "TOTAL ATTEMTIDS from HTML =>" + attemptIDs.toString());

		if (attemptIDs.toString().equalsIgnoreCase("") == false)
			getGradeBookAttempDataByAttemptID(attemptIDs.toString());
		else
			sendGradeBookDataFromCache();

	}

	private boolean checkIfRecordExistsInDB(String IAID, long revID, JSONArray itemIdWithRevisions, StringBuilder attemptIDs)
	{
		boolean flag = false;
		for (int j = 0; flag == false && j < itemIdWithRevisions.length(); j++)
		{
			try
			{

				String dbIAID = ((JSONObject) itemIdWithRevisions.get(j)).getString("IAID");
				long dbRevID = ((JSONObject) itemIdWithRevisions.get(j)).getLong("ARID");
				if (dbIAID.equalsIgnoreCase(IAID))
				{
					if (revID != dbRevID)
					{
						updateIDs.add(IAID);
						if (attemptIDs.toString().equals(""))
						{
							attemptIDs.append(IAID);
						}
						else
						{
							attemptIDs.append("," + IAID);
						}
					}
					flag = true;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return flag;
	}

	private void sendGradeBookDataFromCache()
	{
		DBHelper dbHelper = DBHelper.getInstance(myApp, getApplicationContext());
		ArrayList<String> userAttemptList;
		
		// With no IAIDs from the page, every cached attempt is sent.
		if(totalAttemptIDs.length()>0)		
				userAttemptList = dbHelper.getUserAttemptsByIAID("JSON_DATA",totalAttemptIDs);
		else
				userAttemptList = dbHelper.getAllAttemptedID("JSON_DATA");
		JSONObject respObj = new JSONObject();
		JSONArray contentArr = new JSONArray();
		for (int i = 0; i < userAttemptList.size(); i++)
		{
			JSONObject jbj;
			try
			{
				jbj = new JSONObject(userAttemptList.get(i));
				// Each row gets its CMS ID, display name and subject; unit, week and day are added
				// as numbers only when they parse, and are left out otherwise.
				jbj.put("CMSID", DBHelper.getInstance(myApp, getApplicationContext()).ServtoCMSItemID(jbj.getString("AIID")));
				jbj.put("IDN", DBHelper.getInstance(myApp, getApplicationContext()).getName("ITEM_DISPLAY_NAME", jbj.getString("AIID")));
				jbj.put("ISU", DBHelper.getInstance(myApp, getApplicationContext()).getName("ITEM_SUBJECT", jbj.getString("AIID")));
				
				
				try {
					jbj.put("IUN", Integer.parseInt(DBHelper.getInstance(myApp, getApplicationContext()).getName("UNIT_NUMBER", jbj.getString("AIID"))));
				} catch (Exception e)
				{
				}
				
				
				try {
					jbj.put("IWN", Integer.parseInt(DBHelper.getInstance(myApp, getApplicationContext()).getName("WEEK_NUMBER", jbj.getString("AIID"))));
				} catch (Exception e)
				{
				}
				
				
				try {
					jbj.put("ILN", Integer.parseInt(DBHelper.getInstance(myApp, getApplicationContext()).getName("DAY_NUMBER", jbj.getString("AIID"))));
				} catch (Exception e)
					
				{
				}
				contentArr.put(jbj);
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		try
		{

			respObj.put("Status", "200");
			respObj.put("Error", "");
			respObj.put("Content", contentArr);

			ILITUtility.log("ILITStudentActivity", "Response from DB===>" + respObj.toString());

			// The reply is URL-encoded, so the page must decode it before parsing; totalAttemptIDs
			// is cleared afterwards.
			if (webView != null && respObj != null)
				webView.loadUrl("javascript:GetGradebookAttemptDataForStudAppCallback('"
						+ URLEncoder.encode(respObj.toString(), "UTF-8") + "')");

			totalAttemptIDs = "";
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Returns bookID unchanged in both branches.
	 */
	private String getConcatenatedBookId(String bookID)
	{
		String itemID = null;
		try
		{
			if (myApp.appConstants.gradeinfo != null)
			{
				itemID = bookID;
			}
			else
			{
				itemID = bookID;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return itemID;
	}

	// ********** ILITPDFView Delegates ************/

	@Override
	public void onPDFShow()
	{
		// Starts the reading timer and resets the counters, then loads saved progress from the
		// first content entry: words read, seconds, and WordCountObj. Until the reply arrives the
		// counters are zero.
		currentPDFopenTime = System.currentTimeMillis();
		
		// calling service to get last word read word by student
		String itemID = getConcatenatedBookId(currentEbookId);
		totalWordCount = 0;
		totalTimeSpent = 0;
		progressDetailsObj = new JSONObject();
		wordCountObj = new JSONObject();
		try
		{
			CallWebAPI callWebAPI = new CallWebAPI(this.myApp);

			callWebAPI.GetLibraryProgress(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj)
				{
					ILITUtility.log("ILITStudentActivity", "GetLibraryProgress Responce : " + obj.toString());
					try
					{
						JSONArray contentArr = new JSONObject(obj.toString()).getJSONArray("Content");
						if (contentArr.length() > 0)
						{
							JSONObject contentObj = contentArr.getJSONObject(0);
							int numberOfWords = contentObj.getInt("TotalNumberOfWordsRead");
							String detailsStr = contentObj.getString("ProgressDataDetails");
							totalTimeSpent = contentObj.getInt("TotalNumberOfSecondsSpent");

							progressDetailsObj = new JSONObject(detailsStr);
							if (progressDetailsObj.has("WordCountObj"))
							{
								String wordCountStr = progressDetailsObj.getString("WordCountObj");
								wordCountObj = new JSONObject(wordCountStr);
							}
							
							totalWordCount = numberOfWords;
						}

					}
					catch (JSONException e)
					{

						e.printStackTrace();
					}

				}
			},itemID);

		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

	}

	@Override
	public void onPDFHide(boolean isBroadcastStopped)
	{
		// A hide that is not a broadcast stop drops ebookpdf. The library page reloads when
		// contextReferal is null or empty, and again for a non-broadcast PDF.
		if (!isBroadcastStopped)
		{
			ebookpdf = null;
			if (contextReferal == null)
				webView.loadWebPage(libraryURL);
			else if (contextReferal != null && contextReferal.equalsIgnoreCase(""))
				webView.loadWebPage(libraryURL);
		}
		if (pdfView != null)
			if (!pdfView.isBroadcastedPDF())
			{
				if (contextReferal == null)
					webView.loadWebPage(libraryURL);
				else if (contextReferal != null && contextReferal.equalsIgnoreCase(""))
					webView.loadWebPage(libraryURL);
			}

		
		long pdfCloseTime = System.currentTimeMillis();
		int numberOfWordsRead;
		
		// Words per page times whole minutes open, capped at the book's words. Example: 1200 words
		// over 24 pages gives 50 per page; 150 s open gives 2 minutes, so 100 words. Under a
		// minute gives 0. Unknown counts credit the whole book.
		if(wordCount > 0  && currentEbookNumPage > 0){
			
			int wordCountPageWise = Math.round(wordCount / currentEbookNumPage); //(totalnoOfWords / totalNumberofpages)
			
			int timeFactor = Math.round((pdfCloseTime - currentPDFopenTime) / 60000); //(Time spent on pdf for how long)
			
			numberOfWordsRead = timeFactor * wordCountPageWise;
			
			numberOfWordsRead = Math.min(numberOfWordsRead, wordCount);
		}
		else{
			numberOfWordsRead = wordCount;
		}
		
		// The running total is capped at the book's word count, so bookCompleted turns true once
		// it reaches that count.
		totalWordCount = totalWordCount + numberOfWordsRead;
		
		totalWordCount = Math.min(totalWordCount, wordCount);
		
		int totalTimeSpentforWordRead = (int) TimeUnit.MILLISECONDS.toSeconds((pdfCloseTime - currentPDFopenTime));
		String progressSummary = getProgressSummary();
		// getProgressDetails adds this session's seconds to totalTimeSpent while it merges the
		// per-key entry. The save below sends the totals after the merge.
		String progressDetails = getProgressDetails(numberOfWordsRead, totalTimeSpentforWordRead);

		// The saved word total is totalWordCount and the seconds are totalTimeSpent after the
		// merge.
		String itemID = getConcatenatedBookId(currentEbookId);		
		saveLibraryProgress(myApp.appConstants.lmgperson.getUserID(), itemID, progressSummary, progressDetails, "" + totalWordCount, "" + totalTimeSpent, lexileLevel);
		
		if (m_vPDF != null)
		{
			m_vPDF.close();
			m_vPDF = null;
		}
		if (doc != null)
		{
			doc.Close();
			doc = null;
		}
		if (stream != null)
		{
			stream.close();
			stream = null;
		}

		// The student's own book, if still saved, is reopened or downloaded again after a
		// broadcast PDF closes.
		if (ebookpdf != null)
		{
			currentEbookId = ebookpdf.ebookID;
			currentEbookName = ebookpdf.ebookName;
			currentEbookType = ebookpdf.currentEbookType;
			wordCount = ebookpdf.wordCount;
			currentEbookNumPage = ebookpdf.currentEbookNumPage;
			frontdownloadtime=System.currentTimeMillis();
			
			if(isEBookContentExists(ebookpdf.ebookID))
			{
				openPDFBook(currentEbookId, false);
			}
			else
			{
				itemLaunchTime = System.currentTimeMillis();
				showProgressDialog();
				getEbookContentOnDevice();
			}
		}
		else
		{
			currentEbookId = "";
		}

	}

	private String getProgressDetails(int numberOfWordsRead, long totalNumberOfSecondsSpent)
	{
		// Fixed reader fields (landscape, chapter 0, sentence 0) plus the merged word-count
		// object; bookType is RATA when the book is this week's RATA book.
		JSONObject wordCountDetailsObject = getWordCountDetails(numberOfWordsRead, totalNumberOfSecondsSpent);
		JSONObject detailsObj = new JSONObject();
		try
		{
			if (getClassStatus.getCurrentRATABookID().equalsIgnoreCase(getConcatenatedBookId(currentEbookId)))
			{
				detailsObj.put("bookType", "RATA");
			}
			else
			{
				detailsObj.put("bookType", "Time To Read");
			}
			detailsObj.put("mode", "landscape");
			detailsObj.put("chapNo", 0);
			detailsObj.put("sentNo", 0);
			detailsObj.put("font-size", "");
			detailsObj.put("WordCountObj", wordCountDetailsObject);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return detailsObj.toString();
	}

	private String getProgressSummary()
	{
		// bookCompleted compares the capped total with the book's words; unit and week default to
		// "1" when the poll has none.
		JSONObject progressSummaryObj = new JSONObject();
		try
		{
			if (getClassStatus.getCurrentRATABookID().equalsIgnoreCase(getConcatenatedBookId(currentEbookId)))
			{
				progressSummaryObj.put("bookType", "RATA");
			}
			else
			{
				progressSummaryObj.put("bookType", "Time To Read");
			}

			progressSummaryObj.put("totalWords", wordCount);
			progressSummaryObj.put("bookCompleted", totalWordCount >= wordCount ? true : false);

			if (getClassStatus.getCurrentUnit() != null && !getClassStatus.getCurrentUnit().equalsIgnoreCase(""))
			{
				progressSummaryObj.put("currentUnit", getClassStatus.getCurrentUnit());
				progressSummaryObj.put("currentWeek", getClassStatus.getCurrentWeek());
			}
			else
			{
				progressSummaryObj.put("currentUnit", "1");
				progressSummaryObj.put("currentWeek", "1");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return progressSummaryObj.toString();
	}

	private JSONObject getWordCountDetails(int numberOfWordsRead, long totalNumberOfSecondsSpent)
	{
		String key;
		// "ilit20" products key by weeks since class start. Whole days come from integer division,
		// so ceil adds nothing. Example: 9 days gives 9/7 + 1 = 2, key "1.2.TTR"; 14 days gives 2;
		// 0 or fewer gives 1. Other products use unit.week.RATA or TTR, or "1.1.TTR".
		if(myApp.appConstants.lmgperson.getClassInfo().getProductCode().toLowerCase().startsWith("ilit20")){
			int numberOfWeeeks =1;
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String classStartDt = myApp.appConstants.lmgperson.getClassInfo().getClassStartDate();			
			String localDt = s.format(new Date());
						
			if(classStartDt.trim().length() != 0)
				try {
					Date startDate = s.parse(classStartDt);
					Date localDate = s.parse(localDt);
					double diff = Math.ceil((localDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
					if (diff > 0)
					{
						if (diff % 7 == 0)
						{
							numberOfWeeeks = (int) (diff / 7);
						}
						else
						{
							numberOfWeeeks = (int) (diff / 7) + 1;
						}
					}
				} catch (ParseException e) {					
					e.printStackTrace();
				}		
			key = "1."+ numberOfWeeeks +".TTR";
			
		}
		else
		{
			if (getClassStatus.getCurrentUnit() != null && !getClassStatus.getCurrentUnit().equalsIgnoreCase(""))
			{
				if (getClassStatus.getCurrentRATABookID().equalsIgnoreCase(getConcatenatedBookId(currentEbookId)))
				{
					key = getClassStatus.getCurrentUnit() + "." + getClassStatus.getCurrentWeek() + ".RATA";
				}
				else
				{
					key = getClassStatus.getCurrentUnit() + "." + getClassStatus.getCurrentWeek() + ".TTR";
				}
			}
			else
			{
				key = "1.1.TTR";
			}
		}

		try
		{
			long totalTimeSpentReading;
			// merge this session's words and seconds into the entry for the key, or add a new entry
			if (wordCountObj != null)
			{
				// Entries are "words|seconds". Example: existing "300|600" with a session of 100
				// words and 120 s, when totalWordCount is 900, becomes "400|720". An older plain
				// number keeps its words but only this session's seconds. Words are capped at
				// totalWordCount.
				if (wordCountObj.has(key))
				{
					Object keyValueObject = wordCountObj.get(key);
					if (keyValueObject instanceof String)
					{
						String wordCountWithTimeSpent = wordCountObj.getString(key);
						String[] wordCountWithTimeSpentArray;
						if(wordCountWithTimeSpent.contains("|"))
						{
							wordCountWithTimeSpentArray = wordCountWithTimeSpent.split("\\|");
							int totalNumberOfWordRead = numberOfWordsRead + Integer.parseInt(wordCountWithTimeSpentArray[0]);
							totalTimeSpentReading = Integer.parseInt(wordCountWithTimeSpentArray[1]) + totalNumberOfSecondsSpent;
							

							if (totalNumberOfWordRead >= totalWordCount)
							{
								wordCountObj.put(key, totalWordCount  + "|" + totalTimeSpentReading);
							}
							else
							{
								wordCountObj.put(key, totalNumberOfWordRead + "|" + totalTimeSpentReading);
							}
							totalTimeSpent = (int) (totalTimeSpent + totalNumberOfSecondsSpent);
						}
					}
					else if (keyValueObject instanceof Integer)
					{
						
						totalTimeSpentReading = totalNumberOfSecondsSpent ;
						int totalNumberOfWordRead = wordCountObj.getInt(key) + numberOfWordsRead;
						
						if (totalNumberOfWordRead >= totalWordCount)
						{
							wordCountObj.put(key, totalWordCount  + "|" + totalTimeSpentReading);
						}
						else
						{
							wordCountObj.put(key, totalNumberOfWordRead + "|" + totalTimeSpentReading);
						}
						totalTimeSpent = (int) (totalTimeSpent + totalTimeSpentReading);					
					}
				}
				else
				{
					
					wordCountObj.put(key, numberOfWordsRead + "|" + totalNumberOfSecondsSpent);
					totalTimeSpent = (int) (totalTimeSpent + totalNumberOfSecondsSpent);
				}
			}
			else
			{
				
				if (wordCountObj == null)
				{
					wordCountObj = new JSONObject();
				}
				wordCountObj.put(key, numberOfWordsRead + "|" + totalNumberOfSecondsSpent);
				totalTimeSpent = (int) (totalTimeSpent + totalNumberOfSecondsSpent);
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return wordCountObj;

	}

	/**
	 * Connectivity changes are ignored; polling already handles offline by itself.
	 */
	@Override
	public void onNetworkStateChanges(boolean connectionStatus)
	{


	}
	
	public boolean ShowInvalidTokes(String response)
	{
		// True only for a non-200 status with ErrorCode U1065; that shows the timeout alert, whose
		// OK ends the activity. Any parse failure returns false.
		try {
			JSONObject jobj = new JSONObject(response);
			ILITUtility.log("ILITStudentActivity","Response => "+response);
			if(jobj.has("Status") && jobj.getInt("Status") != 200)
			{
				if(((JSONObject)jobj.get("Error")).getString("ErrorCode").equals("U1065")){
					showAlert(getString(R.string.alert_msg_timeout), 7);
					return true;
				}
				
			}
			
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return false;
	};
    /**
     * Start and stop callbacks for broadcast-aware views.
     */
    public static interface ILITBroadcastListener {
        public void onBroadcastStart();
        public void onBroadcastStop();
    }


	/**
	 * Message 1 and 11 only set the download and extract flags. Message 3, a download finished,
	 * carries the type in arg1 and a null obj on success or an Exception, and starts the matching
	 * unzip. Message 13, an unzip finished, carries the unzip type and starts the next download or
	 * launches the item.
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
                    case 13:
                        activity.isExtracting = false;
                        activity.unzipTask = null;
                        ILITUtility.log("ILITStudentActivity", "UNZIP_COMPLETED : ");
                        // Assignment chain: unzip 15 starts the image download, 16 starts video,
                        // 19 starts audio, and 18 sends the launch packet. Book chain: 17 starts
                        // the image download and 20 launches the book.
                        if (msg.arg1 == 15) {
                            activity.getMediaOnDevice();
                        } else if (msg.arg1 == 19) {
                            activity.getAudioOnDevice();
                        } else if (msg.arg1 == 18) {
                            // StartTime and EndTime of front end download
                            try {
                                // The foreground-download log spans from frontdownloadtime to now
                                // with the URLs collected; those are then cleared.
                                long endDateTime = System.currentTimeMillis();

                                ILITEventLogger.getInstance(activity.myApp).setSYSLRSLogPacket(VerbIDs.FGDownload, activity.currentItemId, myApp.appConstants.downLoadurls, activity.frontdownloadtime, endDateTime, ILITEventLogger.LOGType.SYSTEM);
                                myApp.appConstants.downLoadurls = "";
                                String assgnInfo = activity.createAssignmentLaunchPacket();
                                if (activity.webView != null)
                                    activity.webView.loadUrl("javascript:GetAssignmentSlidesInfoCallback('" + assgnInfo + "')");
                                activity.itemLaunchTime = System.currentTimeMillis();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            activity.brackgroundloadtime = System.currentTimeMillis();//bg download start time
                            activity.hideProgressDialog();
                        } else if (msg.arg1 == 16) {
                            activity.getVideoOnDevice();
                        } else if (msg.arg1 == 17) {
                            activity.getEbookMediaOnDevice();
                        } else if (msg.arg1 == 20) {
                            // StartTime and EndTime of front end download
                            long endDateTime = System.currentTimeMillis();

                            ILITEventLogger.getInstance(activity.myApp).setSYSLRSLogPacket(VerbIDs.FGDownload,activity. getConcatenatedBookId(activity.currentEbookId), myApp.appConstants.downLoadurls, activity.frontdownloadtime, endDateTime, ILITEventLogger.LOGType.SYSTEM);

                            myApp.appConstants.downLoadurls = "";
                            activity.launchEbook(true);


                        }
                        break;
                    case 11:
                        activity.isExtracting = true;
                        break;
                    case 3:
                        activity.isDownloading = false;
                        activity.hideBackgroundProgress();
                        activity.currentdownloader = null;
                        // Each finished download gets a new unzip task reporting to the same
                        // handler, since a task cannot be executed twice.
                        activity.unzipTask = new ILITOnDemandUnzip();
                        activity.unzipTask.setUnzipHandler(activity.onDemandHandler);
                        // unzip is last step and after unzip completed we load assignment on down load completion.
                        // A failed assignment download of any kind reaches the alert at the end.
                        if (msg.arg1 == 6 && msg.obj == null) {
                            DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateValue(activity.currentItemId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_IMAGE_DOWNLOADED", true);
                            activity.unzipTask.setUnzipType(16);
                            activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.currentItemId + "_image.zip", ILITMessagePackets.getAssignmentAssetsPath(activity.myApp, activity.currentItemId, 16));
                        } else if (msg.arg1 == 8 && msg.obj == null) {
                            DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateValue(activity.currentItemId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_AUDIO_DOWNLOADED", true);
                            activity.unzipTask.setUnzipType(18);
                            activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.currentItemId + "_audio.zip", ILITMessagePackets.getAssignmentAssetsPath(activity.myApp, activity.currentItemId, 18));
                        } else if (msg.arg1 == 9 && msg.obj == null) {
                            DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateValue(activity.currentItemId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_VIDEO_DOWNLOADED", true);
                            activity.unzipTask.setUnzipType(19);
                            activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.currentItemId + "_video.zip", ILITMessagePackets.getAssignmentAssetsPath(activity.myApp, activity.currentItemId, 19));
                        } else if (msg.arg1 == 7) {
                            if (msg.obj == null) {
                                DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateBookValue(activity.currentEbookId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_JSON_DOWNLOADED", true);
                                String unzipLoc = activity.myApp.appConstants.location + "/" + activity.myApp.appConstants.productLibraryFolderPath + "/" + activity.currentEbookId;
                                activity.unzipTask.setUnzipType(17);
                                activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.currentEbookId + "_js.zip", unzipLoc);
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
                                String unzipLoc = activity.myApp.appConstants.location + "/" + activity.myApp.appConstants.productLibraryFolderPath + "/" + activity.currentEbookId + "/" + "media";
                                activity.unzipTask.setUnzipType(20);
                                activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.currentEbookId + "_image.zip", unzipLoc);
                            } else if (msg.obj instanceof Exception) {
                                if (activity.progressDialog != null && activity.progressDialog.isShowing())
                                    activity.hideProgressDialog();
                                if (activity.pdfView != null &&  activity.pdfView.isShown())
                                    activity.pdfView.setVisibility(View.INVISIBLE);
                            }
                        } else if (msg.obj == null) {
                            DBHelper.getInstance(activity.myApp, activity.getApplicationContext()).updateValue(activity.currentItemId, activity.myApp.appConstants.lmgperson.getClassInfo().getProductCode(), "IS_JSON_DOWNLOADED", true);
                            String unzipLoc = activity.myApp.appConstants.location + "/" + activity.myApp.appConstants.productAssignmentFolderPath + "/" + activity.myApp.appConstants.gradeinfo.GradeCode + "/" + activity.currentItemId;
                            activity.unzipTask.setUnzipType(15);
                            activity.unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.currentItemId + "_js.zip", unzipLoc);
                        } else if (msg.obj instanceof Exception) {
                            // A failed download that is not a book download logs DOWNLOAD_ERROR
                            // for the item and shows an alert handled by OnDemandAlertListener.
                            activity.hideBackgroundProgress();
                            ILITEventLogger.getInstance(activity.myApp).setSYSLRSLogPacket(VerbIDs.DOWNLOAD_ERROR, activity.currentItemId, "", 0, 0, ILITEventLogger.LOGType.SYSTEM);
                            activity.showAlert("Error in content downloading", 3, new OnDemandAlertListener(this, activity));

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
                super.handleMessage(msg);
            }
		}

	}

    /* pdf viewer*/
	@Override
	public void onPDFHideTime() {
		// A broadcast PDF closed by the student forgets its broadcast info; a student PDF closed
		// by hand drops ebookpdf. A PDF closed automatically keeps both, so it can reopen.
		if (pdfView != null) {
			if (pdfView.isBroadcastedPDF() && !pdfView.isHasClosedAutomatically()) {
				pdfView.setBroadcastedInfo(null);
			} else if (pdfView != null && !pdfView.isBroadcastedPDF() && !pdfView.isHasClosedAutomatically()) {
				ebookpdf = null;
			}
		}
		if (ebookpdf != null) {
			if (ebookpdf.ebookID.equals(prevMediaId))
				ebookpdf = null;
		}
		prevMediaId = "";
	}

    private void pauseService(){
        // Removing first keeps at most one poll pending; two calls in a row still leave a single
        // run 3000 ms later.
        this.getClassStatusHandler.removeCallbacks(mRunnable);
        if(!isPaused)
            this.getClassStatusHandler.postDelayed(mRunnable, 3000);
    }

    /**
     * Handles class-status poll results. Every branch except DID_START reschedules polling, and so
     * does a successful response that did not trigger ShowInvalidTokes.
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
                    // Success without a token timeout parses the status, stores it with the raw
                    // response, sends the RATA book ID and runs displayBroadcastAndSurvey; a
                    // non-200 status is thrown only to be logged. The poll is then rescheduled.
                    case ILITHttpConnection.DID_SUCCEED:
                        String response = (String) msg.obj;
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
                                            if (activity.webView != null)
                                                activity.webView.loadUrl("javascript:GetCurrentRATACallback('" + rataObj.toString() + "')");

                                            activity.displayBroadcastAndSurvey();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    throw new Exception(jobj.getJSONObject("Error").getString("ErrorUserDescription"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            activity.pauseService();
                        }
                        break;
                    case ILITHttpConnection.DID_ERROR:
                        ILITUtility.log("ILITStudentActivity", "DID_ERROR " + msg.obj.toString());
                        activity.pauseService();
                        break;
                    case ILITHttpConnection.SOCKET_TIME_OUT:
                        ILITUtility.log("ILITStudentActivity", "SOCKET_TIME_OUT " + msg.obj.toString());
                        activity.pauseService();
                        break;
                    case ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION:
                        ILITUtility.log("ILITStudentActivity", "HTTP_HOST_CONNECTION_EXCEPTION " + msg.obj.toString());
                        activity.pauseService();
                        break;
                    case ILITHttpConnection.DID_START:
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
	/**
	 * The page callback is sent only when isHTMLCallback is true; every call in this class passes
	 * false.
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
        // Reopens the EPUB or PDF that a survey, broadcast or buzz closed automatically, and
        // clears each flag once it is used.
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
