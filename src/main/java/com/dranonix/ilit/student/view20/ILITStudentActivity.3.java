package com.dranonix.ilit.student.view20;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import com.dranonix.ilit.audiolib.PlayAudio;
import com.dranonix.ilit.audiolib.PlayStopEvent;
import com.dranonix.ilit.audiolib.Recorder;
import com.dranonix.ilit.audiolib.RecorderTimeOutListener;
import com.dranonix.ilit.core.GetGradeableItemsForInsStudent;
import com.dranonix.ilit.network.NetworkReceiver;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.subview.BuzzAlert;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.utility.ContentCacheManager;
import com.dranonix.ilit.utility.Converter;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.ILITMessagePackets;
import com.dranonix.ilit.utility.ILITOnDemandUnzip;
import com.dranonix.ilit.utility.ILITUtility;
import com.dranonix.ilit.utility.VerbIDs;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITStudentActivity extends StateSafeClass implements
		View.OnClickListener, ILITCustomDialogError.ILITCustomDialogErrorListener,
		NetworkReceiver.NetworkInfoListener, ILITBroadcastView.BroadcastListener,
		ILITPDFView.ILITPDFViewListener, BuzzAlert.ILITBuzzViewListener {

	private Converter convert;
	ILITWebview webView;
	String assignmentURL = "";
	private boolean isPDF = false;
	private ILITPDFView pdfView;
	private boolean isPDFBroadcast = false;
	private boolean isDownloading = false;
	private boolean isExtracting = false;
	public String currentItemId = "";
	private String currentEbookId = "";
	boolean assignmenthit = false;
	public AsyncTask currentdownloader = null;
	private String currentEbookName = null, currentEbookType = null,
			contextReferal = null, lexileLevel = null;
	private int wordCount = 0, currentEbookNumPage = 0;
	private boolean GetAssignmentSlidesInfo, GetAttempt,
			isEbookBroadcast;
	private String callbackName;

	class EbookData {
		public String ebookID = "";
		public String ebookName = "";
		public String currentEbookType = "";
		public int wordCount = 0;
		public int currentEbookNumPage = 0;

		public EbookData(String id, String name, String type, int wordCount,
				int NumPages) {
			this.currentEbookNumPage = NumPages;
			this.currentEbookType = type;
			this.wordCount = wordCount;
			this.ebookID = id;
			this.ebookName = name;
		}

	}

	private EbookData ebookpdf;
	public RelativeLayout bottomBarContainer;
	private ContentCacheManager cacheManager;
	private ILITMediaBroadcastView mediaBroadCastView;

	protected ILITOnDemandUnzip unzipTask;
	private ILITWebview webViewIFrame;
	private ILITWebview webViewMainView;
	public long itemLaunchTime, startDateTime;
	long tabstartDateTime;

	private ILITBroadcastView epubBroadcastView;
	private ClassStatus getClassStatus = null;
	private String LastView = "";
	private long frontdownloadtime = 0;

	// recorder instance
	Recorder recorder = null;
	String filepath;
	private String audioFileName;
	protected String attemptIDs;
	PlayAudio playAudio;
	protected String MaxRevisionID;

	// Dispatches a call from the embedded web page by method name and answers
	// through the matching JavaScript callback.
	private void HandleJSCall(String methodName, JSONObject jsonObject)
			throws JSONException {
		ILITUtility.log("ILITStudentActivity", "HandleJSCall => " + methodName);
		if (methodName.equalsIgnoreCase("setProcessPKT")) {
			try {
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
			String assignmentID = jsonObject.getString("assignmentId");
			String questionID = jsonObject.getString("questionId");
			String action = jsonObject.has("action") ? jsonObject
					.getString("action") : "Stop";
			String recordingItemID = DBHelper.getInstance(myApp,
					getApplicationContext()).CMStoServItemID(assignmentID);

			audioFileName = myApp.appConstants.lmgperson.getClassInfo().getClassID() + "_"
					+ myApp.appConstants.lmgperson.getUserID() + "_" + recordingItemID + "_"
					+ questionID + ".wav";
			if (action.equalsIgnoreCase("Start")) {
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
			LastView = jsonObject.getString("view");
		} else if (methodName.equalsIgnoreCase("ShowWebView")) {

			webViewMainView.setVisibility(View.INVISIBLE);
			webViewIFrame.setVisibility(View.VISIBLE);
			webView = webViewIFrame;
			String pageUrl = jsonObject.getString("pageUrl");
			webView.loadUrl("file:///" + myApp.appConstants.location + "/"
					+ myApp.appConstants.app + "/" + pageUrl);
		} else if (methodName.equalsIgnoreCase("CloseWebView")) {

			if (webView == webViewIFrame) {
				webView.loadUrl("about:blank");
			}
			webViewMainView.setVisibility(View.VISIBLE);
			webViewIFrame.setVisibility(View.INVISIBLE);
			webView = webViewMainView;
		} else if (methodName.equalsIgnoreCase("onPageLoadComplete")) {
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
							try {
								JSONObject jobj = new JSONObject((String) obj);

								MaxRevisionID = null;
								MaxRevisionID = jobj.getJSONObject("Content")
										.getString("MaxRevisionNumber");
								attemptIDs = "";
								if (jobj.getInt("Status") == 200) {
									JSONArray jarr = jobj
											.getJSONObject("Content")
											.getJSONArray("GradeBookData");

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
				GetAssignmentSlidesInfo = true;
				String itemId = jsonObject.getString("itemId");
				String itemType = jsonObject.getString("itemType");
				currentItemId = null;
				currentItemId = itemId;
				if (itemType.equalsIgnoreCase("assignment")
						|| itemType.equalsIgnoreCase("assessment")) {
					long cacheSize = cacheManager.checkCacheSize();
					ILITUtility.log("ILITStudentActivity", "CacheSize : " + cacheSize);
					if (cacheSize > myApp.appConstants.lmgperson
							.getMaxCacheSizeInMB()) {
						cacheManager.clearOldestCache();
					}
					bottomBarContainer.setVisibility(View.GONE);
					frontdownloadtime = System.currentTimeMillis();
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

				final String isAssignmentSubmitted = jsonObject.get(
						"itemComplete").toString();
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
			String lmlkey = jsonObject.getString("verbid");
			String subitemID = jsonObject.getString("itemId");
			ILITEventLogger.getInstance(myApp).setSYSLRSLogPacket(lmlkey,
					subitemID, "", 0, 0, ILITEventLogger.LOGType.LRS);
			setGoogleAnalyticsEvent(lmlkey, subitemID);
		} else if (methodName.equalsIgnoreCase("GetLibraryProgress")) {
			String itemID = jsonObject.getString("itemId");
			getLibraryProgress(itemID);
		} else if (methodName.equalsIgnoreCase("GetLibraryProgressForClass")) {
			String bookID = jsonObject.getString("itemId");
			String itemID = "";
			if (!bookID.equalsIgnoreCase("")) {
				itemID = myApp.appConstants.gradeinfo.ProductGradeID + "_" + bookID;
			}
			getLibraryProgressForClass(itemID);
		} else if (methodName.equalsIgnoreCase("SaveLibraryProgress")) {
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
			hideEpubBroadCastView();
			if (!isEbookBroadcast) {
				showHideBottomBar(true);
			}
		} else if (methodName.equalsIgnoreCase("GetUnitWeekDetails")) {
			String unitDetails = "";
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
			String itemID = DBHelper.getInstance(myApp,
					getApplicationContext()).CMStoServItemID(
					jsonObject.getString("BookID"));
			CallWebAPI callWebAPI = new CallWebAPI(myApp);
			callWebAPI.SaveBookReviewFeedback(this, new DoWork() {

				@Override
				public void PostdoWork(Object obj) {
					if (webView != null) {
						webView.loadUrl("javascript:SaveBookReviewFeedbackCallback('"
								+ obj.toString() + "')");
					}
					getLibraryProgressSummary();
				}
			}, itemID, jsonObject.getString("Rating"), jsonObject
					.getString("Comments"), jsonObject
					.getString("CSVFeedbackTags"));
		} else if (methodName.equalsIgnoreCase("GetBookReviewFeedback")) {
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
									+ response + "')");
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
			GetUserFeedbackforAllBooks();
		} else if (methodName.equalsIgnoreCase("HasKitkat")) {
			boolean isKitkat = ILITUtility.hasKitkat();
			ILITUtility.log("ILITStudentActivity", "isKitKat :: " + isKitkat);
			if (webView != null) {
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
			String base = new File(baseFolder).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
