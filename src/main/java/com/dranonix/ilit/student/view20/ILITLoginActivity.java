/*
 * Drives the student sign-in screen and every step that must finish before the main student
 * activity opens. On resume it fetches a service token and then the district list for the
 * auto-complete picker. A login request then goes out with the district suffix applied, and
 * LoginHandler handles the reply. A successful student login checks the class cache, updates the
 * app zip through ILITAppZipManager when the stored revision is older, and fetches grade details;
 * it then either opens the student activity or queues content zips. DownloadTask and UnzipTask
 * work through those zips one at a time, chained by TaskHandler messages, while shared fields such
 * as downloaditem, whichZip and the isDownloading/isExtracting flags track the current step.
 */
package com.dranonix.ilit.student.view20;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dranonix.ilit.core.DistrictItem;
import com.dranonix.ilit.core.DistrictList;
import com.dranonix.ilit.core.GradeInfoDetails;
import com.dranonix.ilit.core.ILITPerson;
import com.dranonix.ilit.core.StateObject;
import com.dranonix.ilit.core.TokenClass;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.sqllite.GradeItems;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.subview.CustomAutoCompleteView;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.subview.ILITPopupView;
import com.dranonix.ilit.utility.DownloadItem;
import com.dranonix.ilit.utility.ILITAppZipManager;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.PostTOCCall;
import com.dranonix.ilit.utility.QueueDS;
import com.dranonix.ilit.utility.UnzipUtil;
import com.dranonix.ilit.utility.VerbIDs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITLoginActivity extends StateSafeClass implements View.OnClickListener , ILITLoginView.OnLoginViewResizeListener {

	private static final String TAG = "ILITLoginActivity";
	/**
	 * Maps each CMSItemID in the TOC response to its numeric ItemID; getTOCInfo fills it and
	 * createDatabase reads it to set each grade item's service item id.
	 */
	protected HashMap<String, Integer> TOCMap;
	private ILITCustomDialogError alertDialog;
	private ILITLoginView loginView;
	private EditText userNameEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private TextView versiontxt;

	private Dialog progressDialog;

	private LoginHandler loginHandler;
	private CustomAutoCompleteView autoCompleteText;
	private ArrayList<DistrictItem> districtList;

	/**
	 * Suffix of the district picked at login, appended to user names that do not already end with
	 * it.
	 */
	String districtSuffix;
	/**
	 * Carries the downloading and extracting flags across configuration changes; it is filled in
	 * onRetainCustomNonConfigurationInstance and onStop.
	 */
	StateObject stateObject;
	/**
	 * True while a DownloadTask or UnzipTask runs; the value is copied into stateObject so the
	 * matching progress overlay can be shown again.
	 */
	private boolean isDownloading = false;
	private boolean isExtracting = false;
	/**
	 * Name of the zip currently being downloaded or extracted, shown in the progress text; each
	 * task's doInBackground sets it from its parameters.
	 */
	private String whichZip = "appZip";
	private DownloadAppHandler downloadAppHandler;
	private TaskHandler taskHandler;

	/**
	 * Root folder for all downloaded and extracted content, built in onCreate under external
	 * storage.
	 */
	private String locs;
	private ImageView infoButtonView;
	private ILITPopupView infoPopupView;

	@Override
	public void onLowMemory() {
		// Asks for garbage collection through both System and Runtime before passing the callback
		// on.
		System.gc();
		Runtime.getRuntime().gc();
		super.onLowMemory();
	}

	/**
	 * Start time of the foreground content download, set when the queue is built and sent with the
	 * FGDownload log once the queue empties.
	 */
	protected long download_st;
	/*
	 * onCreate() method initializes the class variables and create the UI and
	 * sets a on Click Listener to the Login Button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An instance that is not the task root closes at once, so none of the setup below runs
		// for it.
		if (!isTaskRoot()) {
			finish();
		} else {
			// Drops download items left over from an earlier run, so a new login starts with an
			// empty queue.
			if (myApp.urlQueue != null) {
				myApp.urlQueue.clear();
			}
			loginView = new ILITLoginView(this);
			setContentView(loginView);
			// Each handler is created once and holds the activity only through a weak reference.
			if (downloadAppHandler == null)
				downloadAppHandler = new DownloadAppHandler(this);
			if (taskHandler == null)
				taskHandler = new TaskHandler(this);
			if (loginHandler == null)
				loginHandler = new LoginHandler(this);
			overridePendingTransition(R.anim.fadein_anim, R.anim.fadeout_anim);

			DisplayMetrics l_tdisplaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(l_tdisplaymetrics);

			myApp.appConstants.SCREEN_HEIGHT = l_tdisplaymetrics.heightPixels;
			myApp.appConstants.SCREEN_WIDTH = l_tdisplaymetrics.widthPixels;

			versiontxt = (TextView) loginView.findViewById(R.id.versiontxt);
			userNameEditText = (EditText) loginView.findViewById(R.id.userNameEditTextId);

			passwordEditText = (EditText) loginView.findViewById(R.id.passwordEditTextId);
			versiontxt.setText("Ver. " + myApp.version);
			downloadprogress = (TextView) loginView.findViewById(R.id.downloadprogress);
			downloadprogress.setText("");
			prg_lay = (FrameLayout) loginView.findViewById(R.id.prg_lay);
			prg_lay.setVisibility(View.GONE);
			prg_lay1 = (FrameLayout) loginView.findViewById(R.id.prg_lay1);
			prg_lay1.setVisibility(View.GONE);
			infoButtonView = (ImageView) loginView.findViewById(R.id.infoId);

			// When stateObject is already set at this point, its flags bring back the matching
			// overlays: prg_lay1 for downloading and prg_lay for extracting; otherwise a fresh
			// state object is made.
			if (stateObject != null) {
				if (stateObject.isDownloading()) {
					prg_lay1.setVisibility(View.VISIBLE);
				}
				if (stateObject.isExtracting()) {
					prg_lay.setVisibility(View.VISIBLE);
				}
			} else {
				stateObject = new StateObject();
			}
			passwordEditText.setOnEditorActionListener(editorListener);
			userNameEditText.setOnEditorActionListener(editorListener);
			loginButton = (Button) loginView.findViewById(R.id.loginButtonId);
			loginButton.setOnClickListener(this);
			loginButton.setText(R.string.login_text);
			userNameEditText.setText("");
			passwordEditText.setText("");
			// The content root becomes <external storage>/Android/data/<package>/iLit_Student and
			// is created if absent; every download, unzip and delete path in this class is built
			// from it.
			locs = Environment.getExternalStorageDirectory().getAbsolutePath();
			locs = locs + "/Android/data/" + getPackageName() + "/iLit_Student";
			myApp.appConstants.location = locs;
			File f = new File(myApp.appConstants.location);
			if (!f.exists() && !f.isDirectory())
				f.mkdirs();

			// The district picker is built in code and added to a container from the layout; its
			// entries arrive later from GetDistrictList.
			autoCompleteText = new CustomAutoCompleteView(this);

			FrameLayout container = ((FrameLayout) loginView.findViewById(R.id.autoLayoutContainerId));
			container.addView(autoCompleteText);
			infoButtonView.setOnClickListener(this);
			createInfoPopupView();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back ends the whole process with System.exit instead of just finishing this activity.
		System.exit(0);
	}

	/**
	 * The keyboard Go action on either field starts a login, as the button does, and then locks
	 * the form; returning false lets the keyboard's default handling run too.
	 */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (EditorInfo.IME_ACTION_GO == actionId) {
				login_pearson();
				enableLoginInterface(false);
			}
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		// Closes the info popup if it is still showing before the activity goes away.
		if (infoPopupView != null && infoPopupView.getPopUpStatus()) {
			infoPopupView.dismisWindow();
		}
		super.onDestroy();
	}

	private void createInfoPopupView() {
		View customLayout = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customLayout = inflater.inflate(R.layout.custom_popover_layout, null);

		// The popup is inflated once, at a fixed 520 by 330 size; onClick shows it, and
		// onLoginViewResize and onDestroy dismiss it.
		infoPopupView = new ILITPopupView(this, customLayout, 520, 330, -1);
	}

	/**
	 * this method set previous selected district from the application
	 * preference.
	 */
	private void setPreviousSelectedDistrict() {
		// Compares each district ID, ignoring case, with the DISTRICT_ID preference saved at the
		// last login; a match becomes the selected entry, and if several match, the last one wins.
		for (int i = 0; i < districtList.size(); i++) {
			if (districtList.get(i).getDistrictID().equalsIgnoreCase(ILITUtility.ReadPrference(myApp, "DISTRICT_ID"))) {
				autoCompleteText.setSelectedEntry(districtList.get(i));
			}
		}
	}

	/**
	 * this call will get the service token then this calls GetDistrictList.
	 */
	private void getServiceToken() {
		// With no network it shows a type 10 alert; that alert's Yes button calls this method
		// again, so the user can retry until a connection exists.
		if (!ILITUtility.checkNetwork(this)) {
			showAlert(getResources().getString(R.string.alert_msg_district_not_found), 10);
		} else {

			final CallWebAPI callwp = new CallWebAPI(myApp);
			callwp.GetServiceTokenID(this, myApp.appType, myApp.version, "1234", myApp.token.TokenID, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {
					// A parsed token replaces the app token, and the token and its expiry are
					// saved to preferences; a failed parse resets myApp.token to a new TokenClass
					// instead.
					Object ginfo = GetTokenIDParse((String) obj);
					if (ginfo != null) {
						myApp.token.setMe((TokenClass) ginfo);
						ILITUtility.SavePrference(ILITLoginActivity.this, "TokenID", myApp.token.TokenID);
						ILITUtility.SavePrference(ILITLoginActivity.this, "ExpiryDate", myApp.token.ExpiryDate);
						// The district list stays in memory across resumes, so it is fetched from
						// the server only while it is still empty.
						if (districtList != null && districtList.size() > 0) {
							populateDistrictAutoTextEntries();
						} else {
							GetDistrictList();
						}
					} else {
						myApp.token = new TokenClass(myApp);
					}
				}
			});
		}
	}

	/**
	 * this method parse TokenInfo.
	 * 
	 * @param response
	 * @return
	 */
	private Object GetTokenIDParse(String response) {
		// Returns a TokenClass built from Content when Status is 200; a non-200 Status throws with
		// the server's ErrorUserDescription, and that error or any JSON error is caught and
		// logged, leaving the result null.
		Object data = null;
		JSONObject singleObj, jsonObj;
		try {
			jsonObj = new JSONObject(response);
			int status = jsonObj.getInt("Status");
			if (status != 200) {
				String msg = jsonObj.getJSONObject("Error").getString("ErrorUserDescription");
				throw new Exception(msg);
			} else {
				data = new TokenClass(myApp);
				singleObj = jsonObj.getJSONObject("Content");
				((TokenClass) data).parseJson(singleObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * this function is called by getServiceToken() method to fetch the district
	 * name if the user is connected to the internet, it get the district list
	 * from the server otherwise it shows an alert.
	 */
	private void GetDistrictList() {
		if (!ILITUtility.checkNetwork(ILITLoginActivity.this)) {
			showAlert(getResources().getString(R.string.alert_msg_district_not_found), 10);
		} else {
			// prg_lay1 shows while the district request runs, and the reply hides it first.
			prg_lay1.setVisibility(View.VISIBLE);
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.GetDistrictList(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {

					prg_lay1.setVisibility(View.GONE);
					JSONObject responseObj;
					try {
						String response = (String) obj;
						ILITUtility.log(TAG, "GetDistrictList Response : " + response);
						responseObj = new JSONObject(obj.toString());

						// Only a 200 Status replaces districtList and refills the picker; any
						// other reply leaves the old list in place.
						if (responseObj.getInt("Status") == 200) {
							districtList = new ArrayList<DistrictItem>();

							DistrictList dList = new DistrictList();
							dList.parseJson(responseObj);

							districtList = dList.Content;
							populateDistrictAutoTextEntries();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * populate the auto complete text field
	 */
	private void populateDistrictAutoTextEntries() {
		// After the entries are set, the district used at the last login is selected again.
		autoCompleteText.setEntries(districtList);
		setPreviousSelectedDistrict();
	}

	/**
	 * this call will get list of TOCID corresponding to the grade.
	 * @param ptc
	 * 		the callback told whether the TOC call succeeded
	 */
	private void getTOCInfo(final PostTOCCall ptc) {
		CallWebAPI callWebAPI = new CallWebAPI(myApp);
		callWebAPI.GetTOCItems(this, new DoWork() {

			@Override
			public void PostdoWork(Object obj) {
				// The callback runs in finally, so ptc.onPostToc is called once per reply: false
				// after a non-200 Status, an empty Content array or any exception, each of which
				// also shows the app zip error alert.
				boolean status = true;
				ILITUtility.log(TAG, "GetServiceToken Response : " + obj.toString());
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(obj.toString());
					int Sstatus = jsonObj.getInt("Status");
					if (Sstatus != 200) {
						String msg = jsonObj.getJSONObject("Error").getString("ErrorUserDescription");
						status = false;
						throw new Exception(msg);
					} else {
						JSONArray arrayOfTOC = jsonObj.getJSONArray("Content");
						if (arrayOfTOC == null || (arrayOfTOC.length() == 0)) {
							throw new Exception("List Empty");
						}
						TOCMap = new HashMap<String, Integer>(arrayOfTOC.length());
						for (int i = 0; i < arrayOfTOC.length(); i++) {
							JSONObject item;
							try {
								// An entry that fails to parse is skipped, and the rest of the map
								// is still built.
								item = arrayOfTOC.getJSONObject(i);
								TOCMap.put(item.getString("CMSItemID"), item.getInt("ItemID"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// createDatabase needs both TOCMap and gradeItemList, so
						// parseGradeItemJSON must have run before this point.
						createDatabase();
					}
				} catch (Exception e) {
					status = false;
					ILITLoginActivity.this.showAlert(getResources().getString(R.string.alert_msg_appzip_error), 3);
				} finally {
					ptc.onPostToc(status);
				}
			}
		}, myApp.appConstants.lmgperson.getClassInfo().getClassID(), myApp.appConstants.lmgperson.getUserID(),
				myApp.appConstants.lmgperson.getClassInfo().getProductGradeID());
	}

	private TextView downloadprogress;
	/**
	 * prg_lay is the overlay for login, download and extraction; prg_lay1 is the overlay for the
	 * district request and a restored download.
	 */
	private FrameLayout prg_lay, prg_lay1;

	/**
	 * show a customized alert
	 * 
	 * @param msg
	 *            message String value
	 * @param type
	 *            integer value that represent the type of alert
	 */
	public void showAlert(String msg, int type) {
		// One dialog is built lazily and reused; each call only replaces its title, message and
		// type. Type 10 marks the no-network alerts, whose Yes button retries getServiceToken. OK
		// re-enables the form and hides both overlays for any type, which is how a failed step
		// hands control back to the user.
		if (alertDialog == null) {
			alertDialog = new ILITCustomDialogError(ILITLoginActivity.this, R.style.CustomDialogWhiteError,
					new ILITCustomDialogError.ILITCustomDialogErrorListener() {

						@Override
						public void OnAlertYesButtonClicked(int type) {
							if (alertDialog != null)
								alertDialog.dismiss();
							if (type == 10)
								getServiceToken();
						}

						@Override
						public void OnAlertOkButtonClicked(int type) {
							alertDialog.dismiss();
							enableLoginInterface(true);
							prg_lay.setVisibility(View.GONE);
							prg_lay1.setVisibility(View.GONE);

						}

						@Override
						public void OnAlertCancelButtonClicked(int type) {
							if (alertDialog != null)
								alertDialog.dismiss();
						}

					});
		}
		alertDialog.setDialogText(getString(R.string.alert_msg_title), msg, type);
		alertDialog.show();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Saves the two flags into stateObject and returns it as the retained instance for the
		// next activity after a configuration change.
		stateObject.setDownloading(isDownloading);
		stateObject.setExtracting(isExtracting);
		return stateObject;
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.infoId:
			int[] cordinate = new int[2];
			infoButtonView.getLocationInWindow(cordinate);
			// The popup is anchored to the info button, at the button's window position shifted by
			// fixed offsets.
			infoPopupView.showPopup(infoButtonView, cordinate[0] + 68, cordinate[1] + 10);
			break;
		case R.id.loginButtonId:
			// The form stays locked until an alert's OK button or a completed flow re-enables it.
			enableLoginInterface(false);
			login_pearson();
			break;
		default:
			break;
		}
	}

	private void login_pearson() {
		userName = userNameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();

		DistrictItem selectedDistrict = autoCompleteText.getSelectEntry();

		if (selectedDistrict != null) {
			Log.i(TAG, "suffix : " + selectedDistrict.getDistSuffix() + "id: " + selectedDistrict.getDistrictID());
			districtSuffix = selectedDistrict.getDistSuffix();
			// The district ID and suffix are stored on the app constants before the fields are
			// checked, so they change even when the login stops at the empty-field alert.
			myApp.appConstants.districtID = selectedDistrict.getDistrictID();
			myApp.appConstants.districtSuffix = selectedDistrict.getDistSuffix();

			String userNameWithSuffix = "";
			// The -1 limit keeps trailing empty pieces, so any "@" in the name gives more than one
			// piece. With suffix "d1": "ann" becomes "ann@d1", "ann@d1" stays as it is, and
			// "ann@x" becomes "ann@x@d1". A null, blank or literal "null" suffix leaves the name
			// unchanged.
			ArrayList<String> userNameSplitList = new ArrayList<String>(Arrays.asList(userName.split("@", -1)));
			if (userNameSplitList.size() > 1) {
				if (districtSuffix != null && districtSuffix.trim().length() > 0
						&& !districtSuffix.equalsIgnoreCase("null")) {
					if (districtSuffix.equalsIgnoreCase(userNameSplitList.get(userNameSplitList.size() - 1))) {
						userNameWithSuffix = userName;
					} else {
						userNameWithSuffix = userName + "@" + districtSuffix;
					}
				} else {
					userNameWithSuffix = userName;
				}

			} else {
				if (districtSuffix != null && districtSuffix.trim().length() > 0
						&& !districtSuffix.equalsIgnoreCase("null")) {
					userNameWithSuffix = userName + "@" + districtSuffix;
				} else {
					userNameWithSuffix = userName;
				}
			}

			// The emptiness check uses the typed name, not the suffixed one; the district
			// preference and the start time are saved only when both fields are filled.
			if (checkUserNamePassword(userName, password)) {
				loginstartDateTime = System.currentTimeMillis();
				ILITUtility.SavePrference(myApp, "DISTRICT_ID", myApp.appConstants.districtID);
				CallWebAPI mlogin = new CallWebAPI(myApp, loginHandler);

				String appZipVersion = ILITUtility.ReadPrference(myApp, "APP_VERSION");
				// Sends the stored APP_VERSION along with the credentials; loginHandler is the
				// handler given to CallWebAPI for the result.
				mlogin.ValidateLogin(ILITLoginActivity.this, myApp.token.TokenID, userNameWithSuffix, password,
						myApp.version, appZipVersion);
			}
		} else {
			showAlert(getString(R.string.alert_msg_no_district_selected), 3);
		}
	}
	
	public void getListOfAvailableCache() {
		// Used on the AWS path in place of the direct content URL: it stores ProductGradeItems in
		// productGrades and then runs the cache check and the content check.
		CallWebAPI callWebAPI = new CallWebAPI(myApp);
		callWebAPI.ListOfAvailableCacheForProductGrades(this, new DoWork() {

			@Override
			public void PostdoWork(Object obj) {
				ILITUtility.log(TAG, "ListOfAvailableCache : " + obj.toString());
		            
		        try {
					JSONObject files = new JSONObject(obj.toString());
					JSONObject contentObj = files.getJSONObject("Content");
					productGrades = contentObj.getJSONArray("ProductGradeItems");
		            
				} catch (JSONException e) {
					// A JSON error re-enables the form, but the two steps below still run.
					enableLoginInterface(true);
					e.printStackTrace();
				}
		        
		        checkContentCacheAvailability();
		         
		        prepairPostGradeTask();
			}
		});
	}

	/**
	 * this method we check wether the username password is valid or not
	 * 
	 * @param userName
	 *            user name user provides
	 * @param password
	 *            password name
	 * @return a Boolean value true if username and password not empty false if
	 *         username and password empty
	 */
	private boolean checkUserNamePassword(String userName, String password) {
		// Both fields must be non-empty after trimming; otherwise a type 3 alert is shown and the
		// login stops here.
		boolean isValid = true;
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			showAlert(getString(R.string.alert_msg_enter_username), 3);
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Grade items read from grade_items.js by parseGradeItemJSON and written to the database by
	 * createDatabase.
	 */
	private ArrayList<GradeItems> gradeItemList;

	/**
	 * call Service to get details grade info
	 */
	public void getGradeInfoInDetail() {
		CallWebAPI callWebAPI = new CallWebAPI(myApp);
		// The request needs the token and the logged-in person's user, class and product grade
		// IDs; the reply is parsed by GetGradeInfoInDetailParser.
		callWebAPI.GetGradeInfoInDetail(this, myApp.token.TokenID, myApp.appConstants.lmgperson.getUserID(), myApp.appConstants.lmgperson.getClassInfo()
				.getClassID(), myApp.appConstants.lmgperson.getClassInfo().getProductGradeID(),
				new DoWork() {

					@Override
					public void PostdoWork(Object obj) {
						Object ginfo = GetGradeInfoInDetailParser((String) obj);
						if (ginfo != null) {
							myApp.appConstants.gradeinfo = (GradeInfoDetails) ginfo;
							// For product code P, the assignment path is "content/P/curriculum"
							// and the library path is "content/P/library", both relative to the
							// content root.
							myApp.appConstants.productAssignmentFolderPath = "content/" + myApp.appConstants.lmgperson.getClassInfo().getProductCode()
									+ "/curriculum";
							myApp.appConstants.productLibraryFolderPath = "content/" + myApp.appConstants.lmgperson.getClassInfo().getProductCode()
									+ "/library";
							myApp.appConstants.ContentLibDirMedia = myApp.appConstants.productLibraryFolderPath + "media/";
							// Off AWS, the content base URL comes from the grade info, the
							// deployment option is "A", and the content check runs at once; on
							// AWS, the cache list is fetched first.
							if (!myApp.appConstants.isAws()) {
								myApp.appConstants.CONTENT_BASE_URL = myApp.appConstants.gradeinfo.ContentBaseURL;
								currentDeploymentOption = "A";
								prepairPostGradeTask();
							} else {
								getListOfAvailableCache();
							}
						} else {
							ILITLoginActivity.this.showAlert(getResources().getString(R.string.alert_msg_no_gradeinfo), 3);
						}
					}
				});
	}

	/**
	 * Parser Grade Info Details
	 * 
	 * @param response
	 * @return
	 */
	private GradeInfoDetails GetGradeInfoInDetailParser(String response) {
		// Same pattern as GetTokenIDParse: returns null on a non-200 Status or any parse error; on
		// success, ProductGradeID is taken from the class info rather than from the reply.
		Object data = null;
		JSONObject singleObj, jsonObj;
		try {
			jsonObj = new JSONObject(response);
			int status = jsonObj.getInt("Status");
			if (status != 200) {
				String msg = jsonObj.getJSONObject("Error").getString("ErrorUserDescription");
				throw new Exception(msg);
			} else {
				if (jsonObj != null) {
					data = new GradeInfoDetails();
					singleObj = jsonObj.getJSONObject("Content");
					((GradeInfoDetails) data).parseJson(singleObj);
					((GradeInfoDetails) data).ProductGradeID = myApp.appConstants.lmgperson.getClassInfo().getProductGradeID();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (GradeInfoDetails) data;
	}

	/**
	 * Start times of the login request and the app zip download, used as the start of their event
	 * log entries.
	 */
	private long loginstartDateTime, appZipStartTime;

	/**
	 * this handler handles all the messages related with the login.
	 */
	private static class LoginHandler extends Handler {

		/**
		 * A message that arrives after the activity has been collected is dropped, because the
		 * reference then returns null.
		 */
		private final WeakReference<ILITLoginActivity> activityWeakReference;

		public LoginHandler(ILITLoginActivity activity) {
			activityWeakReference = new WeakReference<ILITLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message inputMessage) {

			ILITLoginActivity loginActivity = activityWeakReference.get();
			if (loginActivity != null) {
				JSONObject jobj;
				String response;
				switch (inputMessage.what) {
				case ILITHttpConnection.DID_SUCCEED:
					response = (String) inputMessage.obj;
					try {
						jobj = new JSONObject(response);
						// A reply with no Status field sends the login again with the current form
						// values instead of failing.
						if (!jobj.has("Status")) {
							loginActivity.login_pearson();
							return;
						}
						int status = jobj.getInt("Status");
						// A non-200 Status throws with the server's message, which the catch below
						// shows as a type 3 alert.
						if (status != 200) {
							String msg = jobj.getJSONObject("Error").getString("ErrorUserDescription");
							throw new Exception(msg);
						} else {
							myApp.appConstants.lmgperson = new ILITPerson();
							myApp.appConstants.lmgperson.parseME(jobj.toString());
							// Only a student with an assigned class goes on; anyone else gets an
							// alert and stays on the form.
							if (myApp.appConstants.lmgperson.isStudnet()) {
								if (myApp.appConstants.lmgperson.hasClass()) {
									ILITUtility.log(TAG,
											"myApp.appConstants.lmgperson.hasClass() : " + myApp.appConstants.lmgperson.hasClass());
									loginActivity.setCustomGA();
									String eventLabel = "NativeAppVersion:" + myApp.version + ",NativeAppType:Android" + ",AppZipVersion:"
											+ myApp.appConstants.lmgperson.getAppZipRevisionNo() + ",ProductType:LearniLit" + ",UserID:"
											+ myApp.appConstants.lmgperson.getUserID() + ",RumbaUserID:"
											+ myApp.appConstants.lmgperson.getRumbaUserID();
									ILITStudentApplication.getGATracker().send(
											MapBuilder.createEvent("Login", "Login", eventLabel, null).build());
									DBHelper dbHelper = DBHelper.getInstance(myApp, loginActivity.getApplicationContext());
									// If the user ID differs from the stored USERID, all stored
									// attempts and cache revisions are cleared and the new ID is
									// saved; the same user keeps their data and only gets the
									// attempts table ensured.
									if (!myApp.appConstants.lmgperson.getUserID().equalsIgnoreCase(
											ILITUtility.ReadPrference(myApp, "USERID"))) {
										dbHelper.deleteAllUserAttempts();
										dbHelper.removeAllMaxCacheRevisionFromCacheStatus();
										ILITUtility.SavePrference(myApp, "USERID", myApp.appConstants.lmgperson.getUserID());
									} else {
										dbHelper.createUserAttemptsTable();
									}
									// Continues the chain: class cache check, then
									// checkAppZipVersion.
									loginActivity.compareClassCacheRevision();
								} else {
									loginActivity.showAlert(loginActivity.getString(R.string.alert_msg_noclass_assigned), 3);
								}
							} else {
								loginActivity.showAlert(loginActivity.getString(R.string.alert_msg_enter_valid_student_id), 3);
							}
							// The login event is logged after any parsed 200 reply, whether or not
							// the user was allowed on.
							long endDateTime = System.currentTimeMillis();
							String otherKeys = "AppVersion:" + myApp.version + ",AppZipVersion:"
									+ myApp.appConstants.lmgperson.getAppZipRevisionNo();
							ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.LOGIN, "", otherKeys,
									loginActivity.loginstartDateTime, endDateTime, ILITEventLogger.LOGType.LRS);
						}
					} catch (Exception ex) {
						loginActivity.showAlert(ex.getMessage(), 3);

					}
					// prg_lay is hidden after every outcome of a completed response.
					loginActivity.prg_lay.setVisibility(View.GONE);

					break;
				case ILITHttpConnection.SOCKET_TIME_OUT:
					ILITUtility.log(TAG, "SOCKET_TIME_OUT " + inputMessage.obj.toString());
					loginActivity.showAlert(loginActivity.getString(R.string.alert_msg_server_timeout_error), 3);
					break;
				case ILITHttpConnection.DID_ERROR:
					ILITUtility.log(TAG, "DID_ERROR " + inputMessage.obj.toString());
					loginActivity.showAlert(loginActivity.getString(R.string.alert_msg_server_timeout_error), 3);
					break;
				// A literal 400 code is shown as an internet error.
				case 400:
					loginActivity.showAlert(loginActivity.getString(R.string.error_info_internet), 3);
					loginActivity.prg_lay.setVisibility(View.GONE);
					break;
				case ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION:
					ILITUtility.log(TAG, "HTTP_HOST_CONNECTION_EXCEPTION " + inputMessage.obj.toString());
					loginActivity.showAlert(loginActivity.getString(R.string.error_info_internet), 3);
					break;
				}
				super.handleMessage(inputMessage);
			}
		}
	}

	/**
	 * this task unzip the different content. It has several content e.g video,
	 * audio, etc. these file are downloaded in the background and then i unzip
	 * all the file. on post execute this calls the TaskHandler to handle all
	 * further task, or shows an alert when the zip could not be extracted.
	 * 
	 */
	class UnzipTask extends AsyncTask<String, String, String> {
		/**
		 * Track of the zip being extracted: -1 for the app zip (from TaskHandler case 2),
		 * otherwise the track of downloaditem. It decides which message follows.
		 */
		private int tracks;

		@Override
		protected void onPreExecute() {
			prg_lay.setVisibility(View.VISIBLE);
			isExtracting = true;
			downloadprogress.setText("Extracting...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			isExtracting = true;
			try {
				// params[0] is the zip file name relative to the content root; the optional
				// params[1] is the track.
				whichZip = params[0];
				if (params.length > 1)
					tracks = Integer.parseInt(params[1]);
				else
					tracks = downloaditem.track;
				File unzipFile = new File(myApp.appConstants.location + "/" + params[0]);
				// A missing zip file is not treated as an error: the task returns null and the
				// flow goes on as if it had been extracted.
				if (unzipFile.exists()) {
					final UnzipUtil unzipUtil = new UnzipUtil(myApp, myApp.appConstants.location + "/"
							+ params[0], myApp.appConstants.location + "/", tracks);
					try {
						unzipUtil.unzip();
						File f = new File(myApp.appConstants.location + "/" + whichZip);
						if (f.exists()) {
							// The zip is deleted only after a successful extraction.
							f.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The exception text becomes the result, and onPostExecute shows the app
						// zip alert for it.
						return e.toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			ILITUtility.log(TAG, "Extract onPostExecute");

			// A zip that could not be extracted stops the login; OK on the alert enables it again.
			if (result != null) {
				isExtracting = false;
				showAlert(getString(R.string.alert_msg_appzip_error), 3);
			} else if (downloaditem.track == 1) {
				parseGradeItemJSON();
				getTOCInfo(new PostTOCCall() {

					@Override
					public void onPostToc(boolean status) {
						isExtracting = false;
						downloadprogress.setText("");
						prg_lay.setVisibility(View.GONE);
						prg_lay1.setVisibility(View.GONE);
						if (status) {
							// A negative track ends the app zip flow with message 5, any other
							// track moves to the next download with message 4, and a failed TOC
							// call sends message 6.
							if (tracks < 0) {
								taskHandler.sendEmptyMessage(5);
							} else {
								taskHandler.sendEmptyMessage(4);
							}
						} else {
							taskHandler.sendEmptyMessage(6);
						}
					}
				});
			} else {
				isExtracting = false;
				downloadprogress.setText("");
				prg_lay.setVisibility(View.GONE);
				prg_lay1.setVisibility(View.GONE);
				if (tracks < 0) {
					taskHandler.sendEmptyMessage(5);
				} else {
					taskHandler.sendEmptyMessage(4);
				}
			}

		}
	}

	/**
	 * this task download all the content, It has several content e.g video,
	 * audio, etc. these file are downloaded in the background and then i unzip
	 * all the file. On post execute this calls the TaskHandler to handle all
	 * further task, or shows an alert when the file could not be downloaded.
	 * 
	 */
	class DownloadTask extends AsyncTask<String, String, String> {

		/**
		 * Downloads baseurl + p0 into content root/fileName, reporting progress as it goes, and on
		 * success appends the full URL to downURLFirstTime.
		 */
		public void getContent(String baseurl, String p0, String fileName)
				throws Exception {
			String finalurl = baseurl + p0;

			URL url = new URL(finalurl);
			// This connection is used only for the length; the bytes come from url.openStream,
			// which makes a second request.
			URLConnection con = url.openConnection();
			con.connect();
			// getting file length
			int lenghtOfFile = con.getContentLength();

			Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(
					myApp.appConstants.location + "/" + fileName);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			long byext = 1024 * 1024;
			String ext;
			// Picks the unit from the total length. For 5,242,880 bytes the unit is MB, so after
			// 2,097,152 bytes the text reads "2 MB/ 5 MB"; for 3,000 bytes the unit is KB, and
			// after 2,048 bytes it reads "2 KB/ 2 KB". A length of -1, which URLConnection returns
			// when the size is unknown, falls to bytes.
			if (lenghtOfFile >= byext) {
				ext = " MB";
			} else if (lenghtOfFile >= 1024) {
				byext = 1024;
				ext = " KB";
			} else {
				byext = 1;
				ext = " B";
			}
			// Progress is published after every read of up to 1024 bytes.
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				publishProgress((total / (byext)) + ext + "/ " + (lenghtOfFile / byext) + ext);

				output.write(data, 0, count);
			}
			output.flush();
			// closing streams
			output.close();
			input.close();
			// downURLFirstTime becomes a comma-separated list of every URL downloaded since the
			// last reset.
			if (myApp.appConstants.downURLFirstTime.length() > 0) {
				myApp.appConstants.downURLFirstTime += ",";
			}
			myApp.appConstants.downURLFirstTime += finalurl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDownloading = true;
			// show progress bar here
			downloadprogress.setVisibility(View.VISIBLE);
			prg_lay.setVisibility(View.VISIBLE);
			prg_lay1.setVisibility(View.GONE);
			enableLoginInterface(false);
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL path added to the base URL and params[1] is the local file
			// name; the display name passed as params[2] is not read here.
			ILITUtility.log(TAG, "doInBackground : params[0]" + params[0] + " params[1] : " + params[1]);
			whichZip = params[1];
			isDownloading = true;
			try {
				getContent(myApp.appConstants.CONTENT_BASE_URL, params[0], params[1]);
			} catch (Exception e) {
				// retry from the base URL when the content URL differs
				if (!myApp.appConstants.BASE_URL
						.equals(myApp.appConstants.CONTENT_BASE_URL)) {
					// Each failed attempt is logged as DOWNLOAD_ERROR with its URL; if the retry
					// also fails, or both base URLs are the same, the text of the first exception
					// is returned.
					ILITEventLogger iev = ILITEventLogger
							.getInstance(myApp);
					iev.setSYSLRSLogPacket(VerbIDs.DOWNLOAD_ERROR, "",
							myApp.appConstants.CONTENT_BASE_URL
									+ params[0], 0, 0, ILITEventLogger.LOGType.SYSTEM);
					try {
						getContent(myApp.appConstants.BASE_URL, params[0],
								params[1]);
						return null;
					} catch (Exception e1) {
						iev.setSYSLRSLogPacket(VerbIDs.DOWNLOAD_ERROR, "",
								myApp.appConstants.BASE_URL
										+ params[0], 0, 0, ILITEventLogger.LOGType.SYSTEM);
						e.printStackTrace();
					}
				}
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result means the download failed, so an alert is shown; otherwise message
			// 3 extracts the file just written.
			isDownloading = false;
			// A file that could not be downloaded stops the login; OK on the alert enables it again.
			if (result != null)
				showAlert(getString(R.string.alert_msg_appzip_error), 3);
			else
				taskHandler.sendEmptyMessage(3);

		}

		@Override
		protected void onProgressUpdate(String... values) {
			downloadprogress.setText("Downloading " + whichZip + " " + values[0]);
		}
	}

	/**
	 * Handles the status messages sent by ILITAppZipManager while the app zip
	 * is downloaded and extracted.
	 */
	static class DownloadAppHandler extends Handler {

		private final WeakReference<ILITLoginActivity> activityWeakReference;

		public DownloadAppHandler(ILITLoginActivity activity) {
			activityWeakReference = new WeakReference<ILITLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ILITLoginActivity loginActivity = activityWeakReference.get();
			if (loginActivity != null) {
				switch (msg.what) {

				// Case 1 locks the form and shows "Updating App" on the extraction overlay.
				case 1:
					loginActivity.prg_lay.setVisibility(View.VISIBLE);
					loginActivity.prg_lay1.setVisibility(View.GONE);
					loginActivity.enableLoginInterface(false);
					loginActivity.downloadprogress.setVisibility(View.VISIBLE);
					loginActivity.downloadprogress.setText("Updating App");
					break;

				case 2:
					loginActivity.downloadprogress.setText("Updating App");
					break;

				// The download is done. isCOPYCOMPLETE stays false until extraction finishes, the
				// FGDownload log is timed from appZipStartTime, and the local file named after the
				// app zip URL is extracted.
				case 3:
					String download_url = msg.obj.toString();
					ILITUtility.SavePrference(myApp, "isCOPYCOMPLETE", "false");
					ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.FGDownload, "", download_url,
							loginActivity.appZipStartTime, System.currentTimeMillis(), ILITEventLogger.LOGType.SYSTEM);
					ILITAppZipManager.getInstance(loginActivity.downloadAppHandler, loginActivity)
							.extractAppZip(
									ILITUtility.getFileName(myApp.appConstants.lmgperson.getAppZipUrl()));
					break;

				// Download failure: an alert, hidden overlays and a DOWNLOAD_ERROR log entry with
				// the URL carried in msg.obj.
				case 7:
					loginActivity.showAlert(loginActivity.getResources().getString(R.string.alert_msg_appzip_error),
							3);
					download_url = msg.obj.toString();
					loginActivity.downloadprogress.setText("");
					loginActivity.prg_lay.setVisibility(View.GONE);
					loginActivity.prg_lay1.setVisibility(View.GONE);
					ILITUtility.SavePrference(myApp, "isCOPYCOMPLETE", "false");
					ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(VerbIDs.DOWNLOAD_ERROR, "", download_url, 0, 0,
							ILITEventLogger.LOGType.SYSTEM);
					break;

				// Failure without a URL: an alert and hidden overlays, with no log entry.
				case 8:
					loginActivity.showAlert(loginActivity.getResources().getString(R.string.alert_msg_appzip_error),
							3);
					loginActivity.downloadprogress.setText("");
					loginActivity.prg_lay.setVisibility(View.GONE);
					loginActivity.prg_lay1.setVisibility(View.GONE);
					ILITUtility.SavePrference(myApp, "isCOPYCOMPLETE", "false");
					break;
				// Extraction finished: the copy is marked complete and the server revision is
				// saved as APP_VERSION, so checkAppZipVersion skips the download until a newer
				// revision appears; grade details come next.
				case 6:
					loginActivity.downloadprogress.setText("");
					loginActivity.prg_lay.setVisibility(View.GONE);
					loginActivity.prg_lay1.setVisibility(View.GONE);
					ILITUtility.SavePrference(myApp, "isCOPYCOMPLETE", "true");
					ILITUtility.SavePrference(myApp, "APP_VERSION",
							myApp.appConstants.lmgperson.getAppZipRevisionNo() + "");
					loginActivity.getGradeInfoInDetail();
					
					break;

				}
			}

		}
	}

	/**
	 * this handler get the message from DownloadTask, DownloadTask send the
	 * message on task completed. this call UnzipTask if download is completed
	 * and call DownloadTask if the unzip is completed.
	 * 
	 */
	private static class TaskHandler extends Handler {

		private final WeakReference<ILITLoginActivity> activityWeakReference;

		public TaskHandler(ILITLoginActivity activity) {
			activityWeakReference = new WeakReference<ILITLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ILITLoginActivity loginActivity = activityWeakReference.get();
			if (loginActivity != null) {
				switch (msg.what) {
				// Extracts the app zip with track -1, so UnzipTask ends with message 5.
				case 2:
					ILITUtility.SavePrference(myApp, "isCOPYCOMPLETE", "false");
					loginActivity.new UnzipTask().execute(ILITUtility
							.getFileName(myApp.appConstants.lmgperson.getAppZipUrl()),
							"-1");
					break;
				// Extracts the file just downloaded; UnzipTask reads the track from downloaditem.
				case 3:
					loginActivity.new UnzipTask().execute(loginActivity.downloaditem.filename);
					break;
				case 4:
					loginActivity.startDownloadContent();
					break;
				// Same end step as DownloadAppHandler case 6, except that it does not touch the
				// overlays.
				case 5:
					ILITUtility.SavePrference(myApp, "isCOPYCOMPLETE", "true");
					ILITUtility.SavePrference(myApp, "APP_VERSION",
							myApp.appConstants.lmgperson.getAppZipRevisionNo() + "");
					loginActivity.getGradeInfoInDetail();
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	private void parseGradeItemJSON() {
		// Reads content root/assignment path/GradeCode/grade_items.js and strips the leading
		// JavaScript assignment, so the rest parses as a JSON object.
		String filePath = myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath
				+ "/" + myApp.appConstants.gradeinfo.GradeCode + "/grade_items.js";

		String jsonContent = ILITUtility.getFileContent(filePath);

		jsonContent = jsonContent.replace("var objGradeItemsData =", "");

		// A new list is made before parsing, so a failed parse leaves it empty and createDatabase
		// then inserts nothing.
		gradeItemList = new ArrayList<GradeItems>();

		JSONArray items;
		try {
			JSONObject jsonObj = new JSONObject(jsonContent);
			items = jsonObj.getJSONArray("item");
			int len = items.length();
			for (int i = 0; i < len; i++) {

				if (items.getJSONObject(i) != null) {
					GradeItems itm = ILITMessagePackets.getGradeItemObject(myApp,
							items.getJSONObject(i));
					gradeItemList.add(itm);
				}
			}
			ILITUtility.log(TAG, "parseGradeItemJSON : " + gradeItemList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * this function store the data in the database after downloading
	 * 
	 */
	private void createDatabase() {
		DBHelper dbHelper = DBHelper.getInstance(myApp, getApplicationContext());
		// Each item has its own try, so one item that fails to map or insert does not stop the
		// others.
		for (int i = 0; i < gradeItemList.size(); i++) {
			try {
				gradeItemList.get(i).setServiceitemid(TOCMap.get(gradeItemList.get(i).getItemID()));
				dbHelper.insertGradeItemValue(gradeItemList.get(i));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * this function check weather the content already availble or not
	 * @return
	 */
	private boolean isContentExists() {
		boolean isExists = false;
		// Content counts as present only when the database knows the grade code and its folder
		// exists; any exception counts as absent.
		try {
			DBHelper dbHelper = DBHelper.getInstance(myApp, getApplicationContext());
			String contentPath = myApp.appConstants.location + "/"
					+ myApp.appConstants.productAssignmentFolderPath + "/"
					+ myApp.appConstants.gradeinfo.GradeCode;

			File f = new File(contentPath);
			if (dbHelper.isGradeExists(myApp.appConstants.gradeinfo.GradeCode) && f.isDirectory()
					&& f.exists())
				isExists = true;
			else
				isExists = false;

		} catch (Exception ex) {
			isExists = false;
		}
		return isExists;
	}

	/**
	 * check the revision number is equal or not
	 * @return
	 */
	private boolean isRevisionExists() {
		// True when the server RevisionNumber equals, ignoring case, the revision stored for this
		// ProductGradeID, which means the local content is current.
		ILITUtility.log(TAG, "RevisionNumber : " + myApp.appConstants.gradeinfo.RevisionNumber);
		DBHelper dbHelper = DBHelper.getInstance(myApp, myApp.getApplicationContext());
		String gradeRevision = dbHelper.getGradeRevision(myApp.appConstants.gradeinfo.ProductGradeID);
		return myApp.appConstants.gradeinfo.RevisionNumber.equalsIgnoreCase(gradeRevision);
	}

	protected void prepairPostGradeTask() {

		track = 1;
		// Three outcomes: current content opens the student activity at once; stale content is
		// deleted on a worker thread and downloaded again; missing content is queued directly.
		if (isContentExists()) {
			if (isRevisionExists()) {
				DBHelper dbHelper = DBHelper.getInstance(myApp, myApp.getApplicationContext());
				JSONObject classCacheStatus = dbHelper
						.getClassRevisonAndCacheTimeStamp(myApp.appConstants.lmgperson.getClassInfo().getClassID());
				// A cache status row is written only if the class has none or the row lacks
				// ClassRevisionNO.
				if (classCacheStatus == null || !classCacheStatus.has("ClassRevisionNO")) {
					dbHelper.insertIntoCacheStatusWithGradeVersion(myApp.appConstants.lmgperson.getClassInfo()
							.getClassID(), myApp.appConstants.gradeinfo.ProductGradeID,
							myApp.appConstants.gradeinfo.RevisionNumber, myApp.appConstants.lmgperson.getClassInfo()
									.getClassrevisionnumber());
				}
				StartStudentAcivity();
				enableLoginInterface(true);
			} else {
				// File deletion runs off the UI thread; createDownlaodList posts its own work to
				// the UI thread, so it can be called from here.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						deleteGradeInfo();
						createDownlaodList();

					}
				});
				t.start();
			}
		} else {
			createDownlaodList();
		}
		// The district overlay is hidden in every branch, right after the work has been started.
		prg_lay1.setVisibility(View.GONE);
	}

	/**
	 * Delete Grade Info
	 */
	private void deleteGradeInfo() {
		// Removes the grade's database rows, then its folder recursively; errors are only logged.
		DBHelper dbHelper = DBHelper.getInstance(myApp, getApplicationContext());
		try {
			dbHelper.deleteGradeInfo(myApp.appConstants.gradeinfo.GradeCode);
			File f = new File(myApp.appConstants.location + "/" + myApp.appConstants.productAssignmentFolderPath + "/"
					+ myApp.appConstants.gradeinfo.GradeCode);
			if (f.exists() && f.isDirectory())
				ILITUtility.DeleteRecursive(f.getAbsoluteFile());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void enableLoginInterface(boolean flag) {
		// The first visibility call is always overridden by the branch below: true unlocks the
		// form and hides prg_lay, and false locks it, shows the progress text and shows prg_lay.
		prg_lay.setVisibility(View.VISIBLE);
		loginButton.setEnabled(flag);
		userNameEditText.setEnabled(flag);
		passwordEditText.setEnabled(flag);
		autoCompleteText.setStatus(flag);
		infoButtonView.setEnabled(flag);
		if (flag) {
			loginButton.setText(R.string.login_text);
			prg_lay.setVisibility(View.GONE);
		} else {
			loginButton.setText(R.string.user_login_msg);
			prg_lay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Item being downloaded or extracted; it is cleared at the start of every startDownloadContent
	 * call and read by UnzipTask and TaskHandler case 3.
	 */
	private DownloadItem downloaditem;
	private int track = -1;
	int image = 0;
	private String qpath;

	/**
	 * This create the list of downloading available content for the
	 * downloading.
	 */
	private void createDownlaodList() {
		// Builds the queue on the UI thread. Foreground items come first: grade json (track 1),
		// images (3), library json (4) and library images (5); background audio (2) and video (0)
		// follow. Empty URLs are skipped.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myApp.urlQueue = new QueueDS<DownloadItem>();
				boolean isBackground = false;
				if (!myApp.appConstants.gradeinfo.JsonZipURL.trim().isEmpty())
					myApp.urlQueue.push(new DownloadItem(myApp.appConstants.gradeinfo.JsonZipURL, 1, "json.zip", isBackground));
				
				if (!myApp.appConstants.gradeinfo.ImageZipURL.trim().isEmpty())
					myApp.urlQueue.push(new DownloadItem(myApp.appConstants.gradeinfo.ImageZipURL, 3, "image.zip", isBackground));
			
				//Add Library Json Zip
				if (!myApp.appConstants.gradeinfo.LibraryJsonZipURL.trim().isEmpty()) {
					myApp.urlQueue.push(new DownloadItem(myApp.appConstants.gradeinfo.LibraryJsonZipURL,
							4, "json.zip", isBackground));
				}
				
				//Above this line files are needed during loading time. So these will be downloaded first
				
				//Add Library Image Zip
				try {
					// LibraryImageZipURL may hold several comma-separated URLs, and each non-empty
					// one is queued; any exception here only skips the library images.
					String[] imgUrls = myApp.appConstants.gradeinfo.LibraryImageZipURL.split(",");
					for (String lis : imgUrls) {
						if (!lis.trim().isEmpty()) {
							myApp.urlQueue.push(new DownloadItem(lis, 5,"image.zip", isBackground));
						}
					}
				}catch (Exception e) {
				}
				
				//Below this line files are not needed while loading. So these will be downloaded after all
				isBackground = true;
				if (!myApp.appConstants.gradeinfo.AudioZipURL.trim().isEmpty())
					myApp.urlQueue.push(new DownloadItem(myApp.appConstants.gradeinfo.AudioZipURL, 2, "audio.zip", isBackground));
				if (!myApp.appConstants.gradeinfo.VideoZipURL.trim().isEmpty())
					myApp.urlQueue.push(new DownloadItem(myApp.appConstants.gradeinfo.VideoZipURL, 0, "video.zip", isBackground));
				
				download_st = System.currentTimeMillis();
				startDownloadContent();
			}
		});
	}

	/**
	 * Background download items collected while the foreground queue is
	 * processed; they are saved to disk once the queue is empty.
	 */
	QueueDS<DownloadItem> qback = new QueueDS<DownloadItem>();

	public void startDownloadContent() {
		// Each call pops one item. A background item goes to qback and the method calls itself for
		// the next one; a foreground item starts a DownloadTask, whose chain comes back here
		// through TaskHandler message 4. Queue [json, image, audio] downloads json, then image,
		// then moves audio to qback and finishes.
		downloaditem = null;
		if (stateObject == null) {
			stateObject = new StateObject();
		}
		
		// Empty queue: every foreground file is in place, so the login completes here.
		if (myApp.urlQueue.size() == 0) {
			// all foreground files are downloaded
			
			qpath = "BKGDownlaodQ" + myApp.appConstants.lmgperson.getClassInfo().getClassID() + "_" + myApp.appConstants.lmgperson.getClassInfo()
					.getProductCode() + ".png";
			// Background items go back into urlQueue, which is saved to disk under a name built
			// from the class ID and product code.
			while (qback.size() > 0) {
				DownloadItem dItem = qback.pop();
				myApp.urlQueue.push(dItem);
				
			}
			try {
				myApp.urlQueue.SaveToDisk(this, qpath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// Logs every foreground URL as one FGDownload entry timed from download_st, then
			// clears the list for the next run.
			ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(
					VerbIDs.FGDownload, "", myApp.appConstants.downURLFirstTime, download_st,
					System.currentTimeMillis(), ILITEventLogger.LOGType.SYSTEM);
			ILITUtility.log("Download First Time URL", myApp.appConstants.downURLFirstTime);
			myApp.appConstants.downURLFirstTime = "";

			// Records the grade revision for this class, updating the existing cache status row or
			// inserting a new one.
			if (DBHelper.getInstance(myApp, getApplicationContext()).hasRecordInCacheStatus(
					myApp.appConstants.lmgperson.getClassInfo().getClassID())) {
				DBHelper
						.getInstance(myApp, getApplicationContext())
						.updateCacheStatusWithGradeRevision(
								myApp.appConstants.gradeinfo.RevisionNumber);
			} else {
				DBHelper.getInstance(myApp, getApplicationContext())
						.insertGradeRevisionInCacheStatus(
								myApp.appConstants.lmgperson.getClassInfo().getClassID(),
								myApp.appConstants.gradeinfo.ProductGradeID,
								myApp.appConstants.gradeinfo.RevisionNumber,
								myApp.appConstants.lmgperson.getClassInfo().getClassrevisionnumber());
			}

			StartStudentAcivity();
			enableLoginInterface(true);
			qback.clear();
			return;
		}
		downloaditem = myApp.urlQueue.pop();
		if (downloaditem.isBackground) {
			qback.push(downloaditem);
			startDownloadContent();
		} else {
			new DownloadTask().execute(downloaditem.url, downloaditem.filename, downloaditem.displayName);
		}
	}

	/**
	 * Start Student Activity / Main Activity
	 */
	private void StartStudentAcivity() {
		// Passes the deployment option and user name as extras; setStaticConstants runs before the
		// activity starts.
		Intent intent = new Intent(this, ILITStudentActivity.class);
		intent.putExtra("currentDeploymentOption", currentDeploymentOption);
		intent.putExtra("userName", userName);
		setStaticConstants();
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void setCustomGA() {
		// Sends an app view hit to the Google Analytics tracker with four custom dimensions:
		// district ID, class name, full name and role.
		ILITStudentApplication.getGATracker().send(
				MapBuilder.createAppView()
				.set("&cd", "DEFAULT")
				.set(Fields.customDimension(1), myApp.appConstants.lmgperson.getDistrictID())
				.set(Fields.customDimension(2), myApp.appConstants.lmgperson.getClassInfo().getClassName())
				.set(Fields.customDimension(3), myApp.appConstants.lmgperson.getUserFullName())
				.set(Fields.customDimension(4), myApp.appConstants.lmgperson.getUserRole()).build());
	}

	@Override
	protected void onStop() {
		if (progressDialog != null)
			progressDialog.dismiss();
		// Saves the flags here too, so stateObject holds current values even without a
		// configuration change.
		if (stateObject != null) {
			stateObject.setDownloading(isDownloading);
			stateObject.setExtracting(isExtracting);
		}
		super.onStop();
		if (alertDialog != null)
			alertDialog.dismiss();
	}

	@Override
	protected void onResume() {
		// The fields are cleared only while the form is enabled, so a login in progress keeps its
		// values; a token is requested on every resume.
		if (loginButton.isEnabled()) {
			userNameEditText.setText("");
			passwordEditText.setText("");
			userNameEditText.requestFocus();
		}
		super.onResume();
		getServiceToken();
	}

	public void updateDownloadProgress(String value) {
		downloadprogress.setText("Downloading App.zip " + value);
	}

	private void checkAppZipVersion() {

		// Downloads the app zip when the stored revision is lower than the server's (stored "12",
		// server 13), or when nothing is stored and the server revision is above 0; stored "13"
		// with server 13 goes straight to grade details.
		String appRevision = ILITUtility.ReadPrference(myApp, "APP_VERSION");
		
		if (!appRevision.equalsIgnoreCase("") && (Integer.parseInt(appRevision) < myApp.appConstants.lmgperson.getAppZipRevisionNo())) {

			appZipStartTime = System.currentTimeMillis();

			ILITAppZipManager.getInstance(downloadAppHandler, this).downloadAppZip(
					myApp.appConstants.lmgperson.getAppZipUrl(),
					myApp.appConstants.location + "/tmp/");

		} else if (appRevision.equalsIgnoreCase("") && (myApp.appConstants.lmgperson.getAppZipRevisionNo() > 0)) {
			appZipStartTime = System.currentTimeMillis();

			ILITAppZipManager.getInstance(downloadAppHandler, this).downloadAppZip(
					myApp.appConstants.lmgperson.getAppZipUrl(),
					myApp.appConstants.location + "/tmp/");
		} else {
			getGradeInfoInDetail();
		}

	}

	/**
	 * Checking Class Cache Revision
	 */
	private void compareClassCacheRevision() {
		// Clears the class's stored attempts and resets its cache status when the class revision
		// changed or the cache duration has passed since FirstCacheTimeStamp; a missing row or
		// field leaves the data as it is.
		DBHelper dbHelper = DBHelper.getInstance(myApp, myApp.getApplicationContext());
		JSONObject classCacheStatus = dbHelper
				.getClassRevisonAndCacheTimeStamp(myApp.appConstants.lmgperson.getClassInfo().getClassID());
		if (classCacheStatus != null) {
			if (classCacheStatus.has("ClassRevisionNO") && classCacheStatus.has("FirstCacheTimeStamp")) {
				try {
					if (Integer.parseInt(classCacheStatus.getString("ClassRevisionNO")) != Integer
							.parseInt(myApp.appConstants.lmgperson.getClassInfo().getClassrevisionnumber())) {
						dbHelper.removeAllUserAttemptDataForClassID(myApp.appConstants.lmgperson.getClassInfo()
								.getClassID());
						dbHelper.updateCacheStatusWithClassRevision(myApp.appConstants.lmgperson.getClassInfo()
								.getClassrevisionnumber(), "", "");
					} else {
						String firstCacheTimeStamp = classCacheStatus.getString("FirstCacheTimeStamp");
						if (!firstCacheTimeStamp.equalsIgnoreCase("")) {
							int interval = Integer.valueOf(myApp.appConstants.lmgperson.getClassInfo()
									.getCachedurationindays());

							// The 24L keeps the sum in long arithmetic: 30 days is 2,592,000,000
							// ms, above the int maximum. A timestamp of 1,000,000,000,000 with 30
							// days expires at 1,002,592,000,000.
							long cacheDurationInMillis = Long.valueOf(firstCacheTimeStamp) + (interval * 24L * 60 * 60
									* 1000);
							if (cacheDurationInMillis < System.currentTimeMillis()) {
								dbHelper.removeAllUserAttemptDataForClassID(myApp.appConstants.lmgperson.getClassInfo()
										.getClassID());
								dbHelper.updateCacheStatusWithClassRevision(myApp.appConstants.lmgperson.getClassInfo()
										.getClassrevisionnumber(), "", "");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "No records found in cache status for this class!");
			}
		} else {
			Log.i(TAG, "No records found in cache status for this class!");
		}
		// Runs after every outcome above, including parse errors, so the app zip check is never
		// skipped.
		checkAppZipVersion();
	}

	@Override
	public void onLoginViewResize() {
		// A resize of the login view dismisses the info popup.
		infoPopupView.dismisWindow();
	}

}
