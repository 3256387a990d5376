/*
 * Holds one content item of a grade for storage. parseME fills the item's own fields from a JSON
 * entry, while the caller supplies grade code, grade version, product code, service id and the
 * four zip-download flags through setters. Getters hand the values back unchanged, and no field is
 * checked or derived. Each field keeps its last value, so reusing an object for a second entry
 * overwrites only what the second parseME call or setter touches.
 */
package com.dranonix.ilit.sqllite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the grade's grade_items.js ({"item":[…]}), as stored in PRODUCT_GRADE_ITEM. Grade
 * code, product code and the service item id are set by the caller, not read from the entry.
 */
public class GradeItems {
	/**
	 * String fields are null until parseME or their setter runs, so an item whose grade code was
	 * never set returns null from getGradeCode.
	 */
	private String serviceitemid, itemID, itemType, productCode, gradeCode, gradeVersionNumber, subject, itemSubType, itemDisplayName;
	private String lessonratabookitemID, level, targetGradeCode, category, contentdownloadeddate;
	private int isSameGrade, isExtraPractice, itemOrderNumber, unitNumber, weekNumber, dayNumber, maxScore;
	/**
	 * Booleans start false, and the four download flags change only through their setters.
	 */
	private boolean itemGradable, isDeleted;
	private boolean jsonZipDownload, imagesZipDownload, audioZipDownload, videoZipDownload;

	/**
	 * Reads the entry's keys; "ItemID" (the CMS item id) is required, the others default to ""/0/false
	 * (IsSameGrade to 1). Grade and product code stay as set before.
	 */
	public void parseME(JSONObject item) throws JSONException {
		// Read first, so when the key is missing the JSONException leaves every other field as it
		// was.
		itemID = item.getString("ItemID");
		itemType = item.optString("ItemType", "");
		itemSubType = item.optString("ItemSubType", "");
		itemDisplayName = item.optString("ItemName", "");
		// optInt turns numeric strings and decimals into ints; for example "3" gives 3 and 2.7
		// gives 2, and anything else gives 0.
		itemOrderNumber = item.optInt("ItemOrderNumber", 0);
		unitNumber = item.optInt("UnitNumber", 0);
		weekNumber = item.optInt("WeekNumber", 0);
		dayNumber = item.optInt("DayNumber", 0);
		subject = item.optString("ItemSubject", "");
		// optBoolean takes a JSON boolean or the string "true" or "false"; any other value yields
		// false.
		itemGradable = item.optBoolean("ItemGradeable", false);
		level = item.optString("ItemLevel", "");
		maxScore = item.optInt("MaxScore", 0);
		lessonratabookitemID = item.optString("LessonRATABookItemID", "");
		// Unlike the other ints, an absent value here gives 1.
		isSameGrade = item.optInt("IsSameGrade", 1);
		isExtraPractice = item.optInt("IsExtraPractice", 0);
		isDeleted = item.optBoolean("IsDeleted", false);
		targetGradeCode = item.optString("TargetGradeCode", "");
		category = item.optString("ItemCategory", "");
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public void setGradeVersionNumber(String gradeVersionNumber) {
		this.gradeVersionNumber = gradeVersionNumber;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	/** The service id from the TOC; a missing one is stored as "null". */
	public void setServiceitemid(Integer serviceitemid) {
		// For example, 42 is stored as "42".
		this.serviceitemid = String.valueOf(serviceitemid);
	}

	public void setJSONZipDownload(boolean value) {
		jsonZipDownload = value;
	}

	public void setImagesZipDownload(boolean value) {
		imagesZipDownload = value;
	}

	public void setAudioZipDownload(boolean value) {
		audioZipDownload = value;
	}

	public void setVideoZipDownload(boolean value) {
		videoZipDownload = value;
	}

	/**
	 * Each download flag reads false until its setter has been called.
	 */
	public boolean IS_JSON_DOWNLOADED() {
		return jsonZipDownload;
	}

	public boolean IS_IMAGE_DOWNLOADED() {
		return imagesZipDownload;
	}

	public boolean IS_AUDIO_DOWNLOADED() {
		return audioZipDownload;
	}

	public boolean IS_VIDEO_DOWNLOADED() {
		return videoZipDownload;
	}

	public String getServiceitemid() {
		return serviceitemid;
	}

	public String getItemID() {
		return itemID;
	}

	public String getItemType() {
		return itemType;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public int getIsSameGrade() {
		return isSameGrade;
	}

	public String getSubject() {
		return subject;
	}

	public int getIsExtraPractice() {
		return isExtraPractice;
	}

	public String getItemSubType() {
		return itemSubType;
	}

	public boolean isItemGradable() {
		return itemGradable;
	}

	public String getItemDisplayName() {
		return itemDisplayName;
	}

	public int getItemOrderNumber() {
		return itemOrderNumber;
	}

	public int getUnitNumber() {
		return unitNumber;
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public String getLessonratabookitemID() {
		return lessonratabookitemID;
	}

	public String getLevel() {
		return level;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public String getTargetGradeCode() {
		return targetGradeCode;
	}

	public String getCategory() {
		return category;
	}

	public String getContentdownloadeddate() {
		return contentdownloadeddate;
	}
}
