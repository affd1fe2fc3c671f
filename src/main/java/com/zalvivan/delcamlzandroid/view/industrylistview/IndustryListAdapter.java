/*
 * Supplies industry cells to the grid, each an ImageView fixed to the width and height given at
 * construction. getView inflates a cell once, keeps a ViewHolder in its tag, and then fills the
 * cell through the static setUpView. The fragment also calls setUpView to refresh a single visible
 * cell. Thumbnail loading goes to background worker tasks: they read a local file when the model
 * says the thumbnail was downloaded, and a bundled drawable otherwise.
 */
package com.zalvivan.delcamlzandroid.view.industrylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMIndustryModel;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;
import com.zalvivan.delcamlzandroid.view.videolistview.LoadBitmapFromFileWorkerTask;
import com.zalvivan.delcamlzandroid.view.videolistview.LoadDrawableFromResourceNameWorkerTask;

public class IndustryListAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private int imageWidth;
    private int imageHeight;


    /**
     * A null array counts as zero items in getCount, getItem and getItemId.
     */
    private RJDMIndustryModel[] cellValues = null;

    public IndustryListAdapter(Context c, RJDMIndustryModel[] argCellValues, int argImageWidth, int argImageHeight) {
        setCellValues(argCellValues);
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        imageWidth = argImageWidth;
        imageHeight = argImageHeight;
    }

    @Override
    public int getCount() {
        return cellValues != null ? cellValues.length : 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..count-1 give null instead of throwing.
        return cellValues != null && position >= 0 && position < getCount() ? cellValues[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the industry id read as a decimal long, which ties ids to industries rather
        // than to positions; out-of-range positions give 0.
        return cellValues != null && position >= 0 && position < getCount() ? Long.parseLong(cellValues[position].industryId) : 0;
    }
    // create or reuse a cell view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {



        int thumbnailWidth = parent.getWidth();
        int thumbnailHeight = parent.getHeight();

        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder = null;
        View view = convertView;
        // Only a freshly inflated cell gets a holder and its size. A recycled view came from this
        // adapter, so it already carries both.
        if (view == null) {
            view = inflater.inflate(R.layout.industrylistitem, null);
            viewHolder = new ViewHolder();
            viewHolder.grid_item_image = (ImageView) view
                    .findViewById(R.id.grid_item_image);
            // Every cell shares one size, so setting the layout params once at inflation is enough
            // for all later reuse.
            viewHolder.grid_item_image.getLayoutParams().height = this.imageHeight;
            viewHolder.grid_item_image.getLayoutParams().width = this.imageWidth;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        RJDMIndustryModel gridItem = cellValues[position];

        IndustryListAdapter.setUpView(viewHolder, gridItem);
        return view;
    }

    private RJDMIndustryModel[] getCellValues() {
        return cellValues;
    }

    private void setCellValues(RJDMIndustryModel[] cellValues) {
        this.cellValues = cellValues;
    }

    /**
     * Static so the fragment can refresh a cell without holding an adapter. The local path is
     * built from the industry id plus the extension of the remote thumbnail URL, so it names the
     * same file type that was downloaded. Either branch only starts a background load, and the
     * image appears later.
     */
    public static void setUpView(ViewHolder viewHolder, RJDMIndustryModel gridItem) {
        if (gridItem.isThumbnailDownloaded) {
            //Attempt to load from local file:
            String fileExtension = RJDMUtils.getFileExtension(gridItem.thumbnailImageURL);
            String localFilePath = RJDMDelcamModel.findLocalFileURLFromIndustryThumbnailId(gridItem.industryId, fileExtension);
            LoadBitmapFromFileWorkerTask.loadBitmapBackground(viewHolder.grid_item_image, localFilePath);
        } else {
            // Undownloaded industries show a fixed drawable, looked up by its resource name.
            LoadDrawableFromResourceNameWorkerTask.loadBitmapBackground(viewHolder.grid_item_image, "dental_big");
        }

        // Overwrites the id left by any earlier item this recycled cell showed.
        // updateCellWithinFragment relies on it to find the cell.
        viewHolder.industryId = gridItem.industryId;
    }


    /**
     * Holds the cell's image view and the id of the industry last drawn into it.
     */
    public class ViewHolder {

        public ImageView grid_item_image;


        public String industryId = null;

        public ViewHolder() {

        }

    }
}
