package com.zalvivan.delcamlzandroid.view;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMIndustryModel;
import com.zalvivan.delcamlzandroid.view.industrylistview.IndustryPagerAdapter;

import java.util.List;

public class RJDMIndustryCollectionViewController {

	private IndustryPagerAdapter dataAdapter = null;
	private Activity mainActivity = null;
	
	/**
	 * The thumbnail shape is 127 wide by 83 high, about 1.530.
	 */
	public float idealImageAspectRatio = (float) 127 / 83;
	
	public int numberOfColumns = 3;
	public int numberOfRows = 3;
	
	public int columnWidth = 0;
	public int columnHeight = 0;
	
	public RJDMIndustryCollectionViewController(FragmentManager fm,
												int containerWidth,
												int containerHeight,
												Activity argMainActivity) {
		
		// The adapter below receives copies of the int sizes, so calling calcCellWidthHeight later
		// does not resize an existing adapter.
		mainActivity = argMainActivity;
		
		// Calculate the width/height of each column in the collection, taking into consideration 
		// how many columns we want to show, and the shape of the industry thumbnails
		calcCellWidthHeight(containerWidth, containerHeight);
		
		// Construct the data adapter which will populate the collection view
		setDataAdapter(new IndustryPagerAdapter(fm, numberOfRows, numberOfColumns, columnWidth, columnHeight, argMainActivity));
		
	}

	/**
	 * Worked example for a 900 x 600 container with 3 columns: the width is 300, the height is
	 * (int)(300 / 1.530) = 196, and the rows are floor(600 / 196) = 3.
	 */
	public void calcCellWidthHeight(int containerWidth,
									int containerHeight) {
				
		// How wide should each column be given the target width of the container
		float maxColumnWidth = (float)containerWidth / numberOfColumns;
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

	public IndustryPagerAdapter getDataAdapter() {
		return dataAdapter;
	}

	public void setDataAdapter(IndustryPagerAdapter dataAdapter) {
		this.dataAdapter = dataAdapter;
	}
	
	public void refreshIndustryCollection() {
		
	}
	
	public void deleteSingleIndustryFromList(final RJDMIndustryModel argModel) {
		
		// The model is removed when the runnable runs on the UI thread, not when this method
		// returns.
		this.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				dataAdapter.deleteItemFromList(argModel);
				
				// Refresh the listview
				dataAdapter.notifyDataSetChanged();
				
			}
		});
		
	}
	
public void addNewIndustryToMiddleOfList(final List<Long> newIndexArray,
												   final List<RJDMIndustryModel> listOfModelObjects) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Loop through inserting each new industry
				for(int counter = 0; counter < newIndexArray.size(); counter++) {
					
					// Each index is both the model's position in listOfModelObjects and its insert
					// position in the adapter. Indexes must be ascending for the adapter to end up
					// in the list's order. For example, [1, 3] inserts item 1 at 1, then item 3 at
					// 3.
					int oneIndex = (int)(long)newIndexArray.get(counter);
					RJDMIndustryModel modelObject = listOfModelObjects.get(oneIndex);
					
					dataAdapter.addIndustryToMiddleOfList(modelObject, oneIndex);
					
				}
				
				// Refresh the listview
				dataAdapter.notifyDataSetChanged();
				
			}
		});
	
	}
	
	public void addNewIndustryListToEndOfList(final List<Long> newIndexArray,
											   final List<RJDMIndustryModel> listOfModelObjects) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				dataAdapter.addIndustryListToEndOfList(listOfModelObjects);
				
				// Refresh the listview
				dataAdapter.notifyDataSetChanged();
				
			}
		});
	
	}
	
	public void reloadIndustryCell(final String industryId) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				dataAdapter.reloadIndustryCell(industryId);
				
			}
		});
		
	}

	
}
