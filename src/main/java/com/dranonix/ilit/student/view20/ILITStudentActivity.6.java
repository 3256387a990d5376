package com.dranonix.ilit.student.view20;
import android.view.View;
import com.dranonix.ilit.network.NetworkReceiver;
import com.dranonix.ilit.network.callservice.CallWebAPI;
import com.dranonix.ilit.network.callservice.ClassStatus;
import com.dranonix.ilit.network.callservice.DoWork;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.subview.BuzzAlert;
import com.dranonix.ilit.subview.ILITCustomDialogError;
import com.dranonix.ilit.utility.ILITUtility;
import com.radaee.pdf.Document;
import com.radaee.util.PDFFileStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILITStudentActivity extends StateSafeClass implements View.OnClickListener, ILITCustomDialogError.ILITCustomDialogErrorListener, NetworkReceiver.NetworkInfoListener, ILITBroadcastView.BroadcastListener, ILITPDFView.ILITPDFViewListener, BuzzAlert.ILITBuzzViewListener
{
	public long itemLaunchTime;

	private long			currentPDFopenTime	= 0;
	ILITWebview				webView;
	String					libraryURL			= "";
	private String			currentEbookId		= "";
	private ILITPDFView		pdfView;
	private ReaderController	m_vPDF			= null;
	private Document		doc					= null;
	private PDFFileStream	stream				= null;
	private String			currentEbookName	= null;
	private String			currentEbookType	= null;
	private String			contextReferal		= null;
	private String			lexileLevel	= null;
	private EbookData		ebookpdf;
	private int				currentEbookNumPage	= 0, wordCount = 0;
	private ClassStatus		getClassStatus		= null;
	private ILITMediaBroadcastView			mediaBroadCastView;
	private JSONObject		progressDetailsObj	= null;
	private JSONObject		wordCountObj		= null;
	private int				totalWordCount;
	private int				totalTimeSpent;
	private boolean			isBroadcastWebViewLoaded			= false;
	private ArrayList<String> updateIDs = null;
	private String		totalAttemptIDs			= "";
	private long			frontdownloadtime	= 0;


	// ********** ILITMediaBroadCast Delegates ************/

	@Override
	public void parseJSONParams(String jsonStr)
	{
		this.ParseJsonParameter(jsonStr);
	};

	@Override
	public void onWebViewFinishedLoading(String url)
	{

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
		// The callback is pushed only while the broadcast view is on screen.
		if (mediaBroadCastView.isShown())
			mediaBroadCastView.loadURL("javascript:GetBroadcastInfoCallback('" + resp + "')");

	}

	private void getGradeBookAttempDataByAttemptID(String attemptIDs)
	{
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

	protected String MaxRevisionID;
	
	private void updateUserAttemptDB(JSONObject responseObj)
	{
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
						// updateIDs must already be filled by checkIfAttemptIDExistsInDB. Records
						// whose IAID is in it replace the stored row, and all others are inserted.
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
		// The cache is sent to the page and the max revision recorded even when the status is not
		// 200 or parsing failed.
		sendGradeBookDataFromCache();
		DBHelper.getInstance(myApp, getApplicationContext()).updateMaxCacheStatus(myApp.appConstants.lmgperson.getClassInfo().getClassID(),MaxRevisionID);
	}

	/**
	 * totalAttemptIDs collects every IAID the page sent, comma separated. attemptIDs collects only
	 * the IAIDs missing from the DB or stored with a different ARID. For example, page A(ARID 5)
	 * and B(ARID 3) with DB A(ARID 4) gives "A,B" to fetch and updateIDs [A].
	 */
	private void checkIfAttemptIDExistsInDB(JSONArray attemptObj)
	{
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
		// With an empty attempt cache, the cache time stamp is set to now.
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

	/**
	 * Returns true whenever the IAID is already in the DB, whatever its revision. On a revision
	 * mismatch it appends the IAID to attemptIDs and updateIDs itself, so the caller must append
	 * only on false. The comparison ignores case and stops at the first match.
	 */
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
		
		// When the page sent attempt IDs, only those are returned. Otherwise every cached attempt
		// is returned.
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
				jbj.put("CMSID", DBHelper.getInstance(myApp, getApplicationContext()).ServtoCMSItemID(jbj.getString("AIID")));
				jbj.put("IDN", DBHelper.getInstance(myApp, getApplicationContext()).getName("ITEM_DISPLAY_NAME", jbj.getString("AIID")));
				jbj.put("ISU", DBHelper.getInstance(myApp, getApplicationContext()).getName("ITEM_SUBJECT", jbj.getString("AIID")));
				
				
				// A unit, week or day value that is missing or not numeric is left out of the
				// record rather than failing it.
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

			// The JSON is URL-encoded so quotes in it cannot end the JavaScript string literal.
			// The receiving script must decode it.
			if (webView != null && respObj != null)
				webView.loadUrl("javascript:GetGradebookAttemptDataForStudAppCallback('"
						+ URLEncoder.encode(respObj.toString(), "UTF-8") + "')");

			// Cleared after sending, so a later call without IDs falls back to all cached
			// attempts.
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
	 * Both branches return bookID unchanged, and the result is used as the item ID for the
	 * progress calls.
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
		// The open time is taken before the progress request, and onPDFHide measures the session
		// from it.
		currentPDFopenTime = System.currentTimeMillis();
		
		// calling service to get last word read word by student
		String itemID = getConcatenatedBookId(currentEbookId);
		// Reset before the asynchronous call, so an empty or failed response leaves zero totals
		// and empty objects. The response overwrites them when it arrives.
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
		if (!isBroadcastStopped)
		{
			// Cleared only when the broadcast is still running. A non-null ebookpdf further down
			// means another book is queued to open once this one closes.
			ebookpdf = null;
			// The library page is reloaded only when there is no context referral or it is empty.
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
		
		if(wordCount > 0  && currentEbookNumPage > 0){
			
			// Estimate of words read. For example, 3000 words over 10 pages gives 300 per page,
			// and 5 whole minutes open gives 1500 words. Both divisions are integer divisions, so
			// a session under one minute counts 0 words.
			int wordCountPageWise = Math.round(wordCount / currentEbookNumPage); //(totalnoOfWords / totalNumberofpages)
			
			int timeFactor = Math.round((pdfCloseTime - currentPDFopenTime) / 60000); //(Time spent on pdf for how long)
			
			numberOfWordsRead = timeFactor * wordCountPageWise;
			
			// A single session never credits more words than the book has.
			numberOfWordsRead = Math.min(numberOfWordsRead, wordCount);
		}
		else{
			// Without a page count, or with a word count of 0, the whole book word count is
			// credited.
			numberOfWordsRead = wordCount;
		}
		
		totalWordCount = totalWordCount + numberOfWordsRead;
		
		// The running total is capped at the book word count, so bookCompleted in the summary
		// becomes true exactly at the cap.
		totalWordCount = Math.min(totalWordCount, wordCount);
		
		int totalTimeSpentforWordRead = (int) TimeUnit.MILLISECONDS.toSeconds((pdfCloseTime - currentPDFopenTime));
		String progressSummary = getProgressSummary();
		// getProgressDetails can change totalWordCount and totalTimeSpent while it merges the
		// per-key entry, so the summary built on the line above still holds the capped word total.
		// The save below sends the values after the merge.
		String progressDetails = getProgressDetails(numberOfWordsRead, totalTimeSpentforWordRead);

		String itemID = getConcatenatedBookId(currentEbookId);		
		saveLibraryProgress(myApp.appConstants.lmgperson.getUserID(), itemID, progressSummary, progressDetails, "" + totalWordCount, "" + totalTimeSpent, lexileLevel);
		
		// Each handle is nulled after closing, so a second hide does not close it again.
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

		if (ebookpdf != null)
		{
			currentEbookId = ebookpdf.ebookID;
			currentEbookName = ebookpdf.ebookName;
			currentEbookType = ebookpdf.currentEbookType;
			wordCount = ebookpdf.wordCount;
			currentEbookNumPage = ebookpdf.currentEbookNumPage;
			// The download timer restarts for the queued book.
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
		JSONObject wordCountDetailsObject = getWordCountDetails(numberOfWordsRead, totalNumberOfSecondsSpent);
		JSONObject detailsObj = new JSONObject();
		try
		{
			// getClassStatus must be set before a book is closed. The book is typed RATA when its
			// ID matches the class's current RATA book, ignoring case.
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
				// Unit 1, week 1 is used when the class status has no current unit.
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

	/**
	 * The key has the form unit.week.TYPE. For products starting with ilit20 it is always
	 * "1.N.TTR", where N is the class week counted from the class start date. Values are stored as
	 * "words|seconds". An Integer value holds words only, so its seconds are replaced by this
	 * session's seconds. A String without "|" is left unchanged.
	 */
	private JSONObject getWordCountDetails(int numberOfWordsRead, long totalNumberOfSecondsSpent)
	{
		String key;
		if(myApp.appConstants.lmgperson.getClassInfo().getProductCode().toLowerCase().startsWith("ilit20")){
			// Week 1 is kept when the start date is blank, does not parse as "yyyy-MM-dd
			// HH:mm:ss", or is not in the past.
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
						// Days 1 to 7 give week 1, and day 14 gives week 2. Day 15 starts week 3.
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
								totalWordCount = totalWordCount + totalNumberOfWordRead;
								wordCountObj.put(key, totalNumberOfWordRead + "|" + totalTimeSpentReading);
							}
							totalTimeSpent = (int) (totalTimeSpent + totalTimeSpentReading);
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
							totalWordCount = totalWordCount + totalNumberOfWordRead;
							wordCountObj.put(key, totalNumberOfWordRead + "|" + totalTimeSpentReading);
						}
						totalTimeSpent = (int) (totalTimeSpent + totalTimeSpentReading);					
					}
				}
				else
				{
					
					wordCountObj.put(key, numberOfWordsRead + "|" + totalNumberOfSecondsSpent);
				}
			}
			else
			{
				
				if (wordCountObj == null)
				{
					wordCountObj = new JSONObject();
				}
				wordCountObj.put(key, numberOfWordsRead + "|" + totalNumberOfSecondsSpent);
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

	@Override
	public void onNetworkStateChanges(boolean connectionStatus)
	{


	}
	
	/**
	 * Returns true only for a non-200 status with error code U1065, after showing the timeout
	 * alert. Any parse failure returns false.
	 */
	public boolean ShowInvalidTokes(String response)
	{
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

}
