package com.zalvivan.delcamlzandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.zalvivan.delcamlzandroid.database.RJDMDBManager;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** The sync with the content server, and what follows it in the database and the lists. */
public class SyncTest extends AppTestSupport {

	private static final String[] CONTENT = {
		product("1", 1, "Milling", "Fraisage"),
		product("2", 2, "Turning", "Tournage"),
		industry("5", 1, "Dental"),
		video("21", 2, "1", "5", "Roughing", 1),
		video("22", 1, "2", "5", "Shafts", 1),
	};

	private static long count(String sql) {
		RJDMDBManager database = new RJDMDBManager(DelcamLZApplication.getContext());
		database.open();
		Cursor cursor = database.mDb.rawQuery(sql, new String[0]);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		database.close();
		return count;
	}

	@Test
	public void resumeSyncsAndEverythingFollows() throws Exception {
		serve(CONTENT);
		RJDMDelcamModel.setMainManager(null);
		RJDMDelcamModel.SYNC_INTERVAL_SECONDS_SHORT = 0;
		long before = System.currentTimeMillis() / 1000;
		controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		final RJDMDelcamModel model = RJDMDelcamModel.getMainManager();
		waitFor(() -> model.appData.lastserverupdatetime > 0);
		long after = System.currentTimeMillis() / 1000;
		waitFor(() -> model.findVideoModel("22") != null && model.findVideoModel("22").isThumbnailImageDownloaded
				&& model.findVideoModel("21").isThumbnailImageDownloaded && model.findIndustryModel("5").isThumbnailDownloaded);

		assertTrue(model.appData.lastserverupdatetime >= before && model.appData.lastserverupdatetime <= after);
		assertEquals(2, count("SELECT COUNT(*) FROM product"));
		assertEquals(2, count("SELECT COUNT(*) FROM videotranslation"));
		assertEquals(1, count("SELECT COUNT(*) FROM industry WHERE thumbnailimagedownloaded = 1"));
		assertEquals(2, count("SELECT COUNT(*) FROM video WHERE thumbnailimagedownloaded = 1"));
		assertTrue(new File(model.findVideoModel("21").getLocalThumbnailPath()).length() > 0);
		ListView productList = (ListView) activity.findViewById(R.id.productlistview);
		assertEquals(2, productList.getCount());
		assertEquals(1, cells(R.id.viewpagerindustries, R.id.horizontalindustrygridview).size());
		assertEquals(Arrays.asList("Roughing (1)", "Shafts (1)"), gridTitles());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.syncinprogresstextview).getVisibility());
	}

	@Test
	public void aLaterSyncRemovesWhatTheServerDeleted() throws Exception {
		startWith(CONTENT);
		RJDMDelcamModel model = RJDMDelcamModel.getMainManager();
		long deletedAt = System.currentTimeMillis() / 1000;
		serve(product("2", 2, "Turning", "Tournage"), industry("5", 1, "Dental"),
				video("22", 1, "2", "5", "Long shafts", 1).replace("LastModifiedDateTime=1000", "LastModifiedDateTime=" + deletedAt),
				"deletedproduct|ProductId=1|LastModifiedDateTime=" + deletedAt,
				"deletedvideo|VideoId=21|LastModifiedDateTime=" + deletedAt);
		model.startTimedSync();
		final View label = activity.findViewById(R.id.syncinprogresstextview);
		assertEquals(View.VISIBLE, label.getVisibility());
		waitFor(() -> label.getVisibility() != View.VISIBLE);

		assertNull(model.findProductModel("1"));
		assertNull(model.findVideoModel("21"));
		assertEquals(1, ((ListView) activity.findViewById(R.id.productlistview)).getCount());
		assertEquals(Arrays.asList("Long shafts (1)"), gridTitles());
		assertEquals(0, count("SELECT COUNT(*) FROM product WHERE productid = '1'"));
		assertEquals(0, count("SELECT COUNT(*) FROM video WHERE videoid = '21'"));
		assertEquals(0, count("SELECT COUNT(*) FROM videotranslation WHERE videoid = '21'"));
	}

	@Test
	public void aServerErrorEndsTheSyncWithoutAdvancingItsTime() throws Exception {
		startWith(product("1", 1, "Milling", "Fraisage"), "error|Endpoint=listVideosModifiedSince|ErrorDescription=Offline");
		RJDMDelcamModel model = RJDMDelcamModel.getMainManager();

		assertEquals(Long.valueOf(0), model.appData.lastserverupdatetime);
		assertEquals(1, ((ListView) activity.findViewById(R.id.productlistview)).getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aServerLostMidwayLeavesTheTimeAndTheAppRunning() throws Exception {
		serve(CONTENT);
		controller = startApp();
		activity = controller.get();
		String videoListUrl = RJDMDelcamModel.WS_URL_LIST_VIDEOS_MODIFIED_SINCE;
		RJDMDelcamModel.WS_URL_LIST_VIDEOS_MODIFIED_SINCE = "http://127.0.0.1:9/horizon/listVideosModifiedSince.php";
		try {
			syncNow(activity);
		} finally {
			RJDMDelcamModel.WS_URL_LIST_VIDEOS_MODIFIED_SINCE = videoListUrl;
		}

		assertEquals(Long.valueOf(0), RJDMDelcamModel.getMainManager().appData.lastserverupdatetime);
		assertEquals(2, ((ListView) activity.findViewById(R.id.productlistview)).getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aResumeWhileASyncRunsStartsNoSecondSync() throws Exception {
		startWith(CONTENT);
		RJDMDelcamModel model = RJDMDelcamModel.getMainManager();
		model.startTimedSync();
		controller.pause();
		controller.resume();
		model.startTimedSync();
		final View label = activity.findViewById(R.id.syncinprogresstextview);
		waitFor(() -> label.getVisibility() != View.VISIBLE);
		settle(1000);

		assertEquals(View.INVISIBLE, label.getVisibility());
		assertEquals(Arrays.asList("Roughing (1)", "Shafts (1)"), gridTitles());
	}

	@Test
	public void pauseStopsSyncingAndResumeStartsItAgain() throws Exception {
		serve(CONTENT);
		controller = startApp();
		activity = controller.get();
		RJDMDelcamModel model = RJDMDelcamModel.getMainManager();
		controller.pause();
		RJDMDelcamModel.SYNC_INTERVAL_SECONDS_SHORT = 0;
		settle(300);
		assertTrue(model.isSyncSuspended);
		assertEquals(Long.valueOf(0), model.appData.lastserverupdatetime);

		controller.resume();
		waitFor(() -> model.appData.lastserverupdatetime > 0);
		assertFalse(model.isSyncSuspended);
	}
}
