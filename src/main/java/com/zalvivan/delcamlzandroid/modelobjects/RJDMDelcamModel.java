/*
 * Holds the app's in-memory catalogue of products, industries and videos, fills it from a local
 * database, keeps it in step with a remote web service and reports changes to the view manager. A
 * sync starts in startDownloadLatestServerInformation, which fills webServiceQueue.
 * processNextQueueEntry then starts one request at a time. Each request's callback may queue
 * follow-up requests and then calls processNextQueueEntry again, and an empty queue ends the sync
 * through markSyncComplete. Each id map and its row list hold the same model objects and are
 * changed together, and a one-shot timer starts the next sync unless syncing is suspended. One
 * shared instance is reached through getMainManager, which also holds parallel tables mapping the
 * fourteen supported languages to ids, codes and flag image names.
 */
package com.zalvivan.delcamlzandroid.modelobjects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.database.RJDMDBManager;
import com.zalvivan.delcamlzandroid.utils.BitmapCache;
import com.zalvivan.delcamlzandroid.utils.RJDMMoviePlayer;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;
import com.zalvivan.delcamlzandroid.utils.RJDMVideoAddModifyDeleteInfo;
import com.zalvivan.delcamlzandroid.view.RJDMViewManager;
import com.zalvivan.delcamlzandroid.webservice.RJDMWebServiceRequestQueueObject;
import com.zalvivan.delcamlzandroid.webservice.RJDMWebServiceRequester;
import com.zalvivan.delcamlzandroid.webservice.RJDMWebServices;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every RJDMWebServices call in this class passes this object as its requester, so the replies
 * come back through the callback methods below. Transient fields are dropped on serialisation and
 * rebuilt by resetAfterDeserialisation.
 */
@SuppressWarnings("serial")
public class RJDMDelcamModel implements RJDMWebServiceRequester, Serializable {
	
	/**
	 * Fourteen constants in the same order as the code, id and flag lists built in
	 * firstInitialisation; within this class only LANGUAGE_ENGLISH is ever assigned, by
	 * getTranslatedMessage.
	 */
	public static enum BUNDLE_TYPE {
		LANGUAGE_ENGLISH, LANGUAGE_SPANISH, LANGUAGE_CHINESE, LANGUAGE_RUSSIAN, LANGUAGE_CZECH, LANGUAGE_FRENCH,
		LANGUAGE_PORTUGUESE, LANGUAGE_GERMAN, LANGUAGE_JAPANESE, LANGUAGE_POLISH, LANGUAGE_ITALIAN,
		LANGUAGE_KOREAN, LANGUAGE_TURKISH, LANGUAGE_DANISH
	}
	
	// JSON Dictionary Keys
	public static String JSON_ERROR_CODE = "Error";
	/**
	 * Each reply is wrapped in an object named after its call, which holds Error (0 means
	 * success), ErrorDescription and SuccessValue; every callback reads these three keys from that
	 * inner object.
	 */
	public static String JSON_ERROR_DESCRIPTION = "ErrorDescription";
	public static String JSON_SUCCESS_VALUE = "SuccessValue";

	/**
	 * The id keys are sent as the lookup value of the info requests and read back from
	 * SuccessValue to key the matching dictionary.
	 */
	public static String JSON_INDUSTRY_ID = "IndustryId";
	public static String JSON_INDUSTRY_NAMES = "IndustryNames";
	public static String JSON_THUMBNAIL_URL = "ThumbnailURL";
	public static String JSON_LAST_MODIFIED = "LastModifiedDateTime";
	public static String JSON_PRODUCT_ID = "ProductId";
	public static String JSON_SORT_ORDER = "DisplayOrder";
	public static String JSON_PRODUCT_NAMES = "ProductNames";
	public static String JSON_VIDEO_ID = "VideoId";
	public static String JSON_VIDEOS = "Videos";
	public static String JSON_VIDEO_URL = "VideoURL";
	public static String JSON_KEYWORDS = "Keywords";
	public static String JSON_DURATION = "Duration";
	public static String JSON_VIDEO_TYPE_ID = "VideoTypeId";
	public static String JSON_SIZE_IN_BYTES = "SizeInBytes";
	public static String JSON_LANGUAGE_ID = "LanguageId";	
	public static String JSON_FLAG_LANGUAGE_ID = "VideoLanguage";
	public static String JSON_VIDEO_NAME = "VideoName";
	public static String JSON_VIDEO_DESCRIPTION = "VideoDescription";
	public static String JSON_PRODUCT_IDS = "ProductIds";
	public static String JSON_INDUSTRY_IDS = "IndustryIds";
	/**
	 * Every list-modified and list-deleted request sends this key with the string form of
	 * appData.lastserverupdatetime, or leaves it out when that value is null.
	 */
	public static String JSON_SINCE_DATE_TIME = "SinceDateTime";
	public static String JSON_CONTACT_NAME = "ContactName";
	public static String JSON_CONTACT_EMAIL = "ContactEmail";
	public static String JSON_CONTACT_COMPANY = "ContactCompany";
	public static String JSON_CONTACT_COUNTRY = "ContactCountry";
	
	// WS URLs
	public static String WS_URL_GET_CURRENT_SERVER_TIME = "https://webservice.videoportal.example/horizon/getCurrentServerTime.php";
	/**
	 * Each endpoint has one make...Request method and one callback, and the callback unwraps a
	 * reply object named like the endpoint, for example listProductsModifiedSince.
	 */
	public static String WS_URL_LIST_PRODUCTS_MODIFIED_SINCE = "https://webservice.videoportal.example/horizon/listProductsModifiedSince.php";
	public static String WS_URL_LIST_PRODUCTS_DELETED_SINCE = "https://webservice.videoportal.example/horizon/listProductsDeletedSince.php";
	public static String WS_URL_GET_PRODUCT_INFORMATION = "https://webservice.videoportal.example/horizon/getProductInformation.php";
	public static String WS_URL_LIST_INDUSTRIES_MODIFIED_SINCE = "https://webservice.videoportal.example/horizon/listIndustriesModifiedSince.php";
	public static String WS_URL_LIST_INDUSTRIES_DELETED_SINCE = "https://webservice.videoportal.example/horizon/listIndustriesDeletedSince.php";
	public static String WS_URL_GET_INDUSTRY_INFORMATION = "https://webservice.videoportal.example/horizon/getIndustryInformation.php";
	public static String WS_URL_LIST_VIDEOS_MODIFIED_SINCE = "https://webservice.videoportal.example/horizon/listVideosModifiedSince.php";
	public static String WS_URL_LIST_VIDEOS_DELETED_SINCE = "https://webservice.videoportal.example/horizon/listVideosDeletedSince.php";
	public static String WS_URL_GET_VIDEO_INFORMATION = "https://webservice.videoportal.example/horizon/getVideoInformation.php";
	public static String WS_URL_STORE_CONTACT_DETAILS = "https://webservice.videoportal.example/horizon/storeContactDetails.php";	
	
	// Video Types that can be returned by the server
	public static long VIDEO_TYPE_TESTIMONIALS = 1;
	public static long VIDEO_TYPE_WHATS_NEW = 2;
	
	public static String DEVICE_LANGUAGE_ENGLISH = "en";
	/**
	 * Delay before the next timed sync once one has finished: markSyncComplete schedules 120 *
	 * 1000L = 120000 ms.
	 */
	public static long SYNC_INTERVAL_SECONDS = 120;
	public static long SYNC_INTERVAL_SECONDS_SHORT = 5;
	
	public static long MAX_VIDEO_PLAYS_BEFORE_CAPTURE = 5;
	
	public static long NUMBER_OF_VIDEOS_PER_PAGE = 12;
	public static long VIDEO_FRAME_WIDTH = 792;
	public static long NUMBER_OF_INDUSTRIES_PER_PAGE = 9;
	
	public static String VIDEOS_FOLDER = "PortalVideos";
	public static String VIDEOS_THUMBNAIL_FOLDER = "PortalVideosThumbnail";
	public static String INDUSTRIES_THUMBNAIL_FOLDER = "PortalIndustriesThumbnail";

	/**
	 * Created lazily by getMainManager or replaced by setMainManager; being static, it is not part
	 * of any serialised instance.
	 */
	public static RJDMDelcamModel sharedModel = null;
	public transient boolean isDatabaseInitialised = false;
	/**
	 * Set by stopSyncing and stopSyncTimer and cleared by didBecomeActive; while true,
	 * markSyncComplete schedules no next sync and startTimedSync starts none.
	 */
	public transient boolean isSyncSuspended = false;
	public transient RJDMDBManager databaseManager = null;
	public RJDMViewManager viewManager = null;
	
