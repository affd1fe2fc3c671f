/*
 * Checks the first screen with nothing synced. Also checks that rows written straight into the
 * database before start fill the product list and the video grid, and that the screen survives a
 * recreate. The second test creates the database through RJDMDBManager itself, so the schema
 * exists before the app opens it.
 */
package com.zalvivan.delcamlzandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zalvivan.delcamlzandroid.database.RJDMDBManager;

import java.util.Arrays;

import org.junit.Test;

/** The start, and the model's load of what the database holds. */
public class StartScreenTest extends AppTestSupport {

	@Test
	public void startShowsTheMainScreen() {
		controller = startApp();
		activity = controller.get();
		settle(0);

		// No sync runs, so every list and pager checked below must be empty.
		assertEquals("What's New", text(R.id.tutorials_button_textview));
		assertEquals("Industries", text(R.id.industries_button_textview));
		assertEquals("Favourites", text(R.id.favourites_button_textview));
		assertEquals("About", text(R.id.about_button_textview));
		assertTrue(activity.findViewById(R.id.searchboxtextfield).isShown());
		assertEquals("Filter: None", text(R.id.filtertextview));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.closefilterbutton).getVisibility());
		assertEquals(0, ((ListView) activity.findViewById(R.id.productlistview)).getCount());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The indicator is shown even when the pager has no pages.
		assertTrue(activity.findViewById(R.id.pagerindicator).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.viewpagerindustries).getVisibility());
	}

	@Test
	public void rowsInTheDatabaseFillTheListsAtStart() {
		// The application context already exists here, because Robolectric creates the application
		// for each test before it runs.
		RJDMDBManager database = new RJDMDBManager(DelcamLZApplication.getContext());
		database.copyDatabaseIfNeeded();
		database.open();
		SQLiteDatabase db = database.mDb;
		// Products go in as 2 and then 1, so the list order checked below must come from
		// sortorder.
		db.execSQL("INSERT INTO product (productid, sortorder) VALUES ('2', 2), ('1', 1)");
		db.execSQL("INSERT INTO productname (productid, languageid, translatetext) VALUES ('1', 1, 'Milling'), ('2', 1, 'Turning')");
		db.execSQL("INSERT INTO video (videoid, thumbnailimageurl, thumbnailimagedownloaded, videotypeid, isinfavourites) VALUES ('30', 'x.png', 1, 1, 0), ('31', 'y.png', 1, 1, 0)");
		// Video 30 has a name only in language 1 and video 31 only in language 3, each matching
		// its videotranslation row.
		db.execSQL("INSERT INTO videoname (videoid, languageid, translatetext) VALUES ('30', 1, 'Stored video'), ('31', 3, 'Vidéo')");
		db.execSQL("INSERT INTO videotranslation (videotranslationid, videoid, videolanguageid, flaglanguageid, videourl, isdownloadstarted, isdownloadcomplete, filesize, keywords, duration)"
				+ " VALUES ('30-1', '30', 1, 1, 'a.mp4', 0, 0, '10', '', '01:00'), ('31-3', '31', 3, 3, 'b.mp4', 0, 0, '10', '', '01:00')");
		// The manager is closed before start, and the app opens the database on its own.
		database.close();

		// No sync runs here, so everything shown comes from the database load in onCreate.
		controller = startApp();
		activity = controller.get();
		settle(0);

		ListView productList = (ListView) activity.findViewById(R.id.productlistview);
		assertEquals(2, productList.getCount());
		assertEquals("Milling", text(productList.getChildAt(0), R.id.productname));
		assertEquals("Turning", text(productList.getChildAt(1), R.id.productname));
		// Video 31 has no English translation, so the English grid leaves it out.
		assertEquals(Arrays.asList("Stored video"), gridTitles());

		// The system re-creates the screen and its pages, as after a configuration change.
		controller.recreate();
		// recreate makes a new activity, so it must be fetched again.
		activity = controller.get();
		settle(0);
		// The re-created activity must not finish itself, and its video pager must be visible
		// again.
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
	}
}
