/*
 * Represents one video record: its id, type, favourite flag, thumbnail, per-language names and
 * descriptions, product and industry link lists, and per-language translation models. Data enters
 * from SQLite through loadFromDatabase, which reads the video row, then the name lists,
 * translations and link tables. It can also enter from a server JSON object through
 * updateFromJSON, which rebuilds the same fields and persists them. Saves go through
 * localSaveChanges and saveToDatabase, which update or insert the main row and, unless only that
 * row is asked for, rewrite names, links and translations. A thumbnail not yet marked downloaded
 * is fetched with this object as delegate, whose callbacks persist the flag and refresh the views.
 */
package com.zalvivan.delcamlzandroid.modelobjects;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.database.RJDMDBManager;
import com.zalvivan.delcamlzandroid.download.RJDMDownloadDelegate;
import com.zalvivan.delcamlzandroid.download.RJDMFileDownloader;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RJDMVideoModel implements RJDMDownloadDelegate, Comparable<RJDMVideoModel>, Serializable
{
    /**
     * Type tags handed to RJDMFileDownloader; of the two, this class passes only
     * DOWNLOAD_THUMBNAIL, when it starts a thumbnail fetch.
     */
    public static String DOWNLOAD_VIDEO = "VIDEO";
    public static String DOWNLOAD_THUMBNAIL = "THUMBNAIL";

    /**
     * Holds a numeric id as a string: compareTo parses it as a long, and the bulk load orders by
     * it cast to INTEGER. It is also the prefix of translation keys and the bind value of every
     * per-video query and delete.
     */
    public String videoId;
    /**
     * Nullable: isWhatsNew treats null as not matching, updateExistingVideo converts it through a
     * helper, and insertNewVideo calls toString on it, so it must be set before an insert.
     */
    public Integer videoTypeId;
    public boolean isVideoInFavourites;
    public String thumbnailImageURL;
    /**
     * False makes both load paths start a thumbnail download; the downloader callbacks set it and
     * save only the main row.
     */
    public boolean isThumbnailImageDownloaded;
    /**
     * Being transient, the downloader is left out when this Serializable object is serialized; it
     * is set only while a thumbnail download is running and cleared by both callbacks.
     */
    private transient RJDMFileDownloader thumbnailDownloadObject;

    // Link Table Lists
    public ArrayList<String> productIdList;
    /**
     * Both link lists are rewritten to the link tables by delete-then-insert on a full save, so
     * their contents become exactly the stored rows.
     */
    public ArrayList<String> industryIdList;
    /**
     * updateFromJSON and findVideoTranslationForLanguage use keys of the form videoId-languageId,
     * e.g. "42-3"; loadVideoTranslationsFromDatabase keys entries by the stored videotranslationid
     * instead.
     */
    public HashMap<String, RJDMVideoTranslationModel> videoTranslationDictionary;

    // Objects and Lists
    public RJDMLanguageTextList videoNames;
    /**
     * Both lists stay null until a load path fills them; the localized getters, isMatchesFreeText
     * and a full save dereference them, so they need a load first.
     */
    public RJDMLanguageTextList videoDescriptions;

    // Caches and control variables

    private String cachedLocalThumbnailFileName;

    /**
     * Lists and map start empty so link checks, lookups and saves work on a fresh object; the name
     * lists stay null until loaded.
     */
    public RJDMVideoModel()
    {
        videoId = null;
        videoTypeId = null;
        isVideoInFavourites = false;
        thumbnailImageURL = null;
        isThumbnailImageDownloaded = false;
        thumbnailDownloadObject = null;

        productIdList = new ArrayList<String>();
        industryIdList = new ArrayList<String>();
        videoTranslationDictionary = new HashMap<String, RJDMVideoTranslationModel>();

        videoNames = null;
        videoDescriptions = null;

        cachedLocalThumbnailFileName = null;
    }

    /**
     * Delegates to the name list's lookup for the current language; throws NullPointerException if
     * videoNames was never loaded.
     */
    public String getLocalizedVideoName()
    {
        return videoNames.getLocalizedString();
    }

    public String getLocalizedVideoDescription()
    {
        return videoDescriptions.getLocalizedString();
    }

    /**
     * Only the flag changed, so only the main video row is saved (saveMainObjectOnly true); then
     * the popup and view manager are refreshed.
     */
    public void addToFavourites()
    {
        isVideoInFavourites = true;
        localSaveChanges(true);
        updateViewForChanges();
    }

    /**
     * Mirrors addToFavourites: clears the flag, saves only the main row, then refreshes the views.
     */
    public void removeFromFavourites()
    {
        isVideoInFavourites = false;
        localSaveChanges(true);
        updateViewForChanges();
    }

    /**
     * Compares ids as numbers, so "9" sorts before "10" where a string compare would put "10"
     * first; an id that is not a number makes the Long constructor throw NumberFormatException.
     */
    @Override
    public int compareTo(RJDMVideoModel otherObject) {
        Long  thisInt = new Long(this.videoId);
        Long  otherInt = new Long(otherObject.videoId);
        return thisInt.compareTo(otherInt);
    }

    /**
     * Builds a map of every video keyed by id string. Each row calls loadFromDatabase, so one
     * video costs several more queries and may start a thumbnail download.
     */
    public static HashMap<String, RJDMVideoModel> loadVideosFromDatabase(SQLiteDatabase mDb)
    {
        Log.d("RJDMVideoModel", "Start loadVideosFromDatabase");

        HashMap<String, RJDMVideoModel> returnValue = new HashMap<String, RJDMVideoModel>();

        String sql = "SELECT videoid FROM video ORDER BY CAST(videoid as INTEGER)";
        String[] args = new String[] {};
        Cursor crs = mDb.rawQuery(sql, args);
        if (crs != null)
        {
            crs.moveToFirst();
            // A do-while runs its body once at the first position before moveToNext is tested.
            do
            {
                // Per-row try: a row that fails is logged and skipped, and the loop goes on to the
                // next id.
                try
                {
                    String oneVideoId = RJDMDBManager.getColumnAsString(crs, "videoid");

                    RJDMVideoModel oneItem = new RJDMVideoModel();
                    oneItem.loadFromDatabase(mDb, oneVideoId);
                    returnValue.put(oneVideoId, oneItem);
                }
                catch (Exception e)
                {
                    Log.e("RJDMCategoryModel.loadProductsFromDatabase", "Exception Loading Video: " + e.getMessage());
                }
            }
            while (crs.moveToNext());
            crs.close();
        }


        Log.d("RJDMVideoModel", "End loadVideosFromDatabase");

        return returnValue;
    }

    /**
     * Order matters: videoId is set first because every sub-loader binds it, the main row is read
     * before the thumbnail flag is tested, and the flag test comes last so the download starts on
     * a loaded object.
     */
    public void loadFromDatabase(SQLiteDatabase mDb, String argVideoId)
    {
        Log.d("RJDMVideoModel", "Start loadFromDatabase id: " + argVideoId);

        videoId = argVideoId;

        String sql = "SELECT thumbnailimageurl, thumbnailimagedownloaded, videotypeid, isinfavourites FROM video WHERE videoid = ?";
        String[] args = new String[] {videoId};
        Cursor crs = mDb.rawQuery(sql, args);
        if (crs != null)
        {
            // One row is expected; if none exists, the column reads throw, the error is logged,
            // and the fields keep their constructor values.
            crs.moveToFirst();

            try
            {
                thumbnailImageURL = RJDMDBManager.getColumnAsString(crs, "thumbnailimageurl");
                isThumbnailImageDownloaded = RJDMDBManager.getColumnAsBoolean(crs, "thumbnailimagedownloaded");
                videoTypeId = RJDMDBManager.getColumnAsIntegerObject(crs, "videotypeid");
                isVideoInFavourites = RJDMDBManager.getColumnAsBoolean(crs, "isinfavourites");
            }
            catch (Exception e)
            {
                Log.e("RJDMVideoModel.loadFromDatabase", "Exception Loading Video: " + argVideoId + ", Exception = " + e.getMessage());
            }

            crs.close();
        }

        videoNames = new RJDMLanguageTextList();
        videoDescriptions = new RJDMLanguageTextList();

        videoNames.loadFromDatabase(mDb, videoId, RJDMLanguageTextList.NAME_TYPE_VIDEO_NAME);
        videoDescriptions.loadFromDatabase(mDb, videoId, RJDMLanguageTextList.NAME_TYPE_VIDEO_DESCRIPTION);

        // Each sub-loader replaces its collection wholesale, so running them again drops entries
        // that are no longer stored.
        loadVideoTranslationsFromDatabase(mDb);
        loadProductAssociationsFromDatabase(mDb);
        loadIndustryAssociationsFromDatabase(mDb);

        // Not downloaded yet, so a download starts now with this object as delegate; its callbacks
        // later flip the flag and save.
        if (!isThumbnailImageDownloaded)
        {
            startThumbnailDownload();
        }

        Log.d("RJDMVideoModel", "End loadFromDatabase id: " + argVideoId);
    }

    /**
     * Replaces the map entirely; each translation model loads itself and is given this video as
     * its parent.
     */
    public void loadVideoTranslationsFromDatabase(SQLiteDatabase database)
    {
        videoTranslationDictionary = new HashMap<String, RJDMVideoTranslationModel>();

        String sql = "SELECT videotranslationid FROM videotranslation WHERE videoid = ?";
        String[] args = new String[] {videoId};
        Cursor crs = database.rawQuery(sql, args);
        if (crs != null)
        {
            // Unlike the two link loaders, the return of moveToFirst is not tested; the body runs
            // once for the first position, and an exception there is caught and logged.
            crs.moveToFirst();
            do
            {
                try
                {
                    String localVidTransId = RJDMDBManager.getColumnAsString(crs, "videotranslationid");

                    RJDMVideoTranslationModel oneItem = new RJDMVideoTranslationModel();
                    oneItem.loadFromDatabase(database, localVidTransId, this);
                    videoTranslationDictionary.put(localVidTransId, oneItem);
                }
                catch (Exception e)
                {
                    Log.e("RJDMCategoryModel.loadVideoTranslationsFromDatabase", "Exception Loading Video: " + videoId + ", Exception = " + e.getMessage());
                }
            }
            while (crs.moveToNext());
            crs.close();
        }
    }

    /**
     * The moveToFirst guard means an empty result leaves an empty list without entering the loop.
     */
    public void loadProductAssociationsFromDatabase(SQLiteDatabase database)
    {
        productIdList = new ArrayList<String>();

        String sql = "SELECT productid FROM video_product_link WHERE videoid = ?";
        String[] args = new String[] {videoId};
        Cursor crs = database.rawQuery(sql, args);
        if (crs != null)
        {
            if (crs.moveToFirst())
            {
                do
                {
                    try
                    {
                        String localProdId = RJDMDBManager.getColumnAsString(crs, "productid");
                        productIdList.add(localProdId);
                    }
                    catch (Exception e)
                    {
                        Log.e("RJDMVideoModel.loadProductAssociationsFromDatabase", "Exception Loading Product assocations: " + videoId + ", Exception = " + e.getMessage());
                    }
                }
                while (crs.moveToNext());
            }
            crs.close();
        }
    }

    /**
     * Same pattern as the product loader, over video_industry_link.
     */
    public void loadIndustryAssociationsFromDatabase(SQLiteDatabase database)
    {
        industryIdList = new ArrayList<String>();

        String sql = "SELECT industryid FROM video_industry_link WHERE videoid = ?";
        String[] args = new String[] {videoId};
        Cursor crs = database.rawQuery(sql, args);
        if (crs != null)
        {
            if (crs.moveToFirst())
            {
                do
                {
                    try
                    {
                        String localIndId = RJDMDBManager.getColumnAsString(crs, "industryid");
                        industryIdList.add(localIndId);
                    }
                    catch (Exception e)
                    {
                        // CursorIndexOutOfBoundsException is swallowed without logging; any other
                        // exception is logged, and the loop continues either way.
                        if (!(e instanceof CursorIndexOutOfBoundsException))
                        {
                            Log.e("RJDMVideoModel.loadIndustryAssociationsFromDatabase", "Exception Loading Industry assocations: " + videoId + ", Exception = " + e.getMessage());
                        }
                    }
                }
                while (crs.moveToNext());
            }
            crs.close();
        }
    }

    /**
     * COUNT(*) yields exactly one row, so the answer is true when the counter exceeds zero; on an
     * error it is logged and false is returned, which sends saveToDatabase down the insert path.
     */
    public boolean isVideoAlreadyInDB(SQLiteDatabase database)
    {
        boolean returnValue = false;

        String sql = "SELECT COUNT(*) as counter FROM video WHERE videoid = ?";
        String[] args = new String[] {videoId};
        Cursor crs = database.rawQuery(sql, args);
        if (crs != null)
        {
            crs.moveToFirst();

            try
            {
                int numberOfRows = RJDMDBManager.getColumnAsInteger(crs, "counter");

                if (numberOfRows > 0)
                {
                    returnValue = true;
                }
            }
            catch (Exception e)
            {
                Log.e("RJDMCategoryModel.isVideoAlreadyInDB", "Exception Counting for video: " + videoId + ", Exception = " + e.getMessage());
            }

            crs.close();
        }

        return returnValue;
    }

    public void saveToDatabase(SQLiteDatabase database, boolean saveMainObjectOnly)
    {
        // The whole write runs in one transaction and is locked on this object. If any statement
        // throws, every write is rolled back, including the link table and translation rewrites.
        // The error is only logged; the caller gets no other signal that this happened.
        synchronized(this)
        {
            database.beginTransaction();
            try
            {
                // The existence check runs inside the same transaction as the write it selects.
                if (isVideoAlreadyInDB(database))
                {
                    updateExistingVideo(database, saveMainObjectOnly);
                }
                else
                {
                    insertNewVideo(database, saveMainObjectOnly);
                }

                database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                // The error is logged and the transaction is rolled back
                Log.e("RJDMVideoModel.saveToDatabase", "Exception Saving Video: " + videoId + ", Exception = " + e.getMessage());
            }
            finally
            {
                database.endTransaction();
            }
        }
    }

    /**
     * Passes saveMainObjectOnly through: true writes just the video row, false also rewrites
     * names, links and translations.
     */
    public void localSaveChanges(boolean saveMainObjectOnly)
    {
        try
        {
            // A fresh database manager is opened for every save. Errors from saveToDatabase are
            // logged there, so this catch mainly sees failures to open.
            Context context = DelcamLZApplication.getContext();
            RJDMDBManager localDb = new RJDMDBManager(context);
            localDb.open();

            saveToDatabase(localDb.mDb, saveMainObjectOnly);
            // The manager is closed only when the save returns normally; if open or the save
            // throws, control jumps to the catch.
            localDb.close();
        }
        catch (Exception e)
        {
            Log.e("RJDMVideoModel", "localSaveChanges: Error = " + e.getMessage() + "Saving video = " + videoId);
        }
    }

    /**
     * Saves only when the list held the id; ArrayList.remove drops the first matching entry, and
     * the full save then rewrites the link table from the list.
     */
    public void removeFromIndustry(String argIndustryId)
    {
        if (industryIdList.contains(argIndustryId))
        {
            industryIdList.remove(argIndustryId);
            localSaveChanges(false);
        }
    }

    /**
     * Same as removeFromIndustry, for the product list and its link table.
     */
    public void removeFromProduct(String argProductId)
    {
        if (productIdList.contains(argProductId))
        {
            productIdList.remove(argProductId);
            localSaveChanges(false);
        }
    }

    /**
     * Exact, case-sensitive string equality, the same result as
     * productIdList.contains(argProductId).
     */
    public boolean isVideoLinkedToProduct(String argProductId)
    {
        for (String oneProductId : productIdList)
        {
            if (oneProductId.equals(argProductId))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isVideoLinkedToIndustry(String argIndustryId)
    {
        for (String oneIndustryId : industryIdList)
        {
            if (oneIndustryId.equals(argIndustryId))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * A null type yields false rather than an unboxing exception.
     */
    public boolean isWhatsNew()
    {
        return (videoTypeId != null) && (videoTypeId.intValue() == RJDMDelcamModel.VIDEO_TYPE_WHATS_NEW);
    }

    /**
     * Case-insensitive substring match, name first and then description; e.g. "mill" matches the
     * name "Milling Basics". A null argFreeText gives false.
     */
    public boolean isMatchesFreeText(String argFreeText)
    {
        String localName = getLocalizedVideoName().trim();
        if ((localName != null) && (argFreeText != null))
        {
            if (localName.toLowerCase().contains(argFreeText.toLowerCase()))
            {
                return true;
            }
        }

        String localDescription = getLocalizedVideoDescription().trim();
        if ((localDescription != null) && (argFreeText != null))
        {
            if (localDescription.toLowerCase().contains(argFreeText.toLowerCase()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * All steps share one outer try: a missing required key (id, thumbnail URL, videos, product or
     * industry ids) logs and skips every later step, including the save and the download.
     */
    public void updateFromJSON(JSONObject argJsonDictionary)
    {
        try
        {
            videoId = argJsonDictionary.getString(RJDMDelcamModel.JSON_VIDEO_ID);

            // Inner try: a missing or unreadable type id falls back to the testimonials type
            // instead of aborting the whole update.
            try
            {
                String tempString = argJsonDictionary.getString(RJDMDelcamModel.JSON_VIDEO_TYPE_ID);
                if (tempString == null)
                {
                    videoTypeId = (int) RJDMDelcamModel.VIDEO_TYPE_TESTIMONIALS;
                    Log.e("RJDMVideoModel.updateFromJSON", "Video Type is null for videoId = " + videoId);
                }
                else
                {
                    videoTypeId = RJDMUtils.convertStringToInteger(tempString);
                }
            }
            catch (Exception e)
            {
                videoTypeId = (int) RJDMDelcamModel.VIDEO_TYPE_TESTIMONIALS;
                Log.e("RJDMVideoModel.updateFromJSON1", "Video Type is null for videoId = " + videoId);
            }

            // Both branches reset the downloaded flag, so a thumbnail is fetched again after each
            // JSON update; only a changed URL also clears the cached local path.
            String tempThumbnailURL = argJsonDictionary.getString(RJDMDelcamModel.JSON_THUMBNAIL_URL);

            if (tempThumbnailURL.equals(thumbnailImageURL))
            {
                thumbnailImageURL = tempThumbnailURL;
                isThumbnailImageDownloaded = false;
            }
            else
            {
                thumbnailImageURL = tempThumbnailURL;
                isThumbnailImageDownloaded = false;
                cachedLocalThumbnailFileName = null;
            }

            // Translations are keyed videoId-languageId, the key findVideoTranslationForLanguage
            // looks up, for each language key of this JSON object. Existing models are updated in
            // place and new ones are added. Entries not present in the JSON stay in the map.
            JSONObject videoDictionary = argJsonDictionary.getJSONObject(RJDMDelcamModel.JSON_VIDEOS);
            // Names and descriptions are rebuilt from the same per-language object whose keys
            // drive the translation loop below.
            videoNames = RJDMLanguageTextList.loadFromJSONStatic(videoDictionary, RJDMLanguageTextList.NAME_TYPE_VIDEO_NAME, videoId);
            videoDescriptions = RJDMLanguageTextList.loadFromJSONStatic(videoDictionary, RJDMLanguageTextList.NAME_TYPE_VIDEO_DESCRIPTION, videoId);

            Iterator<String> keyList = videoDictionary.keys();
            while(keyList.hasNext())
            {
                String videoLanguageId = keyList.next();
                JSONObject jsonForVideoObject = videoDictionary.getJSONObject(videoLanguageId);

                RJDMVideoTranslationModel existingModel = null;
                String translationKey = videoId + "-" + videoLanguageId;

                if (videoTranslationDictionary.containsKey(translationKey))
                {
                    existingModel = videoTranslationDictionary.get(translationKey);
                }

                if (existingModel == null)
                {
                    existingModel = new RJDMVideoTranslationModel();
                    // New translation models get this video as parent and the language key, the
                    // same arguments an existing model is updated with.
                    existingModel.updateFromJSON(jsonForVideoObject, this, videoLanguageId);

                    videoTranslationDictionary.put(translationKey, existingModel);
                }
                else
                {
                    existingModel.updateFromJSON(jsonForVideoObject, this, videoLanguageId);
                }
            }

            // Products the video are associated with

            productIdList = new ArrayList<String>();
            // The product list is rebuilt only from the JSON array; ids not in it are removed on
            // the save below.
            JSONArray productIds = argJsonDictionary.getJSONArray(RJDMDelcamModel.JSON_PRODUCT_IDS);

            for (int counter = 0; counter < productIds.length(); counter++)
            {
                String oneProductId = productIds.getString(counter);
                productIdList.add(oneProductId);
            }

            // Industries the video are associated with

            industryIdList = new ArrayList<String>();
            // Same rebuild for industries.
            JSONArray industryIds = argJsonDictionary.getJSONArray(RJDMDelcamModel.JSON_INDUSTRY_IDS);

            for (int counter = 0; counter < industryIds.length(); counter++)
            {
                String oneIndustryId = industryIds.getString(counter);
                industryIdList.add(oneIndustryId);
            }

            // Reached only if convertStringToInteger returned null, since the catch above already
            // sets a type.
            if (videoTypeId == null)
            {
                videoTypeId = new Integer((int) RJDMDelcamModel.VIDEO_TYPE_WHATS_NEW);
            }

            // Full save, so names, link tables and translations are written before the thumbnail
            // download starts.
            localSaveChanges(false);

            if (!isThumbnailImageDownloaded)
            {
                startThumbnailDownload();
            }

        }
        catch (Exception e)
        {
            Log.e("RJDMVideoModel.updateFromJSON", "Exception: " + e.getMessage());
        }
    }


    /**
     * Updates the main row by videoId; the type id goes through convertIntegerToString, which is
     * given the nullable Integer.
     */
    public void updateExistingVideo(SQLiteDatabase database, boolean saveMainObjectOnly)
    {
        String sql = "UPDATE video SET thumbnailimageurl = ?, thumbnailimagedownloaded = ?, videotypeid = ?, isinfavourites = ? WHERE videoid = ?";
        String stringIsThumbnailImageDownloaded = RJDMUtils.convertBooleanToString(isThumbnailImageDownloaded);
        String stringIsVideoInFavourites = RJDMUtils.convertBooleanToString(isVideoInFavourites);
        String videoTypeIdString = RJDMUtils.convertIntegerToString(videoTypeId);
        database.execSQL(sql, new String[] {thumbnailImageURL, stringIsThumbnailImageDownloaded, videoTypeIdString, stringIsVideoInFavourites, videoId});

        // Child tables are written only on a full save; a main-only save leaves them as stored.
        if (!saveMainObjectOnly)
        {
            videoNames.saveToDatabase(database);
            videoDescriptions.saveToDatabase(database);

            saveProductIds(database);
            saveIndustryIds(database);
            saveVideoTranslations(database);
        }
    }


    /**
     * Inserts the main row; videoTypeId.toString() requires a non-null type, and a throw here
     * rolls back the transaction in saveToDatabase.
     */
    public void insertNewVideo(SQLiteDatabase database, boolean saveMainObjectOnly)
    {
        String sql = "INSERT INTO video(videoid, thumbnailimageurl, thumbnailimagedownloaded, videotypeid, isinfavourites) VALUES(?, ?, ?, ?, ?)";
        String stringIsThumbnailImageDownloaded = RJDMUtils.convertBooleanToString(isThumbnailImageDownloaded);
        String stringIsVideoInFavourites = RJDMUtils.convertBooleanToString(isVideoInFavourites);
        database.execSQL(sql, new String[] {videoId, thumbnailImageURL, stringIsThumbnailImageDownloaded, videoTypeId.toString(), stringIsVideoInFavourites});

        // Same child writes as updateExistingVideo.
        if (!saveMainObjectOnly)
        {
            videoNames.saveToDatabase(database);
            videoDescriptions.saveToDatabase(database);

            saveProductIds(database);
            saveIndustryIds(database);
            saveVideoTranslations(database);
        }
    }


    /**
     * Deletes all stored links for this video and reinserts one row per list entry, so a duplicate
     * in the list becomes a duplicate row and an empty list leaves none.
     */
    public void saveProductIds(SQLiteDatabase database)
    {
        String sql = "DELETE FROM video_product_link WHERE videoid = ?";
        database.execSQL(sql, new String[] {videoId});

        for (String productId : productIdList)
        {
            insertVideoIdProductIdLink(database, productId);
        }
    }


    /**
     * Each translation model picks insert or update itself, given the shared SQL strings;
     * translations missing from the map are not deleted here.
     */
    public void saveVideoTranslations(SQLiteDatabase database)
    {
        String translationUpdateSQL = RJDMVideoTranslationModel.TRANSLATION_UPDATE_SQL;
        String translationInsertSQL = RJDMVideoTranslationModel.TRANSLATION_INSERT_SQL;

        for (String key : videoTranslationDictionary.keySet())
        {
            RJDMVideoTranslationModel value = videoTranslationDictionary.get(key);
            value.saveToDatabase(database, translationInsertSQL, translationUpdateSQL);
        }
    }

    /**
     * Same delete-then-reinsert as saveProductIds, over video_industry_link.
     */
    public void saveIndustryIds(SQLiteDatabase database)
    {
        String sql = "DELETE FROM video_industry_link WHERE videoid = ?";
        database.execSQL(sql, new String[] {videoId});

        for (String industryId : industryIdList)
        {
            insertVideoIdIndustryIdLink(database, industryId);
        }
    }


    /**
     * Single link row; called once per entry by saveProductIds.
     */
    public void insertVideoIdProductIdLink(SQLiteDatabase database, String argProductId)
    {
        String sql = "INSERT INTO video_product_link(videoid, productid) VALUES(?, ?)";
        database.execSQL(sql, new String[] {videoId, argProductId});
    }

    /**
     * Single link row; called once per entry by saveIndustryIds.
     */
    public void insertVideoIdIndustryIdLink(SQLiteDatabase database, String argIndustryId)
    {
        String sql = "INSERT INTO video_industry_link(videoid, industryid) VALUES(?, ?)";
        database.execSQL(sql, new String[] {videoId, argIndustryId});
    }

    /**
     * Opens its own database manager; the deletes run one statement at a time, outside
     * saveToDatabase's transaction.
     */
    public void deleteFromDB()
    {
        Context context = DelcamLZApplication.getContext();
        RJDMDBManager localDb = new RJDMDBManager(context);
        localDb.open();

        // A running download is stopped first, so that it neither saves its translation again nor
        // leaves its file. Child rows are removed before the video row itself. The thumbnail path
        // below still reads videoId and thumbnailImageURL, so those fields must only be cleared
        // after it.
        for (RJDMVideoTranslationModel oneTranslation : videoTranslationDictionary.values())
        {
            oneTranslation.abortVideoDownload();
        }
        deleteVideoIndustryLink(localDb.mDb);
        deleteVideoProductLink(localDb.mDb);
        deleteVideoName(localDb.mDb);
        deleteVideoDescription(localDb.mDb);
        deleteVideoTranslations(localDb.mDb);
        deleteVideo(localDb.mDb);

        localDb.close();

        // The local path is rebuilt from videoId and the URL's extension rather than from the
        // cached path.
        if (isThumbnailImageDownloaded)
        {
            String remoteFilePath = thumbnailImageURL;
            String fileExtension = RJDMUtils.getFileExtension(remoteFilePath);
            String localFilePath = RJDMDelcamModel.findLocalFileURLFromVideoThumbnailId(videoId, fileExtension);

            RJDMUtils.deleteFileIfExists(localFilePath);
        }

        // Only these fields are reset; the link lists, translation map and cached thumbnail path
        // keep their contents.
        isThumbnailImageDownloaded = false;
        isVideoInFavourites = false;
        thumbnailImageURL = null;
        videoDescriptions = null;
        videoId = null;
        videoNames = null;
        videoTypeId = null;
    }


    /**
     * Each delete helper removes every row bound to the current videoId and relies on it not yet
     * being cleared.
     */
    public void deleteVideoIndustryLink(SQLiteDatabase database)
    {
        String sql = "DELETE FROM video_industry_link WHERE videoid = ?";
        database.execSQL(sql, new String[] {videoId});
    }

    public void deleteVideoProductLink(SQLiteDatabase database)
    {
        String sql = "DELETE FROM video_product_link WHERE videoid = ?";
        database.execSQL(sql, new String[] {videoId});
    }

    public void deleteVideoName(SQLiteDatabase database)
    {
        String sql = "DELETE FROM videoname WHERE videoid = ?";
        database.execSQL(sql, new String[] {videoId});
    }

    public void deleteVideoDescription(SQLiteDatabase database)
    {
        String sql = "DELETE FROM videodescription WHERE videoid = ?";
        database.execSQL(sql, new String[] {videoId});
    }

    public void deleteVideoTranslations(SQLiteDatabase database)
    {
        String sql = "DELETE FROM videotranslation WHERE videoid = ?";
        database.execSQL(sql, new String[] {videoId});
    }

    public void deleteVideo(SQLiteDatabase database)
    {
        String sql = "DELETE FROM video WHERE videoid = ?";
        database.execSQL(sql, new String[] {videoId});
    }

    // File Downloads Section

    public void startThumbnailDownload()
    {
        try
        {
            // The escaped URL is used only to get the file extension; the downloader is given the
            // unescaped thumbnailImageURL.
            String remoteFilePath = RJDMUtils.escapeURLString(thumbnailImageURL);
            String fileExtension = RJDMUtils.getFileExtension(remoteFilePath);
            String localFilePath = RJDMDelcamModel.findLocalFileURLFromVideoThumbnailId(videoId, fileExtension);

            // This object is the delegate, so completion or failure comes back through
            // didFinishLoading or didFail.
            thumbnailDownloadObject = new RJDMFileDownloader(this, localFilePath, thumbnailImageURL, DOWNLOAD_THUMBNAIL);
            thumbnailDownloadObject.startDownloadLocalFile();
        }
        catch (Exception e)
        {
            // A failure while building or starting the download is logged through the shared
            // model; the downloaded flag stays false, so the next load tries again.
            RJDMDelcamModel.logError("Error Downloading Video Thumbnail: VideoID = " + videoId + ", Thumbnail URL = " + thumbnailImageURL, "RJDMVideoModel.startThumbnailDownload");
        }
    }

    /**
     * Progress callbacks are ignored for thumbnails.
     */
    @Override
    public void didReceiveData(RJDMFileDownloader originator)
    {
        // Not used, but the delegate method is required to be defined
    }

    @Override
    public void didFinishLoading(RJDMFileDownloader originator)
    {
        // The flag is set before saving so the stored row records the download; only the main row
        // is written.
        Log.d("RJDMVideoModel.didFinishLoading","didFinishLoading video id: " + videoId);

        isThumbnailImageDownloaded = true;
        thumbnailDownloadObject = null;

        reloadViewCellForVideo();

        localSaveChanges(true);
        updateViewForChanges();
    }

    /**
     * Sends an analytics event, then stores the flag as false, so the next load or JSON update
     * starts another attempt.
     */
    @Override
    public void didFail(RJDMFileDownloader originator, java.lang.Exception error)
    {
        Log.e("RJDMVideoModel", "didFail called for video thumbnail id: " + videoId);

        RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "Video Thumbnail Failed Downloading", videoId, 1);

        thumbnailDownloadObject = null;
        isThumbnailImageDownloaded = false;

        localSaveChanges(true);
        updateViewForChanges();
    }


    /**
     * The key is videoId plus "-" plus the language id, e.g. "42" and 3 give "42-3"; a null
     * argLanguageId throws NullPointerException, and an absent key returns null.
     */
    public RJDMVideoTranslationModel findVideoTranslationForLanguage(Integer argLanguageId)
    {
        String searchKey = videoId + "-" + argLanguageId.toString();
        RJDMVideoTranslationModel returnValue = videoTranslationDictionary.get(searchKey);

        return returnValue;
    }

    /**
     * Built from videoId and the URL's extension; must be called after both are set, or the cached
     * value will reflect the unset fields.
     */
    public String getLocalThumbnailPath()
    {
        // The path is computed once and cached; updateFromJSON clears it when the thumbnail URL
        // changes.
        if (cachedLocalThumbnailFileName == null)
        {
            String fileExtension = RJDMUtils.getFileExtension(thumbnailImageURL);
            cachedLocalThumbnailFileName = RJDMDelcamModel.findLocalFileURLFromVideoThumbnailId(videoId, fileExtension);
        }

        return cachedLocalThumbnailFileName;
    }


    // Video Download Functions

    public boolean findIsVideoDownloadComplete(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return (vidTrans != null) ?  vidTrans.isVideoDownloadComplete : false;
    }

    public boolean findIsVideoDownloadStarted(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return (vidTrans != null) ?  vidTrans.isVideoDownloadStarted : false;
    }

    public float findVideoProgressFraction(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return ((vidTrans != null) ?  (float)vidTrans.progressFraction : 0.0f);
    }

    public Integer findVideoFlagLanguage(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return ((vidTrans != null) ?  vidTrans.flagLanguageId : Integer.valueOf(0));
    }

    public String findVideoTranslationId(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return ((vidTrans != null) ?  vidTrans.videoTranslationId : null);
    }

    public String findVideoURL(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return ((vidTrans != null) ?  vidTrans.videoURL : "");
    }

    /**
     * Does nothing when no translation exists for the language.
     */
    public void startVideoDownload(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        if (vidTrans != null)
        {
            vidTrans.startVideoDownload();
        }
    }

    /**
     * Same lookup rule as startVideoDownload: a missing translation makes this a no-op.
     */
    public void deleteDownloadedVideo(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        if (vidTrans != null)
        {
            vidTrans.deleteDownloadedVideo();
        }
    }

    /**
     * Aborts the download of every translation of this video, whatever its language.
     */
    public void abortVideoDownload()
    {
        for (String key : videoTranslationDictionary.keySet())
        {
            RJDMVideoTranslationModel value = videoTranslationDictionary.get(key);
            value.abortVideoDownload();
        }
    }

    /**
     * True exactly when a translation model is stored under this video's key for the language.
     */
    public boolean videoAvailableInLanguage(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return (vidTrans != null);
    }

    public String findVideoDuration(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return ((vidTrans != null) ?  vidTrans.duration : "");
    }

    public String findVideoBytesSize(Integer argFilterLanguageId)
    {
        RJDMVideoTranslationModel vidTrans = findVideoTranslationForLanguage(argFilterLanguageId);

        return ((vidTrans != null) ?  vidTrans.videoFileSize : "");
    }

    /**
     * Refreshes the popup cell first, then notifies the shared view manager if one is set.
     */
    public void updateViewForChanges()
    {
        reloadViewCellForVideo();

        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
        if (sharedModel.viewManager != null)
        {
            sharedModel.viewManager.updateVideo(this);
        }
    }

    /**
     * Both the view manager and its popup controller may be null; the update is skipped in either
     * case.
     */
    public void reloadViewCellForVideo()
    {
        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
        if ((sharedModel.viewManager != null) &&
            (sharedModel.viewManager.videoPopupController != null))
        {
            sharedModel.viewManager.videoPopupController.updateScreenForModelChanges(this);
        }
    }
}
