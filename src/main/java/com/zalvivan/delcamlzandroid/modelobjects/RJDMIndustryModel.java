/*
 * Keeps one industry (id, display order, thumbnail URL and download flag, and localized names) in
 * step with the industry, industryname and video_industry_link tables and with a thumbnail file on
 * disk. Loading from the database or updating from server JSON starts a thumbnail download
 * whenever the flag is false, and this object acts as the downloader's delegate. When a download
 * finishes, the flag is set, the record is saved through localSaveChanges and the view cell is
 * refreshed. When a download fails, the flag stays false, so the next load or JSON update starts
 * another attempt. Each save runs an existence check and then an update or insert inside one
 * transaction.
 */
package com.zalvivan.delcamlzandroid.modelobjects;

import android.content.ContentValues;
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
import java.util.HashMap;

import org.json.JSONObject;

public class RJDMIndustryModel implements RJDMDownloadDelegate, Comparable<RJDMIndustryModel>, Serializable {

    /**
     * Tag passed to each RJDMFileDownloader this class creates.
     */
    public static String DOWNLOAD_INDUSTRY_THUMBNAIL = "THUMBNAIL";

    public String industryId;
    public int displayOrder;
    public String thumbnailImageURL;
    public boolean isThumbnailDownloaded;
    public RJDMLanguageTextList industryNames;

    public transient RJDMFileDownloader downloadObject; // not serialized, so it is null after deserialization.

    public RJDMIndustryModel() {
        industryId = null;
        industryNames = new RJDMLanguageTextList();

        isThumbnailDownloaded = false;
        thumbnailImageURL = null;
        downloadObject = null;
        displayOrder = 0;
    }

    public String getLocalizedIndustryName() {
        return industryNames.getLocalizedString();
    }

    /**
     * Results go into a HashMap keyed by industry id, so the ORDER BY displayorder is not kept;
     * compareTo gives the display order. Every industry whose thumbnail is not marked downloaded
     * also starts a download during this load.
     */
    public static HashMap<String, RJDMIndustryModel> loadIndustriesFromDatabase(SQLiteDatabase mDb) {
        HashMap<String, RJDMIndustryModel> returnValue = new HashMap<String, RJDMIndustryModel>();

        String sql = "SELECT industryid FROM industry ORDER BY displayorder";
        String[] args = new String[0];

        Cursor crs = mDb.rawQuery(sql, args);

        if (crs != null) {

            crs.moveToFirst();


            do {
                try {
                    String oneIndustryId = RJDMDBManager.getColumnAsString(crs, "industryid");

                    RJDMIndustryModel oneItem = new RJDMIndustryModel();

                    oneItem.loadFromDatabase(mDb, oneIndustryId);

                    // Same value as oneIndustryId, since loadFromDatabase stores its argument in
                    // industryId first.
                    String industryId = oneItem.industryId;
                    Log.d("RJDMIndustryModel.loadIndustriesFromDatabase", "Industry id = " + industryId);

                    returnValue.put(industryId, oneItem);
                } catch (Exception e) {
                    Log.e("RJDMIndustryModel.loadIndustriesFromDatabase", "Exception Loading Industry: " + e.getMessage());
                }

            } while(crs.moveToNext());

            crs.close();
        }

        return returnValue;
    }

    public void deleteFromDB(Context context) {


        RJDMDBManager localDb = new RJDMDBManager(context);
        localDb.open();

        deleteVideoIndustryLink(localDb.mDb);
        deleteIndustryName(localDb.mDb);
        deleteIndustry(localDb.mDb);

        localDb.close();


        // The file path has to be built here, before industryId and thumbnailImageURL are cleared
        // below.
        if (isThumbnailDownloaded) {

            String fileExtension = RJDMUtils.getFileExtension(thumbnailImageURL);

            String localFilePath = RJDMDelcamModel.findLocalFileURLFromIndustryThumbnailId(industryId, fileExtension);

            RJDMUtils.deleteFileIfExists(localFilePath);
        }

        isThumbnailDownloaded = false;
        thumbnailImageURL = null;
        industryId = null;
        industryNames = null;
        downloadObject = null;
        displayOrder = 0;
    }

    public void updateViewForChanges() {
        reloadViewCellForIndustry();
    }

    public void reloadViewCellForIndustry() {
        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();

        if (sharedModel.viewManager != null) {
            sharedModel.viewManager.reloadIndustryCell(industryId);
        }
    }

