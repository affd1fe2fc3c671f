/*
 * Drives the about popup inside the main activity. The constructor wires a close area that hides
 * the popup and a link area that opens a web page in the browser. showPopup makes the dimming
 * overlay and the popup visible, then fills the title, body and version text from translated
 * messages and the installed package's version name. Views are looked up by id on each call rather
 * than kept in fields.
 */
package com.zalvivan.delcamlzandroid.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivan.delcamlzandroid.MainActivity;
import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

public class RJDMAboutPopoverViewController {	
	
	private MainActivity mainActivity = null;
	private RelativeLayout closeaboutbutton = null;
	private RelativeLayout aboutlinkholder = null;
	
	public RJDMAboutPopoverViewController(MainActivity argMainActivity) {

		mainActivity = argMainActivity;
		
		closeaboutbutton = (RelativeLayout) mainActivity.findViewById(R.id.closeaboutbutton);
		closeaboutbutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				hidePopup();				
			}
		});
		
		RelativeLayout aboutlinkholder = (RelativeLayout) mainActivity.findViewById(R.id.aboutlinkholder);
		aboutlinkholder.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String url = "http://www.vendor.example";
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mainActivity.startActivity(browserIntent);
			}
		});
		
	}
        
    public void showPopup() {
    	
    	View semitransparentoverlay = mainActivity.findViewById(R.id.semitransparentoverlay);
    	LinearLayout aboutpopup = (LinearLayout)mainActivity.findViewById(R.id.aboutpopup);
    	// The overlay is shown together with the popup and hidden together with it in hidePopup,
    	// so the two visibility changes must stay paired.
    	semitransparentoverlay.setVisibility(View.VISIBLE);    	
    	aboutpopup.setVisibility(View.VISIBLE);
    	
    	// Populate the screen	
		populateScreen();		
				
    }
    
    private void hidePopup() {
    	
    	View semitransparentoverlay = mainActivity.findViewById(R.id.semitransparentoverlay);
    	LinearLayout aboutpopup = (LinearLayout)mainActivity.findViewById(R.id.aboutpopup);
    	semitransparentoverlay.setVisibility(View.GONE);    	
    	aboutpopup.setVisibility(View.GONE);

    }    
    
    private void populateScreen() {

    	TextView aboutpopuptitle = (TextView)mainActivity.findViewById(R.id.aboutpopuptitle);
    	TextView aboutpopuptext = (TextView)mainActivity.findViewById(R.id.aboutpopuptext);
    	TextView aboutversion = (TextView)mainActivity.findViewById(R.id.aboutversion);
    	
    	aboutpopuptitle.setText(RJDMUtils.getTranslatedMessage("aboutUs.Title"));
    	aboutpopuptext.setText(RJDMUtils.getTranslatedMessage("aboutUs.Text"));
    	
    	// Title and body are already set before this block, so if the package lookup throws, only
    	// the version line keeps the text it had before.
    	try
    	{
    	    // Flags 0 asks for basic package info; its versionName is appended after the
    	    // translated label with one space, so a label L and version name N give "L N".
    	    PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
    	    String version = pInfo.versionName;
    	    String localVersionText = RJDMUtils.getTranslatedMessage("aboutUs.Version") + " " + version;
    	    aboutversion.setText(localVersionText);
    	} catch (Exception e) 
    	{
    		// Couldn't get the version!!!		
    	}    	
    	
    }

    
}
