/*
 * Builds the JSON strings that the student app hands to its web views and sends with service
 * calls, plus the file paths those payloads point to. Every builder reads shared session state
 * from the application object: the token, the signed-in person and class info, grade info and
 * storage locations. That state must be filled before any call. Most service packets share a
 * header of token, device timestamp, caller user ID and caller class ID, while the view launch
 * packets carry folder paths built from the storage location, a product folder and the grade code.
 * A caught exception is printed, and whatever was already put is still serialized and returned.
 */
package com.dranonix.ilit.utility;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.sqllite.GradeItems;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ILITMessagePackets {
	/**
	 * Returns a bare GradeItems when jsonObj is null. Otherwise grade code, revision and product
	 * code come from session state before parseME runs. The four zip-download flags are set after
	 * parsing, so the item leaves here with all four false. If parseME throws JSONException, the
	 * flags are never reset and the partly filled item is returned.
	 */
	public static GradeItems getGradeItemObject(ILITStudentApplication myApp, JSONObject jsonObj) {
		GradeItems item = new GradeItems();
		if (jsonObj != null) {
			try {
				item.setGradeCode(myApp.appConstants.gradeinfo.GradeCode);
				item.setGradeVersionNumber(myApp.appConstants.gradeinfo.RevisionNumber);
				item.setProductCode(myApp.appConstants.lmgperson.getClassInfo().getProductCode());
				item.parseME(jsonObj);
				item.setJSONZipDownload(false);
				item.setVideoZipDownload(false);
				item.setAudioZipDownload(false);
				item.setImagesZipDownload(false);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Paths are joined with "/" and end with a slash, so the page can append file names directly.
	 * For example, location "/sd", library folder "lib" and ebookID "B1" give bookPath
	 * "/sd/lib/B1/" and mediaPath "/sd/lib/media/". The catch takes any Exception, so a null
	 * person or class info stops filling at that key, but a string is still returned.
	 */
	public static String getEbookLauchPacket(ILITStudentApplication myApp, String ebookID, String currentUnit, String currentWeek, String currentRATA) {
		JSONObject ebookObj = new JSONObject();
		try {
			// root folder path
			ebookObj.put("rootFolderPath",myApp.appConstants.location + "/" + myApp.appConstants.productLibraryFolderPath + "/");
			// current grade
			ebookObj.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);
			// current book path
			ebookObj.put("bookPath",myApp.appConstants.location + "/" + myApp.appConstants.productLibraryFolderPath + "/" + ebookID + "/");
			// media path
			ebookObj.put("mediaPath",myApp.appConstants.location + "/" + myApp.appConstants.productLibraryFolderPath + "/" + "media/");
			// js path
			ebookObj.put("jsPath", getJSFilePath(myApp, "library"));
			// current unit
			ebookObj.put("currentUnit", currentUnit);
			// current week
			ebookObj.put("currentWeek", currentWeek);

			// The RATA book ID is passed through exactly as the caller gave it; this method does
			// not look it up.
			ebookObj.put("currentRataBookId", currentRATA);

			// version
			ebookObj.put("currentVersion", myApp.version);

			// application as androidapp
			ebookObj.put("appPlatform", "andrd");

			// view type
			ebookObj.put("viewType", "student");
			ebookObj.put("targetGradeCode", myApp.appConstants.lmgperson.getClassInfo().getTargetGradeCode());

			ebookObj.put("isAutoCompleteGradeAssessment", myApp.appConstants.lmgperson.IsAutoCompleteGradeAssessment);
			ebookObj.put("isAutoReadBook", myApp.appConstants.lmgperson.IsAutoReadBook);

			ebookObj.put("classStartDate", myApp.appConstants.lmgperson.getClassInfo().getClassStartDate());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ebookObj.toString();
	}

	/**
	 * Unlike getEbookLauchPacket, rootFolderPath here has no trailing slash, so "/sd" and "lib"
	 * give "/sd/lib". Code reading this value must add its own separator.
	 */
	public static String getLibraryInfo(ILITStudentApplication myApp, String lastPage, String currentEbookId) {
		JSONObject libraryObj = new JSONObject();
		try {
			// root folder path
			libraryObj.put("rootFolderPath", myApp.appConstants.location + "/" + myApp.appConstants.productLibraryFolderPath);

			// current grade
			libraryObj.put("gradeId", myApp.appConstants.gradeinfo.GradeCode);

			// media path
			libraryObj.put("mediaPath", myApp.appConstants.location + "/" + myApp.appConstants.productLibraryFolderPath  + "/" + "media/");

			// js path
			libraryObj.put("jsPath", getJSFilePath(myApp, "library"));
			// This script comes from the assignment folder under the grade code, not from the
			// library folder as jsPath does.
			libraryObj.put("gradeItemjsPath", getJSFilePath(myApp, "grade_items"));

			// The caller's last page and last-read book are echoed back so the library view can
			// restore where the student was.
			libraryObj.put("libraryView", lastPage);
			libraryObj.put("lastReadBookId", currentEbookId);

			// view type as student
			libraryObj.put("viewType", "student");

			// version
			libraryObj.put("currentVersion", myApp.version);

			// application as androidapp
			libraryObj.put("appPlatform", "andrd");
			
			//product code
			libraryObj.put("productCode", myApp.appConstants.lmgperson.getClassInfo().getProductCode());

			libraryObj.put("targetGradeCode", myApp.appConstants.lmgperson.getClassInfo().getTargetGradeCode());

			libraryObj.put("isAutoCompleteGradeAssessment", myApp.appConstants.lmgperson.IsAutoCompleteGradeAssessment);
			libraryObj.put("isAutoReadBook", myApp.appConstants.lmgperson.IsAutoReadBook);

			libraryObj.put("classStartDate", myApp.appConstants.lmgperson.getClassInfo().getClassStartDate());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return libraryObj.toString();
	}
	/**
	 * Matches names case-insensitively and returns null for any other name. With GradeCode "G6",
	 * "library" gives "/sd/lib/G6_library.js" and "grade_items" gives "/sd/asg/G6/grade_items.js".
	 * A null whichFile throws NullPointerException.
	 */
	private static String getJSFilePath(ILITStudentApplication myApp, String whichFile) {
		String filepath = null;
		if(whichFile.equalsIgnoreCase("planner")) {
			 filepath =  myApp.appConstants.location +"/" + myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode + "/" + "grade_info_detail.js";
		}else if(whichFile.equalsIgnoreCase("library")){
			filepath =  myApp.appConstants.location +"/" + myApp.appConstants.productLibraryFolderPath + "/"+ myApp.appConstants.gradeinfo.GradeCode + "_library.js";
		}else if(whichFile.equalsIgnoreCase("grade_items")){
			filepath =  myApp.appConstants.location +"/" + myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode + "/" + "grade_items.js";
		}
		return filepath;
	}
	/**
	 * "lesson" and "assignment" build the same path, location/assignment
	 * folder/grade/itemID/media/. "planner" ignores itemID and gives the grade-level media folder.
	 * Other names return null.
	 */
	public static String getMediaPath(ILITStudentApplication myApp , String whichFile , String itemID) {
		String filepath = null;
		if(whichFile.equalsIgnoreCase("planner")) {
			 filepath =  myApp.appConstants.location +"/" + myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode  + "/" +"media/";
		}else if(whichFile.equalsIgnoreCase("lesson")){
			 filepath =  myApp.appConstants.location +"/" + myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode  + "/" + itemID + "/media/";
		}else if(whichFile.equalsIgnoreCase("assignment")){
			 filepath =  myApp.appConstants.location +"/" + myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode  + "/" + itemID + "/media/";
		}

		return filepath;
	}
	/**
	 * Gives the same per-item media path as the "lesson" and "assignment" cases of getMediaPath.
	 */
	public static String getAssignmentAssetsPath(ILITStudentApplication myApp,String itemID, int type) {
		String filepath = myApp.appConstants.location +"/" + myApp.appConstants.productAssignmentFolderPath + "/"+myApp.appConstants.gradeinfo.GradeCode  + "/" + itemID + "/media/";
		return filepath;
	}
	/**
	 * Every value is sent as a string. The length is turned into text by concatenation, so 42
	 * becomes "42". The eid and i fields are fixed at "0" and the action at "complete"; only the
	 * type, length and data vary.
	 */
	public static String getCompleteSketchMessage(ILITStudentApplication myApp , String messageType , int messageLength , String dataStr) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("t", "sketche");
			obj.put("len", "" + messageLength);
			obj.put("d", dataStr);
			obj.put("eid", "0");
			obj.put("i", "0");
			obj.put("a", "complete");
			obj.put("mt", messageType);
		}catch(Exception e) {
			e.printStackTrace();
		}

		return obj.toString();

	}
	/**
	 * Both StudentID and CallerUserID are the signed-in user, so this asks for the user's own
	 * progress. The item ID is passed through DBHelper's CMStoServItemID before sending.
	 * DeviceTimeStamp here is raw System.currentTimeMillis, not ILITUtility's timestamp used
	 * further down.
	 */
	public static String getLibraryProgressPacket(ILITStudentApplication myApp,String itemID) {
		JSONObject paramObj = new JSONObject();
		
		try{
			paramObj.put("TokenID", myApp.token.TokenID);
			paramObj.put("DeviceTimeStamp", System.currentTimeMillis());
			paramObj.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
			paramObj.put("StudentID", myApp.appConstants.lmgperson.getUserID());


			paramObj.put("ItemID", DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(itemID));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return paramObj.toString();
	}

	/**
	 * Same request as getLibraryProgressPacket but without StudentID, so it is keyed only by class
	 * and item.
	 */
	public static String getLibraryProgressForClassPacket(ILITStudentApplication myApp,String itemID) {
		JSONObject paramObj = new JSONObject();

		try{
			paramObj.put("TokenID", myApp.token.TokenID);
			paramObj.put("DeviceTimeStamp", System.currentTimeMillis());
			paramObj.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
			paramObj.put("ItemID", DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(itemID));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return paramObj.toString();
	}
	
	/**
	 * StudentID comes from the argument, not the session, so progress can be saved for a student
	 * other than the caller. Word count, seconds and Lexile level are forwarded as the strings
	 * given, unchecked.
	 */
	public static String getSaveLibraryProgressPacket(ILITStudentApplication myApp, String itemID,String studentID,String progressSummary, String progressData,
	String numberOfWords,String totalNumberOfSecondsSpent,String bookLexileLevel) {
		JSONObject paramObj = new JSONObject();
		
		try{
			paramObj.put("TokenID", myApp.token.TokenID);
			paramObj.put("DeviceTimeStamp", System.currentTimeMillis());
			paramObj.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
			paramObj.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
			paramObj.put("StudentID", studentID);
			paramObj.put("ItemID", DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(itemID));
			paramObj.put("ProgressDataSummary", progressSummary);
			paramObj.put("ProgressDataDetails", progressData);
			paramObj.put("TotalNumberOfWordsRead", numberOfWords);
			paramObj.put("TotalNumberOfSecondsSpent", totalNumberOfSecondsSpent);
			paramObj.put("BookLexileLevel", bookLexileLevel);			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return paramObj.toString();
	}
	
	/**
	 * Only JSONException is caught here, so a null token or person throws to the caller instead of
	 * returning a partial packet.
	 */
	public static String getSetUserLevelPacket(ILITStudentApplication myApp, String studentID, String lexileLevel, String readingLevel) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.token.TokenID);
			params.put("DeviceTimeStamp", System.currentTimeMillis());
			params.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
			params.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
			params.put("StudentID", studentID);
			params.put("LexileLevel", lexileLevel);
			params.put("ReadingLevel", readingLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Carries only the common header; the server infers the user from the caller IDs.
	 */
	public static String getUserLevelPacket(ILITStudentApplication myApp) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.token.TokenID);
			params.put("DeviceTimeStamp", System.currentTimeMillis());
			params.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
			params.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Has no token header, which marks it as a view payload rather than a service request.
	 * serviceVersion is fixed at "v2".
	 */
	public static String getUnitDetailsPacket(ILITStudentApplication myApp, String currentUnit,String currentWeek, String currentLessonID) {
		JSONObject params = new JSONObject();
		try {
			params.put("currentUnit", currentUnit);
			params.put("currentWeek", currentWeek);
			params.put("currentLesson", currentLessonID);
			params.put("currentVersion", myApp.version);
			params.put("appPlatform", "andrd");
			params.put("serviceVersion", "v2");
			params.put("productCode", myApp.appConstants.lmgperson.getClassInfo().getProductCode());
			params.put("classStartDate",myApp.appConstants.lmgperson.getClassInfo().getClassStartDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Gives "true" for true and "false" otherwise.
	 */
	public static String convertBooleanToString(boolean value) {
		String str = "false";
		if(value) {
			str = "true";
		}
		return str;
	}

	/**
	 * Defaults to a FULL range with an empty MaxAttemptRevisionID. When DBHelper reports a delta
	 * gradebook, the highest stored revision ID is read and the range switches to DELTA, so the
	 * server can send only newer attempts. These DBHelper calls run outside the try, so their
	 * exceptions reach the caller.
	 */
	public static  String getGradebookPacket(ILITStudentApplication myApp) {
		JSONObject params = new JSONObject();
		String maxAttemptRevisionID="";
		DataRange d = DataRange.FULL;
		if(DBHelper.getInstance(myApp, myApp.getApplicationContext()).isDelataGradeBook()) {
			maxAttemptRevisionID=DBHelper.getInstance(myApp, myApp.getApplicationContext()).maxRevisionID();
			d=DataRange.DELTA;
		}
		try {
			params.put("TokenID", myApp.token.TokenID);
				params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
				params.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
				params.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
				params.put("MaxAttemptRevisionID", maxAttemptRevisionID);
				params.put("DataRangeType", d.getDataRange());
				params.put("classStartDate",myApp.appConstants.lmgperson.getClassInfo().getClassStartDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Caller class and user come from the arguments rather than the session; only the token is
	 * read from myApp.
	 */
	public static  String getTOCItemPacket(ILITStudentApplication myApp, String classID,String userID,String productgradid) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.token.TokenID);
				params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("ProductGradeID", productgradid);
			params.put("CallerClassID", classID);
			params.put("CallerUserID", userID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	/**
	 * Carries only the common header with an ILITUtility timestamp.
	 */
	public static String getClassSettingsPacket(ILITStudentApplication myApp) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.token.TokenID);
				params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
			params.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * Same header-only body as getClassSettingsPacket; the two requests differ only in which
	 * service receives them.
	 */
	public static String GetUserFeedbackforAllBooksPacket(ILITStudentApplication myApp) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.token.TokenID);
				params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
			params.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/**
	 * StudentID is set to the caller's own user ID, so recommendations are for the signed-in
	 * student.
	 */
	public static String getRecommendedBooksPacket(ILITStudentApplication myApp) {
		JSONObject params = new JSONObject();
		try {
			params.put("TokenID", myApp.token.TokenID);
				params.put("DeviceTimeStamp", ILITUtility.getCurrentTimestamp());
			params.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
			params.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
			params.put("StudentID", myApp.appConstants.lmgperson.getUserID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
}