    //    **************************************
    //    Start Database Stuff
    //    **************************************

    private void deleteIndustry(SQLiteDatabase database) {
        database.delete("industry", "industryid = ?", new String[]{industryId});
    }

    private void deleteIndustryName(SQLiteDatabase database) {
        database.delete("industryname", "industryid = ?", new String[]{industryId});
    }

    private void deleteVideoIndustryLink(SQLiteDatabase database) {
        database.delete("video_industry_link", "industryid = ?", new String[]{industryId});
    }

    /**
     * Reached only through loadIndustriesFromDatabase; it reads the row, then the names, then may
     * start a download, so loading an industry without its thumbnail also starts network work.
     */
    private void loadFromDatabase(SQLiteDatabase mDb, String argIndustryId) {

        industryId = argIndustryId;

        String sql = "SELECT industryid, thumbnailimageurl, thumbnailimagedownloaded, displayorder FROM industry WHERE industryid = ?";
        String[] args = {industryId};

        Cursor crs = mDb.rawQuery(sql, args);

        if (crs != null) {

            crs.moveToFirst();


            try {

                thumbnailImageURL = RJDMDBManager.getColumnAsString(crs, "thumbnailimageurl");
                isThumbnailDownloaded = RJDMDBManager.getColumnAsBoolean(crs, "thumbnailimagedownloaded");
                displayOrder = RJDMDBManager.getColumnAsInteger(crs, "displayorder");

            } catch (Exception e) {
                Log.e("RJDMIndustryModel.loadIndustriesFromDatabase", "Exception Loading Industry: " + e.getMessage());
            }

            crs.close();
        }


        industryNames = new RJDMLanguageTextList();
        industryNames.loadFromDatabase(mDb, argIndustryId, RJDMLanguageTextList.NAME_TYPE_INDUSTRY_NAME);


        if (isThumbnailDownloaded == false) {
            startThumbnailDownload();
        }
    }

    /**
     * Counts rows with this industryId; a failing query leaves the answer false, so saveToDatabase
     * falls back to insert.
     */
    private boolean isIndustryAlreadyInDB(SQLiteDatabase mDb) {
        boolean returnValue = false;

        String sql = "SELECT COUNT(*) as rowCount FROM industry WHERE industryid = ?";
        String[] args = {industryId};

        Cursor crs = mDb.rawQuery(sql, args);

        if (crs != null) {

            crs.moveToFirst();

            try {
                long rowCount = RJDMDBManager.getColumnAsLong(crs, "rowCount");

                if (rowCount > 0) {
                    returnValue = true;
                }
            } catch (Exception e) {
                Log.e("RJDMIndustryModel.isIndustryAlreadyInDB", "Exception Running Query: " + e.getMessage());
            }

            crs.close();
        }


        return returnValue;
    }

    /**
     * Locks on this object so two saves of the same industry cannot interleave; if any step
     * throws, the transaction is not marked successful and is rolled back when it ends.
     */
    private void saveToDatabase(SQLiteDatabase mDb) {

        synchronized (this)
        {

            mDb.beginTransaction();

            try {

                if (isIndustryAlreadyInDB(mDb) == true) {
                    updateExistingIndustry(mDb);
                }
                else {
                    insertNewIndustry(mDb);
                }

                mDb.setTransactionSuccessful();
            }
            catch (Exception e) {
                Log.e("RJDMIndustryModel.saveToDatabase", "Exception Saving Industry: " + industryId + ", Exception = " + e.getMessage());
            }
            finally {
                mDb.endTransaction();
            }

        }

    }

    /**
     * Writes every column, including the unchanged industryid, to the row matched by id, with the
     * flag stored as 1 or 0; names are saved on the same handle, inside the caller's transaction.
     */
    private void updateExistingIndustry(SQLiteDatabase mDb) {

        ContentValues newValues = new ContentValues();

        newValues.put("thumbnailimageurl", thumbnailImageURL);
        newValues.put("thumbnailimagedownloaded", isThumbnailDownloaded ? 1L : 0L);
        newValues.put("industryid", industryId);
        newValues.put("displayorder", displayOrder);

        String[] args = {industryId};
        mDb.update("industry", newValues, "industryid = ?", args);

        industryNames.saveToDatabase(mDb);
    }

