/*
 * Main screen that wires the shared model's view manager to this activity's layout. Each
 * controller is set up before its adapter is read, and the list and both pagers get their
 * adapters. The language flags are added next, and only then does the model load its stored rows,
 * so every adapter exists when the data arrives. onResume and onPause pass the foreground state to
 * the model. The back key closes a playing video.
 */
package com.zalvivan.delcamlzandroid;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.viewpagerindicator.CirclePageIndicator;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;
import com.zalvivan.delcamlzandroid.view.RJDMViewManager;

/**
 * The main screen. It builds the view controllers over its layout, hands the pagers and the
 * product list their adapters, loads the model from the database and runs the sync while it is
 * in the foreground.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The model is shared and static; the tests clear it with setMainManager(null) before each
		// start, so each activity here builds on whichever model getMainManager returns.
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		RJDMViewManager viewManager = sharedModel.viewManager;

		viewManager.setupTopMenuController(this);
		viewManager.setupLeftMenuController(this);
		viewManager.setupMainController(this);
		viewManager.setupAboutUsPopoverViewController(this);
		viewManager.setupVideoPopoverViewController(this);

		ListView productListView = (ListView) findViewById(R.id.productlistview);
		// The product list controller must exist before the next line reads its adapter.
		viewManager.setupProductListController(this, productListView);
		productListView.setAdapter(viewManager.productListController.getDataAdapter());

		// The grids fill the screen right of the left menu and below the menus and filter line.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: on a 1280-pixel-wide screen with a 240-pixel left menu, the grids get 1040
		// pixels of width. The height subtracts the top menu, the filter line and the pager
		// indicator in the same way.
		int containerWidth = metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.leftmenuwidth);
		int containerHeight = metrics.heightPixels - getResources().getDimensionPixelSize(R.dimen.topmenuheight)
				- getResources().getDimensionPixelSize(R.dimen.filterlineheight)
				- getResources().getDimensionPixelSize(R.dimen.pagerindicatorheight);

		// Both grid controllers get the same container size and the support fragment manager, so
		// their pages are sized alike.
		viewManager.setupVideoListController(getSupportFragmentManager(), containerWidth, containerHeight, this);
		ViewPager videoPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter is set before the indicator is bound, because setViewPager requires the
		// pager to already have an adapter.
		videoPager.setAdapter(viewManager.videoListController.getDataAdapter());
		((CirclePageIndicator) findViewById(R.id.pagerindicator)).setViewPager(videoPager);

		viewManager.setupIndustryListController(getSupportFragmentManager(), containerWidth, containerHeight, this);
		ViewPager industryPager = (ViewPager) findViewById(R.id.viewpagerindustries);
		industryPager.setAdapter(viewManager.industryListController.getDataAdapter());
		((CirclePageIndicator) findViewById(R.id.pagerindicatorindustries)).setViewPager(industryPager);

		addLanguageFlags(sharedModel);

		// The database load runs last, after all adapters and flags exist, so the loaded rows have
		// views to fill.
		sharedModel.reloadFromDatabase(false);
	}

	/**
	 * One flag a language the model serves; tapping a flag selects that language.
	 */
	private void addLanguageFlags(final RJDMDelcamModel sharedModel) {
		// One flag is inflated per language index. languageId is captured as a final local, so
		// each listener selects its own language and not the last index's.
		LinearLayout languageFlags = (LinearLayout) findViewById(R.id.languageflags);
		for (int index = 0; index < sharedModel.findNumberOfLanguages(); index++) {
			final Integer languageId = sharedModel.findLanguageIdForIndexNumber(index);
			// Inflating with attachToRoot false takes the layout params from the row but leaves
			// attaching to addView, after the image and listener are set.
			ImageView flag = (ImageView) getLayoutInflater().inflate(R.layout.languageflag, languageFlags, false);
			RJDMUtils.populateImageForCell(this, flag, sharedModel.findLargeFlagImageNameForIndexNumber(index));
			flag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sharedModel.updateUserLanguage(languageId);
				}
			});
			languageFlags.addView(flag);
		}
		// setUpFlag runs only after every flag has been added, so it sees the whole row.
		sharedModel.viewManager.mainController.setUpFlag();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RJDMDelcamModel.getMainManager().didBecomeActive();
	}

	@Override
	protected void onPause() {
		// The model is told before super.onPause, the mirror of onResume, where it is told after
		// super.onResume.
		RJDMDelcamModel.getMainManager().willResignActive();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key stops a playing video instead of leaving the app.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (findViewById(R.id.videoviewplayerholder).getVisibility() != View.GONE)) {
			// The key is consumed by returning true. When the player holder is GONE, the back key
			// falls through to the default handling instead.
			RJDMDelcamModel.getMainManager().viewManager.videoPopupController.stopMoviePlaying();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
