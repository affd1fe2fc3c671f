/*
 * Robolectric tests that drive MainActivity through AppTestSupport. One opens the About popup,
 * checks its texts, follows its link to a browser intent and closes it. The other serves one
 * product and two videos, switches to French by tapping its flag, and checks that the grid, flags,
 * product list, filter state and open video popup all follow the language.
 */
package com.zalvivan.delcamlzandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMLanguageTextList;

import java.util.Arrays;

import org.junit.Test;

/** The About popup, and the change of language. */
public class AboutAndLanguageTest extends AppTestSupport {

	/**
	 * Video 21 has translations in languages 1 and 3 and video 22 only in 1, so the French grid
	 * should hold Roughing (3) alone.
	 */
	private static final String[] CONTENT = {
		product("1", 1, "Milling", "Fraisage"),
		video("21", 1, "1", "5", "Roughing", 1, 3),
		video("22", 1, "1", "5", "Finishing", 1),
	};

	@Test
	public void aboutShowsItsTextsAndVersionAndItsLinkOpensABrowser() throws Exception {
		// The About texts need no synced content, so the app is only started.
		controller = startApp();
		activity = controller.get();
		click(R.id.aboutbutton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.aboutpopup).getVisibility());
		assertEquals("About this app", text(R.id.aboutpopuptitle));
		assertTrue(text(R.id.aboutpopuptext).startsWith("Product videos"));
		assertEquals("Version 1.0", text(R.id.aboutversion));

		click(R.id.aboutlinkholder);
		// Robolectric launches no real browser; its shadow records the intent that the link click
		// started.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.vendor.example", browser.getDataString());

		click(R.id.closeaboutbutton);
		assertEquals(View.GONE, activity.findViewById(R.id.aboutpopup).getVisibility());
	}

	@Test
	public void choosingALanguageShowsItsVideosAndNames() throws Exception {
		startWith(CONTENT);
		ViewGroup flags = (ViewGroup) activity.findViewById(R.id.languageflags);
		RJDMDelcamModel model = RJDMDelcamModel.getMainManager();
		assertEquals(model.findNumberOfLanguages(), flags.getChildCount());

		// The flag position is taken from the model, because flags are added in the model's
		// language order.
		int french = model.findIndexForLanguageId(RJDMLanguageTextList.LANGUAGE_FRENCH);
		flags.getChildAt(french).performClick();
		settle(0);

		assertEquals(Arrays.asList("Roughing (3)"), gridTitles());
		// The longer settle gives background work 200 ms to set the cell's flag image before it is
		// read.
		settle(200);
		ImageView cellFlag = (ImageView) cells(R.id.viewpager, R.id.horizontalvideogridview).get(0).findViewById(R.id.grid_item_flagimage);
		assertEquals(R.drawable.franceflagbig, shadowOf(cellFlag.getDrawable()).getCreatedFromResId());
		// The chosen flag is at full opacity, and the first flag, which is therefore not French,
		// is dimmed.
		assertEquals(1.0f, flags.getChildAt(french).getAlpha(), 0.0f);
		assertTrue(flags.getChildAt(0).getAlpha() < 1.0f);
		ListView productList = (ListView) activity.findViewById(R.id.productlistview);
		assertEquals("Fraisage", text(productList.getChildAt(0), R.id.productname));
		assertEquals("Filter: None", text(R.id.filtertextview));
		assertEquals("What's New", text(R.id.tutorials_button_textview));
		// m_selectedLanguageId is an Integer, so it is unboxed for comparison with the int
		// constant.
		assertEquals(RJDMLanguageTextList.LANGUAGE_FRENCH, model.viewManager.currentVideoFilterCriteria.m_selectedLanguageId.intValue());

		cells(R.id.viewpager, R.id.horizontalvideogridview).get(0).performClick();
		settle(0);
		assertEquals("Roughing (3)", text(R.id.videomaintitle));
		// Switching back while the popup is open retitles the open video in place, and the grid
		// again holds both videos of language 1.
		flags.getChildAt(0).performClick();
		settle(0);
		assertEquals("Roughing (1)", text(R.id.videomaintitle));
		assertEquals(2, gridTitles().size());
	}
}
