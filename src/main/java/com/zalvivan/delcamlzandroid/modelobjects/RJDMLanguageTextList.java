/*
 * Holds one object's translated texts, keyed by numeric language id, for one of four text kinds:
 * video name, video description, product name or industry name. Text comes either from a JSON
 * object whose keys are language ids or from the SQLite table that matches the kind. Both loaders
 * record the kind and the owning object's id, and saveToDatabase later needs both to pick its
 * table and key. Saving writes each map entry, using a count query to choose between UPDATE and
 * INSERT. getLocalizedString returns the user's language and falls back to the English entry.
 */
package com.zalvivan.delcamlzandroid.modelobjects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvivan.delcamlzandroid.database.RJDMDBManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class RJDMLanguageTextList implements Serializable {
	
	public static boolean ONLY_ENGLISH = true;
	
	/**
	 * Compared against the map's keys, which come from JSON keys or the languageid column; English
	 * is the fallback in getLocalizedString.
	 */
	public static int LANGUAGE_ENGLISH = 1;
	public static int LANGUAGE_RUSSIAN = 2;
	public static int LANGUAGE_FRENCH = 3;
	public static int LANGUAGE_GERMAN = 4;
	public static int LANGUAGE_JAPANESE = 5;
	public static int LANGUAGE_POLISH = 6;
	public static int LANGUAGE_ITALIAN = 7;
	public static int LANGUAGE_SPANISH = 8;
	public static int LANGUAGE_PORTUGUESE = 9;
	public static int LANGUAGE_HUNGARIAN = 10;
	public static int LANGUAGE_CZECH = 11;
	public static int LANGUAGE_KOREAN = 12;
	public static int LANGUAGE_TAIWANESE = 13;
	public static int LANGUAGE_CHINESE = 14;
	public static int LANGUAGE_DANISH = 15;
	public static int LANGUAGE_TURKISH = 16;
	
	/**
	 * Text kinds. They pick the JSON layout in loadFromJSON and the table in loadFromDatabase and
	 * saveToDatabase.
	 */
	public static int NAME_TYPE_VIDEO_NAME = 1;
	public static int NAME_TYPE_VIDEO_DESCRIPTION = 2;
	public static int NAME_TYPE_PRODUCT_NAME = 3;
	public static int NAME_TYPE_INDUSTRY_NAME = 4;
	
	/**
	 * Language id to text. put replaces, so a repeated id keeps the last text loaded, and loading
	 * again adds to the map without clearing it.
	 */
	public HashMap<Integer, String> languageStrings = new HashMap<Integer, String>();
	
	/**
	 * Set by both loaders and used as the owner key bound in loadGeneric and saveToDatabase.
	 */
	private String idOfBaseObject;
	private int typeOfName;
	
	/**
	 * Creates an instance and fills it with loadFromJSON. Parse failures are only logged, so the
	 * result may be partial or empty.
	 */
	public static RJDMLanguageTextList loadFromJSONStatic(JSONObject argJsonDictionary, int argNameType, String argBaseObjectId) {
		
		RJDMLanguageTextList returnValue;
		
		returnValue = new RJDMLanguageTextList();
		
		returnValue.loadFromJSON(argJsonDictionary, argNameType, argBaseObjectId);
		
		return returnValue;
	}
	
	/**
	 * Example: with the map {1:"Mill", 3:"Fraise"}, user code 3 gives "Fraise" and user code 5
	 * gives "Mill". If neither the user's language nor English is present, get returns null.
	 */
	public String getLocalizedString() {
		
		RJDMDelcamModel sharedModel;
		int userLang;
		Integer key;
		String languageText;
		
		sharedModel = RJDMDelcamModel.getMainManager();
		
		userLang = sharedModel.findUserLanguageCode();
		
		key = new Integer(userLang);
		
		if (languageStrings.containsKey(key))
			languageText = languageStrings.get(key);
		else
			languageText = languageStrings.get(LANGUAGE_ENGLISH);
		
		return languageText;
	}
	
	/**
	 * Video kinds nest an object under each language key and read its name or description field;
	 * the other kinds store the text directly as the key's value. Any exception, such as a missing
	 * field, ends the loop, but entries put before it stay in the map.
	 */
	public void loadFromJSON(JSONObject argJsonDictionary, int argNameType, String argBaseObjectId) {
		
		Iterator<String> allKeys;
		
		try {
			
			typeOfName = argNameType;
			idOfBaseObject = argBaseObjectId;
			
			allKeys = argJsonDictionary.keys();

			for(; allKeys.hasNext(); ) {
			
				String oneKey;

				oneKey = allKeys.next();
			
				// Keys must be decimal language ids. A non-numeric key throws
				// NumberFormatException, which skips every key after it.
				int languageid = Integer.parseInt(oneKey);
				
				String languageText;
				
				if (argNameType == RJDMLanguageTextList.NAME_TYPE_VIDEO_DESCRIPTION || 
						argNameType == RJDMLanguageTextList.NAME_TYPE_VIDEO_NAME) {
					JSONObject videoTranslationObject;
					
					videoTranslationObject = argJsonDictionary.getJSONObject(oneKey);
					
					if (argNameType == RJDMLanguageTextList.NAME_TYPE_VIDEO_DESCRIPTION)
						languageText = videoTranslationObject.getString(RJDMDelcamModel.JSON_VIDEO_DESCRIPTION);
					else
						languageText = videoTranslationObject.getString(RJDMDelcamModel.JSON_VIDEO_NAME);
					
				} else
					languageText = argJsonDictionary.getString(oneKey);

				languageStrings.put(languageid, languageText);
			}

		} catch (Exception e) {
			
			Log.e("RJDMLanguageTextList.loadFromJSON", argNameType + ", Exception = " + e.getMessage());
			
		}
	}
	
	/**
	 * The kind and id are stored first because loadGeneric binds idOfBaseObject. An unknown kind
	 * loads nothing.
	 */
	public void loadFromDatabase(SQLiteDatabase argDatabase, String argBaseObjectId, int argTypeOfName) {
		
		typeOfName = argTypeOfName;
		idOfBaseObject = argBaseObjectId;
		
		if (argTypeOfName == RJDMLanguageTextList.NAME_TYPE_VIDEO_NAME)
			loadVideoNames(argDatabase);
		else if (argTypeOfName == RJDMLanguageTextList.NAME_TYPE_VIDEO_DESCRIPTION)
			loadVideoDescriptions(argDatabase);
		else if (argTypeOfName == RJDMLanguageTextList.NAME_TYPE_PRODUCT_NAME)
			loadProductNames(argDatabase);
		else if (argTypeOfName == RJDMLanguageTextList.NAME_TYPE_INDUSTRY_NAME)
			loadIndustryNames(argDatabase);
		
	}
	
	private void loadVideoNames(SQLiteDatabase argDatabase) {
		
		String sql;
		
		sql = "SELECT languageid, translatetext FROM videoname WHERE videoid = ?";
		loadGeneric(argDatabase, sql);
	}
	
	private void loadVideoDescriptions(SQLiteDatabase argDatabase) {
		
		String sql;
		
		sql = "SELECT languageid, translatetext FROM videodescription WHERE videoid = ?";
		loadGeneric(argDatabase, sql);
	}
	
	private void loadProductNames(SQLiteDatabase argDatabase) {
		
		String sql;
		
		sql = "SELECT languageid, translatetext FROM productname WHERE productid = ?";
		loadGeneric(argDatabase, sql);
	}
	
	private void loadIndustryNames(SQLiteDatabase argDatabase) {
		
		String sql;
		
		sql = "SELECT languageid, translatetext FROM industryname WHERE industryid = ?";
		loadGeneric(argDatabase, sql);
	}
	
	/**
	 * Each query takes the owner id as its only argument and yields languageid and translatetext.
	 * A row that fails to read is logged and skipped, and the loop goes on to the next row.
	 */
	private void loadGeneric(SQLiteDatabase argDatabase, String argSQL) {
		
		String[] args;
		Cursor crs;
		
		args = new String[]{ idOfBaseObject };
		crs = argDatabase.rawQuery(argSQL, args);
		
		if(crs != null) {
			
			crs.moveToFirst();
		    
			do {

				try {

					int languageid;
					String languageText;

					languageid = RJDMDBManager.getColumnAsInteger(crs, "languageid");
					languageText = RJDMDBManager.getColumnAsString(crs, "translatetext");
					
					languageStrings.put(languageid, languageText);
					
				} catch (Exception e) {

					Log.e("RJDMLanguageTextList.loadGeneric", "Exception Loading text: " + e.getMessage());

				}

			} while (crs.moveToNext());
		    
			crs.close();
		}
		
	}
	
	/**
	 * argSQL must take two placeholders, the object key and then the language id, and return a
	 * column named counter. The method returns true when the count is above zero. On a read error
	 * it logs and returns false, which makes the caller insert.
	 */
	public boolean isTextAlreadyInDB(SQLiteDatabase argDatabase, String argSQL, String argBaseObjectKey, int argLanguageId) {
	
		boolean returnValue;
		Cursor crs;
		String[] args;
		
		returnValue = false;
		
		args = new String[]{ argBaseObjectKey, new Integer(argLanguageId).toString() };
		crs = argDatabase.rawQuery(argSQL, args);
		
		if(crs != null) {
			
			crs.moveToFirst();
			
			try {
				
				int numberOfRows;
				
				numberOfRows = RJDMDBManager.getColumnAsInteger(crs, "counter");
				
				if (numberOfRows > 0) {
					
					returnValue = true;
				}
					
				
			} catch (Exception e) {
				
				Log.e("RJDMLanguageTextList.isTextAlreadyInDB", "Exception running query: " + e.getMessage());
				
			}
			
			crs.close();
		}
		
		return returnValue;
	}
	
	/**
	 * Chooses three statements by text kind, then decides per map entry whether to update or
	 * insert. The bind orders differ: update puts the text first and insert puts it last, and each
	 * helper matches its statement.
	 */
	public void saveToDatabase(SQLiteDatabase argDatabase) {
		
		String selectSql, insertSql, updateSql;
		
		selectSql = null;
		insertSql = null;
		updateSql = null;
		
		if (typeOfName == RJDMLanguageTextList.NAME_TYPE_PRODUCT_NAME) {
			selectSql = "SELECT COUNT(*) as counter FROM productname WHERE productid = ? AND languageid = ?";
			updateSql = "UPDATE productname SET translatetext = ? WHERE productid = ? AND languageid = ?";
			insertSql = "INSERT INTO productname(productid, languageid, translatetext) VALUES (?, ?, ?)";
		} else if (typeOfName == RJDMLanguageTextList.NAME_TYPE_INDUSTRY_NAME) {
			selectSql = "SELECT COUNT(*) as counter FROM industryname WHERE industryid = ? AND languageid = ?";
			updateSql = "UPDATE industryname SET translatetext = ? WHERE industryid = ? AND languageid = ?";
			insertSql = "INSERT INTO industryname(industryid, languageid, translatetext) VALUES (?, ?, ?)";
		} else if (typeOfName == RJDMLanguageTextList.NAME_TYPE_VIDEO_NAME) {
			selectSql = "SELECT COUNT(*) as counter FROM videoname WHERE videoid = ? AND languageid = ?";
			updateSql = "UPDATE videoname SET translatetext = ? WHERE videoid = ? AND languageid = ?";
			insertSql = "INSERT INTO videoname(videoid, languageid, translatetext) VALUES (?, ?, ?)";
		} else if (typeOfName == RJDMLanguageTextList.NAME_TYPE_VIDEO_DESCRIPTION) {
			selectSql = "SELECT COUNT(*) as counter FROM videodescription WHERE videoid = ? AND languageid = ?";
			updateSql = "UPDATE videodescription SET translatetext = ? WHERE videoid = ? AND languageid = ?";
			insertSql = "INSERT INTO videodescription(videoid, languageid, translatetext) VALUES (?, ?, ?)";
		}
		
		for(Iterator<Integer> iterator = languageStrings.keySet().iterator(); iterator.hasNext();) {
			
			Integer languageIdKey;
			String languageText;
			boolean textStringAlreadyExists;
			
			languageIdKey = iterator.next();
			
			languageText = languageStrings.get(languageIdKey);
			
			textStringAlreadyExists = isTextAlreadyInDB(argDatabase, selectSql, idOfBaseObject, languageIdKey);
			
			if (textStringAlreadyExists)
				updateExistingTextString(argDatabase, updateSql, idOfBaseObject, languageIdKey, languageText);
			else
				insertNewTextString(argDatabase, insertSql, idOfBaseObject, languageIdKey, languageText);
		}
	}
	
	/**
	 * Binds text, key and language id, in the SET-then-WHERE order of the update statements.
	 */
	public void updateExistingTextString(SQLiteDatabase argDatabase, String argSQL, String argBaseObjectKey, int argLanguageId, String argLanguageText) {
		
		argDatabase.execSQL(argSQL, new String[] {
				argLanguageText, argBaseObjectKey, Integer.toString(argLanguageId)
		});
	}
	
	/**
	 * Binds key, language id and text, in the column order of the insert statements.
	 */
	public void insertNewTextString(SQLiteDatabase argDatabase, String argSQL, String argBaseObjectKey, int argLanguageId, String argLanguageText) {

		argDatabase.execSQL(argSQL, new String[] {
				argBaseObjectKey, Integer.toString(argLanguageId), argLanguageText
		});
	}

}
