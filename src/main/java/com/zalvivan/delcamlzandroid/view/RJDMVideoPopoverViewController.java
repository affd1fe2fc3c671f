/*
 * Runs a popup over the main activity that shows one video's details and lets the user favourite
 * it, download it (or cancel or delete the download), and stream or play it. Before playback it
 * may show a contact form, based on a saved play count. The constructor looks up every view by id,
 * builds the sorted country list and wires the click handlers. openPopup reads the selected video
 * id from the shared model and fills the panels, and updateScreenForModelChanges and
 * repopulateForLocaleChange refill them later. The main, form and thank-you panels share one
 * overlay and are switched only by visibility, while playback uses a single VideoView behind a
 * loading dialog.
 */
package com.zalvivan.delcamlzandroid.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.MainActivity;
import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMCountry;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;
import com.zalvivan.delcamlzandroid.video.VideoProvider;
import com.zalvivan.delcamlzandroid.view.videolistview.LoadBitmapFromFileWorkerTask;
import com.zalvivan.delcamlzandroid.view.videolistview.LoadDrawableFromResourceNameWorkerTask;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The constructor calls methods on every view it finds, so the activity's current layout must
 * contain each id looked up there.
 */
public class RJDMVideoPopoverViewController 
{
	// this is a "popover" view controller, so defensively set the flag on when it is shown
	// any communication to this popup from the model or view models while the flag is false
	// will be ignored.
	private boolean isPopupOpen = false;

	/**
	 * Refilled on each playMovie call to read the current screen size in pixels.
	 */
	private DisplayMetrics dm;
	/**
	 * Provides the views, the UI thread for runOnUiThread, and the context for the spinner
	 * adapter, media controller and loading dialog.
	 */
	private MainActivity mainActivity = null;
	/**
	 * Hides every panel and the overlay through CloseButtonClicked.
	 */
	private RelativeLayout closevideobutton = null;
	
	/**
	 * Copied from the shared model in openPopup and kept after the popup closes. Every button
	 * action and every analytics event uses it. While it is null, updateScreenForModelChanges
	 * ignores all updates.
	 */
	private String SelectedVideoId = null;

	/**
	 * Created on the first playMovie call and attached to the player then; stopMoviePlaying sets
	 * it back to null, so the next playMovie builds and attaches a new one.
	 */
	private MediaController media_Controller ;
	
	/**
	 * Set on each fill: true when the download for the selected language is not complete, false
	 * once it is.
	 */
	private boolean PlayButtonIsStream = false;

	/**
	 * Built once in the constructor, in the order populateAllCountries adds the entries; it is
	 * never sorted.
	 */
	private ArrayList<RJDMCountry> allCountries = null;
	/**
	 * Spinner positions index straight into this list, so SaveButtonClicked depends on the adapter
	 * being built from it in the same order.
	 */
	private ArrayList<RJDMCountry> sortedCountries = null;

	/**
	 * Mirrors the last value passed to populateFavouritesButton and is reset to false by
	 * openPopup; Button1Clicked reads the model instead of this field.
	 */
	private boolean IsInFavourites = false;
	
	/**
	 * Set to false only when the popup opens.
	 */
	private boolean playbackIsPaused = true;
	
	/*
	 * 
	 * UI controls
	 * 
	 */

	// main popup
	private LinearLayout videopopup = null;
	private TextView videopopupgrid_item_label = null;
	/**
	 * Shows the string from findVideoDuration for the selected language.
	 */
	private TextView videopopupversionlabel = null;
	private TextView videopopupsizelabel = null;
	private TextView videomaintitle = null;
	private TextView videodescriptionview = null;
	private ImageView videopopupgrid_item_flagimage = null;
	private ImageView videopopupgrid_item_favouritesimage = null;
	private ImageView videoimage = null;
	private ImageView playbuttonpopup = null;
	/**
	 * Receives the download progress as a whole percentage, truncated from the model's fraction.
	 */
	private ProgressBar videopopupprogressview = null;
	
	// buttons along the bottom
	private RelativeLayout videopopupbutton1 = null;
	/**
	 * Button 1 toggles favourites, button 2 starts, cancels or deletes the download, and button 3
	 * streams or plays.
	 */
	private RelativeLayout videopopupbutton2 = null;
	private RelativeLayout videopopupbutton3 = null;
	private ImageView videopopupbutton1image = null;
	private ImageView videopopupbutton2image = null;
	private ImageView videopopupbutton3image = null;
	private TextView videopopupbutton1textview = null;
	private TextView videopopupbutton2textview = null;
	private TextView videopopupbutton3textview = null;
	
	/**
	 * Shows one of the not downloaded, downloading or downloaded messages chosen in
	 * populateDownloadsButton.
	 */
	private TextView videopopupdownloadedstatuslabel = null;
	
	// semi transparent overlay
	private View semitransparentoverlay = null;
	
	// data capture
	private LinearLayout videodatacapturepopup = null;
	private TextView datacapturedescription = null;
	private TextView datacapturenamelabel = null;
	private EditText datacapturenameinput = null;
	private TextView datacaptureemaillabel = null;
	private EditText datacaptureemailinput = null;
	private TextView datacapturecompanylabel = null;
	private EditText datacapturecompanyinput = null;
	private TextView datacapturecountrylabel = null;
	/**
	 * Its items come from sortedCountries through reloadAllCountries.
	 */
	private Spinner datacapturecountryspinner = null;
	private RelativeLayout closedatacapturebutton = null;
	/**
	 * Runs SaveButtonClicked, which validates all the inputs before anything is stored.
	 */
	private Button datacapturesavebutton = null;
	
	// thank you panel
	private LinearLayout videothankyoupopup = null;
	private TextView thankyoutitle = null;
	private TextView thankyoumaynowcontinue = null;
	/**
	 * Returns from the thank-you panel to the main panel, leaving the overlay as it is.
	 */
	private Button thankyoucontinuebutton = null;
	/**
	 * Shares its handler with the form's close button, so it also returns to the main panel.
	 */
	private RelativeLayout closethankyoubutton = null;
	
