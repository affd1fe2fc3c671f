package com.zalvivan.delcamlzandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The video popup, favourites, downloads, playback and the data capture. */
public class VideoPopupTest extends AppTestSupport {

	private static final String[] CONTENT = {
		product("1", 1, "Milling", "Fraisage"),
		video("21", 2, "1", "5", "Roughing", 1),
	};

	private RJDMVideoModel openPopup() throws Exception {
		startWith(CONTENT);
		cells(R.id.viewpager, R.id.horizontalvideogridview).get(0).performClick();
		settle(0);
		return RJDMDelcamModel.getMainManager().findVideoModel("21");
	}

	private File downloadedFile() {
		return new File(activity.getFilesDir(), "PortalVideos/21-1.mp4");
	}

	/** A clip large enough that its download is still running when the test acts. */
	private static void largeClip() throws Exception {
		write(new File(serverDir, "files/clip.mp4"), "0123456789".repeat(4000000));
	}

	@After
	public void smallClip() throws Exception {
		write(new File(serverDir, "files/clip.mp4"), "0123456789".repeat(3000));
	}

	private ShadowVideoView player() {
		return shadowOf((VideoView) activity.findViewById(R.id.videoviewplayer));
	}

	private int background(int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void tappingACellOpensItsPopup() throws Exception {
		openPopup();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videopopup).getVisibility());
		assertEquals("Roughing (1)", text(R.id.videomaintitle));
		assertEquals("About Roughing", text(R.id.videodescriptionview));
		assertEquals("01:21", text(R.id.videopopupversionlabel));
		assertEquals("0.03MB", text(R.id.videopopupsizelabel));
		assertEquals("Add to Favourites", text(R.id.videopopupbutton1textview));
		assertEquals("Download", text(R.id.videopopupbutton2textview));
		assertEquals("Stream", text(R.id.videopopupbutton3textview));
		assertEquals("Not downloaded", text(R.id.videopopupdownloadedstatuslabel));
	}

	@Test
	public void favouritesToggleBothWaysAndAreSaved() throws Exception {
		RJDMVideoModel video = openPopup();
		click(R.id.videopopupbutton1);
		assertTrue(video.isVideoInFavourites);
		assertEquals("Remove from Favourites", text(R.id.videopopupbutton1textview));

		controller.pause();
		controller = startApp();
		activity = controller.get();
		assertTrue(RJDMDelcamModel.getMainManager().findVideoModel("21").isVideoInFavourites);
		cells(R.id.viewpager, R.id.horizontalvideogridview).get(0).performClick();
		settle(0);
		click(R.id.videopopupbutton1);
		assertFalse(RJDMDelcamModel.getMainManager().findVideoModel("21").isVideoInFavourites);
		assertEquals("Add to Favourites", text(R.id.videopopupbutton1textview));
	}

	@Test
	public void downloadFetchesTheFileAndDeleteRemovesIt() throws Exception {
		final RJDMVideoModel video = openPopup();
		click(R.id.videopopupbutton2);
		waitFor(() -> video.findIsVideoDownloadComplete(1));
		settle(100);

		assertEquals(30000, downloadedFile().length());
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.videopopupprogressview)).getProgress());
		View cell = cells(R.id.viewpager, R.id.horizontalvideogridview).get(0);
		assertEquals(100, ((ProgressBar) cell.findViewById(R.id.progressbar)).getProgress());
		assertEquals("Delete", text(R.id.videopopupbutton2textview));
		assertEquals("Play", text(R.id.videopopupbutton3textview));
		assertEquals("Downloaded", text(R.id.videopopupdownloadedstatuslabel));

		click(R.id.videopopupbutton2);
		assertFalse(downloadedFile().exists());
		assertEquals("Download", text(R.id.videopopupbutton2textview));
		assertEquals("Stream", text(R.id.videopopupbutton3textview));
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		largeClip();
		final RJDMVideoModel video = openPopup();
		click(R.id.videopopupbutton2);
		assertEquals("Cancel", text(R.id.videopopupbutton2textview));
		assertEquals("Downloading", text(R.id.videopopupdownloadedstatuslabel));

		click(R.id.videopopupbutton2);
		waitFor(() -> !downloadedFile().exists());
		assertFalse(video.findIsVideoDownloadStarted(1));
		assertFalse(video.findIsVideoDownloadComplete(1));
		assertEquals("Download", text(R.id.videopopupbutton2textview));
	}

	@Test
	public void aSyncThatDeletesTheVideoStopsItsDownload() throws Exception {
		largeClip();
		openPopup();
		click(R.id.videopopupbutton2);
		serve(CONTENT[0], "deletedvideo|VideoId=21|LastModifiedDateTime=" + System.currentTimeMillis() / 1000);
		syncNow(activity);
		assertEquals(null, RJDMDelcamModel.getMainManager().findVideoModel("21"));
		waitFor(() -> !downloadedFile().exists());
	}

	@Test
	public void streamAndPlayTheDownloadedFileThroughTheProviderAndBackStops() throws Exception {
		final RJDMVideoModel video = openPopup();
		click(R.id.videopopupbutton3);
		assertEquals(server.baseUrl().replace("/horizon", "/files/clip.mp4"), player().getVideoURIString());

		click(R.id.videopopupbutton2);
		waitFor(() -> video.findIsVideoDownloadComplete(1));
		settle(100);
		click(R.id.videopopupbutton3);
		Uri played = Uri.parse(player().getVideoURIString());
		assertEquals("content", played.getScheme());
		try (InputStream input = activity.getContentResolver().openInputStream(played)) {
			assertTrue(Arrays.equals(Files.readAllBytes(downloadedFile().toPath()), input.readAllBytes()));
		}

		player().getOnPreparedListener().onPrepared(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videoviewplayerholder).getVisibility());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(0);
		assertEquals(View.GONE, activity.findViewById(R.id.videoviewplayerholder).getVisibility());
		assertEquals(ShadowVideoView.STOP, player().getCurrentVideoState());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aVideoThatFailsToOpenClosesTheLoadingDialogAndThePlayer() throws Exception {
		openPopup();
		click(R.id.videopopupbutton3);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		player().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		settle(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.videoviewplayerholder).getVisibility());
	}

	@Test
	public void downloadProgressKeepsTheCountryChosenOnTheCapturePanel() throws Exception {
		largeClip();
		final RJDMVideoModel video = openPopup();
		RJDMDelcamModel.getMainManager().appData.numberofvideoplays = 4;
		click(R.id.videopopupbutton2);
		click(R.id.videopopupbutton3);
		Spinner countries = (Spinner) activity.findViewById(R.id.datacapturecountryspinner);
		countries.setSelection(1);
		waitFor(() -> video.findIsVideoDownloadComplete(1));
		settle(100);
		assertEquals(1, countries.getSelectedItemPosition());
	}

	@Test
	public void everyPlayCountsAndTheFifthShowsTheCapturePanel() throws Exception {
		openPopup();
		RJDMDelcamModel model = RJDMDelcamModel.getMainManager();
		for (int play = 1; play <= 4; play++) {
			click(R.id.videopopupbutton3);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			settle(0);
		}
		assertEquals(4, model.appData.numberofvideoplays);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videopopup).getVisibility());

		click(R.id.videopopupbutton3);
		assertEquals(5, model.appData.numberofvideoplays);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videodatacapturepopup).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.videopopup).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.videoviewplayerholder).getVisibility());
	}

	@Test
	public void dataCaptureChecksItsFieldsSavesAndTheNextSyncSendsThem() throws Exception {
		openPopup();
		RJDMDelcamModel model = RJDMDelcamModel.getMainManager();
		model.appData.numberofvideoplays = 4;
		click(R.id.videopopupbutton3);
		int red = activity.getResources().getColor(R.color.red);
		int white = activity.getResources().getColor(R.color.white);

		click(R.id.datacapturesavebutton);
		assertEquals(red, background(R.id.datacapturenameinput));
		assertEquals(red, background(R.id.datacaptureemailinput));
		assertEquals(red, background(R.id.datacapturecompanyinput));
		assertFalse(model.appData.isdatacaptured);

		type(R.id.datacapturenameinput, "Ann Smith");
		type(R.id.datacaptureemailinput, "not-an-email");
		type(R.id.datacapturecompanyinput, "Acme");
		click(R.id.datacapturesavebutton);
		assertEquals(white, background(R.id.datacapturenameinput));
		assertEquals(red, background(R.id.datacaptureemailinput));
		assertFalse(model.appData.isdatacaptured);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videodatacapturepopup).getVisibility());

		type(R.id.datacaptureemailinput, "ann@acme.example");
		click(R.id.datacapturesavebutton);
		assertTrue(model.appData.isdatacaptured);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videothankyoupopup).getVisibility());
		click(R.id.thankyoucontinuebutton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.videopopup).getVisibility());
		click(R.id.videopopupbutton3);
		assertEquals(View.GONE, activity.findViewById(R.id.videodatacapturepopup).getVisibility());

		syncNow(activity);
		assertEquals("Ann Smith|ann@acme.example|Acme|USA\n",
				new String(Files.readAllBytes(new File(serverDir, "contacts.txt").toPath()), "UTF-8"));
		assertTrue(model.appData.isdatacapturesenttoserver);
	}
}
