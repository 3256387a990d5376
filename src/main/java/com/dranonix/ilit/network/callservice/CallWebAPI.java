package com.dranonix.ilit.network.callservice;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.dranonix.ilit.network.ContentTypeHTTP;
import com.dranonix.ilit.network.ILITHttpConnection;
import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.utility.ILITMessagePackets;

/**
 * Calls the web service. Every method posts BASE_URL + <method name> with a JSON body and calls
 * DoWork.PostdoWork exactly once on the main thread: with the response text, or, when the call
 * fails, with {"Status":<code>,"Content":null,"Error":{"ErrorCode","ErrorTechDescription",
 * "ErrorUserDescription"}}. "common" below means {TokenID, DeviceTimeStamp (long ms), CallerUserID,
 * CallerClassID} of the signed-in user; keys whose value is null are left out of a body.
 */
public class CallWebAPI {

    private ILITStudentApplication myApp;
    private Handler handler;

    public CallWebAPI(ILITStudentApplication myApp) {
        this.myApp = myApp;
    }

    public CallWebAPI(ILITStudentApplication myApp, Handler handler) {
        this.myApp = myApp;
        this.handler = handler;
    }

    // ---- login chain ----

    // body: {AppType, AppVersion, DeviceID, TokenID (current, may be ""), DeviceTimeStamp}
    public void GetServiceTokenID(Context ctx, String appType, String appVersion, String deviceID, String tokenID, DoWork dw) {
        call("GetServiceTokenID", dw, false, "AppType", appType, "AppVersion", appVersion, "DeviceID", deviceID, "TokenID", tokenID);
    }

    // body: {TokenID, DeviceTimeStamp}
    public void GetDistrictList(Context ctx, DoWork dw) {
        call("GetDistrictList", dw, false, "TokenID", myApp.token.TokenID);
    }

