/*
 * Runs the app once against the stubs/server data with native graphics, syncs, and gives
 * background work three more seconds. It then draws the window's decor view into an ARGB bitmap
 * and writes it as PNG to target/screen.png. It does not extend AppTestSupport, so it starts its
 * own server and stops it at the end of its single test.
 */
package com.zalvivan.delcamlzandroid;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: the content-server stand-in with stubs/server/content.txt, MainActivity in
 * its host, one sync, and a picture of the screen in target/screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The contacts file is written under target, so stubs is left unchanged.
		server = AppTestSupport.startServer(new File("stubs/server/content.txt"), new File("target/contacts.txt"));
	}

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = AppTestSupport.startApp();
		MainActivity activity = controller.get();
		AppTestSupport.syncNow(activity);
		AppTestSupport.settle(3000);

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture covers the full window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream output = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
		// The activity is paused and the server stopped before the size check.
		controller.pause();
		server.stop();
		assertTrue(png.length() > 0);
	}
}
