/*
 * Splits a flat list of videos into grid pages of rows times columns cells, one fragment per page,
 * and serves those fragments to a ViewPager. itmLst keeps every video in display order,
 * itemIndexSet maps each videoId to its position there, and fragments holds the built pages.
 * Appending rebuilds only the trailing partial page, while deleting rebuilds every page from the
 * affected one onward. cachedFragmentHashMap tracks the pages the pager currently holds, so
 * reloadVideoCell can push an updated model into a live page.
 */
package com.zalvivan.delcamlzandroid.view.videolistview;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * All videos in display order; page k shows items from k times the page size up to just before
	 * the next page's start.
	 */
	private List<RJDMVideoModel> itmLst;
	/**
	 * Maps each videoId to its position in itmLst, refreshed by rebuildItemIndex after every list
	 * change.
	 */
	private HashMap<String, Integer> itemIndexSet;
	/**
	 * One fragment per page in order; every page but the last holds exactly numberOfVideosPerPage
	 * items, which lets appends rebuild only the last page.
	 */
	private List<VideoGridFragmentTwoWay> fragments;
	
	/**
	 * Replaced in the constructor by rows times columns.
	 */
	private int numberOfVideosPerPage = (int) RJDMDelcamModel.NUMBER_OF_VIDEOS_PER_PAGE;
	private int numberOfRows = 3;
	private int numberOfColumns = 4;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private Activity mainActivity = null;
	
	/**
	 * Lock held while itmLst and itemIndexSet are changed or read, so a cell reload sees a
	 * matching list and index.
	 */
	private Object syncObject = new Object();
	
	/**
	 * Pages the pager has obtained through getItem and not yet destroyed, keyed by page position.
	 */
	private HashMap<Integer,VideoGridFragmentTwoWay> cachedFragmentHashMap;
	
	public VideoPagerAdapter(FragmentManager fm,int argNumRows,int argNumColumns,
			int argWidth,int argHeight,
			Activity argMainActivity) {
		super(fm);
		this.cachedFragmentHashMap = new HashMap<Integer,VideoGridFragmentTwoWay>();
		this.numberOfRows = argNumRows;
		this.numberOfColumns = argNumColumns;
		// For 3 rows and 4 columns this gives 12 cells per page.
		this.numberOfVideosPerPage = this.numberOfRows * this.numberOfColumns;
		this.itmLst = new ArrayList<RJDMVideoModel>();
		this.itemIndexSet = new HashMap<String,Integer>();
		this.mainActivity = argMainActivity;
		this.cellWidth = argWidth;
		this.cellHeight = argHeight;
		this.fragments = new ArrayList<VideoGridFragmentTwoWay>();
	}
	
	/**
	 * Finds the video's position by id and refreshes its cell if that page is live; any exception
	 * from the lookup is logged and swallowed.
	 */
	public void reloadVideoCell(String videoId) {
		synchronized (syncObject) {
			if (this.itmLst != null && this.itemIndexSet.containsKey(videoId) == true) {
				try {
					Integer index = this.itemIndexSet.get(videoId);
					RJDMVideoModel theModel = this.itmLst.get(index.intValue());
					
					reloadVideoCellInternal(theModel,index);
				} catch (Exception e) {
					Log.e("VideoPagerAdapter","reloadVideoCell for video "+videoId+", Exception = "+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Same lookup as the id overload but keyed by video.videoId; here exceptions are dropped
	 * without logging.
	 */
	public void reloadVideoCell(RJDMVideoModel video) {
		synchronized (syncObject) {
			if (this.itmLst != null && this.itemIndexSet.containsKey(video.videoId) == true) {
				try {
					Integer index = this.itemIndexSet.get(video.videoId);
					RJDMVideoModel theModel = this.itmLst.get(index.intValue());
					
					reloadVideoCellInternal(theModel,index);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * With 12 cells per page, item 25 falls on page 25 / 12 = 2; unless that page is both built
	 * and cached, nothing is updated.
	 */
	private void reloadVideoCellInternal(RJDMVideoModel theModel, int itemIndex) {
		// Update the cell only if its page fragment is currently instantiated
		int fragmentIndex = itemIndex / this.numberOfVideosPerPage;
		if (fragmentIndex < this.fragments.size() && this.cachedFragmentHashMap.containsKey(fragmentIndex) == true) {
			VideoGridFragmentTwoWay theFragment = this.cachedFragmentHashMap.get(fragmentIndex);
			theFragment.updateCellWithinFragment(theModel);
		}
	}
	
	/**
	 * Wraps one video in a list so single adds share the batch path.
	 */
	public void addVideoToEndOfList(RJDMVideoModel newModel) {
		List<RJDMVideoModel> newModelList = new ArrayList<RJDMVideoModel>();
		newModelList.add(newModel);
		addVideoListToEndOfList(newModelList);
	}
	
	/**
	 * Appends videos, repacking the trailing partial page together with the new items into full
	 * pages plus at most one partial page at the end.
	 */
	public void addVideoListToEndOfList(List<RJDMVideoModel> newModelList) {
		synchronized (syncObject) {			
			// Set up temporary list to build fragments from
			int currentCount = this.itmLst.size();
			List<RJDMVideoModel> affectedItemList = new ArrayList<RJDMVideoModel>();
			// With 12 per page and 14 items, 14 % 12 = 2, so the last page's 2 items are pulled
			// back; adding 11 more gives 13 items, packed as pages of 12 and 1.
			if (currentCount % this.numberOfVideosPerPage != 0) {
				// Need to add them to the last incomplete page
				VideoGridFragmentTwoWay lastFragment = this.fragments.get(this.fragments.size() - 1);
				this.fragments.remove(this.fragments.size() - 1);
				
				// Add its items to the affectedItemList
				RJDMVideoModel[] affectedItemArray = lastFragment.gridItems;
				for (RJDMVideoModel itemToAdd : affectedItemArray) {
					affectedItemList.add(itemToAdd);
				}
			}
			affectedItemList.addAll(newModelList);
			
			// Build fragments
			List<VideoGridFragmentTwoWay> newGridFragments = new ArrayList<VideoGridFragmentTwoWay>();
			int sectionCounter = 0;
			List<RJDMVideoModel> itmListForFragment = new ArrayList<RJDMVideoModel>();
			for (RJDMVideoModel oneItem : affectedItemList) {
				itmListForFragment.add(oneItem);
				sectionCounter++;
				// Closes a page as soon as it reaches the per-page size and starts a new one.
				if (sectionCounter >= this.numberOfVideosPerPage) {
					RJDMVideoModel[] gridPage = itmListForFragment.toArray(new RJDMVideoModel[0]);
					newGridFragments.add(new VideoGridFragmentTwoWay(gridPage,
							this.mainActivity,
							this.numberOfRows,
							this.numberOfColumns,
							this.cellWidth,
							this.cellHeight)
							);
					itmListForFragment = new ArrayList<RJDMVideoModel>();
					sectionCounter = 0;
				}
			}
			// Leftover items form the final, partial page.
			if (sectionCounter > 0) {
				RJDMVideoModel[] gridPage = itmListForFragment.toArray(new RJDMVideoModel[0]);
				newGridFragments.add(new VideoGridFragmentTwoWay(gridPage,
						this.mainActivity,
						this.numberOfRows,
						this.numberOfColumns,
						this.cellWidth,
						this.cellHeight)
						);
			}
			
			// Now put them into fragments list
			this.fragments.addAll(newGridFragments);
			
			// Pack items to list
			this.itmLst.addAll(newModelList);
			// Index entries for the new videos are written once they are in itmLst.
			rebuildItemIndex();
		}
	}
	
	/**
	 * Removes one video and rebuilds every page from the one that held it to the end, because each
	 * later item shifts back one cell.
	 */
	public void deleteItemFromList(RJDMVideoModel theModel) {
		int itemIndex;
		synchronized (syncObject) {
			// Check to see that the item needs deleting
			itemIndex = this.itmLst.indexOf(theModel);
			// indexOf compares with equals; a video not in the list leaves everything unchanged.
			if (itemIndex < 0 || itemIndex >= this.itmLst.size()) {
				return;
			}
			
			// Remove the item
			this.itmLst.remove(itemIndex);
			rebuildItemIndex();
		}
		
		// Remove relevant fragments
		// Get index of first affected fragment
		// Figure out the index of fragment we need to delete
		int affectedFragmentIndex = itemIndex / this.numberOfVideosPerPage;
		// Removes from the end backwards so the lower indexes stay valid during the loop.
		for (int counter = (this.fragments.size() - 1);counter >= affectedFragmentIndex;counter--) {
			this.fragments.remove(counter);
		}
		
		// Find first item of remaining list
		int firstIndexToRebuild = affectedFragmentIndex * this.numberOfVideosPerPage;
		
		// Set up temporary list to build fragments from
		List<RJDMVideoModel> affectedItemList = new ArrayList<RJDMVideoModel>();
		synchronized (syncObject) {
			// Copies under the lock so the rebuild works on a snapshot of the remaining items.
			for (int counter = firstIndexToRebuild;counter < this.itmLst.size();counter++) {
				affectedItemList.add(this.itmLst.get(counter));
			}
		}
		
		// Build fragments
		List<VideoGridFragmentTwoWay> newGridFragments = new ArrayList<VideoGridFragmentTwoWay>();
		int sectionCounter = 0;
		List<RJDMVideoModel> itmListForFragment = new ArrayList<RJDMVideoModel>();
		for (RJDMVideoModel oneItem : affectedItemList) {
			itmListForFragment.add(oneItem);
			sectionCounter++;
			if (sectionCounter >= this.numberOfVideosPerPage) {
				RJDMVideoModel[] gridPage = itmListForFragment.toArray(new RJDMVideoModel[0]);
				newGridFragments.add(new VideoGridFragmentTwoWay(gridPage,
						this.mainActivity,
						this.numberOfRows,
						this.numberOfColumns,
						this.cellWidth,
						this.cellHeight)
						);
				itmListForFragment = new ArrayList<RJDMVideoModel>();
				sectionCounter = 0;
			}
		}
		if (sectionCounter > 0) {
			RJDMVideoModel[] gridPage = itmListForFragment.toArray(new RJDMVideoModel[0]);
			newGridFragments.add(new VideoGridFragmentTwoWay(gridPage,
					this.mainActivity,
					this.numberOfRows,
					this.numberOfColumns,
					this.cellWidth,
					this.cellHeight)
					);
		}
		
		// Now put them into fragments list
		this.fragments.addAll(newGridFragments);
	}
	
	/**
	 * Writes each video's current position by id; a repeated videoId ends up with the position of
	 * its last occurrence.
	 */
	public void rebuildItemIndex() {
		int counter = 0;
		for (RJDMVideoModel oneModel : this.itmLst) {
			this.itemIndexSet.put(oneModel.videoId, counter);
			counter++;
		}
	}
	
	/**
	 * Replaces the whole collection; with empty lists the append path sees 0 items, and 0 % page
	 * size is 0, so no previous page is reused.
	 */
	public void refreshVideoCollection(List<RJDMVideoModel> visibleVideoRows) {
		synchronized (syncObject) {
			this.itmLst = new ArrayList<RJDMVideoModel>();
			this.itemIndexSet = new HashMap<String,Integer>();
		}
		this.fragments = new ArrayList<VideoGridFragmentTwoWay>();
		addVideoListToEndOfList(visibleVideoRows);
	}

    @Override
	public int getCount() {
    	// One pager page per grid fragment.
    	return this.fragments.size();
	}
	
	/**
	 * Fragments still in the list report their current index; any that are gone return
	 * POSITION_NONE, so the pager removes them.
	 */
	@Override
	public int getItemPosition(Object object){
		if (this.fragments.contains(object) == true) {
			return this.fragments.indexOf(object);
		}
		return POSITION_NONE;
	}
	
	/**
	 * Records the fragment handed out so cell reloads can reach it.
	 */
	@Override
	public Fragment getItem(int position) {
		VideoGridFragmentTwoWay returnValue = this.fragments.get(position);
		this.cachedFragmentHashMap.put(position, returnValue);
		return returnValue;
	}
	
	/**
	 * Drops the page from the cache once the pager destroys it, so later reloads skip it.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		this.cachedFragmentHashMap.remove(position);
	}
	
}
