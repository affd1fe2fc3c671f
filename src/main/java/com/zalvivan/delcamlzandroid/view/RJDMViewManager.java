/*
 * Keeps the on-screen rows of industries, products and videos in step with the shared model, and
 * passes each change to the controller that draws that list. Add-or-update methods look a row up.
 * If it is already listed, they ask the model to refresh its own views; if not, they insert it and
 * hand the new index to the list controller. Industries are placed by displayOrder, products by
 * sortOrder, and videos go at the end. Delete methods remove the row and notify the controller,
 * and each filter method changes currentVideoFilterCriteria and then rebuilds visibleVideoRows
 * from the shared model's videoRows. Most public methods lock on this instance, and the setup
 * methods must run before the calls that use a controller without a null check.
 */
package com.zalvivan.delcamlzandroid.view;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvivan.delcamlzandroid.MainActivity;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMCategoryModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMIndustryModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;
import com.zalvivan.delcamlzandroid.utils.RJDMVideoAddModifyDeleteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class RJDMViewManager {

	// Controllers
			
	public transient RJDMAboutPopoverViewController aboutPopupController;
	/**
	 * Marked transient, so default Java serialization skips every controller reference.
	 */
	public transient RJDMVideoPopoverViewController videoPopupController;
	public transient RJDMLeftMenuViewController     leftMenuController;
	public transient RJDMViewController 			mainController;
	public transient RJDMProductTableViewController productListController;
	public transient RJDMIndustryCollectionViewController industryListController;
	public transient RJDMTopMenuViewController      topMenuController;
	public transient RJDMCollectionViewController videoListController;
	
	// Master list data
	
	public List<RJDMVideoModel> visibleVideoRows = new ArrayList<RJDMVideoModel>();
	/**
	 * The industry and product lists are passed as the same objects to their controllers, so
	 * indices sent with each insert are positions in these lists; visibleVideoRows is replaced
	 * wholesale whenever a filter is applied.
	 */
	public List<RJDMIndustryModel> visibleIndustryRows = new ArrayList<RJDMIndustryModel>();
	public List<RJDMCategoryModel> visibleProductRows = new ArrayList<RJDMCategoryModel>();

	/**
	 * Decides which of the shared model's videos are allowed into visibleVideoRows.
	 */
	public RJDMViewFilterCriteria currentVideoFilterCriteria = new RJDMViewFilterCriteria();
	
	/**
	 * Linear scan by productId that returns the first matching index or -1; each stored row needs
	 * a non-null productId, since equals is called on it.
	 */
	private int findProductListPosition(String argProductId)
	{
		int counter = 0;
		for (RJDMCategoryModel oneProduct: this.visibleProductRows)
		{
			if (oneProduct.productId.equals(argProductId))
			{
				return counter;
			}
			
			counter++;
		}
		
		return -1;
	}
	
	/**
	 * Same scan as for products, keyed on industryId; returns -1 when absent.
	 */
	private int findIndustryListPosition(String argIndustryId)
	{
		int counter = 0;
		for (RJDMIndustryModel oneIndustry: this.visibleIndustryRows)
		{
			if (oneIndustry.industryId.equals(argIndustryId))
			{
				return counter;
			}
			
			counter++;
		}
		
		return -1;
	}	
	
	/**
	 * A known industry only refreshes its views. A new one goes before the first row with a
	 * strictly larger displayOrder, so ties land after existing rows; for orders [1,3,3,5] a new 3
	 * is inserted at index 3.
	 */
	public void industryAddedOrUpdated(RJDMIndustryModel argIndustry)
		{
			synchronized(this)
			{
				int listPosition = findIndustryListPosition(argIndustry.industryId);
				if (listPosition != -1)
				{
					// Just reload any views
					
					argIndustry.updateViewForChanges();
				}
				else
				{
					// We need to add it in sort order
					
					int insertIndex = -1;
					int counter = 0;
					boolean found = false;
					while (counter < this.visibleIndustryRows.size() && !found)
					{
						RJDMIndustryModel thisItem = this.visibleIndustryRows.get(counter);
						// Strict less-than keeps equal displayOrder values in arrival order.
						if (argIndustry.displayOrder < thisItem.displayOrder)
						{
							insertIndex = counter;
							found = true;
						}
						counter++;
					}
		
					// No larger displayOrder was found, so the industry is appended and its index
					// is the old size.
					if (!found)
					{
						insertIndex = this.visibleIndustryRows.size();
						this.visibleIndustryRows.add(argIndustry);
					}
					else
					{
						this.visibleIndustryRows.add(insertIndex, argIndustry);
					}
					
					// The row is added even without a controller, so a controller set up later
					// still sees it.
					if (this.industryListController != null)
					{
						long newPath = insertIndex;
						List<Long> newIndexArray = new ArrayList<Long>();
						newIndexArray.add(newPath);
						this.industryListController.addNewIndustryToMiddleOfList(newIndexArray, visibleIndustryRows);
					}		
					
				}
			}
		}
		
			/**
			 * Appends every industry with no sorting or duplicate check; with 4 rows and 2 added,
			 * the controller gets indices [4, 5] in a single call.
			 */
			public void addAllIndustriesToEndOfList(List<RJDMIndustryModel> argAllIndustry)
		{
			synchronized(this)
			{
				List<Long> newIndexArray = new ArrayList<Long>();
		
				for (RJDMIndustryModel oneIndustry: argAllIndustry)
				{
					this.visibleIndustryRows.add(oneIndustry);

					if (this.industryListController != null)
					{
						long newPath = this.visibleIndustryRows.size()-1;
						newIndexArray.add(newPath);
					}
				}
				
				if (this.industryListController != null)
				{
					this.industryListController.addNewIndustryListToEndOfList(newIndexArray, this.visibleIndustryRows);
				}
			}
		}
	
	
	/**
	 * Looks a video up by videoId; used by videoDeleted.
	 */
	private int findVideoListPosition(String argVideoId)
	{
		int counter = 0;
		for (RJDMVideoModel oneVideo: this.visibleVideoRows)
		{
			if (oneVideo.videoId.equals(argVideoId))
			{
				return counter;
			}
			
			counter++;
		}
		
		return -1;
	}
	
	/**
	 * Looks a video up by object equality, as List.indexOf does, rather than by id; used by
	 * videoAddedOrUpdated.
	 */
	private int findVideoListPosition(RJDMVideoModel argVideo)
	{
		if (visibleVideoRows.contains(argVideo))
		{
			return visibleVideoRows.indexOf(argVideo);
		}
		
		return -1;
	}
	
	/**
	 * Returns what the caller must redraw, or null when nothing needs it. A filtered-out listed
	 * video is removed (MODIFY at its old index), and a filtered-out unlisted one is ignored. A
	 * matching listed video refreshes its own views (null), and a matching new video is appended
	 * (ADD, or null without a video controller).
	 */
	public RJDMVideoAddModifyDeleteInfo videoAddedOrUpdated(RJDMVideoModel argVideo)
	{
		synchronized(this)
		{
			int videoListPosition = findVideoListPosition(argVideo);
	
			boolean isVideoMatchesFilter = this.currentVideoFilterCriteria.isVideoMatchesFilter(argVideo);
			if (!isVideoMatchesFilter)
			{
				// We don't show this video, so process it differently
		
				if (videoListPosition != -1)
				{
					// There is an item at this position, but we only want to show filtered items. So remove it
					visibleVideoRows.remove(videoListPosition);
					// A removal is reported with the MODIFY type and the position the row had
					// before removal.
					RJDMVideoAddModifyDeleteInfo returnValue = new RJDMVideoAddModifyDeleteInfo();
					returnValue.screenUpdateType = RJDMVideoAddModifyDeleteInfo.VIDEO_UPDATE_TYPE_MODIFY;
					returnValue.updateIndex = videoListPosition;
					return returnValue;
				}
				else
				{
					// There was no item at this position - so just ignore the request (because this is a filtered list)
				}
		
			}
			else
			{
				// We DO show this video, so process it differently 
		
				if (videoListPosition != -1)
				{
					// Just reload any views
		
					argVideo.updateViewForChanges();
				}
				else
				{
					// The new item is not already in the list, so we can add it at the end
		
					visibleVideoRows.add(argVideo);
		
					// The video stays appended even when no controller exists, but then the caller
					// receives null.
					if (videoListController != null)
					{
						long newCount = visibleVideoRows.size();
						RJDMVideoAddModifyDeleteInfo returnValue = new RJDMVideoAddModifyDeleteInfo();
						returnValue.screenUpdateType = RJDMVideoAddModifyDeleteInfo.VIDEO_UPDATE_TYPE_ADD;
						// After appending to a list of 7 rows the size is 8, so the reported index
						// is 7.
						returnValue.updateIndex =(int)newCount - 1;
						return returnValue;
					}
				}
		
			}
	
			return null;
		}
	}
	
		
		/**
		 * Locking wrapper around the unsynchronized version.
		 */
		public void addAllVideosToEndOfList(List<RJDMVideoModel> argAllVideos)
	{
		synchronized(this)
		{
			addAllVideosToEndOfListUnsynced(argAllVideos);
		}
	}

	/**
	 * Does no locking, so the caller must already hold this instance's lock or be the only thread
	 * touching the lists. Videos the current filter rejects are skipped, matching
	 * videoAddedOrUpdated.
	 */
	public void addAllVideosToEndOfListUnsynced(List<RJDMVideoModel> argAllVideos)
	{
		List<Long> newIndexArray = new ArrayList<Long>();

		for (RJDMVideoModel oneVideo: argAllVideos)
		{
			// Only the videos that the current filter shows, as videoAddedOrUpdated does.
			if (!this.currentVideoFilterCriteria.isVideoMatchesFilter(oneVideo))
			{
				continue;
			}
			this.visibleVideoRows.add(oneVideo);

			if (this.videoListController != null)
			{
				long newPath = this.visibleVideoRows.size()-1;
				newIndexArray.add(newPath);
			}
		}
		
		if (this.videoListController != null)
		{
			// The controller is handed the whole visibleVideoRows list, not only the videos just
			// appended.
			this.videoListController.addNewVideoListToEndOfList(visibleVideoRows);
		}
	}
	
	/**
	 * A known product only refreshes its views. A new one goes before the first row whose
	 * sortOrder is null or larger, so null-ordered rows stay last; with orders [2, 5, null], a 4
	 * goes to index 1 and a 9 to index 2.
	 */
	public void productAddedOrUpdated(RJDMCategoryModel argProduct)
	{
		try
		{
		
			synchronized(this)
			{
				int listPosition = findProductListPosition(argProduct.productId);
			
				if (listPosition != -1)
				{
					// Just reload any views
					argProduct.updateViewForChanges();
				}
				else
				{
					// Need to add
					
					boolean IsFound = false;	
					
					long insertPosition = 0;
					long counter = 0;
					while (counter < this.visibleProductRows.size() && (IsFound == false))
					{
					
						RJDMCategoryModel nextObject = this.visibleProductRows.get((int)counter);
						// If argProduct.sortOrder is null and a compared row has a value, intValue
						// throws and the catch below logs it, leaving the product unlisted.
						if (nextObject.sortOrder == null || nextObject.sortOrder.intValue() > argProduct.sortOrder.intValue())
						{
							insertPosition = counter;
							IsFound = true;
						}
						counter+=1;
					}
					if (IsFound == false)
					{
						insertPosition = this.visibleProductRows.size();
					}
					// When nothing was found insertPosition equals the size, so this add appends.
					this.visibleProductRows.add((int)insertPosition, argProduct);
				
					// Do this AFTER we add it to the list
					if (this.productListController != null)
					{
						long newPath = insertPosition;
						List<Long> newIndexArray = new ArrayList<Long>();
						newIndexArray.add(newPath);
		
						this.productListController.addNewProductToList(newIndexArray, this.visibleProductRows);
					}
				}
			
			}
		}
		catch (Exception e)
		{
			// Any exception is logged and swallowed, so callers get no signal that the product was
			// not added.
			Log.e("RJDMViewManager.productAddedOrUpdated", "Exception Adding Product: " + argProduct.productId + ", Exception = " + e.getMessage());
		}
		
	}
	
	
	/**
	 * The criteria change and the row rebuild happen under one lock, so no add or delete can
	 * interleave between them.
	 */
	public void filterByLanguageId(Integer argLanguageId)
	{	
		synchronized(this)
		{
			this.currentVideoFilterCriteria.filterByLanguageId(this.mainController, argLanguageId);
			this.reloadVideoViewForFilter();
		}
	}

	/**
	 * Takes no lock and needs the video popup, main and top menu controllers already set up.
	 */
	public void updateUserLanguage(Integer argLanguageId)
	{
		this.videoPopupController.repopulateForLocaleChange();	
		this.currentVideoFilterCriteria.updateFilterText(this.mainController);
		this.topMenuController.repopulateForLocaleChange();
	}	
	
	/**
	 * Removes by industryId and notifies the controller, which must exist whenever the industry is
	 * listed.
	 */
	public void industryDeleted(RJDMIndustryModel argModel)
	{
		synchronized(this)
		{
			int listPosition = findIndustryListPosition(argModel.industryId);
			if (listPosition != -1)
			{
				this.visibleIndustryRows.remove(listPosition);
				this.industryListController.deleteSingleIndustryFromList(argModel);
			}
		}
	}
	
	/**
	 * Removes by productId; productListController must be set up once any product is listed.
	 */
	public void productDeleted(RJDMCategoryModel deletedObject)
	{
		synchronized(this)
		{
			int listPosition = findProductListPosition(deletedObject.productId);
			if (listPosition != -1)
			{
				this.visibleProductRows.remove(listPosition);
				this.productListController.deleteSingleProductFromList(deletedObject);
			}
		}
	}
	
	/**
	 * Removes by videoId; videoListController must be set up once any video is listed.
	 */
	public void videoDeleted(RJDMVideoModel argModel)
	{
		synchronized(this)
		{
			int listPosition = findVideoListPosition(argModel.videoId);
			if (listPosition != -1)
			{
				this.visibleVideoRows.remove(listPosition);
				this.videoListController.deleteSingleVideoFromList(argModel);
			}
		}
	}
	
	/**
	 * Each JSON object is passed to the shared model under its own short lock, so other threads
	 * may interleave between items. Non-null results go to the video controller in one call. This
	 * method adds nothing to visibleVideoRows itself.
	 */
	public void addOrUpdateVideoCellsBulk(List<JSONObject> argNewJSONArray)
	{		
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();

		List<RJDMVideoModel> newVideos = new ArrayList<RJDMVideoModel>();
		for (JSONObject oneUpdate: argNewJSONArray)
		{
	
			synchronized(this)
			{
				RJDMVideoModel addedModel = sharedModel.createOrUpdateVideo(oneUpdate);
				if (addedModel != null)
				{
					newVideos.add(addedModel);
				}
			}	
		}
		synchronized(this)
		{
			if (newVideos != null && !newVideos.isEmpty())
			{
				// videoListController must exist whenever at least one video came back from the
				// model.
				videoListController.addNewVideoListToEndOfList(newVideos);
			}
		}
	}	
	
	
	/**
	 * Takes no lock and redraws a single cell, doing nothing before the video controller exists.
	 */
	public void updateVideo(RJDMVideoModel argVideoModel)
	{
		if (this.videoListController != null)
		{
			videoListController.reloadVideoCell(argVideoModel);
		}
	}

	/**
	 * Has an effect only while the favourites filter is active. A matching video is added if new,
	 * and a video that no longer matches is removed from the rows and the grid.
	 */
	public void refreshForFavouritesUpdate(RJDMVideoModel argVideo)
	{
		if (this.currentVideoFilterCriteria.m_TypeOfFilter == RJDMViewFilterCriteria.FILTER_TYPE_FAVOURITES)
		{
			if (this.currentVideoFilterCriteria.isVideoMatchesFilter(argVideo))
			{
				// A video added to the rows is handed to the grid, as a sync's new videos are.
				if (this.videoAddedOrUpdated(argVideo) != null)
				{
					// The video matches the filter here, so a non-null result can only be the ADD
					// case of a newly appended video.
					this.videoListController.addNewVideoListToEndOfList(Collections.singletonList(argVideo));
				}
			}
			else
			{
				this.videoDeleted(argVideo);
			}
		}
	}

	public void setupTopMenuController(MainActivity argMainActivity)
	{
		this.topMenuController = new RJDMTopMenuViewController(argMainActivity);
	}
	
	public void setupAboutUsPopoverViewController(MainActivity argMainActivity)
	{
		this.aboutPopupController = new RJDMAboutPopoverViewController(argMainActivity);
	}
	
	public void setupVideoPopoverViewController(MainActivity argMainActivity)
	{
		this.videoPopupController =new RJDMVideoPopoverViewController(argMainActivity);
	}
	
	public void setupLeftMenuController(MainActivity argMainActivity)
	{
		this.leftMenuController = new RJDMLeftMenuViewController(argMainActivity);
	}
	
	/**
	 * The main controller is created before the filter text is refreshed, because updateFilterText
	 * is given it.
	 */
	public void setupMainController(MainActivity argMainActivity)
	{
		this.mainController = new RJDMViewController(argMainActivity);
		this.currentVideoFilterCriteria.updateFilterText(this.mainController);
	}
	
	/**
	 * Creating list controllers under the lock keeps them from appearing halfway through an add or
	 * delete.
	 */
	public void setupProductListController(Activity argMainActivity, ListView productListView)
	{
		synchronized(this)
		{
			this.productListController = new RJDMProductTableViewController(argMainActivity, productListView);
		}
	}
	
	public void setupIndustryListController(FragmentManager fm, int containerWidth, int containerHeight, Activity argMainActivity)
	{
		synchronized(this)
		{
			this.industryListController = new RJDMIndustryCollectionViewController(fm, containerWidth, containerHeight, argMainActivity);
		}
	}
	
	public void setupVideoListController(FragmentManager fm, int containerWidth, int containerHeight, Activity argMainActivity)
	{
		synchronized(this)
		{
			this.videoListController = new RJDMCollectionViewController(fm, containerWidth, containerHeight, argMainActivity);
		}
	}
	
	// Reloading items
	
	public void reloadIndustryCell(String argIndustryId)
	{
		synchronized(this)
		{
			// Needs industryListController already set up.
			this.industryListController.reloadIndustryCell(argIndustryId);
		}
	}
	
	public void reloadProductCell(RJDMCategoryModel theModel)
	{
		synchronized(this)
		{
			// Needs productListController already set up.
			this.productListController.reloadProductCell(theModel);
		}
	}
	
	/**
	 * Same pattern as the other filters: change the criteria, then rebuild the visible videos.
	 */
	public void filterByFreeText(String argFreeText)
	{
		synchronized(this)
		{
			this.currentVideoFilterCriteria.filterByFreeText(this.mainController,argFreeText);
			this.reloadVideoViewForFilter();
		}
	}
	
	public void filterByProductId(String argProductId)
	{
		synchronized(this)
		{
			this.currentVideoFilterCriteria.filterByProductId(this.mainController,argProductId);
			this.reloadVideoViewForFilter();
		}
	}
	
	public void filterByIndustryId(String argIndustryId)
	{
		synchronized(this)
		{
			this.currentVideoFilterCriteria.filterByIndustryId(this.mainController,argIndustryId);
			this.reloadVideoViewForFilter();
		}
	}	
	
	public void filterClearAll()
	{
		synchronized(this)
		{
			this.currentVideoFilterCriteria.clearAllFilters(this.mainController);
			// Also empties the left menu's search box, so leftMenuController must exist.
			this.leftMenuController.clearFreeTextBox();
			this.reloadVideoViewForFilter();
		}
	}	
	
	public void filterShowFavourites()
	{
		synchronized(this)
		{
			this.currentVideoFilterCriteria.filterShowFavourites(this.mainController);
			this.reloadVideoViewForFilter();
		}
	}	
	
	/**
	 * Takes no lock itself; every caller in this class calls it while holding the lock. The
	 * controllers and the main activity it uses must already exist.
	 */
	public void reloadVideoViewForFilter()
	{
		// A fresh list replaces the old one rather than clearing it, so the list object earlier
		// handed to the controller is left as it was.
		this.visibleVideoRows = new ArrayList<RJDMVideoModel>();
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
	
		// Rows keep the shared model's videoRows order; for example, 10 videos of which 3 match
		// give 3 rows in model order.
		for (RJDMVideoModel oneVideo: sharedModel.videoRows)
		{
			if (this.currentVideoFilterCriteria.isVideoMatchesFilter(oneVideo))
			{
				this.visibleVideoRows.add(oneVideo);
			}
		}

		// A centered short toast tells the user when the filter leaves no rows; the empty list is
		// still sent to the grid.
		if (this.visibleVideoRows.size() == 0)
		{
			Toast notification = Toast.makeText(this.mainController.mainActivity, "No matching videos found", Toast.LENGTH_SHORT);
		    notification.setGravity(Gravity.CENTER,0,0);
			notification.show();
		}

		this.videoListController.refreshVideoCollection(this.visibleVideoRows);
		
	}	
	
	
	
	/**
	 * Applies the criteria's filterWhatsNew and rebuilds the rows under the lock.
	 */
	public void filterTutorials()
	{
		synchronized(this)
		{
			this.currentVideoFilterCriteria.filterWhatsNew(this.mainController);
			this.reloadVideoViewForFilter();

		}
	}
	
	
}
