/*
 * Turns the locally stored grade items into a JSON response. Each row of the grade-item cursor
 * from DBHelper becomes one object that combines four sources: the row's columns, the values
 * decoded from the row's JSON_DATA blob, and the current class's product code in lower case.
 * getGradebleItem wraps the resulting array in a Content, Status and Error envelope.
 */
package com.dranonix.ilit.core;

import android.database.Cursor;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.sqllite.GradeItems;
import com.dranonix.ilit.student.view20.ILITStudentApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGradeableItemsForInsStudent {

    private ILITStudentApplication myApp;

    private ArrayList<GradeItems> listGradeItem = new ArrayList<GradeItems>();

    public GetGradeableItemsForInsStudent(ILITStudentApplication myApp) {
        super();
        this.myApp = myApp;
        listGradeItem.clear();
    }

    /**
     * Walks the cursor from its first row, so an empty cursor yields an empty array. Any exception
     * while building a row drops only that row and the loop moves on. The cursor is closed once
     * the loop ends.
     */
    private JSONArray getContent() {
        DBHelper dbh = DBHelper.getInstance(myApp, myApp.getApplicationContext());
        Cursor cursor = dbh.getGradeItem();
        JSONArray content = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                try {
                    // Per-item progress values are stored as JSON in the JSON_DATA blob
                    JSONObject jData = new JSONObject(new String(cursor.getBlob(cursor
                            .getColumnIndex("JSON_DATA"))));
                    JSONObject jobj = new JSONObject();
                    jobj.put("ItemID", cursor.getString(cursor
                            .getColumnIndex("ItemID")));
                    jobj.put("ItemName", cursor.getString(cursor
                            .getColumnIndex("ItemName")));
                    jobj.put("ItemType", cursor.getString(cursor
                            .getColumnIndex("ItemType")));
                    jobj.put("ItemSubType", cursor.getString(cursor
                            .getColumnIndex("ItemSubType")));

                    jobj.put("ItemAttemptID", cursor.getString(cursor
                            .getColumnIndex("ItemAttemptID")));
                    // getString throws when a key is absent from the blob. A row whose blob lacks
                    // ICS, SS, Cmt, RAC or IADS is therefore skipped entirely.
                    jobj.put("ItemState", jData.getString("ICS"));
                    jobj.put("ItemSystemScore", jData.getString("SS"));
                    jobj.put("ItemComment", jData.getString("Cmt"));
                    jobj.put("ReassignCount", jData.getString("RAC"));
                    jobj.put("ItemProgressSummary", jData.getString("IADS"));
                    jobj.put("TargetGradeCode", cursor.getString(cursor
                            .getColumnIndex("TargetGradeCode")));
                    jobj.put("ItemCategory",cursor.getString(cursor
                            .getColumnIndex("ItemCategory")));
                    // The same product code is read again for every row. An exception here, such
                    // as one from an absent class or product code, drops the row like any other
                    // failure.
                    jobj.put("ProductCode",myApp.appConstants.lmgperson.getClassInfo().getProductCode().toLowerCase());
                    content.put(jobj);
                } catch (Exception e) {

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return content;
    }

    /**
     * Status is always 200 and Error is the literal string "null", not a JSON null. This holds
     * even when rows were skipped or the array is empty.
     */
    public JSONObject getGradebleItem() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("Content", getContent());
            jobj.put("Status", 200);
            jobj.put("Error", "null");
        } catch (Exception e) {

        }
        return jobj;
    }

}