	/*
	 * 
	 * Video player controls
	 * 
	 */
	private android.widget.VideoView video_player_view = null;
	/**
	 * Stays invisible while the loading dialog shows, becomes visible on the first prepared
	 * callback, and is set to GONE by stopMoviePlaying.
	 */
	private RelativeLayout videoviewplayerholder = null;
	/**
	 * A new dialog is created on each playMovie call.
	 */
	private ProgressDialog videoProgressDialog = null;
	/**
	 * Reset to false in playMovie just before the prepared listener is set, so only the first
	 * callback starts playback.
	 */
	private boolean isVideoPrepared = false;
	
	/**
	 * Lets the model push a changed video; the update is dropped unless the popup is open and
	 * shows that same video. For example, if the popup shows video "A", a change to video "B" is
	 * ignored.
	 */
	public void updateScreenForModelChanges(RJDMVideoModel argVideoModel)
	{
		// The null check comes first so that no comparison runs before any popup has opened.
		// argVideoModel itself must not be null once an id is selected.
		if ((SelectedVideoId != null) && SelectedVideoId.equals(argVideoModel.videoId) && isPopupOpen)
		{
			populateScreenFromVideoModel(argVideoModel);			
		}		
	}
	
	/**
	 * Dereferences argVideoModel for the log line before the try block, so a null model throws
	 * here. The view work is posted with runOnUiThread: on the UI thread it runs at once, on any
	 * other thread it runs later. Inside the try, an exception stops the fill, leaving earlier
	 * fields updated and later ones as they were.
	 */
	private void populateScreenFromVideoModel(final RJDMVideoModel argVideoModel)
	{
		
		Log.d("RJDMVideoPopoverController", "populateScreenFromVideoModel starting thread: " + argVideoModel.videoId);

		mainActivity.runOnUiThread(new Runnable() {
			public void run() 
			{
				try
				{
					Log.d("RJDMVideoPopoverController", "populateScreenFromVideoModel running thread: " + argVideoModel.videoId);
					// The language id from the current filter criteria selects which translation
					// every find call below reports on.
					RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
					Integer selectedLanguageId = sharedModel.viewManager.currentVideoFilterCriteria.m_selectedLanguageId;

					/*
					 * populate all the text first
					 * 
					 */
					if (argVideoModel.findIsVideoDownloadComplete(selectedLanguageId))
					{
						// Streaming applies whenever the download for this language is not
						// complete, including one still in progress.
						PlayButtonIsStream = false;
					}
					else
					{
						PlayButtonIsStream = true;				    	
					}
					videomaintitle.setText(argVideoModel.getLocalizedVideoName());
					videodescriptionview.setText(argVideoModel.getLocalizedVideoDescription());

					// non-localized data
					videopopupgrid_item_label.setText(argVideoModel.getLocalizedVideoName());
					videopopupversionlabel.setText(argVideoModel.findVideoDuration(selectedLanguageId));	
					
					// The flag's language can differ from the selected one. It is mapped to a
					// small flag drawable name and loaded in the background.
					Integer videoFlagLanguageId = argVideoModel.findVideoFlagLanguage(selectedLanguageId);
					String smallFlagImageName = sharedModel.findSmallFlagImageNameForLanguageId(videoFlagLanguageId);
					populateImageForCell(smallFlagImageName, videopopupgrid_item_flagimage);
					
					/*
					 * Start Text for Buttons
					 * 
					 */
					
					// progress % done
					float percentNumber = (argVideoModel.findVideoProgressFraction(selectedLanguageId)) * 100;
					// The cast truncates, so a fraction of 0.257 gives 25.7 and the bar gets 25.
					int percentInt = (int)percentNumber;
					videopopupprogressview.setProgress(percentInt);
					
					// file size in MB
					String fileSize = argVideoModel.findVideoBytesSize(selectedLanguageId);
					// parseFloat throws on a size that is not a number. The catch then skips the
					// thumbnail, the buttons and the form labels for this fill.
					float fileSize1024 = Float.parseFloat(fileSize);
					float fileSize1024k = fileSize1024 / 1024;
					float fileSize1024kf = fileSize1024k / 1024;
					// Converts bytes to megabytes and rounds to two decimals. For example,
					// 1,500,000 bytes gives 1.4305, then round(143.05) = 143, then 1.43, shown as
					// "1.43MB". 5,242,880 bytes gives "5.0MB".
					float roundedFloatMB = Math.round(fileSize1024kf * 100) / 100.0F;
			    	videopopupsizelabel.setText(roundedFloatMB + "MB");
					
					if (argVideoModel.isThumbnailImageDownloaded)
					{
						// The local thumbnail path combines the video id with the extension of the
						// remote thumbnail URL, so the remote URL is needed even when the image is
						// already local.
						String remoteFilePath = argVideoModel.thumbnailImageURL;
						String fileExtension = RJDMUtils.getFileExtension(remoteFilePath);
						String localFilePath = RJDMDelcamModel.findLocalFileURLFromVideoThumbnailId(argVideoModel.videoId, fileExtension);
						LoadBitmapFromFileWorkerTask.loadBitmapBackground(videoimage, localFilePath);
					}
					else
					{
						// Until the thumbnail is downloaded, a placeholder drawable is shown by
						// resource name.
						populateImageForCell("placeholdervideogrey", videoimage);							
					}
										
					// The three bottom buttons are refreshed on every fill, so a model update also
					// changes their labels and icons.
					populateFavouritesButton(argVideoModel.isVideoInFavourites);
					populateDownloadsButton(argVideoModel);
					populatePlayButton(argVideoModel);
					
					// The form and thank-you texts are reset on every fill, so a locale change
					// updates them without reopening the popup.
					datacapturedescription.setText(RJDMUtils.getTranslatedMessage("dataCapture.Instructions"));
					datacapturenamelabel.setText(RJDMUtils.getTranslatedMessage("dataCapture.Name"));
					datacaptureemaillabel.setText(RJDMUtils.getTranslatedMessage("dataCapture.Email"));
					datacapturecompanylabel.setText(RJDMUtils.getTranslatedMessage("dataCapture.Company"));
					datacapturecountrylabel.setText(RJDMUtils.getTranslatedMessage("dataCapture.Country"));
					datacapturesavebutton.setText(RJDMUtils.getTranslatedMessage("dataCapture.SaveButtonText"));
					thankyoutitle.setText(RJDMUtils.getTranslatedMessage("dataCapture.ThankYouTitle"));
					thankyoumaynowcontinue.setText(RJDMUtils.getTranslatedMessage("dataCapture.ThankYouDetailText"));
					thankyoucontinuebutton.setText(RJDMUtils.getTranslatedMessage("dataCapture.ContinueButtonText"));
					
					// The spinner is rebuilt in openPopup and on a locale change, before they
					// populate; other updates keep the country that the user chose.
				}
				catch (Exception e)
				{
					Log.d("RJDMVideoPopoverController", "populateScreenFromVideoModel exception running thread: " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * The string is passed as a drawable resource name, not a file path, and the image loads in
	 * the background.
	 */
	private void populateImageForCell(String localFilePath, ImageView theImage)
	{
		LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(theImage, localFilePath);
	}
	
	/**
	 * Updates both the button's label and icon and the star in the header, and stores the state in
	 * IsInFavourites.
	 */
	private void populateFavouritesButton(boolean argIsInFavourites)
	{
		IsInFavourites = argIsInFavourites;
		if (!argIsInFavourites)
		{
			videopopupbutton1textview.setText(RJDMUtils.getTranslatedMessage("button.addToFavourites"));
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupbutton1image, "buttonstaryellow2x");
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupgrid_item_favouritesimage, "stargrey2x");
		}
		else
		{
			videopopupbutton1textview.setText(RJDMUtils.getTranslatedMessage("button.removeFromFavourites"));
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupbutton1image, "buttonstar2x");
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupgrid_item_favouritesimage, "staryellow2x");
		}
	}
	
	/**
	 * Picks one of three states in this order: not started shows download, started but incomplete
	 * shows cancel, complete shows delete. A video reported complete but not started falls into
	 * the first branch. The play overlay turns green only when the download is complete, and
	 * Button2Clicked tests the same states when tapped.
	 */
	private void populateDownloadsButton(RJDMVideoModel argVideoModel)
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		Integer selectedLanguageId = sharedModel.viewManager.currentVideoFilterCriteria.m_selectedLanguageId;
		
		if (!argVideoModel.findIsVideoDownloadStarted(selectedLanguageId))
		{
			videopopupbutton2textview.setText(RJDMUtils.getTranslatedMessage("button.download"));
			videopopupdownloadedstatuslabel.setText(RJDMUtils.getTranslatedMessage("downloadStatus.NotDownloaded"));
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupbutton2image, "buttondownload2x");
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(playbuttonpopup, "arrowwhite2xfullimage");
		}
		else if(argVideoModel.findIsVideoDownloadStarted(selectedLanguageId) && !argVideoModel.findIsVideoDownloadComplete(selectedLanguageId))
		{
			videopopupbutton2textview.setText(RJDMUtils.getTranslatedMessage("button.cancel"));
			videopopupdownloadedstatuslabel.setText(RJDMUtils.getTranslatedMessage("downloadStatus.Downloading"));
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupbutton2image, "canceldownload2x");
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(playbuttonpopup, "arrowwhite2xfullimage");
		}
		else if(argVideoModel.findIsVideoDownloadComplete(selectedLanguageId))
		{
			videopopupbutton2textview.setText(RJDMUtils.getTranslatedMessage("button.delete"));
			videopopupdownloadedstatuslabel.setText(RJDMUtils.getTranslatedMessage("downloadStatus.Downloaded"));
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupbutton2image, "canceldownload2x");
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(playbuttonpopup, "arrowgreen2xfullimage");
		}
	}
	
	/**
	 * Only completion matters here: a video that is not fully downloaded, even one in progress,
	 * shows the stream label and icon.
	 */
	private void populatePlayButton(RJDMVideoModel argVideoModel)
	{		
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		Integer selectedLanguageId = sharedModel.viewManager.currentVideoFilterCriteria.m_selectedLanguageId;
		
		if (!argVideoModel.findIsVideoDownloadComplete(selectedLanguageId))
		{
			videopopupbutton3textview.setText(RJDMUtils.getTranslatedMessage("button.stream"));
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupbutton3image, "buttonstream2x");
		}
		else
		{
			videopopupbutton3textview.setText(RJDMUtils.getTranslatedMessage("button.play"));
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(videopopupbutton3image, "playbutton2x");
		}
	}
	
	/**
	 * Sets the open flag first so that model updates are accepted from the start. It then hides
	 * the form and thank-you panels, rebuilds the spinner, fills the main panel and only then
	 * shows the overlay and popup. When called on the UI thread, runOnUiThread runs the fill at
	 * once, so the panels are filled before they become visible.
	 */
	public void openPopup()
	{
		isPopupOpen = true;
		IsInFavourites = false;
		playbackIsPaused = false;
		
		// hide all the popup panels except the main one
		videodatacapturepopup.setVisibility(View.GONE);
		videothankyoupopup.setVisibility(View.GONE);
		
		// make sure the countries spinner is populated with the current country names
		reloadAllCountries();
		
		// populate the main panel fields
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		SelectedVideoId = sharedModel.selectedVideoId;
		// findVideoModel must return a model for this id, since the fill dereferences it before
		// its try block.
		RJDMVideoModel videoModel = sharedModel.findVideoModel(SelectedVideoId);
		populateScreenFromVideoModel(videoModel);
		
		// lastly, show the popup by setting the semi-transparent image the visible
		semitransparentoverlay.setVisibility(View.VISIBLE);
		videopopup.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Country names are read from each country when this runs, so the spinner shows the names for
	 * the locale current at that moment. Setting a new adapter replaces the old items and any
	 * earlier selection; its positions match sortedCountries one to one.
	 */
	private void reloadAllCountries()
	{
		// fill the country spinner with the names of the sorted countries
	    ArrayList<String> countryNames = new ArrayList<String>();
	    for (RJDMCountry oneCountry : sortedCountries)
	    {
	    	countryNames.add(oneCountry.returnCountryName());
	    }
		// Each position in this array is the same index in sortedCountries, which
		// SaveButtonClicked depends on.
		String arr[] = countryNames.toArray(new String[countryNames.size()]);

		ArrayAdapter<String> adapter = new  ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, arr);
		datacapturecountryspinner.setAdapter(adapter);		
	}
	
	/**
	 * Decides from the model's current favourite flag, not from IsInFavourites, then asks the view
	 * manager to refresh for the change.
	 */
	private void Button1Clicked()
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		RJDMVideoModel videoModel = sharedModel.findVideoModel(SelectedVideoId);
		if (videoModel.isVideoInFavourites)
		{
			// do remove from favs
			videoModel.removeFromFavourites();			
			RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "Remove From Favourites", SelectedVideoId, 1);				
		}
		else
		{
			// do add to favourites
			videoModel.addToFavourites();			
			RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "Add To Favourites", SelectedVideoId, 1);				
		}
		sharedModel.viewManager.refreshForFavouritesUpdate(videoModel);
	}
	
	/**
	 * Swaps the main panel for the form, leaving the overlay visible. The play request that led
	 * here is not resumed after the form is saved.
	 */
	private void showDataCapturePanel()
	{
		videopopup.setVisibility(View.GONE);
		videothankyoupopup.setVisibility(View.GONE);
		
		videodatacapturepopup.setVisibility(View.VISIBLE);
		
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_DATA_CAPTURE, "Data Capture Panel Shown", SelectedVideoId, 1);
	}

	/**
	 * Used by both the form's and the thank-you panel's close buttons. It returns to the main
	 * panel and reports the same "closed" event for both.
	 */
	private void CloseDataCapturePanelClicked()
	{
		videothankyoupopup.setVisibility(View.GONE);
		videodatacapturepopup.setVisibility(View.GONE);
		videopopup.setVisibility(View.VISIBLE);
		
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_DATA_CAPTURE, "Data Capture Panel Closed", SelectedVideoId, 1);		
	}
	
	/**
	 * Red marks from an earlier attempt are cleared first, so only fields still wrong are marked.
	 * Every field is checked, with no stop at the first error, so all problems show at once. For
	 * example, a blank email and a blank company turn both red, anyErrors becomes true, and
	 * nothing is saved while the form stays open.
	 */
	private void SaveButtonClicked()
	{
		Context context = DelcamLZApplication.getContext();

		//
		// Validation
		//
		datacapturecountryspinner.setBackgroundColor(context.getResources().getColor(R.color.popupblue));
		datacapturenameinput.setBackgroundColor(context.getResources().getColor(R.color.white));
		datacaptureemailinput.setBackgroundColor(context.getResources().getColor(R.color.white));
		datacapturecompanyinput.setBackgroundColor(context.getResources().getColor(R.color.white));

		String nameString = datacapturenameinput.getText().toString();
		String emailString = datacaptureemailinput.getText().toString();
		String companyString = datacapturecompanyinput.getText().toString();

		boolean anyErrors = false;
		int selectedIndex = datacapturecountryspinner.getSelectedItemPosition();
		String countryString = null;
		// The position is -1 when nothing is selected, for example with an empty adapter.
		// Otherwise it indexes sortedCountries directly.
		if (selectedIndex == -1)
		{
			anyErrors = true;
			datacapturecountryspinner.setBackgroundColor(context.getResources().getColor(R.color.red));
		}
		else
		{
			RJDMCountry selectedCountry = sortedCountries.get(selectedIndex);
			// The country code, not the displayed name, is what gets stored.
			countryString = selectedCountry.findCountryCode();
		}

		if (RJDMUtils.isNullOrBlank(nameString))
		{
			anyErrors = true;
			datacapturenameinput.setBackgroundColor(context.getResources().getColor(R.color.red));
		}

		// A blank email and one that fails isValidEmail are both marked red, but blank is tested
		// first so isValidEmail only sees non-blank text.
		if (RJDMUtils.isNullOrBlank(emailString))
		{
			anyErrors = true;
			datacaptureemailinput.setBackgroundColor(context.getResources().getColor(R.color.red));
		}
		else if (!RJDMUtils.isValidEmail(emailString))
		{
			anyErrors = true;
			datacaptureemailinput.setBackgroundColor(context.getResources().getColor(R.color.red));			
		}
		

		if (RJDMUtils.isNullOrBlank(companyString))
		{
			anyErrors = true;
			datacapturecompanyinput.setBackgroundColor(context.getResources().getColor(R.color.red));
		}
		
		if (!anyErrors)
		{
			// Save data and hide the data capture panel
			RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
			// The four values and the captured flag are set together before saveAppData. Once the
			// flag is true, Button3Clicked stops showing the form.
			sharedModel.appData.name = nameString;
			sharedModel.appData.email = emailString;
			sharedModel.appData.company = companyString;
			sharedModel.appData.country = countryString;
			sharedModel.appData.isdatacaptured = true;
			// Reset to false on every submission, even if earlier data was marked sent.
			sharedModel.appData.isdatacapturesenttoserver = false;
			sharedModel.saveAppData();
			
			videodatacapturepopup.setVisibility(View.GONE);
			videopopup.setVisibility(View.GONE);
			videothankyoupopup.setVisibility(View.VISIBLE);
			RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_DATA_CAPTURE, "Data Capture Panel Submitted", SelectedVideoId, 1);		
		}
		
	}

	
	/**
	 * 
	 * plays back either from the video proxy content provider or from the direct URL
	 * 
	 */
	private void playMovie(String videoURL, boolean isInternalFile)
	{
		try 
		{
			// The view is looked up again by id on each call rather than reusing the one found in
			// the constructor.
			video_player_view = (android.widget.VideoView) mainActivity.findViewById(R.id.videoviewplayer);
			if (media_Controller  == null)
			{
				// Built only when no controller exists, so a controller created earlier is reused
				// until stopMoviePlaying clears it.
				media_Controller = new MediaController(mainActivity)
				{
				       @Override
				       public boolean dispatchKeyEvent(KeyEvent event)
				       {
				    	   Log.d ("MediaController", "Key pressed: " + event.getKeyCode() + ", action = " + event.getAction());
				    	   // Both the down and the up event of one back press call
				    	   // stopMoviePlaying. The event then still goes to the default handling.
				    	   if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
						   {
				        	   stopMoviePlaying();
				        	   
				    	   }
				       	   if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))
						   {
				        	   stopMoviePlaying();
				        	   
				    	   }
				           // Reports unknown key codes as unhandled instead of passing them on.
				           if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN ) 
				           {
				               return false;
				           }
				           return super.dispatchKeyEvent(event);
				       }
				  };				
			    video_player_view.setMediaController(media_Controller );						
			}

			videoProgressDialog = new ProgressDialog(mainActivity);
			videoProgressDialog.setTitle("Video Player Loading");
			videoProgressDialog.setMessage("Loading, please wait...");
			// The dialog cannot be dismissed by the user. It is closed by the first onPrepared
			// callback, or by an error.
			videoProgressDialog.setCancelable(false);
			videoProgressDialog.show();

			// The screen's pixel width and height become the view's minimum size.
			dm = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;
			int width = dm.widthPixels;
			video_player_view.setMinimumWidth(width);
			video_player_view.setMinimumHeight(height);
			
			// A streamed video plays from its URL as given. A local file goes through the video
			// content provider.
			if (!isInternalFile)
			{
				Uri videoUri = Uri.parse(videoURL);
				video_player_view.setVideoURI(videoUri);
			}
			else
			{
				// Uri.encode escapes the whole path, slashes included, so "/data/a b.mp4" is
				// appended as "%2Fdata%2Fa%20b.mp4" to the provider's base URI.
				Uri videoUri = Uri.parse(VideoProvider.CONTENT_URI_BASE + Uri.encode(videoURL));
				video_player_view.setVideoURI(videoUri);				
			}
					
			// The player stays hidden behind the loading dialog until the first prepared callback.
			videoviewplayerholder.setVisibility(View.INVISIBLE);
			video_player_view.requestFocus();				

			// only start playback on the first prepared callback
			isVideoPrepared = false;
			video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override 
				public void onPrepared(MediaPlayer mediaPlayer) 
				{
					// Later prepared callbacks for the same playback are ignored, so playback is
					// not restarted and the dialog is not dismissed twice.
					if (!isVideoPrepared)
					{
						videoviewplayerholder.setVisibility(View.VISIBLE);
						videoProgressDialog.dismiss();
						video_player_view.start();
						isVideoPrepared = true;
					}
				}
			});
			// A video that fails to open closes the loading dialog and the player; the view then
			// shows its own error message.
			video_player_view.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
				{
					// The dialog is dismissed here because it cannot be cancelled and no prepared
					// callback will follow a failed open.
					videoProgressDialog.dismiss();
					stopMoviePlaying();
					return false;
				}
			});

		} 
		catch (Exception e)
		{
		}
	}

	/**
	 * 
	 * Plays back a movie from a local file through the video content provider
	 * 
	 */
	private void playMovieURL(String localFilePath)
	{
		// Always takes the content provider path, so the argument must be a local file path, not a
		// URL.
		playMovie(localFilePath, true);
	}
	/**
	 * 
	 * Standard constructor
	 */
	public RJDMVideoPopoverViewController(MainActivity argMainActivity)
	{
		mainActivity = argMainActivity;
		
		// All view lookups happen once here; later methods use these fields without checking for
		// null.
		video_player_view = (android.widget.VideoView) mainActivity.findViewById(R.id.videoviewplayer);
		videoviewplayerholder = (RelativeLayout) mainActivity.findViewById(R.id.videoviewplayerholder);
		semitransparentoverlay  = argMainActivity.findViewById(R.id.semitransparentoverlay);
		
		// main popup
		videopopup  = (LinearLayout) argMainActivity.findViewById(R.id.videopopup);
		closevideobutton = (RelativeLayout) mainActivity.findViewById(R.id.closevideobutton);
		videopopupgrid_item_label  = (TextView) argMainActivity.findViewById(R.id.videopopupgrid_item_label);
		videopopupversionlabel  = (TextView) argMainActivity.findViewById(R.id.videopopupversionlabel);
		videopopupsizelabel  = (TextView) argMainActivity.findViewById(R.id.videopopupsizelabel);
		videomaintitle  = (TextView) argMainActivity.findViewById(R.id.videomaintitle);
		videodescriptionview  = (TextView) argMainActivity.findViewById(R.id.videodescriptionview);
		videopopupdownloadedstatuslabel  = (TextView) argMainActivity.findViewById(R.id.videopopupdownloadedstatuslabel);
		videopopupgrid_item_flagimage  = (ImageView) argMainActivity.findViewById(R.id.videopopupgrid_item_flagimage);
		videopopupgrid_item_favouritesimage  = (ImageView) argMainActivity.findViewById(R.id.videopopupgrid_item_favouritesimage);
		videoimage  = (ImageView) argMainActivity.findViewById(R.id.videoimage);
		playbuttonpopup   = (ImageView) argMainActivity.findViewById(R.id.playbuttonpopup);
		videopopupprogressview  = (ProgressBar) argMainActivity.findViewById(R.id.videopopupprogressview);
		
		// buttons along the bottom
		videopopupbutton1  = (RelativeLayout) argMainActivity.findViewById(R.id.videopopupbutton1);
		videopopupbutton2  = (RelativeLayout) argMainActivity.findViewById(R.id.videopopupbutton2);
		videopopupbutton3  = (RelativeLayout) argMainActivity.findViewById(R.id.videopopupbutton3);
		videopopupbutton1textview  = (TextView) argMainActivity.findViewById(R.id.videopopupbutton1textview);
		videopopupbutton1image  = (ImageView) argMainActivity.findViewById(R.id.videopopupbutton1image);
		videopopupbutton2textview  = (TextView) argMainActivity.findViewById(R.id.videopopupbutton2textview);
		videopopupbutton2image  = (ImageView) argMainActivity.findViewById(R.id.videopopupbutton2image);
		videopopupbutton3textview  = (TextView) argMainActivity.findViewById(R.id.videopopupbutton3textview);
		videopopupbutton3image  = (ImageView) argMainActivity.findViewById(R.id.videopopupbutton3image);
		
		// data capture
		videodatacapturepopup  = (LinearLayout) argMainActivity.findViewById(R.id.videodatacapturepopup);
		datacapturedescription  = (TextView) argMainActivity.findViewById(R.id.datacapturedescription);
		datacapturenamelabel   = (TextView) argMainActivity.findViewById(R.id.datacapturenamelabel);
		datacapturenameinput  = (EditText) argMainActivity.findViewById(R.id.datacapturenameinput);
		datacaptureemaillabel   = (TextView) argMainActivity.findViewById(R.id.datacaptureemaillabel);
		datacaptureemailinput  = (EditText) argMainActivity.findViewById(R.id.datacaptureemailinput);
		datacapturecompanylabel   = (TextView) argMainActivity.findViewById(R.id.datacapturecompanylabel);
		datacapturecompanyinput  = (EditText) argMainActivity.findViewById(R.id.datacapturecompanyinput);
		datacapturecountrylabel   = (TextView) argMainActivity.findViewById(R.id.datacapturecountrylabel);
		datacapturecountryspinner   = (Spinner) argMainActivity.findViewById(R.id.datacapturecountryspinner);
		closedatacapturebutton  = (RelativeLayout) argMainActivity.findViewById(R.id.closedatacapturebutton);
		datacapturesavebutton   = (Button) argMainActivity.findViewById(R.id.datacapturesavebutton);
		
		// thank you panel
		videothankyoupopup  = (LinearLayout) argMainActivity.findViewById(R.id.videothankyoupopup);
		thankyoutitle  = (TextView) argMainActivity.findViewById(R.id.thankyoutitle);
		thankyoucontinuebutton  = (Button) argMainActivity.findViewById(R.id.thankyoucontinuebutton);
		thankyoumaynowcontinue  = (TextView) argMainActivity.findViewById(R.id.thankyoumaynowcontinue);
		closethankyoubutton  = (RelativeLayout) argMainActivity.findViewById(R.id.closethankyoubutton);
		
		// Must run before any openPopup or locale change, because reloadAllCountries iterates
		// sortedCountries, which is null until it is built here.
		populateAllCountries();
				
		//
		// Generate all event handlers for this popup 
		//
		closevideobutton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	CloseButtonClicked();
			}
	    	});

		closedatacapturebutton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	CloseDataCapturePanelClicked();
			}
	    	});

		// Shares CloseDataCapturePanelClicked with the form's close button, so closing the
		// thank-you panel returns to the main panel rather than closing the popup.
		closethankyoubutton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	CloseDataCapturePanelClicked();
			}
	    	});
		
		videopopupbutton1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Button1Clicked();
			}
	    	});

		videopopupbutton2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Button2Clicked();
			}
	    	});

		videopopupbutton3.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Button3Clicked();
			}
	    	});

		datacapturesavebutton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	SaveButtonClicked();
			}
	    	});

		thankyoucontinuebutton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	ContinueButtonClick();
			}
	    	});

	}
	
	
	/**
	 * Posted to the UI thread, so it can be called from any thread. Besides stopping playback and
	 * hiding the player, it clears the controller so the next playMovie builds a new one. It also
	 * clears the prepared listener so a late prepare cannot show or start a stopped video.
	 */
	public void stopMoviePlaying()
	{
		mainActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				video_player_view.stopPlayback();
				media_Controller = null;
				videoviewplayerholder.setVisibility(View.GONE);
				video_player_view.setOnPreparedListener(null);
			}
		});
	}
	
	/**
	 * Counts and saves every tap before the gate, including taps that only show the form. While no
	 * data is captured, each tap at or past the limit shows the form again and raises the count
	 * further. For example, with the count one below the limit, the next tap reaches it and shows
	 * the form instead of playing.
	 */
	private void Button3Clicked()
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		RJDMVideoModel videoModel = sharedModel.findVideoModel(SelectedVideoId);
		
		// Increment the video play count
		sharedModel.appData.numberofvideoplays = sharedModel.appData.numberofvideoplays + 1;
		sharedModel.saveAppData();
		
		if ((sharedModel.appData.numberofvideoplays >= RJDMDelcamModel.MAX_VIDEO_PLAYS_BEFORE_CAPTURE) && (!sharedModel.appData.isdatacaptured))
		{
			showDataCapturePanel();
		}
		else
		{
			// Either stream the video from its remote URL,
			// or play the downloaded copy from local storage.
			Integer selectedLanguageId = sharedModel.viewManager.currentVideoFilterCriteria.m_selectedLanguageId;
			// This is the video URL for the selected language. For a downloaded video only its
			// extension is used, combined with the translation id to build the local path.
			String localURL = videoModel.findVideoURL(selectedLanguageId);

			
			// Any video whose download is not complete streams, including one still downloading.
			if (!videoModel.findIsVideoDownloadComplete(selectedLanguageId))
			{
			    playMovie(localURL, false);    		

				RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "Play Streamed Video", SelectedVideoId, 1);	    	
			}
			else
			{
				// we are playing the downloaded version
				String fileExtension = RJDMUtils.getFileExtension(localURL);
				String localVideoTranslationId = videoModel.findVideoTranslationId(selectedLanguageId);
				String localFilePath = RJDMDelcamModel.findLocalFileURLFromVideoTranslationId(localVideoTranslationId, fileExtension);
				playMovieURL(localFilePath);
				RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "Play Downloaded Video", SelectedVideoId, 1);	    	    
			}
		}
		
	}

	
	/**
	 * Mirrors the states shown by populateDownloadsButton. An in-progress download is cancelled, a
	 * video with no download starts one, and any other case deletes the downloaded file. Only the
	 * start and delete calls take the language id.
	 */
	private void Button2Clicked()
	{	
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		RJDMVideoModel videoModel = sharedModel.findVideoModel(SelectedVideoId);
		Integer selectedLanguageId = sharedModel.viewManager.currentVideoFilterCriteria.m_selectedLanguageId;
		
		if (videoModel.findIsVideoDownloadStarted(selectedLanguageId) && !videoModel.findIsVideoDownloadComplete(selectedLanguageId))
		{
			// download in-progress, cancel it
			videoModel.abortVideoDownload();
			RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "User Aborted Video Download", SelectedVideoId, 1);			
		}
		else if (!videoModel.findIsVideoDownloadStarted(selectedLanguageId))
		{
			videoModel.startVideoDownload(selectedLanguageId);
			RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "User Started Video Download", SelectedVideoId, 1);						
		}
		else
		{
			videoModel.deleteDownloadedVideo(selectedLanguageId);
			RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "User Deleted Video Download", SelectedVideoId, 1);						
		}		
	}
	
	
	/**
	 * Re-sorts the countries and rebuilds the spinner, which drops the user's country selection,
	 * then refills the panels. It does not check isPopupOpen, so a closed popup that has shown a
	 * video is refilled too.
	 */
	public void repopulateForLocaleChange()
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		RJDMVideoModel videoModel = sharedModel.findVideoModel(SelectedVideoId);
		
		sortAllCountries();
		
		reloadAllCountries();
		
		// Before any popup was opened there is no video to show.
		if (videoModel != null)
		{
			populateScreenFromVideoModel(videoModel);
		}
	}
	
	
	
	/**
	 * Leaves the thank-you panel for the main panel; the overlay stays visible.
	 */
	private void ContinueButtonClick()
	{
		videopopup.setVisibility(View.VISIBLE);
		videothankyoupopup.setVisibility(View.GONE);
		videodatacapturepopup.setVisibility(View.GONE);
	}

	/**
	 * Clearing isPopupOpen makes updateScreenForModelChanges ignore later updates. SelectedVideoId
	 * is kept, so repopulateForLocaleChange can still refill the closed popup.
	 */
	private void CloseButtonClicked()
	{
		videopopup.setVisibility(View.GONE);
		videothankyoupopup.setVisibility(View.GONE);
		videodatacapturepopup.setVisibility(View.GONE);
		semitransparentoverlay.setVisibility(View.GONE);
		isPopupOpen = false;
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "User Closed Video Popup", SelectedVideoId, 1);
	}
	
	
	// A long list of all countries
	private void populateAllCountries()
	{
		allCountries = new ArrayList<RJDMCountry>();

		allCountries.add(createCountry("country_AND"));
		allCountries.add(createCountry("country_ARE"));
		allCountries.add(createCountry("country_AFG"));
		allCountries.add(createCountry("country_ALB"));
		allCountries.add(createCountry("country_ARM"));
		allCountries.add(createCountry("country_ANT"));
		allCountries.add(createCountry("country_ARG"));
		allCountries.add(createCountry("country_AUT"));
		allCountries.add(createCountry("country_AUS"));
		allCountries.add(createCountry("country_ABW"));
		allCountries.add(createCountry("country_AOT"));
		allCountries.add(createCountry("country_AZE"));
		allCountries.add(createCountry("country_BIH"));
		allCountries.add(createCountry("country_BRB"));
		allCountries.add(createCountry("country_BGD"));
		allCountries.add(createCountry("country_BEL"));
		allCountries.add(createCountry("country_BFA"));
		allCountries.add(createCountry("country_BGR"));
		allCountries.add(createCountry("country_BHR"));
		allCountries.add(createCountry("country_BEN"));
		allCountries.add(createCountry("country_BOL"));
		allCountries.add(createCountry("country_BRA"));
		allCountries.add(createCountry("country_BTN"));
		allCountries.add(createCountry("country_BWA"));
		allCountries.add(createCountry("country_BLR"));
		allCountries.add(createCountry("country_CAN"));
		allCountries.add(createCountry("country_COD"));
		allCountries.add(createCountry("country_CAF"));
		allCountries.add(createCountry("country_COG"));
		allCountries.add(createCountry("country_CHE"));
		allCountries.add(createCountry("country_CIV"));
		allCountries.add(createCountry("country_CHL"));
		allCountries.add(createCountry("country_CMR"));
		allCountries.add(createCountry("country_CHN"));
		allCountries.add(createCountry("country_COL"));
		allCountries.add(createCountry("country_CRI"));
		allCountries.add(createCountry("country_CUB"));
		allCountries.add(createCountry("country_CPV"));
		allCountries.add(createCountry("country_COT"));
		allCountries.add(createCountry("country_CYP"));
		allCountries.add(createCountry("country_CZE"));
		allCountries.add(createCountry("country_DEU"));
		allCountries.add(createCountry("country_DNK"));
		allCountries.add(createCountry("country_DMA"));
		allCountries.add(createCountry("country_DOM"));
		allCountries.add(createCountry("country_DZA"));
		allCountries.add(createCountry("country_ECU"));
		allCountries.add(createCountry("country_EST"));
		allCountries.add(createCountry("country_EGY"));
		allCountries.add(createCountry("country_ERI"));
		allCountries.add(createCountry("country_ESP"));
		allCountries.add(createCountry("country_ETH"));
		allCountries.add(createCountry("country_EOT"));
		allCountries.add(createCountry("country_FIN"));
		allCountries.add(createCountry("country_FRA"));
		allCountries.add(createCountry("country_FOT"));
		allCountries.add(createCountry("country_GAB"));
		allCountries.add(createCountry("country_GEO"));
		allCountries.add(createCountry("country_GUF"));
		allCountries.add(createCountry("country_GHA"));
		allCountries.add(createCountry("country_GMB"));
		allCountries.add(createCountry("country_GNQ"));
		allCountries.add(createCountry("country_GRC"));
		allCountries.add(createCountry("country_GTM"));
		allCountries.add(createCountry("country_GNB"));
		allCountries.add(createCountry("country_GUY"));
		allCountries.add(createCountry("country_HKG"));
		allCountries.add(createCountry("country_HND"));
		allCountries.add(createCountry("country_HRV"));
		allCountries.add(createCountry("country_HTI"));
		allCountries.add(createCountry("country_HUN"));
		allCountries.add(createCountry("country_IDN"));
		allCountries.add(createCountry("country_IRL"));
		allCountries.add(createCountry("country_ISR"));
		allCountries.add(createCountry("country_IND"));
		allCountries.add(createCountry("country_IRQ"));
		allCountries.add(createCountry("country_IRN"));
		allCountries.add(createCountry("country_ISL"));
		allCountries.add(createCountry("country_ITA"));
		allCountries.add(createCountry("country_IOT"));
		allCountries.add(createCountry("country_JAM"));
		allCountries.add(createCountry("country_JOR"));
		allCountries.add(createCountry("country_JPN"));
		allCountries.add(createCountry("country_KGZ"));
		allCountries.add(createCountry("country_KHM"));
		allCountries.add(createCountry("country_KEN"));
		allCountries.add(createCountry("country_KOR"));
		allCountries.add(createCountry("country_PRK"));
		allCountries.add(createCountry("country_KWT"));
		allCountries.add(createCountry("country_KAZ"));
		allCountries.add(createCountry("country_LAO"));
		allCountries.add(createCountry("country_LBN"));
		allCountries.add(createCountry("country_LKA"));
		allCountries.add(createCountry("country_LBR"));
		allCountries.add(createCountry("country_LTU"));
		allCountries.add(createCountry("country_LUX"));
		allCountries.add(createCountry("country_LVA"));
		allCountries.add(createCountry("country_LBY"));
		allCountries.add(createCountry("country_MAR"));
		allCountries.add(createCountry("country_MOT"));
		allCountries.add(createCountry("country_MDA"));
		allCountries.add(createCountry("country_MNE"));
		allCountries.add(createCountry("country_MDG"));
		allCountries.add(createCountry("country_MKD"));
		allCountries.add(createCountry("country_MLI"));
		allCountries.add(createCountry("country_MMR"));
		allCountries.add(createCountry("country_MNG"));
		allCountries.add(createCountry("country_MAC"));
		allCountries.add(createCountry("country_MRT"));
		allCountries.add(createCountry("country_MLT"));
		allCountries.add(createCountry("country_MUS"));
		allCountries.add(createCountry("country_MDV"));
		allCountries.add(createCountry("country_MWI"));
		allCountries.add(createCountry("country_MEX"));
		allCountries.add(createCountry("country_MYS"));
		allCountries.add(createCountry("country_MOZ"));
		allCountries.add(createCountry("country_NAM"));
		allCountries.add(createCountry("country_NER"));
		allCountries.add(createCountry("country_NGA"));
		allCountries.add(createCountry("country_NIC"));
		allCountries.add(createCountry("country_NLD"));
		allCountries.add(createCountry("country_NOR"));
		allCountries.add(createCountry("country_NPL"));
		allCountries.add(createCountry("country_NEZ"));
		allCountries.add(createCountry("country_OMN"));
		allCountries.add(createCountry("country_PAN"));
		allCountries.add(createCountry("country_PER"));
		allCountries.add(createCountry("country_PHL"));
		allCountries.add(createCountry("country_PAK"));
		allCountries.add(createCountry("country_POL"));
		allCountries.add(createCountry("country_PRI"));
		allCountries.add(createCountry("country_PRT"));
		allCountries.add(createCountry("country_PRY"));
		allCountries.add(createCountry("country_QAT"));
		allCountries.add(createCountry("country_ROM"));
		allCountries.add(createCountry("country_SRB"));
		allCountries.add(createCountry("country_RUS"));
		allCountries.add(createCountry("country_SAU"));
		allCountries.add(createCountry("country_SDN"));
		allCountries.add(createCountry("country_SWE"));
		allCountries.add(createCountry("country_SGP"));
		allCountries.add(createCountry("country_SVN"));
		allCountries.add(createCountry("country_SVK"));
		allCountries.add(createCountry("country_SLE"));
		allCountries.add(createCountry("country_SEN"));
		allCountries.add(createCountry("country_SOM"));
		allCountries.add(createCountry("country_SUR"));
		allCountries.add(createCountry("country_SLV"));
		allCountries.add(createCountry("country_SYR"));
		allCountries.add(createCountry("country_TCD"));
		allCountries.add(createCountry("country_TGO"));
		allCountries.add(createCountry("country_THA"));
		allCountries.add(createCountry("country_TJK"));
		allCountries.add(createCountry("country_TKM"));
		allCountries.add(createCountry("country_TUN"));
		allCountries.add(createCountry("country_TUR"));
		allCountries.add(createCountry("country_TTO"));
		allCountries.add(createCountry("country_TWN"));
		allCountries.add(createCountry("country_TZA"));
		allCountries.add(createCountry("country_UKR"));
		allCountries.add(createCountry("country_URY"));
		allCountries.add(createCountry("country_UZB"));
		allCountries.add(createCountry("country_VEN"));
		allCountries.add(createCountry("country_VNM"));
		allCountries.add(createCountry("country_YEM"));
		allCountries.add(createCountry("country_ZAF"));
		allCountries.add(createCountry("country_ZMB"));
		allCountries.add(createCountry("country_ZWE"));
		
		// sort the countries
		sortAllCountries();
	} 

	/**
	 * Only the key is set, and everything else about the country is derived from it.
	 */
	private RJDMCountry createCountry(String argCountryKey)
	{
		RJDMCountry newCountry = new RJDMCountry();
		newCountry.countryKey = argCountryKey;
		return newCountry;
	}

	/**
	 * Builds a fresh list on each call, so allCountries keeps its original order and repeated
	 * calls never stack the extra entries. Collections.sort uses RJDMCountry's own ordering. USA
	 * is inserted at index 0 after GBR, so the final order is USA, GBR, then the 168 sorted
	 * entries, 170 items in all.
	 */
	private void sortAllCountries()
	{
		/*
		 * Copy the full country list into a second array and sort that copy.
		 */		
		sortedCountries = new ArrayList<RJDMCountry>();
		sortedCountries.addAll(allCountries);
		Collections.sort(sortedCountries);
		
		// Add USA and GBR at the top
		sortedCountries.add(0, createCountry("country_GBR"));
		sortedCountries.add(0, createCountry("country_USA"));	
	}


}
