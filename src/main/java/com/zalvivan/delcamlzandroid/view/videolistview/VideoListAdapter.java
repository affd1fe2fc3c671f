/*
 * Supplies cells for a grid of videos from a fixed array of video models. getView inflates or
 * reuses a cell, sizes it to the given image width and height, and keeps its views in a tagged
 * ViewHolder. It then calls setUpView, which is static so that a fragment can rebind a single
 * visible cell. setUpView reads the language selected in the shared model's video filter and fills
 * in the label and progress. It then asks the two loader tasks for the thumbnail, star, flag and
 * play-arrow images. It skips any image whose name or path matches the one the holder last
 * requested.
 */
package com.zalvivan.delcamlzandroid.view.videolistview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMVideoTranslationModel;

public class VideoListAdapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	
	private Context mContext;
	/**
	 * Null gives an empty grid, because getCount, getItem and getItemId each check for null.
	 */
	private RJDMVideoModel[] cellValues = null;
	private int imageWidth;
	private int imageHeight;

	public VideoListAdapter(Context c, RJDMVideoModel[] argCellValues, int argImageWidth, int argImageHeight) 
	{
		setCellValues(argCellValues);
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mContext = c;
		this.imageWidth = argImageWidth;
		this.imageHeight = argImageHeight;
	}

	public int getCount() 
	{
		return (cellValues != null)  ? cellValues.length : 0;
	}

	@Override
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();
	}

	public Object getItem(int position) 
	{
		// A position outside the array returns null instead of throwing.
		return (cellValues != null && position >= 0 && position < getCount()) ? cellValues[position] : null;
	}

	public long getItemId(int position) 
	{
		// The item id is the video id parsed as a long, so a non-numeric id throws
		// NumberFormatException.
		return (cellValues != null && position >= 0 && position < getCount()) ? Long.parseLong(cellValues[position].videoId) : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder = null;
		View v = convertView;

		if (convertView == null)
		{
			v = mInflater.inflate(R.layout.videolistitem, null);
			viewHolder = new ViewHolder();
			viewHolder.grid_item_cell = (LinearLayout) v.findViewById(R.id.grid_item_cell);
			// Every new cell is given the adapter's fixed image size. Reused cells keep the size
			// set here.
			viewHolder.grid_item_cell.getLayoutParams().height = this.imageHeight;
			viewHolder.grid_item_cell.getLayoutParams().width = this.imageWidth;	    		

			viewHolder.grid_item_image = (ImageView) v.findViewById(R.id.grid_item_image);
			viewHolder.grid_item_favouritesimage = (ImageView) v.findViewById(R.id.grid_item_favouritesimage);
			viewHolder.grid_item_flagimage = (ImageView) v.findViewById(R.id.grid_item_flagimage);
			viewHolder.playbutton = (ImageView) v.findViewById(R.id.playbutton);
			viewHolder.grid_item_label = (TextView)v.findViewById(R.id.grid_item_label);
			viewHolder.percentagecompletelabel = (TextView)v.findViewById(R.id.percentagecompletelabel);
			viewHolder.progressbar = (ProgressBar)v.findViewById(R.id.progressbar);
			v.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) v.getTag();
		}

		// Read directly without a range check; the grid only asks for positions below getCount.
		RJDMVideoModel gridItem = cellValues[position];
		
		// A reused cell that now shows another video drops the last video's image; setUpView loads
		// the new one once its thumbnail is downloaded.
		if (viewHolder.videoId != null && !viewHolder.videoId.equals(gridItem.videoId))
		{
			viewHolder.grid_item_image.setImageDrawable(null);
			viewHolder.currentgrid_item_imageName = null;
		}
		
		setUpView(mContext, viewHolder, gridItem);
		
		return v;
	}
	
	private RJDMVideoModel[] getCellValues() {
		return cellValues;
	}

	private void setCellValues(RJDMVideoModel[] cellValues) {
		this.cellValues = cellValues;
	}

	
	/**
	 * The holder's videoId is updated here, so a cell rebound to another video is matched by its
	 * new id afterwards.
	 */
	public static void setUpView(Context context, ViewHolder viewHolder, RJDMVideoModel gridItem)
	{
		viewHolder.grid_item_label.setText(gridItem.getLocalizedVideoName());
		viewHolder.videoId = gridItem.videoId;
		
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();   

		// The filter's selected language chooses which translation drives the progress, flag and
		// arrow.
		Integer argFilterLanguageId = sharedModel.viewManager.currentVideoFilterCriteria.m_selectedLanguageId;
		RJDMVideoTranslationModel vidTrans = gridItem.findVideoTranslationForLanguage(argFilterLanguageId); 

		// For example, a progressFraction of 0.456 gives 45.6. The bar shows 45 through
		// truncation, and the label shows 46% through Math.ceil.
		float percentNumber = ((float) vidTrans.progressFraction * 100.0f);
		viewHolder.progressbar.setProgress((int) percentNumber);
		
		// Any value below 100 uses the green text color; exactly 100 uses white.
		if (percentNumber < 100.0f)
		{
			viewHolder.percentagecompletelabel.setTextColor(Color.rgb(165, 202, 89));
		}
		else
		{
			viewHolder.percentagecompletelabel.setTextColor(Color.rgb(255, 255, 255));
		}
		
        // The label is hidden at exactly 0 or 100, so it is visible only while a download is
        // partly done.
        if ((percentNumber == 0.0f) || (percentNumber == 100.0f)) 
        {
        	viewHolder.percentagecompletelabel.setVisibility(View.INVISIBLE);
        }
        else
        {
        	viewHolder.percentagecompletelabel.setVisibility(View.VISIBLE);
        }
               
		int roundedNumber = (int) Math.ceil(percentNumber);
        
        viewHolder.percentagecompletelabel.setText(Integer.valueOf(roundedNumber).toString() + "%");
		
		populateFavouritesImageViewForCell(context, viewHolder, gridItem, vidTrans);
		populateImageViewForCell(viewHolder, gridItem, vidTrans);
		populateFlagImageViewForCell(context, viewHolder, gridItem, vidTrans, argFilterLanguageId);
		populatePlayArrowImageViewForCell(context, viewHolder, gridItem, vidTrans, argFilterLanguageId);
	}
	
	/**
	 * The holder's last requested arrow name prevents starting a load again when the wanted arrow
	 * is already set.
	 */
	private static void populatePlayArrowImageViewForCell(Context mContext, ViewHolder viewHolder, RJDMVideoModel gridItem, RJDMVideoTranslationModel vidTrans, Integer argFilterLanguageId) 
	{
		if (vidTrans != null)
		{
			if (vidTrans.isVideoDownloadComplete == false)
			{
				//Not downloaded - show the white arrow.
				if(viewHolder.currentplaybuttonName == null || (viewHolder.currentplaybuttonName.equals("arrowwhite2x") == false))
				{
					LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(viewHolder.playbutton, "arrowwhite2x");
				}
				viewHolder.currentplaybuttonName = "arrowwhite2x";
			}
			else
			{
				//Show the green arrow.
				if(viewHolder.currentplaybuttonName == null || (viewHolder.currentplaybuttonName.equals("arrowgreen2x") == false))
				{
					LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(viewHolder.playbutton, "arrowgreen2x");
				}
				viewHolder.currentplaybuttonName = "arrowgreen2x";
			}
		}
		else
		{
			//Show the white arrow.
			if(viewHolder.currentplaybuttonName == null || (viewHolder.currentplaybuttonName.equals("arrowgreen2x") == false))
			{
				LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(viewHolder.playbutton, "arrowwhite2x");
			}
			viewHolder.currentplaybuttonName = "arrowwhite2x";
		}
	}

	/**
	 * The flag depends only on the filter language, so every cell in the grid requests the same
	 * image name.
	 */
	private static void populateFlagImageViewForCell(Context mContext, ViewHolder viewHolder, RJDMVideoModel gridItem, RJDMVideoTranslationModel vidTrans, Integer argFilterLanguageId) 
	{
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();  
		String largeFlagImageName = sharedModel.findLargeFlagImageNameForLanguageId(argFilterLanguageId);
		
		if(viewHolder.currentgrid_item_flagimageName == null || (viewHolder.currentgrid_item_flagimageName.equals(largeFlagImageName) == false))
		{
			LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(viewHolder.grid_item_flagimage, largeFlagImageName);
		}
		viewHolder.currentgrid_item_flagimageName = largeFlagImageName;
	}

	/**
	 * A yellow star marks favourites; otherwise the star is grey. Each is loaded only when it
	 * differs from the last one requested.
	 */
	private static void populateFavouritesImageViewForCell(Context mContext, ViewHolder viewHolder, RJDMVideoModel gridItem, RJDMVideoTranslationModel vidTrans) 
	{
		if (gridItem.isVideoInFavourites == true)
		{
			//Show the yellow star.
			if(viewHolder.currentgrid_item_favouritesimageName == null || (viewHolder.currentgrid_item_favouritesimageName.equals("staryellow2x") == false))
			{
				LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(viewHolder.grid_item_favouritesimage, "staryellow2x");
			}
			viewHolder.currentgrid_item_favouritesimageName = "staryellow2x";
		}
		else
		{
			//Show the grey star.
			if(viewHolder.currentgrid_item_favouritesimageName == null || (viewHolder.currentgrid_item_favouritesimageName.equals("stargrey2x") == false))
			{
				LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(viewHolder.grid_item_favouritesimage, "stargrey2x");
			}
			viewHolder.currentgrid_item_favouritesimageName = "stargrey2x";
		}
	}

	private static void populateImageViewForCell(ViewHolder viewHolder, RJDMVideoModel gridItem, RJDMVideoTranslationModel vidTrans) 
	{
		// Nothing is set until the thumbnail is downloaded; until then the view keeps what it last
		// showed of this video, or nothing in a new or reused cell.
		if (gridItem.isThumbnailImageDownloaded == true)
		{
			//Show the video image as the background for the cell.  
			String localFilePath = gridItem.getLocalThumbnailPath();
			
			// The thumbnail file is loaded again only when its path differs from the last one
			// requested for this holder. getView clears that path when the cell switches to
			// another video.
			if(viewHolder.currentgrid_item_imageName == null || (viewHolder.currentgrid_item_imageName.equals(localFilePath) == false))
			{
				LoadBitmapFromFileWorkerTask.loadBitmapBackground(viewHolder.grid_item_image, localFilePath);
			}
			viewHolder.currentgrid_item_imageName = localFilePath;
		}
	}

	
	/**
	 * The public views are bound once per inflated cell. The private names record the last image
	 * requested for each view, so repeated binds of the same video start no new loads.
	 */
	public class ViewHolder 
	{
        public ImageView grid_item_image; 
        public ImageView grid_item_flagimage; 
        public ImageView grid_item_favouritesimage; 
        public ImageView playbutton; 
        public LinearLayout grid_item_cell;
        public TextView grid_item_label; 
        public TextView percentagecompletelabel;
        public ProgressBar progressbar;
        public String videoId = null;

        private String currentgrid_item_imageName = null; 
        private String currentgrid_item_favouritesimageName = null; 
        private String currentgrid_item_flagimageName = null; 
        private String currentplaybuttonName = null; 
    }
}
