package com.zalvivan.delcamlzandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app against the content-server stand-in: a server on this machine, the app's
 * web-service setting pointed at it, and MainActivity started through its host.
 */
public class AppTestSupport {

	public static ContentServer startServer(File dataFile, File contactsFile) throws IOException {
		ContentServer server = ContentServer.start(dataFile, 0, contactsFile);
		System.setProperty(DelcamLZApplication.CONTENT_SERVER_PROPERTY, server.baseUrl());
		return server;
	}

	/**
	 * Starts MainActivity with a fresh model. The timed syncs are put off, so that a test runs
	 * each sync itself with syncNow.
	 */
	public static ActivityController<MainActivity> startApp() {
		RJDMDelcamModel.SYNC_INTERVAL_SECONDS_SHORT = 3600;
		RJDMDelcamModel.SYNC_INTERVAL_SECONDS = 3600;
		RJDMDelcamModel.setMainManager(null);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper until the condition holds; background work goes on meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a while so that background work and its results settle. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a sync as its timer does, and waits until it has ended. */
	public static void syncNow(MainActivity activity) {
		RJDMDelcamModel.getMainManager().startTimedSync();
		final View label = activity.findViewById(R.id.syncinprogresstextview);
		waitFor(() -> label.getVisibility() != View.VISIBLE);
	}

	public static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
