/*
 * Tests of browsing: paging in the video and industry grids, each filter and how filters combine,
 * search by button and by keyboard, favourites, and a deleted video. CONTENT holds two products,
 * two industries and four videos, chosen so that each filter picks a different subset. assertGrid
 * checks the shown titles without regard to order, together with the filter line and the close
 * button.
 */
package com.zalvivan.delcamlzandroid;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.view.RJDMCollectionViewController;
import com.zalvivan.delcamlzandroid.view.RJDMIndustryCollectionViewController;
import com.zalvivan.delcamlzandroid.view.industrylistview.IndustryListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Paging, and the product, industry, search, favourites and what's new filters. */
public class BrowseTest extends AppTestSupport {

	/**
	 * Product 1 has videos 21 and 22, product 2 has 23 and 24; industry 5 has 21 and 23, industry
	 * 6 has 22 and 24. Video 24 is translated only into language 3, so the English grids never
	 * show it. The tests expect the type-2 videos, 21 and 23, under What's New.
	 */
	private static final String[] CONTENT = {
		product("1", 1, "Milling", "Fraisage"),
		product("2", 2, "Turning", "Tournage"),
		industry("5", 1, "Dental"),
		industry("6", 2, "Aerospace"),
		video("21", 2, "1", "5", "Roughing", 1, 3),
		video("22", 1, "1", "6", "Finishing", 1),
		video("23", 2, "2", "5", "Shafts", 1),
		video("24", 1, "2", "6", "Probing", 3),
	};

	/**
	 * Both lists are sorted, so order within and across pages is not tested here. The close button
	 * must be INVISIBLE exactly when the line reads Filter: None.
	 */
	private void assertGrid(String filterLine, String... titles) {
		List<String> shown = new ArrayList<String>(gridTitles());
		Collections.sort(shown);
		List<String> expected = new ArrayList<String>(Arrays.asList(titles));
		Collections.sort(expected);
		assertEquals(expected, shown);
		assertEquals(filterLine, text(R.id.filtertextview));
		int closeButton = activity.findViewById(R.id.closefilterbutton).getVisibility();
		assertEquals(filterLine.equals("Filter: None") ? View.INVISIBLE : View.VISIBLE, closeButton);
	}

	/**
	 * Videos 40 to 57, all in language 1, product 1 and industry 5; the paging test needs them to
	 * fill at least two pages.
	 */
	private static List<String> eighteenVideos() {
		List<String> records = new ArrayList<String>();
		for (int id = 40; id < 58; id++) {
			records.add(video(Integer.toString(id), 1, "1", "5", "Video " + id, 1));
		}
		return records;
	}

	private void tapProduct(int position) {
		ListView productList = (ListView) activity.findViewById(R.id.productlistview);
		// position is passed as both the row position and the row id.
		productList.performItemClick(productList.getChildAt(position), position, position);
		settle(0);
	}

	private void search(String text) {
		((TextView) activity.findViewById(R.id.searchboxtextfield)).setText(text);
		// Tapped where its label lies, so the tap must reach the button through the label.
		View buttonWithLabel = (View) activity.findViewById(R.id.runsearchbutton).getParent();
		// The touch lands in the centre of the parent that holds the button and its label, going
		// down and then up 10 ms later.
		float x = buttonWithLabel.getWidth() / 2f, y = buttonWithLabel.getHeight() / 2f;
		buttonWithLabel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		buttonWithLabel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		settle(0);
	}

	@Test
	public void moreVideosThanAPageMakePagesThatTheIndicatorFollows() throws Exception {
		List<String> records = eighteenVideos();
		startWith(records.toArray(new String[0]));
		RJDMCollectionViewController grid = RJDMDelcamModel.getMainManager().viewManager.videoListController;
		int perPage = grid.numberOfRows * grid.numberOfColumns;
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);

