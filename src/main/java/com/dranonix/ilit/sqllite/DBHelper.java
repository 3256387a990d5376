/*
 * Keeps the app's local SQLite store in one file under appConstants.location. It holds four kinds
 * of data: lesson and book items of a product grade with their content-download flags, per-student
 * item attempts stored as JSON bytes, one cache-status row per class with its grade, class and
 * attempt revision markers, and a key/value cache with expiry text. Callers share one helper from
 * getInstance. Most methods scope their rows by the class, grade and product read from
 * myApp.appConstants at call time, so that state must be filled first. When no row matches, most
 * single-row reads catch and log the cursor error and return an empty string, null or false.
 * Upgrading from version 6 or older wipes three tables and the downloaded content folder, then
 * rebuilds the schema.
 */
package com.dranonix.ilit.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranonix.ilit.student.view20.ILITStudentApplication;
import com.dranonix.ilit.utility.ILITUtility;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * These constants feed the schemas and many queries, but several queries spell
	 * PRODUCT_GRADE_ITEM, CACHE_STATUS and USER_ATTEMPT_ITEM literally, so changing a constant
	 * alone does not rename those uses.
	 */
	private final String PRODUCT_GRADE_ITEM_TBL = "PRODUCT_GRADE_ITEM";
	private final String USER_ATTEMPT_TBL = "USER_ATTEMPT_ITEM";
	private final String CACHE_STATUS_TBL = "CACHE_STATUS";
	private final String CACHE_GEN = "CACHE_GEN";

	/**
	 * ITEM_ID is the primary key and holds the service item id, so inserting the same item twice
	 * makes insert return -1. The download flags default to false. The timestamp column is
	 * rewritten by updateTimeStamp and is what getOldestEntry sorts on.
	 */
	private final String PRODUCT_GRADE_TABLE_SCHEMA = "CREATE TABLE IF NOT EXISTS \"" + PRODUCT_GRADE_ITEM_TBL + "\"" + "(\"ITEM_ID\" NUMBER PRIMARY KEY," + "\"PRODUCT_GRADE_ID\" NUMBER NOT NULL," + "\"PRODUCT_CODE\" TEXT NOT NULL," + "\"GRADE_CODE\" TEXT NOT NULL," + "\"CMS_ITEM_ID\" TEXT," + "\"ITEM_TYPE\" TEXT," + "\"ITEM_SUB_TYPE\" TEXT," + "\"ITEM_ORDER_NUMBER\" INTEGER," + "\"UNIT_NUMBER\" INTEGER," + "\"WEEK_NUMBER\" INTEGER," + "\"DAY_NUMBER\" INTEGER," + "\"ITEM_SUBJECT\" TEXT," + "\"ITEM_GRADEABLE\" INTEGER," + "\"ITEM_DISPLAY_NAME\" TEXT," + "\"ITEM_LEVEL\" NUMBER," + "\"MAX_SCORE\" INTEGER," + "\"LESSON_RATA_BOOK_ITEM_ID\" TEXT," + "\"IS_SAME_GRADE\" INTEGER NOT NULL," + "\"IS_EXTRAPRACTICE\" INTEGER NOT NULL," + "\"IS_DELETED\" BOOLEAN," + "\"IS_VIDEO_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false,"
			+ "\"IS_IMAGE_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false," + "\"IS_AUDIO_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false," + "\"IS_JSON_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false," + "\"IS_BOOK_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false,"
			+ "\"TARGET_GRADE_CODE\" TEXT," + "\"ITEM_CATEGORY\" TEXT," + "\"CONTENT_DOWNLOADED_DATE\" TEXT," + "\"timestamp\" DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";

	/**
	 * IAID is the primary key, so one row exists per attempt. JSON_DATA holds the full record's
	 * JSON as bytes. IID is joined to PRODUCT_GRADE_ITEM.ITEM_ID in getGradeItem.
	 */
	private final String USER_ATTEMPT_TBL_SCHEMA = "CREATE TABLE IF NOT EXISTS \"" + USER_ATTEMPT_TBL + "\"" + "(\"IAID\" TEXT PRIMARY KEY," + "\"CLASS_ID\" TEXT NOT NULL, "
			+ "\"USER_ID\" TEXT NOT NULL," + "\"ARID\" TEXT," + "\"IID\" TEXT," + "\"STATUS\" TEXT," + "\"JSON_DATA\" BLOB," + "\"timestamp\" DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";

	/**
	 * CLASS_ID is the primary key, so a class has at most one cache-status row. A second insert
	 * for the same class returns -1, and insertCacheStatus relies on that to fall back to an
	 * update.
	 */
	private final String CACHE_STATUS_SCHEMA = "CREATE TABLE IF NOT EXISTS \"" + CACHE_STATUS_TBL + "" + "\"(\"CLASS_ID\" TEXT PRIMARY KEY NOT NULL, " + "\"PRODUCT_GRADE_ID\" NUMBER NOT NULL,"
			+ "\"UAI_CACHE_MAX_REV_ID\"  TEXT," + "\"UAI_CACHE_STATUS\" INTEGER NOT NULL DEFAULT 0," + "\"GRADE_CACHE_REVNO\" TEXT," + "\"NOTE_CACHE_MAX_REV_ID\" TEXT," + "\"NOTE_CACHE_STATUS\" INTEGER NOT NULL DEFAULT 0," + "\"CLASS_REVISION_NO\" TEXT, "
			+ "\"CACHE_TIME_STAMP\" TEXT," + "\"timestamp\" DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";

	/**
	 * KEY_ID is the primary key, so insertCacheGen cannot overwrite an existing key. Changing an
	 * existing entry goes through updateCacheGen.
	 */
	private final String CACHE_GEN_SCHEMA = "CREATE TABLE IF NOT EXISTS \"" + CACHE_GEN + "" + "\"(\"KEY_ID\" TEXT PRIMARY KEY NOT NULL, " + "\"KEY_DATA\" BLOB NOT NULL," + "\"KEY_EXPIRY_DATE\" TEXT NOT NULL," + "\"timestamp\" DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";

	private final static String DATABASE_NAME = "iSeries.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade. Only databases at version 6 or
	 * lower are reset there, so moving from 7 or 8 to 9 keeps all data unchanged.
	 */
	public final static int DATABASE_VERSION = 9;
	public static String DB_PATH;
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	public static DBHelper instance = null;
	private ILITStudentApplication myApp;
	private static final String TAG = "DBHelper";

	/**
	 * The arguments matter only on the first call. Later calls return the existing helper and
	 * ignore whatever application and context they pass.
	 */
	public static DBHelper getInstance(ILITStudentApplication myApp, Context context) {
		if (instance == null) {
			instance = new DBHelper(myApp, context);
		}
		return instance;
	}

	public DBHelper(ILITStudentApplication myApp, Context context) {
		// A name containing a path makes SQLiteOpenHelper open that file instead of one in the
		// default databases folder, so appConstants.location must be set before construction. The
		// database itself opens lazily on the first get*Database call.
		super(context, myApp.appConstants.location + "/" + DATABASE_NAME, null, DATABASE_VERSION);
		this.myApp = myApp;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every schema uses CREATE TABLE IF NOT EXISTS. That lets onUpgrade and delete() call
		// onCreate again while other tables still exist, leaving those tables and their rows
		// untouched.
		db.execSQL(PRODUCT_GRADE_TABLE_SCHEMA);

		db.execSQL(USER_ATTEMPT_TBL_SCHEMA);

		db.execSQL(CACHE_STATUS_SCHEMA);

		db.execSQL(CACHE_GEN_SCHEMA);
		ILITUtility.log(TAG, "TABLE Created : ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ILITUtility.log("DBHelper", "Version in OLd : " + oldVersion);
		ILITUtility.log("DBHelper", "Version in New : " + newVersion);
		// Example: upgrading 6→9 drops the item, cache-status and attempt tables, clears the
		// stored APP_VERSION preference, empties the content folder and recreates the schema.
		// CACHE_GEN is not dropped, so its entries survive. Upgrading 7→9 skips all of this.
		if (oldVersion <= 6) {
			db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_GRADE_ITEM_TBL);
			db.execSQL("DROP TABLE IF EXISTS " + CACHE_STATUS_TBL);
			db.execSQL("DROP TABLE IF EXISTS " + USER_ATTEMPT_TBL);
			ILITUtility.SavePrference(myApp, "APP_VERSION", "");
			// The content folder sits under external storage at
			// Android/data/<package>/iLit_Student/content. It is deleted while the item table and
			// its download flags are dropped, so no row is left marking deleted files as
			// downloaded, and the empty folder is then recreated.
			String locs = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			locs += "/Android/data/" + myApp.getPackageName() + "/iLit_Student/content";
			ILITUtility.DeleteRecursive(new File(locs));
			new File(locs).mkdirs();
			// This runs after the drops, so the three dropped tables come back empty. CACHE_GEN is
			// left as it was.
			onCreate(db);
		}
	}

	/**
	 * Maps one GradeItems object onto the PRODUCT_GRADE_ITEM columns for an insert.
	 * IS_BOOK_DOWNLOADED and timestamp are not set, so a new row gets their column defaults (false
	 * and the current time).
	 */
	private ContentValues getGradeContentValues(GradeItems rowData) {
		ContentValues cv = new ContentValues();
		cv.put("ITEM_ID", Long.valueOf(rowData.getServiceitemid()));
		cv.put("CMS_ITEM_ID", rowData.getItemID());
		cv.put("ITEM_TYPE", rowData.getItemType());
		cv.put("PRODUCT_CODE", rowData.getProductCode());

		cv.put("GRADE_CODE", rowData.getGradeCode());
		// The product grade comes from the current class info, not from the item. Each row is
		// therefore tagged with whichever product grade is active at insert time, and the later
		// lookups filter on that value.
		cv.put("PRODUCT_GRADE_ID", myApp.appConstants.lmgperson.getClassInfo().getProductGradeID());
		cv.put("IS_SAME_GRADE", rowData.getIsSameGrade());
		cv.put("ITEM_SUBJECT", rowData.getSubject());

		cv.put("IS_EXTRAPRACTICE", rowData.getIsExtraPractice());

		cv.put("ITEM_SUB_TYPE", rowData.getItemSubType());

		cv.put("ITEM_GRADEABLE", rowData.isItemGradable());
		cv.put("ITEM_DISPLAY_NAME", rowData.getItemDisplayName());
		cv.put("ITEM_ORDER_NUMBER", rowData.getItemOrderNumber());
		cv.put("UNIT_NUMBER", rowData.getUnitNumber());

		cv.put("DAY_NUMBER", rowData.getDayNumber());
		cv.put("IS_IMAGE_DOWNLOADED", rowData.IS_IMAGE_DOWNLOADED());
		cv.put("IS_VIDEO_DOWNLOADED", rowData.IS_VIDEO_DOWNLOADED());
		cv.put("IS_AUDIO_DOWNLOADED", rowData.IS_AUDIO_DOWNLOADED());

		cv.put("IS_JSON_DOWNLOADED", rowData.IS_JSON_DOWNLOADED());
		cv.put("WEEK_NUMBER", rowData.getWeekNumber());

		cv.put("LESSON_RATA_BOOK_ITEM_ID", rowData.getLessonratabookitemID());

		cv.put("ITEM_LEVEL", rowData.getLevel());

		cv.put("MAX_SCORE", rowData.getMaxScore());
		cv.put("IS_DELETED", rowData.getIsDeleted());
		cv.put("TARGET_GRADE_CODE", rowData.getTargetGradeCode());
		cv.put("ITEM_CATEGORY", rowData.getCategory());
		cv.put("CONTENT_DOWNLOADED_DATE", rowData.getContentdownloadeddate());

		return cv;
	}

	/**
	 * Upserts the grade revision and cache timestamp for a class and product grade pair. It
	 * returns 0 when it updated an existing row, the new row id when it inserted, and -1 when the
	 * insert fails. An insert fails, for example, when the class already has a row under a
	 * different product grade, because CLASS_ID alone is the key.
	 */
	public long insertGradeCache(String CLASS_ID, String PRODUCT_GRADE_ID, String GRADE_CACHE_REVNO, String CACHE_TIME_STAMP) {
		long idx = 0;
		ContentValues cv = new ContentValues();
		cv.put("GRADE_CACHE_REVNO", GRADE_CACHE_REVNO);
		cv.put("CACHE_TIME_STAMP", CACHE_TIME_STAMP);
		// This stores epoch milliseconds in the timestamp column. insertCacheStatus writes a
		// java.sql.Date string into the same column instead.
		cv.put("timestamp", System.currentTimeMillis());
		SQLiteDatabase db = getWritableDatabase();
		if (iscahceExist(CLASS_ID, PRODUCT_GRADE_ID)) {
			db.update(CACHE_STATUS_TBL, cv, "CLASS_ID=? AND PRODUCT_GRADE_ID=?", new String[] { CLASS_ID, PRODUCT_GRADE_ID });
		} else {
			cv.put("CLASS_ID", CLASS_ID);
			cv.put("PRODUCT_GRADE_ID", PRODUCT_GRADE_ID);
			idx = db.insert(CACHE_STATUS_TBL, null, cv);
		}
		return idx;
	}

	/**
	 * this method will insert one record in cache status to maintain the grade
	 * version and class revision no
	 */
	public void insertIntoCacheStatusWithGradeVersion(String classID, String pgID, String gradeVersion, String classRevision) {
		// This is a plain insert, so a second call for the same class returns -1 from insert and
		// changes nothing. The result is discarded; hasRecordInCacheStatus tells whether a row is
		// already there.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("CLASS_ID", classID);
		cv.put("PRODUCT_GRADE_ID", pgID);
		cv.put("GRADE_CACHE_REVNO", gradeVersion);
		cv.put("CLASS_REVISION_NO", classRevision);
		db.insert(CACHE_STATUS_TBL, null, cv);
	}

	/**
	 * this method will check if CACHE_STATUS has a record for the class
	 */
	public boolean hasRecordInCacheStatus(String CLASS_ID) {
		// True when any cache-status row exists for the class, whatever its product grade.
		SQLiteDatabase db = getWritableDatabase();
		String query = "SELECT * From " + CACHE_STATUS_TBL + " WHERE CLASS_ID=?";
		Cursor cursor = db.rawQuery(query, new String[] { CLASS_ID });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	public boolean iscahceExist(String CLASS_ID, String PRODUCT_GRADE_ID) {
		// Only the presence of a row matters. The two selected columns are never read.
		SQLiteDatabase db = getWritableDatabase();
		String query = "SELECT CLASS_REVISION_NO,CACHE_TIME_STAMP From " + CACHE_STATUS_TBL + " WHERE CLASS_ID=? AND PRODUCT_GRADE_ID=?";
		Cursor cursor = db.rawQuery(query, new String[] { CLASS_ID, PRODUCT_GRADE_ID });
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/**
	 * This method will update grade revision in cache status
	 */
	public void updateCacheStatusWithGradeRevision(String gradeRevision) {

		try {
			// This targets the current class from appConstants. With no row for that class nothing
			// changes, and any failure, such as missing class info, is only printed.
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("GRADE_CACHE_REVNO", gradeRevision);
			db.update(CACHE_STATUS_TBL, cv, "CLASS_ID=?", new String[] { myApp.appConstants.lmgperson.getClassInfo().getClassID() });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * this method will insert a record in cache status to maintain the grade
	 * version according to class ID
	 */
	public long insertGradeRevisionInCacheStatus(String CLASS_ID, String PRODUCT_GRADE_ID, String GRADE_CACHE_REVNO, String CLASS_REVISION_NO) {
		// Sets the cache timestamp and UAI_CACHE_MAX_REV_ID to blank. A blank max revision makes
		// isDelataGradeBook false, so the next insertCacheStatus for this class takes its
		// insert-then-update path. Returns the new row id, or -1 when the class already has a row.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("CLASS_ID", CLASS_ID);
		cv.put("PRODUCT_GRADE_ID", PRODUCT_GRADE_ID);
		cv.put("GRADE_CACHE_REVNO", GRADE_CACHE_REVNO);
		cv.put("CLASS_REVISION_NO", CLASS_REVISION_NO);
		cv.put("CACHE_TIME_STAMP", "");
		cv.put("UAI_CACHE_MAX_REV_ID", "");
		cv.put("timestamp", System.currentTimeMillis());

		return db.insert(CACHE_STATUS_TBL, null, cv);
	}

	/**
	 * Returns an empty object when the class has no row. org.json drops a key when put is given
	 * null, so a NULL column leaves ClassRevisionNO or FirstCacheTimeStamp absent instead of null.
	 */
	public JSONObject getClassRevisonAndCacheTimeStamp(String CLASS_ID) {
		SQLiteDatabase db = getWritableDatabase();
		String query = "SELECT CLASS_REVISION_NO,CACHE_TIME_STAMP From " + CACHE_STATUS_TBL + " WHERE CLASS_ID=?";
		Cursor cursor = db.rawQuery(query, new String[] { CLASS_ID });
		JSONObject responseObj = new JSONObject();
		if (cursor.moveToFirst()) {
			try {
				responseObj.put("ClassRevisionNO", cursor.getString(cursor.getColumnIndex("CLASS_REVISION_NO")));
				responseObj.put("FirstCacheTimeStamp", cursor.getString(cursor.getColumnIndex("CACHE_TIME_STAMP")));
			} catch (Exception e) {

			}
		}
		cursor.close();
		return responseObj;
	}

	public String getGradeRevision(String productGradeID) {
		String g_revision = "";
		SQLiteDatabase db = getReadableDatabase();
		// Filters on product grade only. If several classes share one product grade, the first row
		// the cursor yields is used.
		String query = "SELECT GRADE_CACHE_REVNO from " + "CACHE_STATUS where PRODUCT_GRADE_ID=?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { productGradeID });
			if (cursor != null)
				cursor.moveToFirst();

			// If moveToFirst found no row, this read throws CursorIndexOutOfBoundsException. The
			// catch below logs it and the method returns "". A NULL column returns null.
			g_revision = cursor.getString(cursor.getColumnIndex("GRADE_CACHE_REVNO"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return g_revision;
	}

	/**
	 * Returns the new row id. It returns -1 when SQLite rejects the row, for example when ITEM_ID
	 * already exists, and 0 when building or inserting the row throws.
	 */
	public long insertGradeItemValue(GradeItems rowData) {
		long tag_id = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = getGradeContentValues(rowData);
			tag_id = db.insert(PRODUCT_GRADE_ITEM_TBL, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tag_id;
	}

	/**
	 * Removes every attempt of one class and returns how many rows went.
	 */
	public long deleteUAITable(String classid) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { classid };
		return db.delete(USER_ATTEMPT_TBL, "CLASS_ID=?", args);
	}

	/**
	 * Deletes items of that grade code across all products and product grades, and returns the
	 * number of rows removed.
	 */
	public long deleteGradeInfo(String gradeCode) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = { gradeCode };
		return db.delete(PRODUCT_GRADE_ITEM_TBL, "GRADE_CODE=?", args);
	}

	/**
	 * Books are stored in the same table as lessons, so this only delegates.
	 */
	public long insertBookValue(GradeItems gt) {
		return insertGradeItemValue(gt);
	}

	/**
	 * Sets one column, named by key, to 1 or 0 on the current grade's row for itemID and
	 * productCode. The grade code and product grade both come from appConstants.gradeinfo.
	 */
	public void updateValue(String itemID, String productCode, String key, boolean value) {

		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(key, value);
			db.update(PRODUCT_GRADE_ITEM_TBL, cv, "GRADE_CODE=? AND CMS_ITEM_ID=? AND PRODUCT_CODE=? AND PRODUCT_GRADE_ID=?",
					new String[] { myApp.appConstants.gradeinfo.GradeCode, itemID, productCode, myApp.appConstants.gradeinfo.ProductGradeID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateBookValue(String bookID, String productCode, String key, boolean value) {
		updateValue(bookID, productCode, key, value);
	}

	/**
	 * Only the item table is dropped and recreated empty. Attempts, cache status and CACHE_GEN
	 * keep their rows.
	 */
	public void delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_GRADE_ITEM_TBL);
		onCreate(db);
	}

	/**
	 * key is placed into the SQL text and also used to read the result, so it must be a plain
	 * column name. Numeric and boolean columns come back as text, for example 1 becomes "1". With
	 * no row the read throws, the catch logs it, and null is returned.
	 */
	public String getPGIValue(String key, String itemID, String gradeCode, String productCode) {
		String cursor_data = null;
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT " + key + " FROM PRODUCT_GRADE_ITEM WHERE CMS_ITEM_ID=? And GRADE_CODE=? And PRODUCT_CODE=? AND PRODUCT_GRADE_ID=?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { itemID, gradeCode, productCode, myApp.appConstants.gradeinfo.ProductGradeID });
			if (cursor != null)
				cursor.moveToFirst();
			cursor_data = cursor.getString(cursor.getColumnIndex(key));

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor_data;
	}

	/**
	 * With exactly four keys, every non-null key is set. With any other count, only keys[0] is
	 * set, and zero keys throws inside the try, so nothing is written. The update reaches only the
	 * item itemID of the current grade and product. Example: ("x", "p", true, "IS_JSON_DOWNLOADED",
	 * null, "IS_IMAGE_DOWNLOADED", null) sets those two flags on item "x".
	 */
	public void updateValues(String itemID, String productCode, boolean value, String... keys) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			if (keys.length == 4) {
				if (keys[0] != null)
					cv.put(keys[0], value);
				if (keys[1] != null)
					cv.put(keys[1], value);
				if (keys[2] != null)
					cv.put(keys[2], value);
				if (keys[3] != null)
					cv.put(keys[3], value);
			} else {
				if (keys[0] != null)
					cv.put(keys[0], value);
			}

			// When every given key is null, cv is empty and SQLiteDatabase.update throws
			// IllegalArgumentException. The catch prints it and nothing is written.
			db.update(PRODUCT_GRADE_ITEM_TBL, cv, "GRADE_CODE=? AND CMS_ITEM_ID=? AND PRODUCT_CODE=? AND PRODUCT_GRADE_ID=?", new String[] { myApp.appConstants.gradeinfo.GradeCode, itemID, productCode,
					myApp.appConstants.gradeinfo.ProductGradeID });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs outside the try, so it still runs when the update above threw.
		updateTimeStamp(itemID, productCode, ILITUtility.getCurrentTimestamp());
	}

	/**
	 * Stamps one item row so getOldestEntry can order items by last use. The product grade here
	 * comes from the class info, while updateValues takes it from gradeinfo. Both methods reach
	 * the same row only when those two sources hold the same id.
	 */
	public void updateTimeStamp(String itemID, String productCode, String value) {

		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("timestamp", value);
			db.update(PRODUCT_GRADE_ITEM_TBL, cv, "GRADE_CODE=? AND CMS_ITEM_ID=? AND PRODUCT_CODE=? AND PRODUCT_GRADE_ID=?", new String[] { myApp.appConstants.gradeinfo.GradeCode, itemID,
					productCode, myApp.appConstants.lmgperson.getClassInfo().getProductGradeID() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "unit,week,day"; for example unit 2, week 3, day 4 gives "2,3,4". With no row the
	 * first read throws before anything is appended, so the result is "". A NULL number appears as
	 * the text "null".
	 */
	public String getGradeValues(String itemID, String gradeCode, String productCode) {
		StringBuilder sb = new StringBuilder();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT UNIT_NUMBER, WEEK_NUMBER, DAY_NUMBER from PRODUCT_GRADE_ITEM where CMS_ITEM_ID=? And GRADE_CODE=? And PRODUCT_CODE=? And PRODUCT_GRADE_ID=?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { itemID, gradeCode, productCode, myApp.appConstants.gradeinfo.ProductGradeID });
			if (cursor != null)
				cursor.moveToFirst();
			sb.append(cursor.getString(cursor.getColumnIndex("UNIT_NUMBER"))).append(",");
			sb.append(cursor.getString(cursor.getColumnIndex("WEEK_NUMBER"))).append(",");
			sb.append(cursor.getString(cursor.getColumnIndex("DAY_NUMBER")));

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Updates ARID and JSON_DATA for each record, matched by IAID, and never creates rows. A
	 * record missing ARID or IAID throws a JSONException and ends the loop, so records updated
	 * before it stay changed.
	 */
	public void updateUserAttempt(JSONArray userRecords) {

		try {
			SQLiteDatabase db = getWritableDatabase();
			for (int i = 0; i < userRecords.length(); i++) {

				ContentValues values = new ContentValues();
				// ARID is put as a long here but as a string in insertUserAttempt. The column's
				// TEXT affinity stores both as text, for example "12", so lookups by ARID string
				// still match.
				values.put("ARID", ((JSONObject) userRecords.get(i)).getLong("ARID"));
				values.put("JSON_DATA", ((JSONObject) userRecords.get(i)).toString().getBytes());

				db.update(USER_ATTEMPT_TBL, values, "IAID = ?", new String[] { ((JSONObject) userRecords.get(i)).getString("IAID") });

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes 1 or 0 into the column named key, only on the row matching both IAID and ARID.
	 */
	public void updateUserAttempts(String IAID, String ARID, String key, boolean value) {

		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(key, value);
			db.update(USER_ATTEMPT_TBL, cv, "IAID=? AND ARID=?", new String[] { IAID, ARID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one placeholder per comma-separated id; "a,b,c" gives " WHERE IAID in (?,?,?)". An
	 * empty string still yields one placeholder, which matches IAID ''. The column named key is
	 * read as a blob and decoded into a String.
	 */
	public ArrayList<String> getUserAttemptsByIAID(String key, String IAIDs) {
		String[] ids = IAIDs.split(",");
		String whereClause = " WHERE IAID in (?";
		for (int i = 1; i < ids.length; i++) {
			whereClause += ",?";
		}
		whereClause += ")";
		String query = "SELECT " + key + " FROM " + USER_ATTEMPT_TBL + whereClause;
		return executeQuery(query, ids, key, true);
	}

	public ArrayList<String> getAllAttemptedID(String key) {
		// Returns the column named key from every attempt row of every class, decoded from blob
		// bytes.
		String query = "SELECT " + key + " FROM " + USER_ATTEMPT_TBL;
		return executeQuery(query, key, true);
	}

	public JSONArray getAllAttemptedIDWithARID(String key) {
		// executeQueryRes reads the IAID and ARID columns, so key must select both, for example
		// "IAID, ARID" or "*". Otherwise the read fails and an empty array comes back.
		String query = "SELECT " + key + " FROM " + USER_ATTEMPT_TBL;
		return executeQueryRes(query, "IAID", "ARID");
	}

	/**
	 * Returns how many rows carry this IAID. Since IAID is the primary key the result is 0 or 1,
	 * and it is 0 when the query throws.
	 */
	public int hasRecords(String IAID) {
		String query = "SELECT ARID FROM " + USER_ATTEMPT_TBL + " WHERE IAID =?";
		SQLiteDatabase db = getWritableDatabase();
		int count = 0;

		try {
			Cursor cursor = db.rawQuery(query, new String[] { IAID });
			if (cursor != null)
				cursor.moveToFirst();
			count = cursor.getCount();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;

	}

	public void createUserAttemptsTable() {
		try {
			// IF NOT EXISTS makes this a no-op when the table is already there.
			getWritableDatabase().execSQL(USER_ATTEMPT_TBL_SCHEMA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the attempts of every class by dropping and recreating the table, then closes the
	 * database. The next get*Database call on the helper opens it again.
	 */
	public void deleteAllUserAttempts() {
		ILITUtility.log("DBHelper", "deleteAllUserAttempts:");
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + USER_ATTEMPT_TBL);
			db.execSQL(USER_ATTEMPT_TBL_SCHEMA);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * unit, week and day are written into the SQL as quoted text. SQLite converts that text to
	 * numbers when comparing with the INTEGER columns. Example: day=2 selects lessons whose
	 * DAY_NUMBER is above 2 and at most 3, ordered by week then day. An empty result gives an
	 * empty list.
	 */
	public ArrayList<String> getGradeItems(String gradeCode, int unit, int week, int day, String productCode) {
		String query = "SELECT CMS_ITEM_ID from PRODUCT_GRADE_ITEM where GRADE_CODE=? And PRODUCT_CODE=? And ITEM_TYPE='lesson' and UNIT_NUMBER='" + unit
				+ "' and WEEK_NUMBER='" + week + "' and DAY_NUMBER > '" + day + "' and DAY_NUMBER <= '" + (day + 1) + "' order by WEEK_NUMBER, DAY_NUMBER";
		return executeQuery(query, new String[] { gradeCode, productCode }, "CMS_ITEM_ID", false);
	}

	/**
	 * Picks the lesson with the smallest timestamp among those whose JSON and images are both
	 * downloaded. The list has at most one element and is empty when none qualifies.
	 */
	public ArrayList<String> getOldestEntry(String gradeCode, String productCode) {
		String query = "SELECT CMS_ITEM_ID from  PRODUCT_GRADE_ITEM where GRADE_CODE=? And PRODUCT_CODE=?"
				+ " And ITEM_TYPE='lesson' and IS_JSON_DOWNLOADED=1 and IS_IMAGE_DOWNLOADED=1 order by timestamp limit 1";
		return executeQuery(query, new String[] { gradeCode, productCode }, "CMS_ITEM_ID", false);
	}

	/**
	 * Returns the results in array of strings
	 */
	private ArrayList<String> executeQuery(String query, String column, boolean isblob) {
		// Same as the four-argument overload, with no bound arguments.
		return executeQuery(query, null, column, isblob);
	}

	/**
	 * Returns the results in array of strings, binding the given arguments
	 */
	private ArrayList<String> executeQuery(String query, String[] args, String column, boolean isblob) {
		// The do-while reads a row before testing for it. On an empty result the first read throws
		// CursorIndexOutOfBoundsException, which is caught and logged, and an empty list is
		// returned. If a later row fails, the rows read so far are kept. Blob columns are decoded
		// with the platform default charset.
		ArrayList<String> res = new ArrayList<String>();
		SQLiteDatabase readableDatabase = getReadableDatabase();
		try {
			Cursor cursor = readableDatabase.rawQuery(query, args);

			if (cursor != null)
				cursor.moveToFirst();
			do {
				if (isblob)
					res.add(new String(cursor.getBlob(cursor.getColumnIndex(column))));
				else
					res.add(cursor.getString(cursor.getColumnIndex(column)));

			} while (cursor.moveToNext());

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the results in JSON Array
	 */
	private JSONArray executeQueryRes(String query, String... columns) {
		// The first column read goes under the key "IAID" and the second under "ARID", whatever
		// the columns are called. Both are read as strings. An empty result gives an empty array,
		// in the same way as executeQuery.
		JSONArray res = new JSONArray();
		SQLiteDatabase readableDatabase = getReadableDatabase();
		try {
			Cursor cursor = readableDatabase.rawQuery(query, null);
			if (cursor != null)
				cursor.moveToFirst();
			do {
				JSONObject innerObj = new JSONObject();
				innerObj.put("IAID", cursor.getString(cursor.getColumnIndex(columns[0])));
				innerObj.put("ARID", cursor.getString(cursor.getColumnIndex(columns[1])));
				res.put(innerObj);
			} while (cursor.moveToNext());
			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * check the grade exists in the db
	 * 
	 * @param gradeCode
	 * @return
	 */
	public boolean isGradeExists(String gradeCode) {
		boolean isExists = false;
		String gradeVal = null;
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT GRADE_CODE from  PRODUCT_GRADE_ITEM where PRODUCT_CODE = ? and GRADE_CODE = ?";
		try {
			// The product code comes from the current class info, not from an argument.
			Cursor cursor = db.rawQuery(query, new String[] { myApp.appConstants.lmgperson.getClassInfo().getProductCode(), gradeCode });
			if (cursor != null)
				cursor.moveToFirst();

			gradeVal = cursor.getString(cursor.getColumnIndex("GRADE_CODE"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True only when a row matched and its code is not blank. For example, gradeCode "  " can
		// match rows but still gives false after trimming.
		if (gradeVal != null && gradeVal.trim().length() != 0)
			isExists = true;
		return isExists;
	}

	public String getName(String fname, String aiid) {
		String value = "";
		SQLiteDatabase db = getReadableDatabase();
		// fname is placed into the SQL as an expression and aliased to IDN, so the value is read
		// the same way whatever column fname names. aiid is compared with ITEM_ID, the service id.
		// Returns "" with no row and null for a NULL column.
		String query = "Select " + fname + " as IDN FROM " + " PRODUCT_GRADE_ITEM " + " where ITEM_ID=?";

		try {
			Cursor cursor = db.rawQuery(query, new String[] { aiid });
			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor.getColumnIndex("IDN"));

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	public String ServtoCMSItemID(String itemID) {
		String value = "";
		SQLiteDatabase db = getReadableDatabase();
		// Maps a service ITEM_ID to its CMS_ITEM_ID within the current grade code (from gradeinfo)
		// and the class's product code and product grade. Returns "" when nothing matches.
		String query = "SELECT  CMS_ITEM_ID  FROM PRODUCT_GRADE_ITEM WHERE ITEM_ID=? And GRADE_CODE=? And PRODUCT_CODE=? and PRODUCT_GRADE_ID= ?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { itemID, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.lmgperson.getClassInfo().getProductCode(),
					myApp.appConstants.lmgperson.getClassInfo().getProductGradeID() });

			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor.getColumnIndex("CMS_ITEM_ID"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public String CMStoServItemID(String itemID) {
		String value = "";
		SQLiteDatabase db = getReadableDatabase();
		// The reverse of ServtoCMSItemID: maps a CMS_ITEM_ID to its service ITEM_ID under the same
		// filters, returning "" when nothing matches.
		String query = "SELECT ITEM_ID  FROM PRODUCT_GRADE_ITEM WHERE CMS_ITEM_ID=? And GRADE_CODE=? And PRODUCT_CODE=? and PRODUCT_GRADE_ID= ?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { itemID, myApp.appConstants.gradeinfo.GradeCode, myApp.appConstants.lmgperson.getClassInfo().getProductCode(),
					myApp.appConstants.lmgperson.getClassInfo().getProductGradeID() });

			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor.getColumnIndex("ITEM_ID"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public boolean isDelataGradeBook() {

		boolean isdelta = false;
		// True when the current class's stored UAI_CACHE_MAX_REV_ID is non-blank. No row, NULL or
		// blank all give false. The query runs twice because maxRevisionID is called twice.
		if (maxRevisionID() != null && maxRevisionID().toString().trim().length() > 0) {
			isdelta = true;
		}
		return isdelta;
	}

	public String maxRevisionID() {
		String value = "";
		SQLiteDatabase db = getReadableDatabase();
		// Filters on the current class and product grade from appConstants. Returns "" when no row
		// exists (the read throws and is logged) and when the column is NULL.
		String query = "select UAI_CACHE_MAX_REV_ID from CACHE_STATUS where CLASS_ID=? And PRODUCT_GRADE_ID=?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { myApp.appConstants.lmgperson.getClassInfo().getClassID(), myApp.appConstants.lmgperson.getClassInfo().getProductGradeID() });
			if (cursor != null)
				cursor.moveToFirst();

			if (cursor.getString(cursor.getColumnIndex("UAI_CACHE_MAX_REV_ID")) != null) {
				value = cursor.getString(cursor.getColumnIndex("UAI_CACHE_MAX_REV_ID"));
			} else {

				value = "";
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * isDelataGradeBook looks at the class from appConstants, not the classid argument. With no
	 * delta, this inserts, and when the CLASS_ID already has a row (with a blank max revision) that
	 * row is updated instead. With a delta, the update matches the stored revision read just
	 * before the write.
	 */
	public void insertCacheStatus(String classid, String productgradeid, String gradeCache) {
		SQLiteDatabase db = getWritableDatabase();
		if (!isDelataGradeBook()) {
			ContentValues cv = new ContentValues();
			cv.put("CLASS_ID", classid);
			cv.put("PRODUCT_GRADE_ID", productgradeid);
			cv.put("UAI_CACHE_MAX_REV_ID", gradeCache);
			// java.sql.Date.toString gives only yyyy-mm-dd, so this timestamp has day precision.
			cv.put("timestamp", new Date(System.currentTimeMillis()).toString());
			if (db.insert(CACHE_STATUS_TBL, null, cv) == -1)
				db.update(CACHE_STATUS_TBL, cv, "CLASS_ID=?", new String[] { classid });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("UAI_CACHE_MAX_REV_ID", gradeCache);
			cv.put("timestamp", new Date(System.currentTimeMillis()).toString());
			// maxRevisionID is read again here. The update therefore only touches the row whose
			// stored revision equals the current one, under the given class and product grade.
			String[] clause = { classid, productgradeid, maxRevisionID() };
			db.update(CACHE_STATUS_TBL, cv, "CLASS_ID=? AND  PRODUCT_GRADE_ID=? AND UAI_CACHE_MAX_REV_ID=?", clause);
		}
	}

	/**
	 * Sets the attempt max revision for the class. When the class has no row nothing changes.
	 */
	public void updateMaxCacheStatus(String classID, String maxCacheRevision) {

		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("UAI_CACHE_MAX_REV_ID", maxCacheRevision);
			db.update(CACHE_STATUS_TBL, cv, "CLASS_ID=?", new String[] { classID });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each record is written on its own with no transaction, and a missing key throws out of the
	 * whole loop, so earlier records stay stored and later ones are skipped. A record whose IAID
	 * already exists replaces the row with that IAID.
	 */
	public void insertUserAttempt(JSONArray dbRecords, String MaxRevisionID) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv;
			for (int i = 0; i < dbRecords.length(); i++) {
				// Both branches write the same columns. An existing IAID keeps its row and has
				// every value replaced.
				if (!isRecordExist(((JSONObject) dbRecords.get(i)).getString("IAID"))) {
					cv = new ContentValues();
					cv.put("IAID", ((JSONObject) dbRecords.get(i)).getString("IAID"));
					// The class comes from appConstants, not from the record. Record keys map as
					// SID→USER_ID, ICS→STATUS and AIID→IID.
					cv.put("CLASS_ID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
					cv.put("USER_ID", ((JSONObject) dbRecords.get(i)).getString("SID"));
					cv.put("STATUS", ((JSONObject) dbRecords.get(i)).getString("ICS"));
					cv.put("ARID", ((JSONObject) dbRecords.get(i)).getString("ARID"));
					cv.put("IID", ((JSONObject) dbRecords.get(i)).getString("AIID"));
					// The whole record is stored as JSON bytes. getUserAttemptsByIAID and
					// getGradeItem read it back from this column.
					cv.put("JSON_DATA", ((JSONObject) dbRecords.get(i)).toString().getBytes());
					cv.put("timestamp", new Date(System.currentTimeMillis()).toString());
					db.insert(USER_ATTEMPT_TBL, null, cv);
					cv.clear();
				} else {
					cv = new ContentValues();
					cv.put("IAID", ((JSONObject) dbRecords.get(i)).getString("IAID"));
					cv.put("CLASS_ID", myApp.appConstants.lmgperson.getClassInfo().getClassID());
					cv.put("USER_ID", ((JSONObject) dbRecords.get(i)).getString("SID"));
					cv.put("STATUS", ((JSONObject) dbRecords.get(i)).getString("ICS"));
					cv.put("ARID", ((JSONObject) dbRecords.get(i)).getString("ARID"));
					cv.put("IID", ((JSONObject) dbRecords.get(i)).getString("AIID"));
					cv.put("JSON_DATA", ((JSONObject) dbRecords.get(i)).toString().getBytes());
					cv.put("timestamp", new Date(System.currentTimeMillis()).toString());
					String[] clause = { ((JSONObject) dbRecords.get(i)).getString("IAID") };
					db.update(USER_ATTEMPT_TBL, cv, "IAID=?", clause);
					cv.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isRecordExist(String iaid) {
		boolean exists = false;
		SQLiteDatabase db = getReadableDatabase();
		// count(1) always yields one row, even with no match, so the read below does not throw. A
		// count above 0 means the attempt exists, and any failure gives false.
		String query = "select count(1) as IC from USER_ATTEMPT_ITEM where IAID=?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { iaid });
			if (cursor != null)
				cursor.moveToFirst();

			int count = cursor.getInt(cursor.getColumnIndex("IC"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

			if (count > 0) {
				exists = true;
			}
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	public Cursor getGradeItem() {
		SQLiteDatabase db = getReadableDatabase();
		// Joins each attempt to its item by IID = ITEM_ID. It keeps only 'assigned' and 'in
		// progress' attempts of the current class and renames columns such as IAID to
		// ItemAttemptID.
		String query = "Select CMS_ITEM_ID as ItemID, ITEM_TYPE as ItemType, " + "ITEM_SUB_TYPE as ItemSubType, ITEM_DISPLAY_NAME as ItemName, TARGET_GRADE_CODE as TargetGradeCode, "
				+ "ITEM_CATEGORY as ItemCategory, IAID as ItemAttemptID,JSON_DATA from PRODUCT_GRADE_ITEM as "
				+ " PGI inner join USER_ATTEMPT_ITEM as UAI on  PGI.ITEM_ID=UAI.IID where UAI.STATUS in " + "('assigned','in progress') and UAI.CLASS_ID=?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { myApp.appConstants.lmgperson.getClassInfo().getClassID() });
			if (cursor != null)
				cursor.moveToFirst();
			// The cursor is returned open and positioned on its first row, and the caller owns it
			// and must close it. An empty result still returns a cursor; null comes back only when
			// the query throws.
			return cursor;
		} catch (android.database.CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public void removeAllUserAttemptDataForClassID(String classID) {
		ILITUtility.log("DBHelper", "deleteAllUserAttempts:");
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Unlike deleteAllUserAttempts, this keeps other classes' attempts. It also closes the
			// database, which reopens on the next get*Database call.
			db.execSQL("DELETE from " + USER_ATTEMPT_TBL + " where CLASS_ID =?", new Object[] { classID });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeAllMaxCacheRevisionFromCacheStatus() {

		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("UAI_CACHE_MAX_REV_ID", "");
			cv.put("CACHE_TIME_STAMP", "");
			// A null where clause blanks the max revision and cache timestamp of every class, so
			// isDelataGradeBook becomes false for all of them.
			db.update(CACHE_STATUS_TBL, cv, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void updateCacheStatusWithClassRevision(String classRevision, String maxCacheRevision, String cacheTimeStamp) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Stores the new class revision and blanks the attempt max revision and cache
			// timestamp of the current class. As a result, the next isDelataGradeBook call returns
			// false.
			cv.put("CLASS_REVISION_NO", classRevision);
			cv.put("UAI_CACHE_MAX_REV_ID", "");
			cv.put("CACHE_TIME_STAMP", "");
			db.update(CACHE_STATUS_TBL, cv, "CLASS_ID=?", new String[] { myApp.appConstants.lmgperson.getClassInfo().getClassID() });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * this method will update the cache time stamp in cache status
	 * 
	 * @param cacheTimestamp
	 */
	public void updateCacheTimeStampInCacheStatus(String cacheTimestamp) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("CACHE_TIME_STAMP", cacheTimestamp);
			// Only the current class's row from appConstants is changed. No row means no change.
			db.update(CACHE_STATUS_TBL, cv, "CLASS_ID=?", new String[] { myApp.appConstants.lmgperson.getClassInfo().getClassID() });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * fetching the cache data according to keyID
	 * 
	 * @param KEY_ID
	 * @return
	 */
	public JSONObject getCacheGenDataForKeyID(String KEY_ID) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT KEY_DATA From " + CACHE_GEN + " WHERE KEY_ID=?";
		JSONObject responseObj = null;
		try {
			Cursor cursor = db.rawQuery(query, new String[] { KEY_ID });
			// Returns null when the key has no row. Otherwise the object carries "key_data" with
			// the stored bytes decoded as a String; a row blanked by removeCaceheDataforKeyId
			// gives "".
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					responseObj = new JSONObject();
					try {
						responseObj.put("key_data", new String(cursor.getBlob(cursor.getColumnIndex("KEY_DATA"))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * fetching the cache data according to keyID
	 * 
	 * @param KEY_ID
	 * @return
	 */
	public JSONObject getCacheRecordsForKeyID(String KEY_ID) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * From " + CACHE_GEN + " WHERE KEY_ID=?";
		// The query runs outside the try, so an error opening or querying the database reaches the
		// caller. Only expiry and key id are returned, not the data, and null means no row.
		Cursor cursor = db.rawQuery(query, new String[] { KEY_ID });
		JSONObject responseObj = null;
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					responseObj = new JSONObject();
					try {
						responseObj.put("key_expiry_date", cursor.getString(cursor.getColumnIndex("KEY_EXPIRY_DATE")));
						responseObj.put("key_id", cursor.getString(cursor.getColumnIndex("KEY_ID")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * inserting cache data algorithm insert data in CACHE_GEN table
	 */
	public void insertCacheGen(String key_id, String timeStamp, String jsonData) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("KEY_ID", key_id);
			cv.put("KEY_EXPIRY_DATE", timeStamp);
			// Stores jsonData as bytes and timeStamp as the expiry text. For an existing KEY_ID
			// the insert returns -1 and nothing changes. A null jsonData throws, and the catch
			// prints it.
			cv.put("KEY_DATA", jsonData.getBytes());

			db.insert(CACHE_GEN, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this method will update the data to the table
	 * 
	 * @param key_id
	 * @param timeStamp
	 * @param jsonData
	 */
	public long updateCacheGen(String key_id, String timeStamp, String jsonData) {
		long status = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("KEY_EXPIRY_DATE", timeStamp);
			cv.put("KEY_DATA", jsonData.getBytes());
			// Returns the number of rows changed: 1 when the key exists, 0 when it does not, and
			// -1 when the update throws. A 0 means insertCacheGen is needed instead.
			status = db.update(CACHE_GEN, cv, "KEY_ID=?", new String[] { key_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * this method will remove cache data for key id
	 * 
	 * @param KEY_ID
	 */
	public void removeCaceheDataforKeyId(String KEY_ID) {
		try {
			SQLiteDatabase db = getWritableDatabase();

			ContentValues cv = new ContentValues();
			// The row stays and only its expiry and data become "". getCacheGenDataForKeyID still
			// finds it, and a later insertCacheGen for this key still hits the primary key, so
			// refilling goes through updateCacheGen.
			cv.put("KEY_EXPIRY_DATE", "");
			cv.put("KEY_DATA", "");
			db.update(CACHE_GEN, cv, "KEY_ID=?", new String[] { KEY_ID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
