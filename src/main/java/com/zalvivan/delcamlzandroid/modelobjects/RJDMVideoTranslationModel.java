/*
 * Keeps one language version of a video (URL, language ids, keywords, duration, size and download
 * state) and mirrors it to the videotranslation table. updateFromJSON fills it from server data
 * and saves it. loadFromDatabase restores it and restarts a download that was left started but
 * unfinished. Downloads run through RJDMFileDownloader with this object as delegate; the callbacks
 * update progressFraction and the two flags, save the row through localSaveChanges, and refresh
 * the linked video model and the shared view manager. The row id is the video id and the language
 * id joined by a hyphen.
 */
package com.zalvivan.delcamlzandroid.modelobjects;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.database.RJDMDBManager;
import com.zalvivan.delcamlzandroid.download.RJDMDownloadDelegate;
import com.zalvivan.delcamlzandroid.download.RJDMFileDownloader;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RJDMVideoTranslationModel implements RJDMDownloadDelegate, Serializable {
	
	/**
	 * Tag passed to the downloader when a video download starts.
	 */
	public static String DOWNLOAD_VIDEO = "VIDEO";
	public static String DOWNLOAD_THUMBNAIL = "VIDEO";
	
	/**
	 * Binds ten values in this column order; insertNewVideoTranslation builds its array in the
	 * same order.
	 */
	public static String TRANSLATION_INSERT_SQL = 
			                      "INSERT INTO videotranslation(videotranslationid, videoid, videolanguageid, flaglanguageid, videourl, isdownloadstarted, isdownloadcomplete, filesize, keywords, duration) " +
								  "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
	/**
	 * Binds eight SET values and then the id; updateExistingVideoTranslation follows this order.
	 */
	public static String TRANSLATION_UPDATE_SQL = 
								  "UPDATE videotranslation " +
								  "SET videourl = ?, isdownloadstarted = ?, isdownloadcomplete = ?, filesize = ?, videolanguageid = ?, flaglanguageid = ?, keywords = ?, duration = ? " +
								  "WHERE videotranslationid = ?";
			
	/**
	 * Transient, so a deserialized copy has no handle. Null means abortVideoDownload has nothing
	 * to stop.
	 */
	public transient RJDMFileDownloader videoDownloadObject = null;

	public String videoTranslationId = null;
	public String videoId = null;
	public Integer videoLanguageId = null;
	public Integer flagLanguageId = null;
	public String videoURL = null;
	public String keywords = null;
	public String duration = null;
	
	public boolean isVideoDownloadStarted = false;
	public boolean isVideoDownloadComplete = false;
	
	public String videoFileSize = null;
	/**
	 * Ranges from 0.0 to 1.0. While downloading it moves in 0.05 steps, and it is set to 1.0 on
	 * finish.
	 */
	public double progressFraction = 0.0;
	
	/**
	 * Parent video. When it is null, view refreshes do nothing, and both free-text matching and
	 * the what's-new check rely only on this object.
	 */
	public RJDMVideoModel linkedVideoModel = null;
	
	public RJDMVideoTranslationModel() {
		
		progressFraction = 0.0;
	}
	
	/**
	 * Needs a non-null argVideoObject. If the row is missing, reading throws and is logged, and
	 * the fields keep their earlier values. progressFraction is then derived from the two flags.
	 * The restart branch goes through startVideoDownload, which saves the row again.
	 */
	public void loadFromDatabase(SQLiteDatabase database, String argVideoTranslationId, RJDMVideoModel argVideoObject) {
		
		String sql;
		String args[];
		Cursor crs;
		
		videoTranslationId = argVideoTranslationId;
		linkedVideoModel = argVideoObject;
		videoId = argVideoObject.videoId;
		
		sql = "SELECT videourl, isdownloadstarted, isdownloadcomplete, filesize, videolanguageid, flaglanguageid, keywords, duration FROM videotranslation WHERE videotranslationid = ?";

		args = new String[] {
				videoTranslationId
		};

		crs = database.rawQuery(sql, args);
		
		if(crs != null) {

			crs.moveToFirst();
			
			try {

				videoURL = RJDMDBManager.getColumnAsString(crs, "videourl");
				isVideoDownloadStarted = RJDMDBManager.getColumnAsBoolean(crs, "isdownloadstarted");
				isVideoDownloadComplete = RJDMDBManager.getColumnAsBoolean(crs, "isdownloadcomplete");
				videoFileSize = RJDMDBManager.getColumnAsString(crs, "filesize");
				videoLanguageId = RJDMDBManager.getColumnAsIntegerObject(crs, "videolanguageid");
				flagLanguageId = RJDMDBManager.getColumnAsIntegerObject(crs, "flaglanguageid");
				keywords = RJDMDBManager.getColumnAsString(crs, "keywords");
				duration = RJDMDBManager.getColumnAsString(crs, "duration");

			} catch (Exception e) {

				Log.e("RJDMIndustryModel.isIndustryAlreadyInDB", "Exception Running Query: " + e.getMessage());
				
			}

			crs.close();
		}
		
		// a download that was interrupted is restarted
		if (isVideoDownloadStarted && (!isVideoDownloadComplete)) {

			startVideoDownload();
			progressFraction =  0.0;
			
		} else if (isVideoDownloadComplete)
			progressFraction = 1.0;
		else
			progressFraction = 0.0;
		
	}
	
	/**
	 * Counts rows with this id. A read error returns false, which leads saveToDatabase to insert.
	 */
	private boolean isVideoTranslationAlreadyInDB(SQLiteDatabase database) {
		
		boolean returnValue;
		String sql;
		Cursor crs;
		String[] args;
		
		returnValue = false;
		
		sql = "SELECT COUNT(*) as rowCount FROM videotranslation WHERE videotranslationid = ?";
		args = new String[] { videoTranslationId };
		crs = database.rawQuery(sql, args);
		
		if(crs != null) {
			
			crs.moveToFirst();
		    
		    try {
		    	
		    	long rowCount;
		    	
		    	rowCount = RJDMDBManager.getColumnAsLong(crs, "rowCount");
				
				if (rowCount > 0) {
					
					returnValue = true;
				}
		    	
		    } catch (Exception e) {

				Log.e("RJDMVideoTranslationModel.isVideoTranslationAlreadyInDB", "Exception Running Query: " + e.getMessage());

		    }

			crs.close();
		}
		
		return returnValue;
		
	}
	
	/**
	 * Synchronized on this object, so that the count query and the write it chooses run as one
	 * step against other saves of the same object.
	 */
	public void saveToDatabase(SQLiteDatabase database, String insertStatement, String updateStatement) {

		synchronized(this) {
		
            if (isVideoTranslationAlreadyInDB(database))
			   updateExistingVideoTranslation(database, updateStatement);
	        else
		       insertNewVideoTranslation(database, insertStatement);
		
		}
	}

	/**
	 * Each call opens a new database manager on the application context, saves with this class's
	 * own statements and closes it again.
	 */
	private void localSaveChanges() {

		Context context;
		RJDMDBManager localDb;
		String translationUpdateSQL, translationInsertSQL;

		context = DelcamLZApplication.getContext();

		localDb = new RJDMDBManager(context);
		localDb.open();

		translationUpdateSQL = RJDMVideoTranslationModel.TRANSLATION_UPDATE_SQL;
		translationInsertSQL = RJDMVideoTranslationModel.TRANSLATION_INSERT_SQL;
		
		saveToDatabase(localDb.mDb, translationInsertSQL, translationUpdateSQL);

		localDb.close();

	}
	
	/**
	 * Case-insensitive substring match; for example, keywords "Turbine Blade" match "blade". If
	 * the keywords don't match, the parent video's own check is tried.
	 */
	private boolean isMatchesFreeText(String argFreeText) {

		return (((this.keywords.toLowerCase()).contains(argFreeText.toLowerCase())) || 
				(((linkedVideoModel != null) && linkedVideoModel.isMatchesFreeText(argFreeText))));
	}

	private boolean isWhatsNew() {

		return ((linkedVideoModel != null) && (linkedVideoModel.videoTypeId.intValue() == RJDMDelcamModel.VIDEO_TYPE_WHATS_NEW));
		
	}
	
	/**
	 * For example, "42" and "3" give "42-3".
	 */
	public String constructVideoTranslationId(String argVideoId, String argVideoLanguageId) {
		return argVideoId + "-" + argVideoLanguageId;
	}

    /**
     * The id is rebuilt from the parent and the language, so calling again for the same pair
     * targets the same row.
     */
    public void updateFromJSON(JSONObject argJsonDictionary, RJDMVideoModel argParentVideo, String argVideoLanguageId) {

        try {
			
			Log.d("RJDMVideoTranslationModel.updateFromJSON", "Inserting Or Updating Video Translation to DB: " + argParentVideo.videoId);
			
			videoTranslationId = constructVideoTranslationId(argParentVideo.videoId, argVideoLanguageId);
			videoId = argParentVideo.videoId;
			
			linkedVideoModel = argParentVideo;

			String tempVideoURL;
			
			tempVideoURL = argJsonDictionary.getString(RJDMDelcamModel.JSON_VIDEO_URL);
			
			// a changed URL invalidates any earlier download, and stops one still running
			if (!tempVideoURL.equals(videoURL)) {
				
				abortVideoDownload();
				videoURL = tempVideoURL;
				isVideoDownloadComplete = false;
				isVideoDownloadStarted = false;
			}
			
			keywords = argJsonDictionary.getString(RJDMDelcamModel.JSON_KEYWORDS);
			duration = argJsonDictionary.getString(RJDMDelcamModel.JSON_DURATION);
			videoFileSize = argJsonDictionary.getString(RJDMDelcamModel.JSON_SIZE_IN_BYTES);
			// Non-numeric text throws NumberFormatException. The catch below then skips the save,
			// while the fields already assigned stay changed in memory.
			videoLanguageId = new Integer(argVideoLanguageId);
			flagLanguageId = argJsonDictionary.getInt(RJDMDelcamModel.JSON_FLAG_LANGUAGE_ID);
			
			// Saves whether or not any field changed.
			localSaveChanges();

		} catch (Exception e) {

			Log.e("RJDMVideoTranslationyModel.updateFromJSON", "Exception: " + e.getMessage());

		}
	}
	
	/**
	 * Booleans are stored as "1" or "0". videoLanguageId and flagLanguageId must be non-null, or
	 * toString throws.
	 */
	public void updateExistingVideoTranslation(SQLiteDatabase database, String argSQL) {
		
		Integer localIsVideoDownloadStarted, localIsVideoDownloadComplete;
		
		localIsVideoDownloadStarted = isVideoDownloadStarted ? 1 : 0;
		localIsVideoDownloadComplete = isVideoDownloadComplete ? 1 : 0;
		
		database.execSQL(argSQL, new String[] {
				videoURL, localIsVideoDownloadStarted.toString(), localIsVideoDownloadComplete.toString(), videoFileSize, videoLanguageId.toString(), flagLanguageId.toString(),
				keywords, duration, videoTranslationId
		});
	}
	
	public void insertNewVideoTranslation(SQLiteDatabase database, String argSQL) {
		
		Integer localIsVideoDownloadStarted, localIsVideoDownloadComplete;
		
		localIsVideoDownloadStarted = isVideoDownloadStarted ? 1 : 0;
		localIsVideoDownloadComplete = isVideoDownloadComplete ? 1 : 0;
		
		database.execSQL(argSQL, new String[] {
				videoTranslationId, videoId, videoLanguageId.toString(), flagLanguageId.toString(), videoURL, localIsVideoDownloadStarted.toString(), 
				localIsVideoDownloadComplete.toString(), videoFileSize, keywords, duration

		});
	}

	/**
	 * The local file path is built from videoURL and videoTranslationId, so it must be computed
	 * before those fields are cleared below. The file is deleted only when the download had
	 * completed.
	 */
	public void deleteFromDB() {

		Context context;
		RJDMDBManager localDb;
		
		context = DelcamLZApplication.getContext();

		localDb = new RJDMDBManager(context);
		localDb.open();

		deleteVideoTranslation(localDb.mDb);
		
		localDb.close();
		
		if (isVideoDownloadComplete) {
			
			String remoteFilePath, fileExtension, localFilePath;
			
			remoteFilePath = videoURL;
			fileExtension = RJDMUtils.getFileExtension(remoteFilePath);
			localFilePath = RJDMDelcamModel.findLocalFileURLFromVideoTranslationId(videoTranslationId, fileExtension);
			
			RJDMUtils.deleteFileIfExists(localFilePath);
		}
		
		isVideoDownloadStarted = false;
		isVideoDownloadComplete = false;
		// A running download is stopped; it deletes its partial file and reports no finish.
		if (videoDownloadObject != null) {
			videoDownloadObject.abortDownload();
		}
		videoDownloadObject = null;
		videoFileSize = null;
		videoId = null;
		videoTranslationId = null;
		videoURL = null;
	}
	
	public void deleteVideoTranslation(SQLiteDatabase database) {

		database.delete("videotranslation", "videotranslationid = ?", new String [] {
			videoTranslationId,
		});
	}
	
	/**
	 * The started flag is saved before the download ends, so if the app restarts mid-download,
	 * loadFromDatabase sees started-but-incomplete and starts it again.
	 */
	public void startVideoDownload() {
		
		String fileExtension, localFilePath;
		
		fileExtension = RJDMUtils.getFileExtension(videoURL);
		localFilePath = RJDMDelcamModel.findLocalFileURLFromVideoTranslationId(videoTranslationId, fileExtension);
		progressFraction = 0.0;
		isVideoDownloadStarted = true;
		
		videoDownloadObject = new RJDMFileDownloader(this, localFilePath, videoURL, RJDMVideoTranslationModel.DOWNLOAD_VIDEO);

		videoDownloadObject.startDownloadLocalFile();

		localSaveChanges();
		
		reloadViewCellForVideoTranslation();
	}
	
	/**
	 * Acts only while a download handle exists; otherwise it neither saves nor refreshes.
	 */
	public void abortVideoDownload() {

		if (videoDownloadObject != null) 
		{
			videoDownloadObject.abortDownload();
			videoDownloadObject = null;
			progressFraction = 0.0;
			isVideoDownloadStarted = false;
			isVideoDownloadComplete = false;
			
			localSaveChanges();
			
			updateViewForChanges();
		}
	}
	
	/**
	 * Removes the file at the same path startVideoDownload writes to, then saves the row as not
	 * started.
	 */
	public void deleteDownloadedVideo() {

		String fileExtension, localFilePath;
		
		fileExtension = RJDMUtils.getFileExtension(videoURL);
		localFilePath = RJDMDelcamModel.findLocalFileURLFromVideoTranslationId(videoTranslationId, fileExtension);
		
		RJDMUtils.deleteFileIfExists(localFilePath);
		
		progressFraction = 0.0;
		isVideoDownloadStarted = false;
		isVideoDownloadComplete = false;
		
		localSaveChanges();
		
		updateViewForChanges();
	}
	
	@Override
	public void didReceiveData(RJDMFileDownloader originator) {

		double localProgress;
		double roundedProgress;
		
		// The originator, not videoDownloadObject, which a cancel clears while the download thread runs.
		localProgress = (float)(originator.receivedBytes) / originator.totalBytes;
		
		// progress in 5% steps, so the view is only refreshed on a visible change
		roundedProgress = Math.round(localProgress * 20) / 20.0;
		
		// Trace: 5,300,000 of 10,000,000 bytes gives 0.53, times 20 rounds to 11, and 11/20 is
		// 0.55. If the stored value is 0.50, the view refreshes; a repeat of 0.55 or a lower value
		// does not.
		if (roundedProgress > (progressFraction + 0.01)) {
			
			progressFraction = (float)roundedProgress;
			
			reloadViewCellForVideoTranslation();
		}
	}
	
	@Override
	public void didFinishLoading(RJDMFileDownloader originator) {

		// Sends a video event labelled with the video id and the value 1.
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "Video Finished Downloading", videoId, 1);
		
		progressFraction = 1.0;
		reloadViewCellForVideoTranslation();
		// Marked complete and saved, so loadFromDatabase won't restart this download.
		isVideoDownloadComplete = true;
		videoDownloadObject = null;

		localSaveChanges();
		
		updateViewForChanges();
	}
	
	/**
	 * Resets the row to not started, so a failed download is not retried automatically on the next
	 * load.
	 */
	@Override
	public void didFail(RJDMFileDownloader originator, Exception error) {
		
		Log.e("RJDMVideoTranslationModel.didFail", "didFail called for video id: " + videoId);
		
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "Video Failed Downloading", videoTranslationId, 1);
		
		videoDownloadObject = null;
		isVideoDownloadComplete = false;
		isVideoDownloadStarted = false;
		progressFraction = 0.0;
		
		localSaveChanges();
		
		updateViewForChanges();
	}

	public void updateViewForChanges() {
		
		reloadViewCellForVideoTranslation();
	}
	
	/**
	 * Refreshes the parent's cell and passes the parent to the shared view manager. Does nothing
	 * without a parent.
	 */
	public void reloadViewCellForVideoTranslation() {
		
		if (linkedVideoModel != null) {
			
			linkedVideoModel.reloadViewCellForVideo();
			
			RJDMDelcamModel sharedModel;
			
			sharedModel = RJDMDelcamModel.getMainManager();
			
			sharedModel.viewManager.updateVideo(linkedVideoModel);

		}
	}

}