	// Data structures to hold products, industries and videos loaded from the server.
	public HashMap<String, RJDMCategoryModel> productDictionary = new HashMap<String, RJDMCategoryModel>();
	/**
	 * Each dictionary maps a server id to its model, and the matching rows list holds the same
	 * objects for display order; the create, update and delete methods change both together, and
	 * reloadDisplayForDBLoad sorts the rows.
	 */
	public ArrayList<RJDMCategoryModel> productRows = new ArrayList<RJDMCategoryModel>();
	public HashMap<String, RJDMIndustryModel> industryDictionary = new HashMap<String, RJDMIndustryModel>();
	public List<RJDMIndustryModel> industryRows = new ArrayList<RJDMIndustryModel>();
	public HashMap<String, RJDMVideoModel> videoDictionary = new HashMap<String, RJDMVideoModel>();
	public List<RJDMVideoModel> videoRows = new ArrayList<RJDMVideoModel>();
	
	public RJDMAppData appData = null;
	/**
	 * One-shot timer for the next sync; a non-null value means a sync is already scheduled, which
	 * stops markSyncComplete and didBecomeActive from scheduling a second one.
	 */
	private transient Timer syncTimer = null;
	
	private String currentBundlePath = null;
	private BUNDLE_TYPE currentBundle = null;
	private RJDMMoviePlayer moviePlayer = null;
	
	/**
	 * True from startDownloadLatestServerInformation until markSyncComplete, so a timed start that
	 * fires while a sync is running does nothing.
	 */
	private transient boolean syncInProgress = false;
	private boolean hasOneSyncCompleted = false;
	/**
	 * Caller for the single request in flight; each make...Request replaces it and
	 * markSyncComplete clears it.
	 */
	private transient RJDMWebServices wsCaller = null;
	/**
	 * Callers for one batch of video info requests, all sent together by makeGetVideoInfoRequest.
	 */
	private transient List<RJDMWebServices> extraWSCallers = null;
	/**
	 * Server time returned by the first request of a sync; on success markSyncComplete copies it
	 * to appData.lastserverupdatetime, but only when it is above 0.
	 */
	private transient Long startTimeOfThisSync = null;
	/**
	 * Pending requests of the current sync. New entries go in at index 0 and processNextQueueEntry
	 * takes the last one, so entries run in the order they were added; the field is null outside a
	 * sync.
	 */
	private transient List<RJDMWebServiceRequestQueueObject> webServiceQueue = null;
	/**
	 * A RJDMLanguageTextList id; null until first set, and findUserLanguageCode fills it with
	 * English when it is null.
	 */
	private Integer selectedLanguage = null;
	private String selectedDeviceLanguage = null;
	public String selectedVideoId = null;
	/**
	 * languageIds, deviceLanguageCodes and the two flag lists are parallel 14-entry lists, so one
	 * index refers to the same language in each.
	 */
	private List<Integer> languageIds = null;
	
	private List<String> deviceLanguageCodes = null;
	
	// Flag image names, in the same order as languageIds.
	private List<String> largeFlagImages = null;
	private List<String> smallFlagImages = null;
    
	/**
	 * Number of video info replies still awaited for the current batch; makeGetVideoInfoRequest
	 * and getVideoInfoCallback only read and write it while holding QueueSyncObject.
	 */
	private transient int outstandingGetVideoRequests = 0;
	/**
	 * Lock for outstandingGetVideoRequests; because the field is transient,
	 * resetAfterDeserialisation assigns it again.
	 */
	private transient String QueueSyncObject = "SyncObject";
	/**
	 * Video info replies held by getVideoInfoCallback until performVideoUpdatesToScreen passes
	 * them to the view manager; the list's own monitor guards every access shown here.
	 */
	private ArrayList<JSONObject> videosJSONsToBeAdded = new ArrayList<JSONObject>();
    public transient BitmapCache bitmapCache = new BitmapCache();
	
	public RJDMDelcamModel() {
		
	}
	
	/**
	 * Creates and initialises the shared instance on the first call; later calls return that same
	 * object until setMainManager replaces it.
	 */
	public static RJDMDelcamModel getMainManager() {
		if (sharedModel == null) {
			sharedModel = new RJDMDelcamModel();
			sharedModel.firstInitialisation();
		}
		return sharedModel;
	}
	
	/**
	 * Installs a given instance, such as one read back from serialised state; that instance's
	 * transient members stay null until resetAfterDeserialisation runs on it.
	 */
	public static void setMainManager(RJDMDelcamModel newManager) {
		sharedModel = newManager;
	}
	
	/**
	 * Builds the language tables, a fresh RJDMAppData with no last update time, the view manager
	 * and movie player, and finally the transient members. It reads nothing from the database, so
	 * the catalogue maps stay empty until loadModelFromDatabase runs.
	 */
	public void firstInitialisation() {
		this.currentBundlePath = null;
		this.currentBundle = null;
		
	    // Same order as languageIds; for example, index 4 pairs cs with LANGUAGE_CZECH.
	    this.deviceLanguageCodes = Arrays.asList("en", "es", "zh", "ru", "cs", "fr", "pt", "de", "ja", "pl",
	    		"it", "ko", "tr", "da");
	    
	    this.languageIds = Arrays.asList(RJDMLanguageTextList.LANGUAGE_ENGLISH, RJDMLanguageTextList.LANGUAGE_SPANISH,
	    		RJDMLanguageTextList.LANGUAGE_CHINESE, RJDMLanguageTextList.LANGUAGE_RUSSIAN, RJDMLanguageTextList.LANGUAGE_CZECH,
	    		RJDMLanguageTextList.LANGUAGE_FRENCH, RJDMLanguageTextList.LANGUAGE_PORTUGUESE, RJDMLanguageTextList.LANGUAGE_GERMAN,
	    		RJDMLanguageTextList.LANGUAGE_JAPANESE, RJDMLanguageTextList.LANGUAGE_POLISH, RJDMLanguageTextList.LANGUAGE_ITALIAN,
	    		RJDMLanguageTextList.LANGUAGE_KOREAN, RJDMLanguageTextList.LANGUAGE_TURKISH, RJDMLanguageTextList.LANGUAGE_DANISH);
	    
	    this.largeFlagImages = Arrays.asList("ukusaflagbig", "spainflagbig", "chinaflagbig", "russiaflagbig",
	    		"czechflagbig", "franceflagbig", "portugalflagbig", "germanyflagbig", "japanflagbig", "polandflagbig",
	    		"italyflagbig", "southkoreaflagbig", "turkeyflagbig", "denmarkflagbig");
	    
	    this.smallFlagImages = Arrays.asList("ukusaflagsmall", "spainflagsmall", "chinaflagsmall",
	    		"russiaflagsmall", "czechflagsmall", "franceflagsmall", "portugalflagsmall", "germanyflagsmall",
	    		"japanflagsmall", "polandflagsmall", "italyflagsmall", "southkoreaflagsmall", "turkeyflagsmall",
	    		"denmarkflagsmall");
		
		this.isSyncSuspended = false;
		this.appData = new RJDMAppData();
		
		this.syncInProgress = false;
		this.startTimeOfThisSync = null;
		
		// A null last update time makes startDownloadLatestServerInformation reload appData from
		// the database before the first sync.
		this.appData.lastserverupdatetime = null;
		this.hasOneSyncCompleted = false;
		
		this.selectedLanguage = null;
		
		// Can run before viewManager exists because setDefaultLocaleFromDevice only sets fields,
		// sends an event and calls loadBundles.
		this.setDefaultLocaleFromDevice();
		this.viewManager = new RJDMViewManager();
		this.moviePlayer = new RJDMMoviePlayer();
		
		// Builds the database manager and bitmap cache through the same step a deserialised
		// instance needs.
		resetAfterDeserialisation();
	}
	
	/**
	 * After deserialisation, transient fields come back as null, false or zero, because field
	 * initialisers do not run. This method rebuilds databaseManager, the queue's lock and the
	 * bitmap cache.
	 */
	public void resetAfterDeserialisation() {
		this.QueueSyncObject = "SyncObject";
		this.bitmapCache = new BitmapCache();
		// Recreates the transient database manager and copies the database into place if needed.
		this.databaseManager = new RJDMDBManager(DelcamLZApplication.getContext());
		this.databaseManager.copyDatabaseIfNeeded();
	}
	
	/**
	 * Loads and shows the database contents only on a normal start; on an app restore the
	 * in-memory state is left as it is.
	 */
	public void reloadFromDatabase(boolean isAppRestore) {
		if (! isAppRestore) {
			this.loadModelFromDatabase();
			this.reloadDisplayForDBLoad();
		}
	}
	
