/*
 * Base class for the Robolectric app tests. Once per class it makes a temporary directory holding
 * a thumbnail and a 30000-byte clip, starts a ContentServer on content.txt there and sets the
 * system property that DelcamLZApplication reads, so the app's web-service URLs reach this server.
 * Each test writes records with serve or startWith, starts the app with startApp and runs syncs
 * with syncNow. settle and waitFor run the main looper, where the UI updates land. The property is
 * set in @BeforeClass, so it is in place before any test creates the application.
 */
package com.zalvivan.delcamlzandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app against the content-server stand-in: a server on this machine with data that the
 * test writes, the app's web-service setting pointed at it, and MainActivity started through its
 * host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected static File serverDir;
	protected static ContentServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@BeforeClass
	public static void startTestServer() throws IOException {
		serverDir = Files.createTempDirectory("contentserver").toFile();
		new File(serverDir, "files").mkdirs();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		Files.copy(new File("stubs/server/files/video1.png").toPath(), new File(serverDir, "files/thumb.png").toPath());
		// Ten digits repeated 3000 times make a clip of 30000 bytes.
		write(new File(serverDir, "files/clip.mp4"), "0123456789".repeat(3000));
		server = startServer(new File(serverDir, "content.txt"), new File(serverDir, "contacts.txt"));
	}

	@AfterClass
	public static void stopTestServer() {
		server.stop();
	}

	@After
	public void pauseApp() {
		if (controller != null) {
			// Pausing calls willResignActive, so the model learns the app has left the foreground
			// before the next test replaces it.
			controller.pause();
		}
	}

	/** Writes the server's data, one record a line, then starts the app and runs one sync. */
	protected void startWith(String... records) throws IOException {
		// The records are written before the app starts, so the first sync already sees them.
		serve(records);
		controller = startApp();
		activity = controller.get();
		syncNow(activity);
	}

	protected static void serve(String... records) throws IOException {
		// The whole file is replaced, one record per line with a trailing newline. A later serve
		// therefore drops earlier records unless they are passed again, as
		// deletingAVideoPullsTheLaterPagesForward does.
		write(new File(serverDir, "content.txt"), String.join("\n", records) + "\n");
	}

	protected static String product(String id, int order, String englishName, String frenchName) {
		// Example: product("1", 1, "Milling", "Fraisage") gives
		// product|ProductId=1|LastModifiedDateTime=1000|DisplayOrder=1|ProductNames.1=Milling|ProductNames.3=Fraisage.
		return "product|ProductId=" + id + "|LastModifiedDateTime=1000|DisplayOrder=" + order
				+ "|ProductNames.1=" + englishName + "|ProductNames.3=" + frenchName;
	}

	protected static String industry(String id, int order, String name) {
		// Every industry gets the same thumbnail file and a name only under language 1.
		return "industry|IndustryId=" + id + "|LastModifiedDateTime=1000|DisplayOrder=" + order
				+ "|ThumbnailURL=files/thumb.png|IndustryNames.1=" + name;
	}

	/** A video with one translation per language given, each named name plus " (languageId)". */
	protected static String video(String id, int typeId, String productIds, String industryIds, String name, int... languageIds) {
		// Example: video("22", 1, "1", "6", "Finishing", 1) adds one block with the prefix
		// |Videos.1., naming it Finishing (1), with duration 01:22 built from the id. Passing no
		// language ids gives a video with no translations.
		StringBuilder record = new StringBuilder("video|VideoId=" + id + "|LastModifiedDateTime=1000|VideoTypeId=" + typeId
				+ "|ThumbnailURL=files/thumb.png|ProductIds=" + productIds + "|IndustryIds=" + industryIds);
		for (int languageId : languageIds) {
			String prefix = "|Videos." + languageId + ".";
			record.append(prefix + "VideoURL=files/clip.mp4" + prefix + "VideoName=" + name + " (" + languageId + ")"
					+ prefix + "VideoDescription=About " + name + prefix + "Keywords=kw" + id
					+ prefix + "Duration=01:" + id + prefix + "VideoLanguage=" + languageId);
		}
		return record.toString();
	}

	public static ContentServer startServer(File dataFile, File contactsFile) throws IOException {
		ContentServer contentServer = ContentServer.start(dataFile, 0, contactsFile);
		// The property keeps the last server's base URL for the rest of the run, until another
		// startServer replaces it.
		System.setProperty(DelcamLZApplication.CONTENT_SERVER_PROPERTY, contentServer.baseUrl());
		return contentServer;
	}

	/**
	 * Starts MainActivity with a fresh model. The timed syncs are put off, so that a test runs
	 * each sync itself with syncNow.
	 */
	public static ActivityController<MainActivity> startApp() {
		// The intervals are static and set to an hour, so no timed sync fires by itself within a
		// test. They stay at that value for every later test.
		RJDMDelcamModel.SYNC_INTERVAL_SECONDS_SHORT = 3600;
		RJDMDelcamModel.SYNC_INTERVAL_SECONDS = 3600;
		RJDMDelcamModel.setMainManager(null);
		// setup() drives create, start and resume, so onResume's didBecomeActive has already run
		// when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs a sync as its timer does, and waits until it has ended. */
	public static void syncNow(MainActivity activity) {
		RJDMDelcamModel.getMainManager().startTimedSync();
		final View label = activity.findViewById(R.id.syncinprogresstextview);
		// The label's visibility is the only end signal: the wait ends as soon as the label is not
		// VISIBLE.
		waitFor(() -> label.getVisibility() != View.VISIBLE);
	}

	/** Runs the main looper until the condition holds; background work goes on meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		// The 20-second limit turns a sync that never ends into an AssertionError instead of a
		// hung test. Each failed check is followed by at least 20 ms of looper work.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			settle(20);
		}
	}

	/** Runs the main looper for a while so that background work and its results settle. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The do-while means even settle(0) idles the looper and sleeps 10 ms once, so results
		// posted by background threads get a chance to arrive.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		// A last idle runs whatever the final sleep let through.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The cells of every page of a pager's grids, page by page. */
	protected List<View> cells(int pagerId, int gridId) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		List<View> cells = new ArrayList<View>();
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// Each page is made current and the looper run, so that page is laid out before its
			// grid is read.
			pager.setCurrentItem(page, false);
			settle(0);
			View pageView = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
			ViewGroup grid = (ViewGroup) pageView.findViewById(gridId);
			for (int index = 0; index < grid.getChildCount(); index++) {
				cells.add(grid.getChildAt(index));
			}
		}
		// The pager is put back on page 0 so that later clicks and assertions start from the first
		// page.
		pager.setCurrentItem(0, false);
		settle(0);
		return cells;
	}

	/** The titles in the video grid, page by page. */
	protected List<String> gridTitles() {
		List<String> titles = new ArrayList<String>();
		for (View cell : cells(R.id.viewpager, R.id.horizontalvideogridview)) {
			titles.add(text(cell, R.id.grid_item_label));
		}
		return titles;
	}

	protected String text(int id) {
		// Searching from the decor view reaches any view in the window by id.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		// A missing id or a view that is not a TextView throws, which fails the test.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		// settle(0) lets the UI work posted by the click run before the caller asserts.
		activity.findViewById(id).performClick();
		settle(0);
	}

	public static void write(File file, String text) throws IOException {
		// Replaces the file's whole content with the text as UTF-8 bytes.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