    /**
     * Inserts a fresh row with the flag stored as 1 or 0, then stores the names.
     */
    private void insertNewIndustry(SQLiteDatabase mDb) {

        ContentValues newValues = new ContentValues();

        newValues.put("industryid", industryId);
        newValues.put("thumbnailimageurl", thumbnailImageURL);
        newValues.put("thumbnailimagedownloaded", isThumbnailDownloaded ? 1 : 0);
        newValues.put("displayorder", displayOrder);

        mDb.insert("industry", null, newValues);

        industryNames.saveToDatabase(mDb);

    }

    // ********************************
    // End DATABASE Stuff
    // **********************************

    //    **********************************
    //    Start download stuff
    //    **********************************

    public void updateFromJSON(JSONObject argJsonDictionary) {

        // Missing keys or a non-integer sort order throw here and are only logged; fields set
        // before the failure keep their new values, and nothing is saved.
        try {
            industryId = argJsonDictionary.getString(RJDMDelcamModel.JSON_INDUSTRY_ID);
            displayOrder = argJsonDictionary.getInt(RJDMDelcamModel.JSON_SORT_ORDER);

            String tempImageURL = argJsonDictionary.getString(RJDMDelcamModel.JSON_THUMBNAIL_URL);

            // Example: stored URL null and JSON URL u1 gives equals(null) false, so u1 is stored
            // and the flag reset; a later update with u1 again leaves the flag as it is.
            if (tempImageURL.equals(thumbnailImageURL) == false) {
                thumbnailImageURL = tempImageURL;
                isThumbnailDownloaded = false;
            }


            JSONObject nameDictionary = argJsonDictionary.getJSONObject(RJDMDelcamModel.JSON_INDUSTRY_NAMES);
            industryNames = RJDMLanguageTextList.loadFromJSONStatic(nameDictionary, RJDMLanguageTextList.NAME_TYPE_INDUSTRY_NAME, industryId);

            // Saved before the download starts, so the row already exists with the flag false when
            // didFinishLoading saves it again.
            localSaveChanges();

            if (isThumbnailDownloaded == false) {
                startThumbnailDownload();
            }
        }
        catch (Exception e) {
            Log.e("RJDMIndustryModel.updateFromJSON", "Exception: " + e.getMessage());
        }
    }

    /**
     * The local path depends on industryId and the URL's file extension, so both must be set; the
     * new downloader replaces any earlier downloadObject reference.
     */
    public void startThumbnailDownload() {
        String fileExtension = RJDMUtils.getFileExtension(thumbnailImageURL);

        String localFilePath = RJDMDelcamModel.findLocalFileURLFromIndustryThumbnailId(industryId, fileExtension);

        downloadObject = new RJDMFileDownloader(this, localFilePath, thumbnailImageURL, DOWNLOAD_INDUSTRY_THUMBNAIL);

        downloadObject.startDownloadLocalFile();
    }

    /**
     * Progress is ignored; only completion and failure change state.
     */
    public void didReceiveData(RJDMFileDownloader originator) {}

    /**
     * Marks the thumbnail as present, saves that to the database and drops the downloader before
     * refreshing the cell.
     */
    public void didFinishLoading(RJDMFileDownloader originator) {
        isThumbnailDownloaded = true;
        localSaveChanges();
        downloadObject = null;

        updateViewForChanges();
    }

    /**
     * isThumbnailDownloaded stays false, so a retry happens on the next load or JSON update; the
     * event sent through RJDMUtils.sendGAEvent carries the industry id and value 1, and the cell
     * is still refreshed.
     */
    public void didFail(RJDMFileDownloader originator, Exception failureCause) {

        Log.d("RJDMIndustryModel.didFail", "Called for industry id: " + industryId);
        downloadObject = null;

        RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_INDUSTRY, "Industry Thumbnail Failed Downloading", industryId, 1);
        updateViewForChanges();
    }

    /**
     * Called by the download callback and the JSON update; it opens, saves and closes its own
     * RJDMDBManager on the application context, so no open connection is needed.
     */
    public void localSaveChanges() {

        Context context = DelcamLZApplication.getContext();
        RJDMDBManager localDb = new RJDMDBManager(context);
        localDb.open();

        saveToDatabase(localDb.mDb);

        localDb.close();
    }

    /**
     * Orders by displayOrder widened to long; with orders 2 and 5, the first object compares below
     * the second.
     */
    public int compareTo(RJDMIndustryModel otherObject) {
        Long thisInt = (long) this.displayOrder;
        Long otherInt = (long)otherObject.displayOrder;

        return thisInt.compareTo(otherInt);
    }


}