	public void reloadDisplayForDBLoad() {
		
		// The rows come from HashMap values in loadModelFromDatabase, which have no defined order,
		// so they are sorted here by the models' own compareTo before display.
		Collections.sort(this.productRows);
		Collections.sort(this.industryRows);
		Collections.sort(this.videoRows);
		
		// Products go to the view manager one at a time, while industries and videos are handed
		// over as whole lists.
		for (RJDMCategoryModel oneProduct : this.productRows) {
			this.viewManager.productAddedOrUpdated(oneProduct);
		}
		
		this.viewManager.addAllIndustriesToEndOfList(this.industryRows);
		this.viewManager.addAllVideosToEndOfList(this.videoRows);
	}
	
	/**
	 * Stores the id and maps it to a two-letter code. An unknown id gives en, but the unknown id
	 * itself is still stored. The method then records the change and refreshes every video,
	 * industry and product view and the flag.
	 */
	public void updateUserLanguage(Integer newLanguageId) {
		
		this.selectedLanguage = newLanguageId;
		
		// Built on each call, with the same id-to-code pairs as languageIds and
		// deviceLanguageCodes; for example, LANGUAGE_FRENCH maps to fr.
		HashMap<Integer, String> langLookup = new HashMap<Integer, String>();
		langLookup.put(RJDMLanguageTextList.LANGUAGE_ENGLISH, "en");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_SPANISH, "es");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_CHINESE, "zh");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_RUSSIAN, "ru");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_CZECH, "cs");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_FRENCH, "fr");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_PORTUGUESE, "pt");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_GERMAN, "de");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_JAPANESE, "ja");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_POLISH, "pl");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_ITALIAN, "it");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_KOREAN, "ko");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_TURKISH, "tr");
		langLookup.put(RJDMLanguageTextList.LANGUAGE_DANISH, "da");
		
		this.selectedDeviceLanguage = langLookup.get(newLanguageId);
		
		if (this.selectedDeviceLanguage == null) {
			// If we don't manage that language, revert to English.
			this.selectedDeviceLanguage = DEVICE_LANGUAGE_ENGLISH;
	  	}
		
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_APP_LOCALE, "UserChangedLanguage", this.selectedDeviceLanguage, 1);
		this.loadBundles();
		this.viewManager.filterByLanguageId(newLanguageId);
		
		// Refresh the video and industry cells for the newly selected language.
		for (RJDMVideoModel oneVideo : this.videoRows) {
			oneVideo.reloadViewCellForVideo();
		}
		
		for (RJDMIndustryModel oneIndustry : this.industryRows) {
			oneIndustry.reloadViewCellForIndustry();
		}
		
		// Reload all the strings for the main products screen.
		for (RJDMCategoryModel oneProduct : this.productRows) {
			oneProduct.updateTextualFieldsInView();
		}
		
		this.viewManager.updateUserLanguage(newLanguageId);
		this.viewManager.mainController.setUpFlag();
	}
	
	/**
	 * Never returns null, because a missing selection is first replaced by English.
	 */
	public Integer findUserLanguageCode() {
		if (this.selectedLanguage == null) {
			this.setDefaultLocaleFromDevice();
		}
		return this.selectedLanguage;
	}
	
	public void loadBundles() {
		String selectedDeviceLanguage = this.selectedDeviceLanguage;
	}
	
	/**
	 * Resets the selection to LANGUAGE_ENGLISH and en, sends an RJDMUtils event with that value
	 * and calls loadBundles; getTranslatedMessage and findUserLanguageCode use it as their
	 * fallback.
	 */
	public void setDefaultLocaleFromDevice() {
        this.selectedLanguage = RJDMLanguageTextList.LANGUAGE_ENGLISH;
        this.selectedDeviceLanguage = DEVICE_LANGUAGE_ENGLISH;

        RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_APP_LOCALE, "ValueAfterLookupOnStartup", this.selectedDeviceLanguage, 1);
        this.loadBundles();
	}
	
	/**
	 * Resolves argKey as the name of a string resource in the app package, and selectedLanguage
	 * plays no part in the lookup. An unknown key makes getIdentifier return 0, and getString then
	 * throws Resources.NotFoundException.
	 */
	public String getTranslatedMessage(String argKey) {
		// The first call sets English as both the selection and the bundle; later calls skip this
		// step.
		if (currentBundle == null) {
			this.setDefaultLocaleFromDevice();
			currentBundle = BUNDLE_TYPE.LANGUAGE_ENGLISH;
		}
		
		// Look the key up as a string resource of this package.
		Context context = DelcamLZApplication.getContext();
		String packageName = context.getPackageName(); 
		int resId = context.getResources().getIdentifier(argKey, "string", packageName);
		String outputText = context.getString(resId);
		return outputText;
	}
	
	/**
	 * Returns 0 before firstInitialisation has built the tables, and 14 after.
	 */
	public int findNumberOfLanguages() {
		return (this.languageIds == null) ? 0 : this.languageIds.size();
	}
	
	/**
	 * Index-based lookups for looping over the languages, valid from 0 to findNumberOfLanguages()
	 * - 1; any other index makes get throw IndexOutOfBoundsException.
	 */
	public String findLargeFlagImageNameForIndexNumber(Integer argIndexNumber) {
		String theImage = largeFlagImages.get( argIndexNumber );
		return theImage;
	}
	
	public Integer findLanguageIdForIndexNumber(Integer argIndexNumber) {
		Integer languageId = languageIds.get( argIndexNumber );
		return languageId;
	}
	
	/**
	 * Goes through findIndexForLanguageId, so an unknown id yields the English entry at index 0.
	 */
	public String findLargeFlagImageNameForLanguageId(Integer argLanguageId) {
		Integer index = findIndexForLanguageId(argLanguageId);
		String theImageName = largeFlagImages.get( index );
		return theImageName;
	}
	
	public String findSmallFlagImageNameForLanguageId(Integer argLanguageId) {
		Integer index = findIndexForLanguageId(argLanguageId);
		String theImageName = smallFlagImages.get( index );
		return theImageName;
	}
	
	/**
	 * Linear search over the 14 ids. For example, LANGUAGE_DANISH gives 13, and an id that is not
	 * in the list gives 0, the English slot, instead of an error.
	 */
	public Integer findIndexForLanguageId(Integer argLanguageId) {
		int index;
		for (index = 0; index < languageIds.size(); index++) {
			if (languageIds.get(index).equals(argLanguageId)) {
				return Integer.valueOf(index);
			}
		}
		return Integer.valueOf(0);
	}
	
	/**
	 * Writes appData inside one transaction on a separately opened connection and does nothing
	 * when appData is null. The transaction is marked successful only if saveToDatabase returns
	 * normally, so endTransaction either commits the write or rolls it back.
	 */
	public void saveAppData() {
		if (this.appData != null) {
			Context context = DelcamLZApplication.getContext();
			RJDMDBManager localDb = new RJDMDBManager(context);
			localDb.open();
			localDb.mDb.beginTransaction();
			
			try {
				appData.saveToDatabase(localDb.mDb);
				localDb.mDb.setTransactionSuccessful();
			}
			catch (Exception e) {
				// The finally block still runs after this return, so the transaction ends without
				// being marked successful and the connection is closed.
				return;
			}
			finally {
				localDb.mDb.endTransaction();
				localDb.close();
			}
		}
	}
	
	/**
	 * Replaces appData and all three maps and row lists with the database contents, using its own
	 * connection, which is closed at the end.
	 */
	public void loadModelFromDatabase() {
		
		Context context = DelcamLZApplication.getContext();
		RJDMDBManager localDb = new RJDMDBManager(context);
		localDb.open();
		this.appData = new RJDMAppData();
		appData.loadFromDatabase(localDb.mDb);
		
	    // Industries.
	    this.industryDictionary = RJDMIndustryModel.loadIndustriesFromDatabase(localDb.mDb);
	    // When a loader returns null, its row list stays empty. Otherwise the rows are copied from
	    // the map values, so each row is the same object as its map entry.
	    this.industryRows = new ArrayList<RJDMIndustryModel>();   
	    if (this.industryDictionary != null) {
	    	this.industryRows = new ArrayList<RJDMIndustryModel>(this.industryDictionary.values());
	    }
	    
	    // Products.
	    this.productDictionary = RJDMCategoryModel.loadProductsFromDatabase(localDb.mDb);
	    this.productRows = new ArrayList<RJDMCategoryModel>();   
	    if (this.productDictionary != null) {
	    	this.productRows = new ArrayList<RJDMCategoryModel>(this.productDictionary.values());
	    }
	    
	    // Videos.
	    this.videoDictionary = RJDMVideoModel.loadVideosFromDatabase(localDb.mDb);
	    this.videoRows = new ArrayList<RJDMVideoModel>();   
	    if (this.videoDictionary != null) {
	    	this.videoRows = new ArrayList<RJDMVideoModel>(this.videoDictionary.values());
	    }  
		
		localDb.close();
	}
	
	/**
	 * Builds <files dir>/<dirName>, creates that single directory level when it is missing and
	 * returns the path as a string.
	 */
	private static String localCreateDirIfNotExists(String dirName) {
		
		String baseDirectory = DelcamLZApplication.getContext().getFilesDir() + "/" + dirName;
		File folder = new File(baseDirectory);
		if (!folder.exists()) {
			folder.mkdir();
		}
		return baseDirectory;
	}
	
	/**
	 * Joins folder, id and extension with no separator between the last two, so the caller must
	 * include the dot. For example, id 12 with ".jpg" gives <files
	 * dir>/PortalIndustriesThumbnail/12.jpg.
	 */
	public static String findLocalFileURLFromIndustryThumbnailId(String argIndustryId, String argFileExtension) {
		
		String baseDirectory = localCreateDirIfNotExists(INDUSTRIES_THUMBNAIL_FOLDER);
		String fileName = argIndustryId + argFileExtension;
		String myLocalFile = baseDirectory + "/" + fileName;
		return myLocalFile;
	}
	
	public static String findLocalFileURLFromVideoThumbnailId(String argVideoId, String argFileExtension) {
		
		String baseDirectory = localCreateDirIfNotExists(VIDEOS_THUMBNAIL_FOLDER);
		String fileName = argVideoId + argFileExtension;
		String myLocalFile = baseDirectory + "/" + fileName;
		return myLocalFile;
	}
	
	/**
	 * Same scheme in the PortalVideos folder; for example, id 7 with ".mp4" gives <files
	 * dir>/PortalVideos/7.mp4.
	 */
	public static String findLocalFileURLFromVideoTranslationId(String videoTranslationId, String argFileExtension) {
        	String baseDirectory = localCreateDirIfNotExists(VIDEOS_FOLDER);
        	String fileName = videoTranslationId + argFileExtension;
        	String myLocalFile = baseDirectory + "/" + fileName;
        	return myLocalFile;
	}
	
	/**
	 * Returns null for an id that is not loaded, and the create-or-update methods use that null to
	 * choose between adding and updating.
	 */
	public RJDMIndustryModel findIndustryModel(String argIndustryId) {
        return this.industryDictionary.get(argIndustryId);
	}
	
	public RJDMCategoryModel findProductModel(String argProductId) {
        return this.productDictionary.get(argProductId);
	}
	
	public RJDMVideoModel findVideoModel(String argVideoId) {
        return this.videoDictionary.get(argVideoId);
	}
	
	/**
	 * Reads SuccessValue from a reply that is already unwrapped, then updates the loaded industry
	 * in place or creates a new one, adding a new one to both the map and the rows. JSON errors
	 * are logged and not rethrown.
	 */
	public void createOrUpdateIndustry(JSONObject jsonObjectDictionary) {

		try {
			JSONObject successValue = jsonObjectDictionary.getJSONObject(JSON_SUCCESS_VALUE);
			String industryId = successValue.getString(JSON_INDUSTRY_ID);  
			RJDMIndustryModel localModelObject = this.findIndustryModel(industryId);  
			boolean objectAlreadyLoaded = true;  
			if (localModelObject == null) {  
		      	localModelObject = new RJDMIndustryModel(); 
		      	objectAlreadyLoaded = false;  
			}
			// Updating in place keeps the object already held in industryRows and in the view, so
			// a repeated id changes one entry instead of adding a duplicate.
			localModelObject.updateFromJSON(successValue);  
			if (!objectAlreadyLoaded) {  
				this.industryDictionary.put(industryId, localModelObject);  
		      	this.industryRows.add(localModelObject);  
			}  

			synchronized(this) {
			}
			this.viewManager.industryAddedOrUpdated(localModelObject);
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.createOrUpdateIndustry", "Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Unknown ids are ignored. Otherwise the industry is removed from the map and rows, its id is
	 * stripped from every loaded video, the view is told, and its database record is deleted last.
	 */
	public void deleteIndustry(String argIndustryId) {
		RJDMIndustryModel localModelObject = this.findIndustryModel(argIndustryId);
		if (localModelObject != null) {
			this.industryDictionary.remove(argIndustryId);
			this.industryRows.remove(localModelObject);
			
			for (RJDMVideoModel oneVideo : this.videoRows) {
				oneVideo.removeFromIndustry(argIndustryId);
			}
			
			synchronized(this) {
				this.viewManager.industryDeleted(localModelObject);
			}
			Context context = DelcamLZApplication.getContext();
			localModelObject.deleteFromDB(context);
		}		
	}
	
	/**
	 * Same steps as deleteIndustry but for a product, except that the view is told before the
	 * videos are updated.
	 */
	public void deleteProduct(String argProductId) {
		RJDMCategoryModel localModelObject = this.findProductModel(argProductId);
		if (localModelObject != null) {
			productDictionary.remove(argProductId);
			productRows.remove(localModelObject);
			
			synchronized(this) {
				this.viewManager.productDeleted(localModelObject);
			}
			
			for (RJDMVideoModel oneVideo : this.videoRows) {
				oneVideo.removeFromProduct(argProductId);
			}
			Context context = DelcamLZApplication.getContext();
			localModelObject.deleteFromDB(context);			
		}
	}
	
	/**
	 * Removes the video from the map and rows, tells the view and deletes its record; unknown ids
	 * are ignored.
	 */
	public void deleteVideo(String argVideoId) {
		RJDMVideoModel localModelObject = this.findVideoModel(argVideoId);
		if (localModelObject != null) {
			videoDictionary.remove(argVideoId);
			videoRows.remove(localModelObject);
			
			synchronized(this) {
				this.viewManager.videoDeleted(localModelObject);
			}		
			localModelObject.deleteFromDB();
		}
	}
	
    /**
     * Mirrors createOrUpdateIndustry for products, with the view call made while holding the lock
     * on this model.
     */
    public void createOrUpdateProduct(JSONObject jsonObjectDictionary) {
		
		try {
			JSONObject successValue = jsonObjectDictionary.getJSONObject(JSON_SUCCESS_VALUE);
			String productId = successValue.getString(JSON_PRODUCT_ID);
			RJDMCategoryModel localModelObject = this.findProductModel(productId);
			boolean objectAlreadyLoaded = true;
			
			if (localModelObject == null) {
		       	localModelObject = new RJDMCategoryModel();  
		       	objectAlreadyLoaded = false;  
		    }
			
			localModelObject.updateFromJSON(successValue);
			
			if (!objectAlreadyLoaded) {
				this.productDictionary.put(productId, localModelObject);
				this.productRows.add(localModelObject);
			}
			
			synchronized(this) {
				this.viewManager.productAddedOrUpdated(localModelObject);
			}
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.createOrUpdateIndustry", "Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Unlike the industry and product versions, this method reports its outcome. It returns the
	 * model only when the view manager reports a screen add, and null for an update, a null result
	 * or a JSON error.
	 */
	public RJDMVideoModel createOrUpdateVideo(JSONObject jsonObjectDictionary) {
  
		String videoId;
		RJDMVideoModel localModelObject;
		boolean objectAlreadyLoaded = true;  
		
		try {
			JSONObject successValue = jsonObjectDictionary.getJSONObject(JSON_SUCCESS_VALUE);
			videoId = successValue.getString(JSON_VIDEO_ID);
			localModelObject = this.findVideoModel(videoId);  
		
		  if (localModelObject == null) {  
		      localModelObject = new RJDMVideoModel();  
		      objectAlreadyLoaded = false;  
		    }
		  
		  localModelObject.updateFromJSON(successValue);  
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel", "createOrUpdateVideo error");  
			return null;
		}
		  
		// Reached only after a successful parse, so videoId and localModelObject are set; on a
		// failure the method has already returned null without touching the maps.
		if (!objectAlreadyLoaded) {  
			this.videoDictionary.put(videoId, localModelObject);
			this.videoRows.add(localModelObject);  
		}  
		   
		RJDMVideoAddModifyDeleteInfo result = this.viewManager.videoAddedOrUpdated(localModelObject);  
		if (result != null) {  
			if (result.screenUpdateType == RJDMVideoAddModifyDeleteInfo.VIDEO_UPDATE_TYPE_ADD) {
				return localModelObject;  
			}  
		}  
		  
		return null;
	}
	
	
	/**
	 * Passes the buffered video replies to the view manager when forced or when 165 or more are
	 * waiting; with 164 and no force, nothing happens. The list is passed by reference and cleared
	 * right after the call, and getVideoInfoCallback waits on the same monitor during the flush.
	 */
	public void performVideoUpdatesToScreen(boolean argForceUpdates) {
		synchronized(this.videosJSONsToBeAdded) {  
		  
            if (argForceUpdates || (this.videosJSONsToBeAdded.size() >= 165)) {  
			  
                ArrayList<JSONObject> localJSONs = this.videosJSONsToBeAdded;  
				this.viewManager.addOrUpdateVideoCellsBulk(localJSONs);  
				this.videosJSONsToBeAdded.clear();  
            }  
		}
	}
	
	/**
	 * True only when an active network exists and reports itself connected; any exception,
	 * including a missing ConnectivityManager, gives false.
	 */
	public boolean checkNetworkReachability() {
		boolean result = false;
		
		try {
			Context context = DelcamLZApplication.getContext();
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    boolean isConnected = activeNetwork != null &&
		                     activeNetwork.isConnected();
		    if (isConnected)
		    	result = true;		    
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Starts a sync. First it reloads appData from the database when appData is null or its last
	 * update time is null or 0. Then it queues the server time, contact details and deleted
	 * industries requests and runs the first. The callbacks later queue deleted products, deleted
	 * videos, industries, products and videos in that order.
	 */
	public void startDownloadLatestServerInformation() {  
		if ((this.appData == null) || (this.appData != null && this.appData.lastserverupdatetime == null)
			|| (this.appData != null && this.appData.lastserverupdatetime != null && this.appData.lastserverupdatetime == 0))
		{			
			Context context = DelcamLZApplication.getContext();
			RJDMDBManager localDb = new RJDMDBManager(context);
			localDb.open();
			// The load runs in a transaction that is never marked successful, so nothing is
			// committed, and a failure during the load is ignored while the new RJDMAppData is
			// kept.
			localDb.mDb.beginTransaction();
			
			try {
				this.appData = new RJDMAppData();
				this.appData.loadFromDatabase(localDb.mDb);
			}
			catch (Exception e) {

			}
			finally {
				localDb.mDb.endTransaction();
				localDb.close();
			}
		}
		
		// A new queue for each sync; processNextQueueEntry needs it to be non-null, and
		// markSyncComplete sets it back to null.
		this.webServiceQueue = new ArrayList<RJDMWebServiceRequestQueueObject>();
		this.syncInProgress = true;
		// Called with false here and with true at the end of markSyncComplete, so the two calls
		// bracket the sync.
		viewManager.topMenuController.showHideSyncPanel(false);  
		
		RJDMWebServiceRequestQueueObject req1 = new RJDMWebServiceRequestQueueObject();
        req1.typeOfRequest = RJDMWebServices.WS_GET_SERVER_TIME;
        // Each add at index 0 puts the entry ahead of the earlier ones, and the queue is read from
        // its end. After the three adds the list is [deleted industries, contact, server time], so
        // the server time request runs first.
        this.webServiceQueue.add(0, req1);
          
        RJDMWebServiceRequestQueueObject req2 = new RJDMWebServiceRequestQueueObject();
        req2.typeOfRequest = RJDMWebServices.WS_STORE_CONTACT_DETAILS;
        req2.longParam = this.appData.lastserverupdatetime;
        this.webServiceQueue.add(0, req2);
          
        RJDMWebServiceRequestQueueObject req3 = new RJDMWebServiceRequestQueueObject();
        req3.typeOfRequest = RJDMWebServices.WS_LIST_DELETED_INDUSTRIES;
        req3.longParam = this.appData.lastserverupdatetime;
        this.webServiceQueue.add(0, req3);		
		processNextQueueEntry();		
	}
	
	public void processNextQueueEntryTimed() {
		this.processNextQueueEntry();
	}
	
	/**
	 * Takes the last entry, removes it and starts the matching request; that request's callback
	 * calls this method again, which forms the loop. An empty queue ends the sync as successful.
	 * An entry whose type matches no branch is removed without a request, and then nothing calls
	 * this method again.
	 */
	public void processNextQueueEntry() {
		
		  int queueCount = this.webServiceQueue.size();  
		  
		  if (queueCount == 0) {  
		    markSyncComplete(true); 		    
		  }
		  else {
			  RJDMWebServiceRequestQueueObject lastObject;
			  lastObject = webServiceQueue.get(webServiceQueue.size()-1);
			  this.webServiceQueue.remove(lastObject);
			  
			  if (lastObject.typeOfRequest == RJDMWebServices.WS_GET_SERVER_TIME) {
				  makeGetCurrentServerTimeRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_LIST_PRODUCTS) {
				  makeGetListProductsModifiedSinceRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_GET_PRODUCT_INFO) {
				  makeGetProductInfoRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_LIST_INDUSTRIES) {
				  makeGetListIndustriesModifiedSinceRequest(lastObject);
			  }  
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_GET_INDUSTRY_INFO) {
				  makeGetIndustryInfoRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_GET_VIDEO_INFO) {
				  makeGetVideoInfoRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_LIST_VIDEOS) {
				  makeGetListVideosModifiedSinceRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_LIST_DELETED_VIDEOS) {
				  makeGetListVideosDeletedSinceRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_LIST_DELETED_INDUSTRIES) {
				  makeGetListIndustriesDeletedSinceRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_LIST_DELETED_PRODUCTS) {
				  makeGetListProductsDeletedSinceRequest(lastObject);
			  }
			  else if (lastObject.typeOfRequest == RJDMWebServices.WS_STORE_CONTACT_DETAILS) {
				  makeStoreContactDetailsRequest(lastObject);
			  }
		  }
	}
  	
	/**
	 * Sends an empty JSON object as the body; the reply arrives in getCurrentServerTimeCallback.
	 */
	public void makeGetCurrentServerTimeRequest(RJDMWebServiceRequestQueueObject queueObject) {
		
        String requestJSON = "{}";

        this.wsCaller = new RJDMWebServices();
        this.wsCaller.makeGetServerTimeWebServiceRequest(WS_URL_GET_CURRENT_SERVER_TIME, requestJSON, this);
		  
	}
	
	// getCurrentServerTime: { Error, ErrorDescription, SuccessValue }
	@Override
	public void getCurrentServerTimeCallback(JSONObject jsonObjectDictionary) {
		
		// A nonzero error ends the sync as failed. A parse exception is only logged and the queue
		// still moves on, leaving startTimeOfThisSync null, so a later success does not advance
		// the stored time.
		try {
			JSONObject actualDictionary = jsonObjectDictionary.getJSONObject("getCurrentServerTime");
			int errorCode = actualDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
				String errorDescription = actualDictionary.getString(JSON_ERROR_DESCRIPTION);
				logError(errorDescription, "getCurrentServerTimeCaller [1]");
				markSyncComplete(false);  
				return;
			}
		 
			// Captured before any list request, so the next sync asks for changes since this sync
			// began; items changed while it ran are therefore asked for again next time.
			this.startTimeOfThisSync = actualDictionary.getLong(JSON_SUCCESS_VALUE);		  
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
		
		processNextQueueEntry();  
	}
	
	/**
	 * Sends {SinceDateTime: "<last update time>"}; a stored 12345 becomes "12345". With no stored
	 * time, org.json's put with a null value removes the key, so the body is {}.
	 */
	public void makeGetListIndustriesModifiedSinceRequest(RJDMWebServiceRequestQueueObject queueObject) {
		
		try {
			this.wsCaller = new RJDMWebServices();
			
			JSONObject dictionary = new JSONObject();
			
			if (this.appData.lastserverupdatetime != null) {
				dictionary.put(JSON_SINCE_DATE_TIME, this.appData.lastserverupdatetime.toString());
			}
			else {
				dictionary.put(JSON_SINCE_DATE_TIME, null);
			}
			
	        String jsonData = dictionary.toString();
	        if (jsonData == null) {
	        	markSyncComplete(false);  
	        }
	        else {
	        	this.wsCaller.makeListIndustriesModifiedSinceRequest(WS_URL_LIST_INDUSTRIES_MODIFIED_SINCE, jsonData, this);
	        }
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
	}
	
	// listIndustriesModifiedSince: { Error, ErrorDescription, SuccessValue }
	@Override
	public void getListIndustriesModifiedSinceCallback(JSONObject argObjectDictionary) {
		
		try {
			// Queues one industry info request per returned id and then the product list request,
			// so products are listed only after all the industry details. If SuccessValue is not
			// an array, getJSONArray throws, the product list is not queued, and the sync goes on
			// with whatever is left.
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("listIndustriesModifiedSince");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
			    String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getListIndustriesModifiedSinceCallback [1]");
			    markSyncComplete(false);  
			    return;
			}
	  
			JSONArray listOfIds = jsonObjectDictionary.getJSONArray(JSON_SUCCESS_VALUE);
	  
			if (listOfIds != null) {
				if (listOfIds.length() > 0) {
				    for (int counter=0; counter<listOfIds.length(); counter++) {
					    String oneIndustryId = listOfIds.getString(counter);
						
					    RJDMWebServiceRequestQueueObject req = new RJDMWebServiceRequestQueueObject();
					    req.typeOfRequest = RJDMWebServices.WS_GET_INDUSTRY_INFO;
					    req.stringParam = oneIndustryId;
						this.webServiceQueue.add(0, req);  
				  	}  
				}
			}

			RJDMWebServiceRequestQueueObject req1 = new RJDMWebServiceRequestQueueObject();
            req1.typeOfRequest = RJDMWebServices.WS_LIST_PRODUCTS;
            this.webServiceQueue.add(0, req1);
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
		
		processNextQueueEntry();  		
	}
	
	/**
	 * Same SinceDateTime body as the modified-since request, sent to the deleted-industries
	 * endpoint.
	 */
	public void makeGetListIndustriesDeletedSinceRequest(RJDMWebServiceRequestQueueObject queueObject) {
		
		try {
			this.wsCaller = new RJDMWebServices();
			
			JSONObject dictionary = new JSONObject();
			
			if (this.appData.lastserverupdatetime != null) {
				dictionary.put(JSON_SINCE_DATE_TIME, this.appData.lastserverupdatetime.toString());
			}
			else {
				dictionary.put(JSON_SINCE_DATE_TIME, null);
			}
			
	        String jsonData = dictionary.toString();
	        if (jsonData == null) {
	        	markSyncComplete(false);
	        }
	        else {
	        	this.wsCaller.makeListIndustriesDeletedSinceRequest(WS_URL_LIST_INDUSTRIES_DELETED_SINCE, jsonData, this);
	        }
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
	}
	
	// listIndustriesDeletedSince: { Error, ErrorDescription, SuccessValue }
	@Override
	public void getListIndustriesDeletedSinceCallback(JSONObject argObjectDictionary) {
		
		try {
			// Deletes each returned industry locally straight away, then queues the deleted
			// products request.
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("listIndustriesDeletedSince");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			
			if (errorCode != 0) {
				String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getListIndustriesDeletedSinceCallback [1]");
			    markSyncComplete(false);  
				return;
			}
	  
			JSONArray listOfIds = jsonObjectDictionary.getJSONArray(JSON_SUCCESS_VALUE);
	  
			if (listOfIds != null) {
				if (listOfIds.length() > 0) {
				    for (int counter=0; counter<listOfIds.length(); counter++) {
					    String oneIndustryId = listOfIds.getString(counter);
					    this.deleteIndustry(oneIndustryId);
				  	}  
				}
			}

			RJDMWebServiceRequestQueueObject req1 = new RJDMWebServiceRequestQueueObject();
            req1.typeOfRequest = RJDMWebServices.WS_LIST_DELETED_PRODUCTS;
            this.webServiceQueue.add(0, req1);
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}

		processNextQueueEntry();
	}
	
	/**
	 * Sends {IndustryId: id} for the id that getListIndustriesModifiedSinceCallback put in
	 * stringParam.
	 */
	public void makeGetIndustryInfoRequest(RJDMWebServiceRequestQueueObject queueObject) {
		
		try {
			this.wsCaller = new RJDMWebServices();
			
			JSONObject dictionary = new JSONObject();			
			dictionary.put(JSON_INDUSTRY_ID, queueObject.stringParam);
			
	        String jsonData = dictionary.toString();
	        if (jsonData == null) {
	        	markSyncComplete(false);
	        }
	        else {
	        	this.wsCaller.makeGetIndustryInformationRequest(WS_URL_GET_INDUSTRY_INFORMATION, jsonData, this);
	        }
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}		
	}
	
	@Override
	public void getIndustryInfoCallback(JSONObject argObjectDictionary) {
		
		// Passes the whole unwrapped reply to createOrUpdateIndustry, which reads its
		// SuccessValue. A null reply is logged, and the queue still moves on, as it does after an
		// exception.
		try {
			if (argObjectDictionary != null) {
				JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("getIndustryInformation");
				int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
				  
				if (errorCode != 0) {
				    String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
				    logError(errorDescription, "getIndustryInfoCallback [1]");
				    markSyncComplete(false);   
				    return;
				}
		  		  
				if (jsonObjectDictionary != null) {
					this.createOrUpdateIndustry(jsonObjectDictionary);
				}
			}
			else {
				String errorDescription = "getIndustryInfoCallback NIL object dictionary.";
				logError(errorDescription, "getIndustryInfoCallback [2]");
			}
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
		
		processNextQueueEntry();
	} 
	  
	/**
	 * Same SinceDateTime body as the other list requests, sent to the modified-products endpoint.
	 */
	public void makeGetListProductsModifiedSinceRequest(RJDMWebServiceRequestQueueObject queueObject) {
		
		try {
			this.wsCaller = new RJDMWebServices();
			
			JSONObject dictionary = new JSONObject();
			
			if (this.appData.lastserverupdatetime != null) {
				dictionary.put(JSON_SINCE_DATE_TIME, this.appData.lastserverupdatetime.toString());
			}
			else {
				dictionary.put(JSON_SINCE_DATE_TIME, null);
			}
			
	        String jsonData = dictionary.toString();
	        if (jsonData == null) {
	        	markSyncComplete(false);
	        }
	        else {
	        	this.wsCaller.makeListProductsModifiedSinceRequest(WS_URL_LIST_PRODUCTS_MODIFIED_SINCE, jsonData, this);
	        }		
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
	} 
	
	@Override
	public void getListProductsModifiedSinceCallback(JSONObject argObjectDictionary) {
		
		// Queues one product info request per id and then the video list request, so videos are
		// listed only after all the product details.
		try {
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("listProductsModifiedSince");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
			    String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getListProductsModifiedSinceCallback [1]");
			    markSyncComplete(false);  
			    return;
			}
	  
			JSONArray listOfIds = jsonObjectDictionary.getJSONArray(JSON_SUCCESS_VALUE);
	  
			if (listOfIds != null) {
				if (listOfIds.length() > 0) {
				    for (int counter=0; counter<listOfIds.length(); counter++) {
						String oneProductId = listOfIds.getString(counter);
					
					    RJDMWebServiceRequestQueueObject req = new RJDMWebServiceRequestQueueObject();
					    req.typeOfRequest = RJDMWebServices.WS_GET_PRODUCT_INFO;
					    req.stringParam = oneProductId;
						this.webServiceQueue.add(0, req);
				    }	  
				}
			}

			RJDMWebServiceRequestQueueObject req1 = new RJDMWebServiceRequestQueueObject();
            req1.typeOfRequest = RJDMWebServices.WS_LIST_VIDEOS;
            this.webServiceQueue.add(0, req1);
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
		
		processNextQueueEntry();
	} 
	  
	/**
	 * Sends the captured contact fields only when they exist and have not been sent yet. Otherwise
	 * it moves the queue on directly within this call instead of waiting for a callback.
	 */
	public void makeStoreContactDetailsRequest(RJDMWebServiceRequestQueueObject queueObject) {
		
		try {
			this.wsCaller = new RJDMWebServices();
			
			if (this.appData.isdatacaptured && !this.appData.isdatacapturesenttoserver) {				
				JSONObject dictionary = new JSONObject();
				
				dictionary.put(JSON_CONTACT_NAME, this.appData.name);
				dictionary.put(JSON_CONTACT_EMAIL, this.appData.email);
				dictionary.put(JSON_CONTACT_COMPANY, this.appData.company);
				dictionary.put(JSON_CONTACT_COUNTRY, this.appData.country);
				
				String jsonData = dictionary.toString();
				if (jsonData == null) {
					markSyncComplete(false);
				}
				else {
					this.wsCaller.makeStoreContactDetailsRequest(WS_URL_STORE_CONTACT_DETAILS, jsonData, this);
				}
			}
			else {
				processNextQueueEntry();
			}
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
	} 
	
	@Override
	public void getStoreContactDetailsCallback(JSONObject argObjectDictionary) {
		
		// On success this marks the contact as sent and saves appData at once, so later syncs skip
		// the request even if the current sync fails afterwards.
		try {
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("storeContactDetails");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
			    String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getStoreContactDetailsCallback [1]");
			    markSyncComplete(false);  
			    return;
			}
	  
			this.appData.isdatacapturesenttoserver = true;
			this.saveAppData();
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
		
		processNextQueueEntry();
	} 
	  
	/**
	 * Same SinceDateTime body, sent to the deleted-products endpoint.
	 */
	public void makeGetListProductsDeletedSinceRequest(RJDMWebServiceRequestQueueObject queueObject) {
		
		try {
			this.wsCaller = new RJDMWebServices();
			
			JSONObject dictionary = new JSONObject();
			
			if (this.appData.lastserverupdatetime != null) {
				dictionary.put(JSON_SINCE_DATE_TIME, this.appData.lastserverupdatetime.toString());
			}
			else {
				dictionary.put(JSON_SINCE_DATE_TIME, null);
			}
			
	        String jsonData = dictionary.toString();
	        if (jsonData == null) {
	        	markSyncComplete(false);
	        }
	        else {
	        	this.wsCaller.makeListProductsDeletedSinceRequest(WS_URL_LIST_PRODUCTS_DELETED_SINCE, jsonData, this);
	        }
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
		
	} 
	
	@Override
	public void getListProductsDeletedSinceCallback(JSONObject argObjectDictionary) {
		
		// Deletes each returned product locally, then queues the deleted videos request.
		try {
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("listProductsDeletedSince");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
				String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getListProductsDeletedSinceCallback [1]");
			    markSyncComplete(false);
			    return;
			}
	  
			JSONArray listOfIds = jsonObjectDictionary.getJSONArray(JSON_SUCCESS_VALUE);
	  
			if (listOfIds != null) {
				if (listOfIds.length() > 0) {
				    for (int counter=0; counter<listOfIds.length(); counter++) {
						String oneProductId = listOfIds.getString(counter);
						this.deleteProduct(oneProductId);
				    }	  
				}
			}

			RJDMWebServiceRequestQueueObject req1 = new RJDMWebServiceRequestQueueObject();
            req1.typeOfRequest = RJDMWebServices.WS_LIST_DELETED_VIDEOS;
            this.webServiceQueue.add(0, req1);
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
		
		processNextQueueEntry();
	} 
	  
	/**
	 * Sends {ProductId: id} for the id that getListProductsModifiedSinceCallback put in
	 * stringParam.
	 */
	public void makeGetProductInfoRequest(RJDMWebServiceRequestQueueObject queueObject) {
	  
		try {
			this.wsCaller = new RJDMWebServices();
			
			JSONObject dictionary = new JSONObject();			
			dictionary.put(JSON_PRODUCT_ID, queueObject.stringParam);
			
	        String jsonData = dictionary.toString();
	        if (jsonData == null) {
	        	markSyncComplete(false);
	        }
	        else {
	        	this.wsCaller.makeGetProductInformationRequest(WS_URL_GET_PRODUCT_INFORMATION, jsonData, this);
	        }
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}		
	} 
	
	@Override
	public void getProductInfoCallback(JSONObject argObjectDictionary) {
		
		// Hands the unwrapped reply to createOrUpdateProduct; a parse exception is logged and the
		// sync continues.
		try {
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("getProductInformation");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
			    String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getProductInfoCallback [1]");
			    markSyncComplete(false);
			    return;
			}
	  
			this.createOrUpdateProduct(jsonObjectDictionary);
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
		
		processNextQueueEntry();
	}
	
	/**
	 * Returns the JSON text of argDictionary and writes it to the debug log, adding a second line
	 * when the text does not end with a closing brace.
	 */
	public String serialiseJSONDictionary(JSONObject argDictionary) {
		
		String jsonData = argDictionary.toString();
		if (jsonData == null) {
			logError("RJDMDelcamModel", "serialiseJSONDictionary");  
		}
	  
		Log.d("RJDMDelcamModel", "serialiseJSONDictionary: string =" + jsonData);
		if (!jsonData.endsWith("}")) {
			Log.d("RJDMDelcamModel", "serialiseJSONDictionary: invalid string: " + jsonData);
		}
		return jsonData;
	}
	  
  	/**
  	 * Same SinceDateTime body, sent to the modified-videos endpoint.
  	 */
  	public void makeGetListVideosModifiedSinceRequest(RJDMWebServiceRequestQueueObject queueObject) {
	  
  		try {
			this.wsCaller = new RJDMWebServices();
			
			JSONObject dictionary = new JSONObject();
			
			if (this.appData.lastserverupdatetime != null) {
				dictionary.put(JSON_SINCE_DATE_TIME, this.appData.lastserverupdatetime.toString());
			}
			else {
				dictionary.put(JSON_SINCE_DATE_TIME, null);
			}
			
	        String jsonData = dictionary.toString();
	        if (jsonData == null) {
	        	markSyncComplete(false);
	        }
	        else {
	        	this.wsCaller.makeListVideosModifiedSinceRequest(WS_URL_LIST_VIDEOS_MODIFIED_SINCE, jsonData, this);
	        }		
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
	} 
  
  	@Override
  	public void getListVideosModifiedSinceCallback(JSONObject argObjectDictionary) {
	
  		try {
			// Queues the returned ids as WS_GET_VIDEO_INFO entries of up to
			// MAX_VIDEOS_DOWNLOADING_AT_ONCE ids each and queues no later step, so once the last
			// batch finishes the queue is empty and the sync ends.
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("listVideosModifiedSince");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
			    String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getListVideosModifiedSinceCallback [1]");
			    markSyncComplete(false);
			    return;
			}
	  
			JSONArray listOfIds = jsonObjectDictionary.getJSONArray(JSON_SUCCESS_VALUE);
	  
			if (listOfIds != null) {
				if (listOfIds.length() > 0) {
					// Split the video ids into batches of at most MAX_VIDEOS_DOWNLOADING_AT_ONCE.
					int currentCounter = 0;
					// With a limit of 10, for example, 23 ids give batches of 10, 10 and 3, and
					// each is added at index 0, so they run in that order.
					while (currentCounter < listOfIds.length()) {
						 RJDMWebServiceRequestQueueObject req = new RJDMWebServiceRequestQueueObject();
						 req.typeOfRequest = RJDMWebServices.WS_GET_VIDEO_INFO;
						 int numberAddedToArray = 0;
						 req.videoIdArray = new ArrayList<String>();
						 while ((currentCounter < listOfIds.length()) && (numberAddedToArray < RJDMWebServiceRequestQueueObject.MAX_VIDEOS_DOWNLOADING_AT_ONCE)) {
							 String oneVideoId = listOfIds.getString(currentCounter);
							 req.videoIdArray.add(oneVideoId);
							 numberAddedToArray++;
							 currentCounter++;
						 }
					 	this.webServiceQueue.add(0, req);
					}	  
				}
			}
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getListVideosModifiedSinceCallback", "Exception: " + e.getMessage());
		}
  		
  		processNextQueueEntry();
  	}
	  
  	/**
  	 * Same SinceDateTime body, sent to the deleted-videos endpoint.
  	 */
  	public void makeGetListVideosDeletedSinceRequest(RJDMWebServiceRequestQueueObject queueObject) {
	  
  		try {
			this.wsCaller = new RJDMWebServices();
			
			JSONObject dictionary = new JSONObject();
			
			if (this.appData.lastserverupdatetime != null) {
				dictionary.put(JSON_SINCE_DATE_TIME, this.appData.lastserverupdatetime.toString());
			}
			else {
				dictionary.put(JSON_SINCE_DATE_TIME, null);
			}
			
	        String jsonData = dictionary.toString();
	        if (jsonData == null) {
	        	markSyncComplete(false);
	        }
	        else {
	        	this.wsCaller.makeListVideosDeletedSinceRequest(WS_URL_LIST_VIDEOS_DELETED_SINCE, jsonData, this);
	        }		
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
  		
  	} 
	
  	@Override
  	public void getListVideosDeletedSinceCallback(JSONObject argObjectDictionary) {
	
  		try {
			// After the deletions, this queues the industries list request, which starts the phase
			// that fetches new and changed items.
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("listVideosDeletedSince");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
			    String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getListVideosDeletedSinceCallback [1]");
			    markSyncComplete(false);
			    return;
			}
	  
			JSONArray listOfIds = jsonObjectDictionary.getJSONArray(JSON_SUCCESS_VALUE);
	  
			if (listOfIds != null) {
				if (listOfIds.length() > 0) {
				    for (int counter=0; counter<listOfIds.length(); counter++) {
				    	String oneVideoId = listOfIds.getString(counter);
						this.deleteVideo(oneVideoId);
				    }	  
				}
			}
		   // Video "6" is always removed locally.
		   this.deleteVideo("6");

			RJDMWebServiceRequestQueueObject req1 = new RJDMWebServiceRequestQueueObject();
            req1.typeOfRequest = RJDMWebServices.WS_LIST_INDUSTRIES;
            this.webServiceQueue.add(0, req1);
		}
		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
  		
  		processNextQueueEntry();
  	}
	  
  	/**
  	 * Builds one {VideoId: id} body per id in the batch and sets the outstanding count before any
  	 * request is sent, so a reply that comes back early still finds the counter set. The callers
  	 * are kept in extraWSCallers, and getVideoInfoCallback moves the queue on once the count
  	 * reaches 0.
  	 */
  	public void makeGetVideoInfoRequest(RJDMWebServiceRequestQueueObject queueObject) {
	  
  		try {
			this.extraWSCallers = new ArrayList<RJDMWebServices>();
			List<JSONObject> dictionaryArray = new ArrayList<JSONObject>();
			List<String> jsonDataArray = new ArrayList<String>();
			int numberOfVideos = queueObject.videoIdArray.size();
			
	        for (int counter=0; counter<numberOfVideos; counter++) {
        		JSONObject oneDictionary = new JSONObject();	    	  
	    	    String oneVideoId = queueObject.videoIdArray.get(counter);
	    	    
	    	    oneDictionary.put(JSON_VIDEO_ID, oneVideoId);
	    	    
	    	    String oneJSONData = oneDictionary.toString();
	    	    if (oneJSONData == null) {
	    	    	markSyncComplete(false);
	    	    	return;
	    	    }
	    	    else {
	    	    	dictionaryArray.add(oneDictionary);
	    	    	jsonDataArray.add(oneJSONData);
	    	    }
			}
	  
			synchronized (this.QueueSyncObject) {
				// For a batch of 3, the counter starts at 3, and the third successful reply brings
				// it to 0 and moves the queue on.
				this.outstandingGetVideoRequests = numberOfVideos;	
			}
	  
			// One request per video; the queue moves on once all of them have answered.
			for (int counter=0; counter<numberOfVideos; counter++) {
				RJDMWebServices oneWS = new RJDMWebServices();
				
				String oneJSONData = jsonDataArray.get(counter);
				oneWS.makeGetVideoInformationRequest(WS_URL_GET_VIDEO_INFORMATION, oneJSONData, this);
				  
			    this.extraWSCallers.add(oneWS);
		  	}
		}
  		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
		}
  	} 
  
  	@Override
  	public void getVideoInfoCallback(JSONObject argObjectDictionary) {
	
  		try {
			// Buffers each successful reply for a later bulk screen update instead of applying it
			// at once. A reply with a nonzero error ends the sync as failed and leaves the
			// outstanding count unchanged.
			JSONObject jsonObjectDictionary = argObjectDictionary.getJSONObject("getVideoInformation");
			int errorCode = jsonObjectDictionary.getInt(JSON_ERROR_CODE);
			  
			if (errorCode != 0) {
			    String errorDescription = jsonObjectDictionary.getString(JSON_ERROR_DESCRIPTION);
			    logError(errorDescription, "getVideoInfoCallback [1]"); 
			    markSyncComplete(false);
			}
			else {
				if (jsonObjectDictionary == null) {
					logError("Payload of JSON Response is empty.", "getVideoInfoCallback [2]");
				}
				else {
					synchronized(this.videosJSONsToBeAdded) {
						this.videosJSONsToBeAdded.add(jsonObjectDictionary);
					}
				}
			
				boolean processNextRequest = false;
				synchronized (this.QueueSyncObject) {
					// The reply that brings the count to 0 moves the queue on; replies before it
					// only decrement the count.
					this.outstandingGetVideoRequests--;
					if (this.outstandingGetVideoRequests <= 0) {
						processNextRequest = true;
					}
				}
	  
				if (processNextRequest) {
					processNextQueueEntry();
				}
			}
		}
  		catch (Exception e) {
			Log.e("RJDMDelcamModel.getCurrentServerTimeCallback", "Exception: " + e.getMessage());
			// A reply that cannot be read ends the sync as failed, so its time does not advance.
			markSyncComplete(false);
		}
  	} 
	  
	/**
	 * Receives request failures through the RJDMWebServiceRequester interface; the sync is ended
	 * as failed first, then the reason is logged.
	 */
	@Override
	public void errorCallback(String errorReason) {
		this.markSyncComplete(false);
		logError(errorReason, "errorCallback");
	} 
	  
	/**
	 * Ends the current sync. It flushes all buffered video replies to the screen and drops the
	 * queue and caller; on success it also records the sync's start time (only when above 0) and
	 * saves appData. Unless syncing is suspended or a timer is already waiting, it schedules
	 * startTimedSync after 120000 ms, and it shows the sync panel again outside the lock.
	 */
	public void markSyncComplete(boolean wasSuccessful) {  

		synchronized (this) {
			this.performVideoUpdatesToScreen(true);
			this.webServiceQueue = null;
			this.syncInProgress = false;
			this.wsCaller = null;
			  
			if (wasSuccessful) {
				this.hasOneSyncCompleted = true;
				if (this.startTimeOfThisSync != null) {
					if (this.startTimeOfThisSync > 0) {
						this.appData.lastserverupdatetime = startTimeOfThisSync;
					}				    
				}
				this.saveAppData();
			}
			  
			// Cleared for both outcomes, so a later sync cannot record this sync's time.
			this.startTimeOfThisSync = null;
			  
			if (! this.isSyncSuspended) {
			  
				if (this.syncTimer == null) {
					this.syncTimer = new Timer();  

					// The task runs on the Timer's background thread, and startTimedSync takes the
					// lock on this model before touching any sync field.
					syncTimer.schedule(new TimerTask() {  
							@Override  
							public void run() {  
								startTimedSync();  
							}}, SYNC_INTERVAL_SECONDS * 1000L);			
				}  
			}  
		}
		
		viewManager.topMenuController.showHideSyncPanel(true);
	} 
	  
	/**
	 * Cancelling the Timer whose one task is now running lets its thread end; clearing the field
	 * lets markSyncComplete or didBecomeActive schedule a new one.
	 */
	public void startTimedSync() {

		synchronized (this) {
			this.syncTimer.cancel();  
			this.syncTimer = null;  
			  
			if ((! this.isSyncSuspended) && (! this.syncInProgress)) {
				// Runs on the timer thread while the lock is held, until the first request has
				// been sent.
				this.startDownloadLatestServerInformation();  
			}  
		}
	}
	  
	/**
	 * Suspends syncing and cancels any pending timer. A sync that is already running still
	 * finishes, but its markSyncComplete schedules nothing while syncing is suspended.
	 */
	public void stopSyncing() {

		synchronized (this) {
			this.isSyncSuspended = true;  
			if (this.syncTimer != null) {
				this.stopSyncTimer();  
			}  
		}
	}
	  
	/**
	 * Needs a non-null syncTimer, which the check in stopSyncing ensures; with no timer, the
	 * cancel call throws NullPointerException.
	 */
	public void stopSyncTimer() {
		this.syncTimer.cancel();  
		this.syncTimer = null;  
		this.isSyncSuspended = true;
	}  
 
  	/**
  	 * Writes one error line tagged RJDMDelcamModel that names the caller, for example At:
  	 * errorCallback, error = <reason>.
  	 */
  	public static void logError(String errorReason, String whereCalledFrom) {
  		Log.e("RJDMDelcamModel", "At: " + whereCalledFrom + ", error = " + errorReason);
  	}
  	
  	/**
  	 * Suspends syncing through stopSyncing; didBecomeActive clears the suspension again.
  	 */
  	public void willResignActive() {
  		this.stopSyncing();
  	}
  	
  	/**
  	 * Clears suspension, then schedules a sync after SYNC_INTERVAL_SECONDS_SHORT * 1000L = 5000 ms
  	 * if no timer is pending. A sync still running keeps its in-progress flag, so the timed sync
  	 * skips and that sync's end schedules the next one.
  	 */
  	public void didBecomeActive() {

          synchronized (this) {  
	
          	this.isSyncSuspended = false;
		  
        	if (this.syncTimer == null) {

        		this.checkNetworkReachability();
			  
        		this.syncTimer = new Timer();
          	    this.syncTimer.schedule(new TimerTask() {
          	    @Override  
          	    public void run() {  
          	    	startTimedSync();
                    }}, SYNC_INTERVAL_SECONDS_SHORT * 1000L);            
          		}
      	  	}
  	}
}
