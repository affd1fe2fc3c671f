/*
 * Controls the main screen's shared views: the filter caption with its close button, the language
 * flags, and the switch between the video pager and the industries pager. Other classes reach it
 * through the shared model's view manager, and it calls back into that manager to clear filters,
 * refresh the industry list and open popups. Only the constructor sets up a listener; the other
 * methods change views directly and so belong on the UI thread.
 */
package com.zalvivan.delcamlzandroid.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivan.delcamlzandroid.MainActivity;
import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.viewpagerindicator.CirclePageIndicator;

//--------------------------------------------------------------------------------------------
public class RJDMViewController {
    
    // -------------------------------------------------------------------------
    // Public Properties
    // -------------------------------------------------------------------------
    public MainActivity mainActivity = null;
    
    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------
    public RJDMViewController(MainActivity argMainActivity) {
    	// The field is public and set once here, and every later view lookup goes through it.
    	this.mainActivity = argMainActivity;
        
        // Remove button
        RelativeLayout closefilterbutton = (RelativeLayout)this.mainActivity.findViewById(R.id.closefilterbutton);
        // The close button's click clears every filter and returns to the video pager; see
        // ClearFilterButtonClicked.
        closefilterbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClearFilterButtonClicked();
			}
		});
    }
    
    // -------------------------------------------------------------------------
    // Shows a string and the x button
    public void updateFilterText(final String filterString, final boolean hideFilterButton)
    {
            // Unlike the top-menu updates, this touches views without runOnUiThread, so callers
            // must already be on the UI thread.
            TextView filtertextview = (TextView)mainActivity.findViewById(R.id.filtertextview);
            RelativeLayout closefilterbutton = (RelativeLayout)mainActivity.findViewById(R.id.closefilterbutton);

            filtertextview.setText(filterString);
            if (hideFilterButton)
            {
            	// INVISIBLE rather than GONE keeps the caption's position the same whether or not
            	// the close button is shown.
            	closefilterbutton.setVisibility(View.INVISIBLE);
            }
            else
            {
            	closefilterbutton.setVisibility(View.VISIBLE);
            }
    }
    
    // -------------------------------------------------------------------------
    public void setUpFlag()
    {
    	// The flag of the selected language shows in full, the others dimmed.
    	LinearLayout languageflags = (LinearLayout)mainActivity.findViewById(R.id.languageflags);
    	RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
    	// The user's language code is mapped to a position that must match the order of the flag
    	// views in the layout.
    	int selectedIndex = sharedModel.findIndexForLanguageId(sharedModel.findUserLanguageCode());
    	for (int index = 0; index < languageflags.getChildCount(); index++)
    	{
    		// With three flags and selectedIndex 1, the alphas become 0.4, 1.0 and 0.4. If the
    		// index matches no child, every flag is dimmed.
    		languageflags.getChildAt(index).setAlpha((index == selectedIndex) ? 1.0f : 0.4f);
    	}
    }
    
	// -------------------------------------------------------------------------
	public void showIndustries(boolean argIndustriesVisible)
	{
		final ViewPager pager = (ViewPager)mainActivity.findViewById(R.id.viewpager); 
		final ViewPager pagerindustries = (ViewPager)mainActivity.findViewById(R.id.viewpagerindustries);
		final CirclePageIndicator titleIndicator = (CirclePageIndicator)mainActivity.findViewById(R.id.pagerindicator); 
		final CirclePageIndicator titleIndicatorIndustries = (CirclePageIndicator)mainActivity.findViewById(R.id.pagerindicatorindustries); 

		// Exactly one pager and its indicator stay visible. GONE takes the other pair out of the
		// layout, so the visible pair gets its space.
		if (argIndustriesVisible) {
			pager.setVisibility(View.GONE);
			titleIndicator.setVisibility(View.GONE);
			
			pagerindustries.setVisibility(View.VISIBLE);
			titleIndicatorIndustries.setVisibility(View.VISIBLE);
		} else {
			pagerindustries.setVisibility(View.GONE);
			titleIndicatorIndustries.setVisibility(View.GONE);
			
			pager.setVisibility(View.VISIBLE);
			titleIndicator.setVisibility(View.VISIBLE);
		}
		
		// The industry list is refreshed in both directions, after the visibility change.
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		sharedModel.viewManager.industryListController.refreshIndustryCollection();
	}
	
	// -------------------------------------------------------------------------
	public void openViewVideoPopover()
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		sharedModel.viewManager.videoPopupController.openPopup();
	}
	
	// -------------------------------------------------------------------------
	public void openAboutPopover()
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		sharedModel.viewManager.aboutPopupController.showPopup();
	}
	
	// -------------------------------------------------------------------------
	public void ClearFilterButtonClicked()
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		// The view manager resets the filters first; the call below then puts the video pager back
		// in front.
		sharedModel.viewManager.filterClearAll();
		showIndustries(false);
	}
}