    /** Answers through the constructor's handler: 0 started, 2 response text, 1 error, 3 time-out, 4 no host. */
    // body: {TokenID, DeviceTimeStamp, LoginName, Password, AppVersion, AppZipVersion}
    public void ValidateLogin(Context ctx, String tokenID, String loginName, String password, String appVersion, String appZipVersion) {
        try {
            String body = fill(new JSONObject(), "TokenID", tokenID, "LoginName", loginName, "Password", password,
                    "AppVersion", appVersion, "AppZipVersion", appZipVersion).toString();
            new ILITHttpConnection(handler).post(myApp.appConstants.BASE_URL + "ValidateLogin", body, ContentTypeHTTP.JSON);
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler, ILITHttpConnection.DID_ERROR, e.toString()));
        }
    }

    // body: common
    public void ListOfAvailableCacheForProductGrades(Context ctx, DoWork dw) {
        call("ListOfAvailableCacheForProductGrades", dw, true);
    }

    // body: {TokenID, DeviceTimeStamp, CallerUserID, CallerClassID, ProductGradeID} (ids from the arguments)
    public void GetGradeInfoInDetail(Context ctx, String tokenID, String userID, String classID, String productGradeID, DoWork dw) {
        call("GetGradeInfoInDetail", dw, false, "TokenID", tokenID, "CallerUserID", userID, "CallerClassID", classID, "ProductGradeID", productGradeID);
    }

    public void GetTOCItems(Context ctx, DoWork dw, String classID, String userID, String productGradeID) {
        send("GetTOCItems", ILITMessagePackets.getTOCItemPacket(myApp, classID, userID, productGradeID), dw);
    }

    // ---- scoring ----

    // body: common + StudentResponse
    public void GetEssayFeedbackRequest(Context ctx, DoWork dw, String tokenID, String request) {
        call("GetEssayFeedbackRequest", dw, true, "TokenID", tokenID, "StudentResponse", request);
    }

    // body: common + StudentResponse, ReadingID
    public void GetEssayRequest(Context ctx, DoWork dw, String tokenID, String request, String readingID) {
        call("GetEssayRequest", dw, true, "TokenID", tokenID, "StudentResponse", request, "ReadingID", readingID);
    }

    // body: common + StudentResponse, ReadingID
    public void GetScoreSummaryRequest(Context ctx, DoWork dw, String tokenID, String request, String readingID) {
        call("GetScoreSummaryRequest", dw, true, "TokenID", tokenID, "StudentResponse", request, "ReadingID", readingID);
    }

    // body: common + StudentResponse, ReadingID
    public void GetScoreSummaryFeedBackRequest(Context ctx, DoWork dw, String tokenID, String request, String readingID) {
        call("GetScoreSummaryFeedBackRequest", dw, true, "TokenID", tokenID, "StudentResponse", request, "ReadingID", readingID);
    }

    // body: common + StudentResponse, ReadingID, ParagraphType
    public void GetParagraphFeedbackRequest(Context ctx, DoWork dw, String tokenID, String request, String readingID, String paragraphType) {
        call("GetParagraphFeedbackRequest", dw, true, "TokenID", tokenID, "StudentResponse", request, "ReadingID", readingID, "ParagraphType", paragraphType);
    }

    /**
     * Uploads the recording itself as JSON (Content-Type application/json), not multipart:
     * body: common + FileName (the name to keep it under), FileData (the file's bytes, Base64, no line breaks).
     */
    public void SaveAudio(Context ctx, DoWork dw, String filePath, String fileName) {
        String data;
        try {
            File file = new File(filePath);
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            for (int n = 0; n < bytes.length; ) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) break;
                n += r;
            }
            in.close();
            data = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            deliver(dw, ILITHttpConnection.DID_ERROR, e.toString());
            return;
        }
        call("SaveAudio", dw, true, "FileName", fileName, "FileData", data);
    }

    // body: common + TestInstanceID, ItemType, Version, ContentName, ContentURL
    public void OralfluencySubmitScoreRequest(Context ctx, DoWork dw, String testInstanceID, String itemType, String version, String contentName, String contentURL) {
        call("OralfluencySubmitScoreRequest", dw, true, "TestInstanceID", testInstanceID, "ItemType", itemType, "Version", version,
                "ContentName", contentName, "ContentURL", contentURL);
    }

    // body: common
    public void OralfluencyReservation(Context ctx, DoWork dw) {
        call("OralfluencyReservation", dw, true);
    }

    // ---- class and settings ----

    // body: common
    public void GetBuzzCmtDetails(Context ctx, DoWork dw) {
        call("GetBuzzCmtDetails", dw, true);
    }

    // body: common
    public void GetUserSettings(Context ctx, DoWork dw) {
        call("GetUserSettings", dw, true);
    }

    // body: common + PersonalSettings
    public void SaveUserSettings(Context ctx, DoWork dw, String personalSettings) {
        call("SaveUserSettings", dw, true, "PersonalSettings", personalSettings);
    }

    public void GetClassSettings(Context ctx, DoWork dw) {
        send("GetClassSettings", ILITMessagePackets.getClassSettingsPacket(myApp), dw);
    }

    // body: common
    public void GetCurrentWeekForClass(Context ctx, DoWork dw) {
        call("GetCurrentWeekForClass", dw, true);
    }

    // body: common (MediaFullUrl etc. come from the class status)
    public void GetProjectionData(Context ctx, DoWork dw) {
        call("GetProjectionData", dw, true);
    }

    // body: common + ScribbleIDs
    public void GetScribbleData(Context ctx, DoWork dw, String scribbleIDs) {
        call("GetScribbleData", dw, true, "ScribbleIDs", scribbleIDs);
    }

    // body: common + ItemID (service item id), Answer (option letter "A", "B", ...)
    public void SaveSurveyAnswer(Context ctx, DoWork dw, String itemID, String answer) {
        call("SaveSurveyAnswer", dw, true, "ItemID", itemID, "Answer", answer);
    }

    // body: common
    public void Logout(Context ctx, DoWork dw) {
        call("Logout", dw, true);
    }

    /** The caller builds the whole body: {TokenID, DeviceTimeStamp, CallerAppType, LogDetails}. */
    public void SetBulkLog(JSONObject bulkLog, DoWork dw) {
        send("SetBulkLog", bulkLog.toString(), dw);
    }

    // ---- library ----

    // body: common (TokenID, CallerUserID, CallerClassID from the arguments)
    public void GetCurrentBookForStudent(Context ctx, DoWork dw, String tokenID, String userID, String classID) {
        call("GetCurrentBookForStudent", dw, true, "TokenID", tokenID, "CallerUserID", userID, "CallerClassID", classID);
    }

    // body: common (TokenID, CallerUserID, CallerClassID from the arguments) + ItemID (service item id)
    public void SetCurrentBookForStudent(Context ctx, DoWork dw, String tokenID, String userID, String classID, String itemID) {
        call("SetCurrentBookForStudent", dw, true, "TokenID", tokenID, "CallerUserID", userID, "CallerClassID", classID, "ItemID", itemID);
    }

    // body: common
    public void GetLibraryProgressSummary(Context ctx, DoWork dw) {
        call("GetLibraryProgressSummary", dw, true);
    }

    public void GetLibraryProgress(Context ctx, DoWork dw, String itemID) {
        send("GetLibraryProgress", ILITMessagePackets.getLibraryProgressPacket(myApp, itemID), dw);
    }

    public void GetLibraryProgressForClass(Context ctx, DoWork dw, String tokenID, String itemID) {
        send("GetLibraryProgressForClass", ILITMessagePackets.getLibraryProgressForClassPacket(myApp, itemID), dw);
    }

    /** The caller builds the body with ILITMessagePackets.getSaveLibraryProgressPacket. */
    public void SaveLibraryProgress(Context ctx, DoWork dw, String packet) {
        send("SaveLibraryProgress", packet, dw);
    }

    public void GetUserLevel(Context ctx, DoWork dw, String tokenID, String classID, String userID) {
        send("GetUserLevel", ILITMessagePackets.getUserLevelPacket(myApp), dw);
    }

    // body: common
    public void GetIWTTotalWordCount(Context ctx, DoWork dw) {
        call("GetIWTTotalWordCount", dw, true);
    }

    // body: common + ItemID (service item id), Rating, Comments, CSVFeedbackTags
    public void SaveBookReviewFeedback(Context ctx, DoWork dw, String itemID, String rating, String comments, String csvFeedbackTags) {
        call("SaveBookReviewFeedback", dw, true, "ItemID", itemID, "Rating", rating, "Comments", comments, "CSVFeedbackTags", csvFeedbackTags);
    }

    // body: common + ItemIDs (CSV of service item ids)
    public void GetBookReviewFeedback(Context ctx, DoWork dw, String itemIDs) {
        call("GetBookReviewFeedback", dw, true, "ItemIDs", itemIDs);
    }

    public void GetUserFeedbackforAllBooks(Context ctx, DoWork dw) {
        send("GetUserFeedbackforAllBooks", ILITMessagePackets.GetUserFeedbackforAllBooksPacket(myApp), dw);
    }

    // body: common + SurveyResponseJSON, StudentInterestInventoryJSON, InventoryTerm
    public void SaveInterestInventory(Context ctx, DoWork dw, String surveyResponseJSON, String studentInterestInventoryJSON, String inventoryTerm) {
        call("SaveInterestInventory", dw, true, "SurveyResponseJSON", surveyResponseJSON,
                "StudentInterestInventoryJSON", studentInterestInventoryJSON, "InventoryTerm", inventoryTerm);
    }

    // body: common + ItemID (service item id), Action
    public void ReserveOrUnreserveBook(Context ctx, DoWork dw, String itemID, String action) {
        call("ReserveOrUnreserveBook", dw, true, "ItemID", itemID, "Action", action);
    }

    // body: common
    public void GetListOfReservedBooks(Context ctx, DoWork dw) {
        call("GetListOfReservedBooks", dw, true);
    }

    public void GetRecommendedBooks(Context ctx, DoWork dw) {
        send("GetRecommendedBooks", ILITMessagePackets.getRecommendedBooksPacket(myApp), dw);
    }

    // ---- notes ----

    // body: common + NoteType, NoteRefID (service item id, "" for none)
    public void GetNoteList(Context ctx, DoWork dw, String noteType, String noteRefID) {
        call("GetNoteList", dw, true, "NoteType", noteType, "NoteRefID", noteRefID);
    }

    // body: common + NoteID
    public void GetNoteInfo(Context ctx, DoWork dw, String noteID) {
        call("GetNoteInfo", dw, true, "NoteID", noteID);
    }

    // body: common + NoteID
    public void DeleteNote(Context ctx, DoWork dw, String noteID) {
        call("DeleteNote", dw, true, "NoteID", noteID);
    }

    // body: common + NoteID ("" for a new note), NoteType, NoteTitle, NoteText, NoteRefID (service item id, as GetNoteList asks), RefUnitNumber, RefOtherData, ShortNoteText
    public void SaveNote(Context ctx, DoWork dw, String noteID, String noteType, String noteTitle, String noteText, String noteRefID,
            String refUnitNumber, String refOtherData, String shortNoteText) {
        String servRefID = noteRefID == null || noteRefID.length() == 0 ? "" : DBHelper.getInstance(myApp, myApp.getApplicationContext()).CMStoServItemID(noteRefID);
        call("SaveNote", dw, true, "NoteID", noteID, "NoteType", noteType, "NoteTitle", noteTitle, "NoteText", noteText, "NoteRefID", servRefID,
                "RefUnitNumber", refUnitNumber, "RefOtherData", refOtherData, "ShortNoteText", shortNoteText);
    }

    // ---- gradebook and attempts ----

    public void GetGradebookForStudent(Context ctx, DoWork dw) {
        String body;
        try {
            body = ILITMessagePackets.getGradebookPacket(myApp);
        } catch (Exception e) {
            deliver(dw, ILITHttpConnection.DID_ERROR, e.toString());
            return;
        }
        send("GetGradebookForStudent", body, dw);
    }

    // body: common + ItemAttemptIDs (CSV)
    public void GetGradebookAttemptDataForStudApp(Context ctx, DoWork dw, String itemAttemptIDs) {
        call("GetGradebookAttemptDataForStudApp", dw, true, "ItemAttemptIDs", itemAttemptIDs);
    }

    // body: common + ItemAttemptID
    public void GetAttemptDataForGradeableItem(Context ctx, DoWork dw, String itemAttemptID) {
        call("GetAttemptDataForGradeableItem", dw, true, "ItemAttemptID", itemAttemptID);
    }

    // body: common + ItemID (service item id), StudentAttemptData, StudentAttemptSummary, SystemScore, FinalScore, ItemCompleted, ItemAttemptID, IsStudentScored, OralFluencyData, MaxScore
    public void SaveAttemptDataForGradeableItem(Context ctx, DoWork dw, String itemID, String studentAttemptData, String studentAttemptSummary,
            String systemScore, String finalScore, String itemCompleted, String itemAttemptID, String isStudentScored, String oralFluencyData, String maxScore) {
        call("SaveAttemptDataForGradeableItem", dw, true, "ItemID", itemID, "StudentAttemptData", studentAttemptData,
                "StudentAttemptSummary", studentAttemptSummary, "SystemScore", systemScore, "FinalScore", finalScore, "ItemCompleted", itemCompleted,
                "ItemAttemptID", itemAttemptID, "IsStudentScored", isStudentScored, "OralFluencyData", oralFluencyData, "MaxScore", maxScore);
    }

    // body: common
    public void CheckAndAssignGradeableItems(Context ctx, DoWork dw) {
        call("CheckAndAssignGradeableItems", dw, true);
    }

    // ---- class status ----

    /** Builds the class status from the whole GetClassStatus response; null when it is not a success. */
    public ClassStatus GetClassStatusParser(String response) {
        return new GetClassStatusParser().parse(response);
    }

    // ---- plumbing ----

    /** Body = DeviceTimeStamp (+ the common fields when withCommon) + the key/value pairs, which override. */
    private void call(String method, DoWork dw, boolean withCommon, String... keyValues) {
        String body;
        try {
            JSONObject obj = new JSONObject();
            obj.put("DeviceTimeStamp", System.currentTimeMillis());
            if (withCommon) {
                obj.put("TokenID", myApp.token.TokenID);
                obj.put("CallerUserID", myApp.appConstants.lmgperson.getUserID());
                obj.put("CallerClassID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
            }
            body = fill(obj, keyValues).toString();
        } catch (Exception e) {
            deliver(dw, ILITHttpConnection.DID_ERROR, e.toString());
            return;
        }
        send(method, body, dw);
    }

    private static JSONObject fill(JSONObject obj, String... keyValues) throws Exception {
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.put(keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    private void send(String method, String body, final DoWork dw) {
        Handler h = new Handler(Looper.getMainLooper()) {
            private boolean done;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ILITHttpConnection.DID_START || done) return;
                done = true;
                dw.PostdoWork(msg.what == ILITHttpConnection.DID_SUCCEED ? (String) msg.obj : errorEnvelope(msg.what, String.valueOf(msg.obj)));
            }
        };
        new ILITHttpConnection(h).post(myApp.appConstants.BASE_URL + method, body, ContentTypeHTTP.JSON);
    }

    /** Failure before any request: PostdoWork is still called once, on the main thread. */
    private void deliver(final DoWork dw, final int what, final String tech) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                dw.PostdoWork(errorEnvelope(what, tech));
            }
        });
    }

    /** Compact envelope, no quotes, slashes or backslashes in its texts, so pages can take it as it is. */
    static String errorEnvelope(int what, String tech) {
        int status = what == ILITHttpConnection.SOCKET_TIME_OUT ? 408 : what == ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION ? 503 : 500;
        String user = what == ILITHttpConnection.SOCKET_TIME_OUT ? "The server took too long to answer. Please try again."
                : what == ILITHttpConnection.HTTP_HOST_CONNECTION_EXCEPTION ? "Unable to reach the server. Please check your internet connection."
                : "Something went wrong while contacting the server. Please try again.";
        return "{\"Status\":" + status + ",\"Content\":null,\"Error\":{\"ErrorCode\":\"N000" + what + "\",\"ErrorTechDescription\":\""
                + tech.replaceAll("[^A-Za-z0-9 .,:;_()=-]", " ") + "\",\"ErrorUserDescription\":\"" + user + "\"}}";
    }
}