		// Ceiling division: with 8 cells per page, (18 + 7) / 8 = 3 pages.
		assertEquals((18 + perPage - 1) / perPage, pager.getAdapter().getCount());
		assertEquals(18, gridTitles().size());
		pager.setCurrentItem(1, false);
		settle(0);
		// The indicator keeps its current page in a private field, so it is read by reflection; a
		// value of 1 shows the indicator followed the pager.
		Field currentPage = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
		currentPage.setAccessible(true);
		assertEquals(1, currentPage.getInt(activity.findViewById(R.id.pagerindicator)));
	}

	@Test
	public void tappingAProductShowsItsVideos() throws Exception {
		startWith(CONTENT);
		tapProduct(0);
		// Milling is product 1, whose videos 21 and 22 both have translations in language 1.
		assertGrid("Filter: Milling", "Roughing (1)", "Finishing (1)");
	}

	@Test
	public void industriesButtonTogglesTheIndustryGridAndAnIndustryFilters() throws Exception {
		startWith(CONTENT);
		// The first two clicks show that the button swaps the industry and video pagers each time
		// it is pressed.
		click(R.id.industriesbutton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpagerindustries).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
		click(R.id.industriesbutton);
		assertEquals(View.GONE, activity.findViewById(R.id.viewpagerindustries).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());

		click(R.id.industriesbutton);
		List<View> industries = cells(R.id.viewpagerindustries, R.id.horizontalindustrygridview);
		assertEquals(2, industries.size());
		// The first cell is Dental, display order 1. Tapping it returns to the video pager and
		// filters by industry 5, which only videos 21 and 23 carry.
		industries.get(0).performClick();
		settle(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpager).getVisibility());
		assertGrid("Filter: Dental", "Roughing (1)", "Shafts (1)");
	}

	@Test
	public void searchRunsFromTheButtonAndTheKeyboardButNotOnAnEmptyBox() throws Exception {
		startWith(CONTENT);
		// The lower-case shaft matches the name Shafts, so name matching ignores case.
		search("shaft");
		assertGrid("Filter: Search - shaft", "Shafts (1)");

		TextView searchBox = (TextView) activity.findViewById(R.id.searchboxtextfield);
		// about rough matches only the description About Roughing, so search also covers
		// descriptions.
		searchBox.setText("about rough");
		searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(0);
		assertGrid("Filter: Search - about rough", "Roughing (1)");

		// An empty box leaves the previous search in place, with the grid and the filter line
		// unchanged.
		search("");
		assertGrid("Filter: Search - about rough", "Roughing (1)");
	}

	@Test
	public void favouritesShowsOnlyFavouriteVideos() throws Exception {
		startWith(CONTENT);
		// The favourite is set directly on the video model, before the favourites button reads it.
		RJDMDelcamModel.getMainManager().findVideoModel("22").addToFavourites();
		click(R.id.favouritesbutton);
		assertGrid("Filter: Favourites", "Finishing (1)");

		// Removed and added again in its popup, the video leaves the grid and comes back.
		cells(R.id.viewpager, R.id.horizontalvideogridview).get(0).performClick();
		settle(0);
		// The grid is asserted while the popup is still open, so the favourites grid must refresh
		// underneath it.
		click(R.id.videopopupbutton1);
		assertGrid("Filter: Favourites");
		click(R.id.videopopupbutton1);
		assertGrid("Filter: Favourites", "Finishing (1)");
	}

	@Test
	public void whatsNewAloneAndWithAProduct() throws Exception {
		startWith(CONTENT);
		click(R.id.tutorialsbutton);
		assertGrid("Filter: What's New", "Roughing (1)", "Shafts (1)");
		// The product is added to What's New: only video 21 is both type 2 and in Milling.
		tapProduct(0);
		assertGrid("Filter: What's New, Milling", "Roughing (1)");
	}

	@Test
	public void theXButtonClearsTheFilter() throws Exception {
		startWith(CONTENT);
		search("shaft");
		// The close button also empties the search box, not only the filter line.
		click(R.id.closefilterbutton);
		assertGrid("Filter: None", "Roughing (1)", "Finishing (1)", "Shafts (1)");
		assertEquals("", text(R.id.searchboxtextfield));
	}

	@Test
	public void filtersCombineOnlyWithAProduct() throws Exception {
		startWith(CONTENT);
		RJDMDelcamModel model = RJDMDelcamModel.getMainManager();
		tapProduct(0);
		// The industry is set through the view manager without opening the industry grid. Milling
		// and Aerospace together leave only video 22.
		model.viewManager.filterByIndustryId("6");
		settle(0);
		assertGrid("Filter: Milling, Aerospace", "Finishing (1)");

		// What's New after a product-and-industry filter drops both of them.
		click(R.id.tutorialsbutton);
		assertGrid("Filter: What's New", "Roughing (1)", "Shafts (1)");

		// An industry after What's New replaces it instead of combining, so the line shows Dental
		// alone.
		model.viewManager.filterByIndustryId("5");
		settle(0);
		assertGrid("Filter: Dental", "Roughing (1)", "Shafts (1)");

		model.findVideoModel("21").addToFavourites();
		click(R.id.favouritesbutton);
		// A product after Favourites replaces it, so Shafts shows even though only video 21 is a
		// favourite.
		tapProduct(1);
		assertGrid("Filter: Turning", "Shafts (1)");
	}

	@Test
	public void industriesArePagedInDisplayOrder() throws Exception {
		List<String> records = new ArrayList<String>();
		// The records are written in reverse display order, 11 down to 1, so ids 101 to 111 in
		// sequence show that the grid sorts by DisplayOrder and not by file order.
		for (int order = 11; order >= 1; order--) {
			records.add(industry(Integer.toString(100 + order), order, "Industry " + order));
		}
		startWith(records.toArray(new String[0]));
		RJDMIndustryCollectionViewController grid = RJDMDelcamModel.getMainManager().viewManager.industryListController;
		int perPage = grid.numberOfRows * grid.numberOfColumns;
		click(R.id.industriesbutton);

		assertEquals((11 + perPage - 1) / perPage, ((ViewPager) activity.findViewById(R.id.viewpagerindustries)).getAdapter().getCount());
		List<String> shownIds = new ArrayList<String>();
		for (View cell : cells(R.id.viewpagerindustries, R.id.horizontalindustrygridview)) {
			// Each industry cell carries its industryId in the ViewHolder set as its tag.
			shownIds.add(((IndustryListAdapter.ViewHolder) cell.getTag()).industryId);
		}
		assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108", "109", "110", "111"), shownIds);
	}

	@Test
	public void deletingAVideoPullsTheLaterPagesForward() throws Exception {
		List<String> records = eighteenVideos();
		startWith(records.toArray(new String[0]));
		List<String> before = gridTitles();
		// Example: a first title of Video 40 (1) gives the id 40.
		String deleted = before.get(0).replace("Video ", "").replace(" (1)", "");
		// The deletion time is the current time in seconds, later than the videos'
		// LastModifiedDateTime of 1000. All the earlier records are served again alongside it.
		records.add("deletedvideo|VideoId=" + deleted + "|LastModifiedDateTime=" + (System.currentTimeMillis() / 1000));
		serve(records.toArray(new String[0]));
		syncNow(activity);

		// The comparison keeps order, so every remaining title must move up one place, across page
		// boundaries too.
		assertEquals(before.subList(1, before.size()), gridTitles());
	}
}
