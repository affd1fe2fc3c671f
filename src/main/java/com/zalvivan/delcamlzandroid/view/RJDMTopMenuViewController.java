/*
 * Wires the four top-menu buttons of the main activity and keeps their labels, plus the
 * sync-in-progress label, in the current language. Each click sends an analytics event and then
 * works through the shared model's view manager and its main controller. The clicks change the
 * active filter or the visible pager, or open the about popup. The label and sync-panel updates go
 * through runOnUiThread, so other threads may call them. Every view id used here must exist in the
 * activity's current layout, or the casts and calls on the findViewById results will fail.
 */
package com.zalvivan.delcamlzandroid.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivan.delcamlzandroid.MainActivity;
import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

//--------------------------------------------------------------------------------------------
public class RJDMTopMenuViewController {
    
    // -------------------------------------------------------------------------
    // Private Properties
    // -------------------------------------------------------------------------
    private MainActivity mainActivity = null;
    
    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------
    public RJDMTopMenuViewController(MainActivity argMainActivity) {
    	// The activity must be stored first, because repopulateForLocaleChange and every click
    	// handler look up views through it.
    	this.mainActivity = argMainActivity;
        
        // runOnUiThread runs the action at once when already on the UI thread and otherwise posts
        // it, so the labels may only be filled in after the constructor returns.
        repopulateForLocaleChange();
        
        // Tutorials button
        RelativeLayout tutorialsButton = (RelativeLayout)this.mainActivity.findViewById(R.id.tutorialsbutton);
        // Each listener only forwards to a public handler, so the same actions can also be
        // triggered in code without a click.
        tutorialsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TutorialsButtonClicked();
				
			}
		});
        
        // Industries button
        RelativeLayout industriesbutton = (RelativeLayout)this.mainActivity.findViewById(R.id.industriesbutton);
        industriesbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				industriesButtonClicked();
				
			}
		});
        
        // Favourites button
        RelativeLayout favouritesbutton = (RelativeLayout)this.mainActivity.findViewById(R.id.favouritesbutton);
        favouritesbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FavouritesButtonClicked();
				
			}
		});
        
        // About button
        RelativeLayout aboutbutton = (RelativeLayout)this.mainActivity.findViewById(R.id.aboutbutton);
        aboutbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutButtonClicked();
				
			}
		});
    }
	
	// -------------------------------------------------------------------------
	public void FavouritesButtonClicked()
	{
		// The last argument is the event value, which is 1 for each top-menu click here.
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_TOP_MENU, "Click", "Favourites", 1);
		
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		// The filter is changed before the pager switch, so the video list is already set to
		// favourites when it becomes the visible one.
		sharedModel.viewManager.filterShowFavourites();
		sharedModel.viewManager.mainController.showIndustries(false);
	}
	
	// -------------------------------------------------------------------------
	public void AboutButtonClicked()
	{
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_TOP_MENU, "Click", "About", 1);
		
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		sharedModel.viewManager.mainController.openAboutPopover();
	}
	
	// -------------------------------------------------------------------------
	public void TutorialsButtonClicked()
	{
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_TOP_MENU, "Click", "What's New", 1);
		
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		// Same order as the favourites handler: set the filter, then ask the main controller to
		// hide the industries pager.
		sharedModel.viewManager.filterTutorials();
		sharedModel.viewManager.mainController.showIndustries(false);
	}
	
	// -------------------------------------------------------------------------
	public void industriesButtonClicked()
	{
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_TOP_MENU, "Click", "Tesimonials", 1);
		
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		// Visibility is read from the view itself instead of a stored flag. For example, if the
		// industries pager is VISIBLE, showIndustries(false) is requested, and a second click then
		// requests true.
		ViewPager pager = (ViewPager)this.mainActivity.findViewById(R.id.viewpagerindustries); 
		boolean isIndustriesVisible = (pager.getVisibility() == View.VISIBLE);
		sharedModel.viewManager.mainController.showIndustries(!isIndustriesVisible);
	}
	
	// -------------------------------------------------------------------------
	public void repopulateForLocaleChange()
	{
		// The translated texts are looked up again on each call, so it can be called after a
		// language change to relabel the menu without rebuilding it.
		this.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	String strTranslatedString = "";
            
	        	TextView buttonTextView = null;
	        	
	            // Tutorials button
            	strTranslatedString = RJDMUtils.getTranslatedMessage("button.WhatsNew");
            	buttonTextView = (TextView)mainActivity.findViewById(R.id.tutorials_button_textview);
            	buttonTextView.setText(strTranslatedString);
            	
                // Industries button
            	strTranslatedString = RJDMUtils.getTranslatedMessage("button.Testimonials");
            	buttonTextView = (TextView)mainActivity.findViewById(R.id.industries_button_textview);
            	buttonTextView.setText(strTranslatedString);
            	
                // Favourites button
            	strTranslatedString = RJDMUtils.getTranslatedMessage("button.Favourites");
            	buttonTextView = (TextView)mainActivity.findViewById(R.id.favourites_button_textview);
            	buttonTextView.setText(strTranslatedString);
                  
                // About button
            	strTranslatedString = RJDMUtils.getTranslatedMessage("button.About");
            	buttonTextView = (TextView)mainActivity.findViewById(R.id.about_button_textview);
            	buttonTextView.setText(strTranslatedString);
            	
            	// Sync in progress label
            	strTranslatedString = RJDMUtils.getTranslatedMessage("label.syncInProgress");
            	buttonTextView = (TextView)mainActivity.findViewById(R.id.syncinprogresstextview);
            	buttonTextView.setText(strTranslatedString);
            }
        });
	}
	
	
	// -------------------------------------------------------------------------
	public void showHideSyncPanel(final boolean argIsHidden)
	{
		// The final parameter is captured by the runnable, which may run later on the UI thread.
		this.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	TextView syncinprogresstextview = (TextView)mainActivity.findViewById(R.id.syncinprogresstextview);
            	if (argIsHidden)
            	{
            		// INVISIBLE keeps the label's layout space, so showing or hiding it does not
            		// move the views around it.
            		syncinprogresstextview.setVisibility(View.INVISIBLE);
            	}
            	else
            	{
            		syncinprogresstextview.setVisibility(View.VISIBLE);
            	}
            }
        });
	}
}
