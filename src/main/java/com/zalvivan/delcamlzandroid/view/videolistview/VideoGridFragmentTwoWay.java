package com.zalvivan.delcamlzandroid.view.videolistview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.TwoWayAdapterView;
import com.zalvivan.delcamlzandroid.TwoWayGridView;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

/**
 * Shows a fixed array of videos in a TwoWayGridView. Grid dimensions come in through the
 * constructor and are applied once the view exists.
 */
public class VideoGridFragmentTwoWay extends Fragment 
{
	
	RJDMVideoModel[] gridItems = new RJDMVideoModel[0];
	private Activity activity = null;
	private VideoListAdapter mGridAdapter;
	private int numRows;
	private int numColumns;
	private int imageWidth;
	private int imageHeight;
	private TwoWayGridView mGridView;
	
	/**
	 * The system re-creates a page through this constructor; the page's items and sizes are not
	 * kept, so such a page stays empty until the pager builds its pages again.
	 */
	public VideoGridFragmentTwoWay()
	{
	}
	
	/**
	 * These values are only stored here. They are used in onCreateView and onActivityCreated.
	 */
	public VideoGridFragmentTwoWay(RJDMVideoModel[] gridItems, Activity activity, int argNumRows, int argNumColumns, int argImageWidth, int argImageHeight) 
    {
        this.gridItems = gridItems;
        this.activity = activity;
        this.numRows = argNumRows;
        this.numColumns = argNumColumns;
        this.imageWidth = argImageWidth;
        this.imageHeight = argImageHeight;
    }
	
	/**
	 * Only on-screen cells whose videoId matches are refreshed; other cells pick up the change
	 * when rebound. This must run after onCreateView, which sets mGridView.
	 */
	public void updateCellWithinFragment(RJDMVideoModel theModel)
	{
		View cellView = null;
		VideoListAdapter.ViewHolder viewHolder = null;
		Context context = DelcamLZApplication.getContext();
		
		for (int counter = 0; counter < mGridView.getChildCount(); counter ++)
		{
			cellView = mGridView.getChildAt(counter);
			if (cellView.getTag() instanceof VideoListAdapter.ViewHolder)
			{
				viewHolder = (VideoListAdapter.ViewHolder) cellView.getTag();
				if (viewHolder.videoId.equals(theModel.videoId))
				{
					VideoListAdapter.setUpView(context, viewHolder, theModel);
				}
			}
		}
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        final View v = inflater.inflate(R.layout.horizontalvideogridview, container, false);
      
        mGridView = (TwoWayGridView) v.findViewById(R.id.horizontalvideogridview);
        mGridView.setNumRows(numRows);
        mGridView.setNumColumns(numColumns);
        // The row height equals the image height, matching the fixed cell height the adapter sets.
        mGridView.setRowHeight(imageHeight);

        return v;
    }
    
	/**
	 * Called when the fragment's activity has been created and this
	 * fragment's view hierarchy instantiated.  It can be used to do final
	 * initialization once these pieces are in place, such as retrieving
	 * views or restoring state.  It is also useful for fragments that use
	 * {@link #setRetainInstance(boolean)} to retain their instance,
	 * as this callback tells the fragment when it is fully associated with
	 * the new activity instance.  This is called after {@link #onCreateView}
	 * and before {@link #onViewStateRestored(Bundle)}.
	 *
	 * @param savedInstanceState If the fragment is being re-created from
	 * a previous saved state, this is the state.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
    {
		super.onActivityCreated(savedInstanceState);
		
		if (this.activity != null)
    	{
			// With no activity, no adapter or click listener is set, and the grid stays empty.
			mGridAdapter = new VideoListAdapter(this.activity, gridItems, imageWidth, imageHeight);	
			
			if (this.mGridView != null) 
        	{
				this.mGridView.setAdapter(mGridAdapter);
        	}
			mGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
			{
				@Override 
				public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) 
				{
					onGridItemClick((TwoWayGridView) parent, v, position, id);
				}
			});
        }
    }
	
	
	public void onGridItemClick(TwoWayGridView g, View v, int position, long id) 
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager(); 		
		// The position indexes gridItems directly, so the adapter must show the same array in the
		// same order.
		String selectedVideoId = gridItems[position].videoId;
 		sharedModel.selectedVideoId = selectedVideoId;
		// The selected id is stored on the shared model before the popover opens.
		sharedModel.viewManager.mainController.openViewVideoPopover();	
		
		//Log ga event.
		RJDMUtils.sendGAEvent(RJDMUtils.GA_CATEGORY_VIDEO, "Open Popup", selectedVideoId,	1);
	}
	
}
