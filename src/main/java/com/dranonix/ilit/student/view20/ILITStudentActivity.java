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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the student tabs (library, assignments, notebooks, star, review), the quiz, broadcast and
 * PDF views, and the background download queue. onCreate measures the screen before creating any
 * child view, because their sizes derive from SCREEN_HEIGHT and SCREEN_WIDTH.
 */
public class ILITStudentActivity extends StateSafeClass implements View.OnClickListener,
        ILITCustomDialogError.ILITCustomDialogErrorListener, NetworkReceiver.NetworkInfoListener,
        ILITBroadcastView.BroadcastListener, ILITPDFView.ILITPDFViewListener, BuzzAlert.ILITBuzzViewListener {

    /**
     * Plain holder for one ebook's id, name, type, word count and page count. It is an inner
     * class, so each instance keeps a reference to the enclosing activity.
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
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Once the activity has been collected, messages are dropped without being handled.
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
                    // A what of 200 carries a JSON string in obj, which is handed to
                    // ParseJsonParameter.
                    case 200: {

                        if (msg != null) {
                            studentActivity.ParseJsonParameter(msg.obj.toString());
                        }

                        break;
                    }

                    // A what of 303 only logs and requests a garbage collection. The VM may ignore
                    // the request.
                    case 303: {
                        ILITUtility.log(TAG, "MEMORY_WARING_MESSAGE");
                        System.gc();
                        Runtime.getRuntime().gc();
                        break;

                    }

                    default:
                        break;
                }

                // Reached only while the activity is still referenced. Otherwise the message is
                // discarded.
                super.handleMessage(msg);
            }

        }

    }

    /**
     * Public so download and unzip code can post back to the activity. Like JsHandler, it holds
     * the activity weakly, so messages arriving after collection do nothing.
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
                    // Requires downloaditem to be set before a what of 3 is posted. Its filename
                    // is the single argument to the unzip task, which runs on the shared thread
                    // pool rather than the serial executor.
                    case 3: {
                        studentActivity.unzipTaskBackGround = new UnzipTaskBackGround(
                                studentActivity, studentActivity.downloaditem)
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        studentActivity.downloaditem.filename);
                        break;
                    }
                    // A what of 4 starts the next content download.
                    case 4: {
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


    private JsHandler jsHandler;


    protected ILITOnDemandUnzip unzipTask;

    private PopupWindow appInfoPopup;
    private long currentPDFopenTime = 0;

    private AsyncTask<String, String, String> downloadTaskBackground;
    private long download_st;

    private boolean GetAssignmentSlidesInfo;
    private boolean GetAttempt;

    private RelativeLayout containerLayout;

    public RelativeLayout bottomBarContainer, baseContainerLayout;
    private LinearLayout bottomBarTabContainer;
    Button bottomBarNotebooks, bottomBarDashboard, bottomBarAssignments,
            bottomBarLibrary, bottomBarStar;
    private Button bottomBarLogout, bottomBarReview;
    private BroadcastReceiver networkReceiver;
    public ImageView connectstatusimg;

    private IntentFilter intentFilter;
    public TaskHandler taskHandler;
    private OnDemandHandler onDemandHandler;
    public long startDateTime;
    public long itemLaunchTime;
    long tabstartDateTime;

    private DownloadItem downloaditem;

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
    ILITWebview webView;
    String connectUrl;
    String libraryURL = "";
    String assignmentURL = "";
    private String bookReviewURL = "";
    String dashboardURL = "";
    String notebookurl;
    private String broadcasturl;
    private View mainWebView, mainWebViewIframe;
    private ILITWebview webViewMainView, webViewIFrame;
    private boolean isPDF = false, isPDFBroadcast = false, isEbookBroadcast;
    private boolean isDownloading = false, isExtracting = false;
    ClassStatus classStatus = null;
    private String currentDeploymentOption;
    public String currentItemId = "";
    private String currentEbookId = "";
    StateObject stateObject;
    boolean assignmenthit = false;
    public AsyncTask currentdownloader = null;
    private String tab = "";
    private ReaderController m_vPDF = null;
    private Document doc = null;
    private PDFFileStream stream;
    private String currentEbookName, currentEbookType, contextReferal, lexileLevel;
    private int currentEbookNumPage = 0, wordCount = 0;
    /**
     * 480 is only a placeholder until onCreate reads the real display metrics.
     */
    private int SCREEN_HEIGHT = 480;
    private int SCREEN_WIDTH = 480;

    private GetClassStatusHandler getClassStatusHandler;

    private ClassStatus getClassStatus = null;
    public String prevMediaId = "";
    private JSONObject progressDetailsObj = null, wordCountObj = null;
    private int totalWordCount = 0, totalTimeSpent = 0;
    private boolean isBroadcastWebViewLoaded = false;
    private String callbackName;
    private BuzzAlert buzzdialog;
    protected boolean logout, broadcastOn;
    private EbookData ebookpdf;
    private ArrayList<String> updateIDs = null;
    private String totalAttemptIDs = "";
    private String LastView = "";
    private ContentCacheManager cacheManager = null;
    private long frontdownloadtime = 0, brackgroundloadtime = 0;
    private String qpath;
    private Converter convert;
    private boolean isPaused = false;
    private Thread retryThread;
    private ILITStudentQuizView2 studentQuizView;
    private ILITMediaBroadcastView mediaBroadCastView;
    private ILITBroadcastView epubBroadcastView;
    private ILITPDFView pdfView;
    private ILITCustomDialogError alertDialog;
    private Dialog progressDialog;
    Recorder recorder = null;
    /**
     * 120000 ms is two minutes.
     */
    private final long MAX_TIME = 120000;
    protected JSONObject LibraryPrgressJSON;
    String filepath = "";
    private String audioFileName = "";
    protected String attemptIDs = "";
    PlayAudio playAudio = null;
    protected String MaxRevisionID = "";

    /**
     * Requests a collection before passing the callback to the base class.
     */
    @Override
    public void onLowMemory() {
        System.gc();
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Intent intent = getIntent();
        currentDeploymentOption = intent
                .getStringExtra("currentDeploymentOption");
        userName = intent.getStringExtra("userName");

        // A null lmgperson means the static state was lost, for example after the process was
        // recreated. Only in that case is the last saved tab read, so a normal launch leaves tab
        // empty and opens on the library.
        if (myApp.appConstants.lmgperson == null) {

            restoreStaticConstants();

            tab = ILITUtility.ReadPrference(myApp, "CURRENT");
        }

        // Each handler is created once per instance. The null checks keep an existing handler from
        // being replaced.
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
            // The queue file name is built from class id and product code. For example, class "C1"
            // with product "ilit20" gives "BKGDownlaodQC1_ilit20.png". Any failure here, such as
            // missing class info, yields an empty name, and the saved queue is then not restored.
            qpath = "BKGDownlaodQ"
                    + myApp.appConstants.lmgperson.getClassInfo().getClassID()
                    + "_"
                    + myApp.appConstants.lmgperson.getClassInfo()
                    .getProductCode() + ".png";
        } catch (Exception e1) {
            qpath = "";
        }
        // An existing non-empty queue is kept, so pending downloads survive the activity being
        // recreated. Only a null or empty queue is replaced and refilled from the saved file.
        if (myApp.urlQueue == null || myApp.urlQueue.size() == 0) {
            myApp.urlQueue = new QueueDS<DownloadItem>();
            if (qpath.trim().length() > 0) {
                try {

                    myApp.urlQueue.addAll(readQueueDS(qpath));

                    myApp.appConstants.downURLFirstTime = ILITUtility
                            .ReadPrference(myApp, "DOWNURLFIRSTTIME");

                } catch (Exception e1) {
                    // If the saved queue cannot be read, the queue stays empty and startup
                    // continues.
                    e1.printStackTrace();
                }

            }
        }

        // Keeps the display on while this activity is in front, including during long downloads
        // and extractions.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ilit_student_view_layout);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Must run before the Create*View calls and createAppInfoPopup, which size their views
        // from these values.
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
        // Hidden until GetBookReviewFeedback has computed a count.
        notificationView.setVisibility(View.INVISIBLE);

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
        tabstartDateTime = System.currentTimeMillis();

        // Every tab page is a local HTML file under location/app. Only the page name differs
        // between tabs.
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

        // The web views must exist before webView.loadWebPage below.
        CreateWebView();
        CreateWebViewIFrame();
        CreateQustionView();
        CreateMediaBroadCastView();
        CreateEpubBroadCastView();
        CreatePDFView();
        createAppInfoPopup();
        getLibraryProgressSummary();
        webView.loadWebPage(libraryURL);
        bottomBarLibrary.setSelected(true);

        // Only builds the status runnable. Nothing is scheduled here.
        CreateGetClassStatus();

        if (stateObject != null) {
            // Re-shows the blocking overlay if a restored state says an extraction is still
            // running.
            if (stateObject.isExtracting()) {
                prg_lay.setVisibility(View.VISIBLE);

            }
        } else {
            stateObject = new StateObject();

        }

        cacheManager = ContentCacheManager.getInstance(this);
        // Replays the saved tab by simulating a click. Any failure is swallowed, which leaves the
        // library tab selected.
        try {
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
        // Connectivity changes are delivered to this activity through NetworkReceiver.
        intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkReceiver(this);
        registerReceiver(networkReceiver, intentFilter);
        Global.Init(this);
        recorder = new Recorder();
        // Assumes lmgperson is populated by this point. Product codes starting with "ilit20" (any
        // case) also check and assign gradeable items. In both branches the review button is shown
        // and the dashboard button is hidden; only the "ilit20" branch also gives the hidden
        // dashboard a click listener.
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

    }

    /**
     * Fetches the ids of completed books and, when there is at least one, asks for review feedback
     * on them. An empty list makes no second call, so the review badge stays hidden.
     */
    private void getLibraryProgressSummary() {
        CallWebAPI callWebAPI = new CallWebAPI(myApp);
        callWebAPI.GetLibraryProgressSummary(this, new DoWork() {

            @Override
            public void PostdoWork(Object obj) {
                try {
                    JSONObject responseObj = new JSONObject(obj.toString());
                    // A response without Status makes getInt in the else branch throw. That error,
                    // and the thrown error for any non-200 status, is only printed.
                    if (responseObj.has("Status")
                            && responseObj.getInt("Status") == 200) {
                        StringBuilder itemsId = new StringBuilder();
                        final JSONArray contentList = responseObj
                                .getJSONObject("Content").getJSONArray(
                                        "BookCompletedItemIDs");
                        if (contentList.length() > 0) {
                            for (int i = 0; i < contentList.length(); i++) {
                                // Joins the ids with commas and no trailing separator. For
                                // example, ["a","b","c"] becomes "a,b,c" and count is 3.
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
     * count is the number of completed books. The badge shows how many of them have no feedback
     * entry yet.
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
                        // For example, 5 completed books with 3 feedback entries shows "2". A
                        // difference of zero or less hides the badge with GONE.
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
     * Builds the popup once, sized to a quarter of the screen width and a third of its height. For
     * example, a 1920 x 1200 display gives 480 x 400.
     */
    private void createAppInfoPopup() {
        // Retrieve a reference to the popup's parent layout view
        final RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.popup);

        // Inflate the app info pop-up window layout
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root, so
        // popupView is the R.id.popup layout itself.
        final View popupView = layoutInflater.inflate(R.layout.appinfo_layout,
                viewGroup);

        appInfoPopup = null;
        // The focusable flag (true), together with outside-touchable and a background drawable,
        // lets a tap outside the popup dismiss it.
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
                // The popup is dismissed before the confirmation alert (type 2) is shown, so the
                // alert is not layered under it.
                appInfoPopup.dismiss(); // Close the menu

                showAlert(getString(R.string.alert_msg_leavesession), 2);
            }
        });

    }

    /**
     * The null guard keeps repeated calls from adding a second quiz view. The view sits below the
     * top bar at the screen height minus 50 px. It uses INVISIBLE rather than GONE, so it keeps
     * its place in the layout.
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
     * Created once, pinned to the top at the screen height minus 50 px, and GONE until a media
     * broadcast is shown.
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
     * Created once, pinned to the top at the screen height minus 50 px, and GONE until an ebook
     * broadcast is shown.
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
     * Created once, with this activity as its listener. It is pinned to the top at the screen
     * height minus 50 px and GONE until a PDF is opened.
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
     * Replaces any earlier runnable. Running it calls GetClassStatus once, and whoever posts it
     * decides when and how often that happens.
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

}
