package com.zalvivan.delcamlzandroid.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;

import java.io.File;
import java.net.URLEncoder;

public class RJDMUtils {

	public static String GA_CATEGORY_APP_LOCALE = "AppLocale";
	public static String GA_CATEGORY_TOP_MENU = "TopMenuButton";
	public static String GA_CATEGORY_FILTER = "Filter";
	public static String GA_CATEGORY_VIDEO = "Video";
	public static String GA_CATEGORY_INDUSTRY = "Industry";
	public static String GA_CATEGORY_DATA_CAPTURE = "DataCapture";

	/*
	 * Purpose: Get the extension from the given filePath Returns: File
	 * extension.
	 */
	public static String getFileExtension(String argfilePath) {
		// The result keeps the dot: "clip.mp4" gives ".mp4". The path must contain a dot, since
		// lastIndexOf returns -1 otherwise and substring(-1) throws.
		String fileExtension = argfilePath.substring(argfilePath
				.lastIndexOf("."));
		return fileExtension;
	}

	public static void sendGAEvent(String argCategory, String argAction, String argLabel, int argValue) {
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
		// DelcamLZApplication.tracker must be set up before any event is sent, or this call fails.
		DelcamLZApplication.tracker.send(eventBuilder
				.setCategory(argCategory)
				.setAction(argAction)
				.setLabel(argLabel)
				.setValue(argValue)
				.build());
	}
	
	//Purpose: test a string for NULL or blank.
	public static boolean isNullOrBlank(String inString) {
		// A whitespace-only string such as "  " also counts as blank.
		return (inString == null || inString.trim().equals(""));
	}

	//Purpose: test a string for a valid email format.
	public static final boolean isValidEmail(CharSequence target) {
		// target must be non-null because the matcher cannot take null.
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	//Purpose: \returns "1"/"0" depending on the value of argValue
	public static String convertBooleanToString(boolean argValue) {
		return (argValue ? "1" : "0");
	}

	//Purpose: \returns the value as a string, or null if the value is null
	public static String convertIntegerToString(Integer argInValue) {
		return (argInValue == null ? null : argInValue.toString());
	}

	//Purpose: \returns the value as a string, or null if the value is null
	public static String convertLongToString(Long argInValue) {
		return (argInValue == null ? null : argInValue.toString());
	}

	//Purpose: \returns the string parsed as an Integer, or null if the string is null
	public static Integer convertStringToInteger(String argInValue) {
		// A string that is not a valid integer, such as "" or "1.5", throws NumberFormatException.
		// Only null maps to null.
		return (argInValue == null ? null : new Integer(argInValue));
	}

	//Purpose: see if the file exists at the given path. If it does, delete it.
	//
	// Parameters:
	// String argLocalFilePath : The path to the local file
	// Returns: void
	public static void deleteFileIfExists(String argLocalFilePath) {
		File file = new File(argLocalFilePath);
		// A missing file just makes delete return false. Nothing is thrown and the result is
		// ignored.
		file.delete();
	}

	// Purpose: Look up the translated message for the given key in the main model.
	// Parameters:
	// 1. String argKey : translation key
	public static String getTranslatedMessage(String argKey) {
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		return sharedModel.getTranslatedMessage(argKey);
	}

	// Returns the input unchanged if it can't be encoded
	public static String escapeURLString(String argInString) {
		String outString = argInString;

		try {
			// This is form encoding, so spaces become "+": "a b&c" gives "a+b%26c".
			outString = URLEncoder.encode(argInString, "utf-8");
		} catch (Exception e) {}

		return outString;
	}

	public static Drawable getDrawableByName(Context mContext,
			String nameOfDrawable) {

		// The name is a resource name without extension. An unknown name gives id 0, and
		// getDrawable(0) then throws Resources.NotFoundException.
		int drawableResourceId = mContext.getResources().getIdentifier(
				nameOfDrawable, "drawable", mContext.getPackageName());
		Drawable myDrawable = mContext.getResources().getDrawable(
				drawableResourceId);
		return myDrawable;

	}

	public static void populateImageForCell(Context mContext,
			ImageView theImageView, String argImageName) {

		Drawable myDrawable = RJDMUtils.getDrawableByName(mContext,
				argImageName);

		theImageView.setImageDrawable(myDrawable);
	}

}
