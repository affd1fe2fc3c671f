package com.zalvivan.delcamlzandroid.view;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;
import com.zalvivan.delcamlzandroid.view.videolistview.VideoPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RJDMCollectionViewController {

	private VideoPagerAdapter dataAdapter = null;
	private Activity mainActivity = null;
	
	/**
	 * The thumbnail shape is 94 wide by 83 high, about 1.133.
	 */
	public float idealImageAspectRatio = (float) 94 / 83;
	
	public int numberOfColumns = 4;
	public int numberOfRows = 3;
	
	public int columnWidth = 0;
	public int columnHeight = 0;
	
	public RJDMCollectionViewController(FragmentManager fm,
										int containerWidth,
										int containerHeight,
										Activity argMainActivity) {
		
		mainActivity = argMainActivity;
		
		// Calculate the width/height of each column in the collection, taking into consideration 
		// how many columns we want to show, and the shape of the video thumbnails
		calcCellWidthHeight(containerWidth, containerHeight);
		
		// Construct the data adapter which will populate the collection view
		setDataAdapter(new VideoPagerAdapter(fm, numberOfRows, numberOfColumns, columnWidth, columnHeight, argMainActivity));
		
	}

	/**
	 * Worked example for a 1000 x 600 container with 4 columns: the width is 250, the height is
	 * (int)(250 / 1.133) = 220, and the rows are floor(600 / 220) = 2. Only the row count adapts;
	 * the column count stays fixed.
	 */
	public void calcCellWidthHeight(int containerWidth,
									int containerHeight) {
				
		// How wide should each column be given the target width of the container
		float maxColumnWidth = (float)containerWidth / numberOfColumns;
		// Truncation drops the remainder, so the cells can total up to a few pixels less than
		// containerWidth.
		columnWidth = (int)maxColumnWidth;
		
		// How high should each column be to hit the ideal aspect ratio
		float idealColumnHeight = columnWidth / idealImageAspectRatio;
		columnHeight = (int)idealColumnHeight;
		
		// Given the ideal height, how many rows can we fit in the container height
		float maxNumberOfRows = (float)containerHeight / columnHeight;
		numberOfRows = (int)Math.floor(maxNumberOfRows);
		
		// Got to have at least one row!
		if(numberOfRows < 1) {
			
			// A container shorter than one cell still gets a single row.
			numberOfRows = 1;
			
		}
		
	}

	public void refreshVideoCollection(final List<RJDMVideoModel> visibleVideoRows) {
		
		// Every adapter change goes through runOnUiThread, so callers may be on any thread. The
		// lists passed in are read only when the runnable runs, so callers must not change them
		// before then.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				
				PageIndicator videoPagerIndicator = (PageIndicator)mainActivity.findViewById(R.id.pagerindicator);
		        ViewPager videoPager = (ViewPager)mainActivity.findViewById(R.id.viewpager);
				
				// Clear out the existing list
				dataAdapter.refreshVideoCollection(new ArrayList<RJDMVideoModel>());
				// The empty list is applied and notified first, then the real list. The pager and
				// indicator both see the cleared state before the new rows arrive.
				dataAdapter.notifyDataSetChanged();
								
				// Refresh the page indicator
				videoPagerIndicator.notifyDataSetChanged();
				
				// Now add visible videos back into this
				dataAdapter.refreshVideoCollection(visibleVideoRows);
				dataAdapter.notifyDataSetChanged();
								
				// Refresh the page indicator
				videoPagerIndicator.notifyDataSetChanged();
				
				// Make sure the pager is set back to position 0
				videoPager.setCurrentItem(0);
				
			}
		});
		
	}

	public VideoPagerAdapter getDataAdapter() {
		return dataAdapter;
	}

	public void setDataAdapter(VideoPagerAdapter dataAdapter) {
		this.dataAdapter = dataAdapter;
	}
	
	public void addNewVideoToEndOfList(final List<Long> newIndexArray,
									   final List<RJDMVideoModel> listOfModelObjects) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Loop through adding each new video
				for(int counter = 0; counter < newIndexArray.size(); counter++) {
					
					// Each entry is an index into listOfModelObjects and must be non-null and in
					// range. For example, [5, 7] appends item 5 and then item 7, in that order.
					int oneIndex = (int)(long)newIndexArray.get(counter);
					RJDMVideoModel modelObject = listOfModelObjects.get(oneIndex);
					
					dataAdapter.addVideoToEndOfList(modelObject);
					
				}
				
				// Refresh the listview
				dataAdapter.notifyDataSetChanged();
				
			}
		});
	
	}
	
	public void addNewVideoListToEndOfList(final List<RJDMVideoModel> listOfModelObjects) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				dataAdapter.addVideoListToEndOfList(listOfModelObjects);
				
				// Refresh the listview
				dataAdapter.notifyDataSetChanged();
				
			}
		});
	
	}
	
	public void reloadVideoCell(final RJDMVideoModel video) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				dataAdapter.reloadVideoCell(video);

			}
		});
		
	}

	public void reloadVideoCell(final String videoId) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				dataAdapter.reloadVideoCell(videoId);
				
			}
		});
		
	}

	public void deleteSingleVideoFromList(final RJDMVideoModel argModel) {
		
		this.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				dataAdapter.deleteItemFromList(argModel);
				
				// Refresh the listview
				dataAdapter.notifyDataSetChanged();
				
			}
		});
		
	}
	
}
