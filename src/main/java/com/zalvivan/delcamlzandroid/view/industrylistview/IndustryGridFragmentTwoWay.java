/*
 * Shows one page of industry thumbnails in a TwoWayGridView, sized by the row, column and image
 * dimensions passed at construction. onCreateView sizes the grid, and onActivityCreated then binds
 * an IndustryListAdapter over this page's items and a click listener, so the grid view exists
 * before the adapter is attached. A click filters the shared model's view manager by the clicked
 * industry and calls showIndustries(false). updateCellWithinFragment lets the pager redraw one
 * visible cell after its model changes.
 */
package com.zalvivan.delcamlzandroid.view.industrylistview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.TwoWayAdapterView;
import com.zalvivan.delcamlzandroid.TwoWayGridView;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMIndustryModel;

public class IndustryGridFragmentTwoWay extends Fragment {
    private int numRows;
    private int numColumns;
    private int imageWidth;
    private int imageHeight;
    /**
     * Stays null when the system re-creates the page, and in that case onActivityCreated binds no
     * adapter.
     */
    private Activity activity;
    /**
     * Package-visible so IndustryPagerAdapter can read a page's items back when it rebuilds pages;
     * it starts empty so a re-created page has nothing to show.
     */
    RJDMIndustryModel[] gridItems = new RJDMIndustryModel[0];
    private TwoWayGridView mGridView;
    private IndustryListAdapter mGridAdapter;


    /**
     * The system re-creates a page through this constructor; the page's items and sizes are not
     * kept, so such a page stays empty until the pager builds its pages again.
     */
    public IndustryGridFragmentTwoWay() {
    }

    /**
     * Holds every value that onCreateView and onActivityCreated read later; nothing goes into the
     * arguments bundle, so the values live only as long as this instance.
     */
    public IndustryGridFragmentTwoWay(RJDMIndustryModel[] gridItems, Activity activity, int argNumRows, int argNumColumns, int argImageWidth, int argImageHeight) {
        this.gridItems = gridItems;
        this.activity = activity;
        this.numRows = argNumRows;
        this.numColumns = argNumColumns;
        this.imageWidth = argImageWidth;
        this.imageHeight = argImageHeight;
    }

    /**
     * Walks only the child views currently attached to the grid and matches them by the industryId
     * kept in each cell's ViewHolder, because a child's index is not the item's position once
     * cells are reused. Items scrolled out of view are not touched. mGridView is read, so
     * onCreateView must already have run.
     */
    public void updateCellWithinFragment(RJDMIndustryModel theModel) {
        for (int counter = 0; counter < mGridView.getChildCount(); counter++) {
            View cellView = mGridView.getChildAt(counter);
            if (cellView.getTag() instanceof IndustryListAdapter.ViewHolder) {
                IndustryListAdapter.ViewHolder viewHolder = (IndustryListAdapter.ViewHolder)(cellView.getTag());
                if (viewHolder.industryId != null && theModel != null && theModel.industryId != null && viewHolder.industryId.equals(theModel.industryId)) {
                    IndustryListAdapter.setUpView(viewHolder, theModel);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.horizontalindustrygridview,
                container, false);
        mGridView = (TwoWayGridView) view.findViewById(R.id.horizontalindustrygridview);
        mGridView.setNumRows(numRows);
        mGridView.setNumColumns(numColumns);
        // Each row gets the thumbnail height, so one image fills one row.
        mGridView.setRowHeight(imageHeight);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity != null) {

            mGridAdapter = new IndustryListAdapter(activity, gridItems, imageWidth, imageHeight);
            if (mGridView != null) {
                mGridView.setAdapter(mGridAdapter);
            }
            mGridView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(TwoWayAdapterView parent, View view, int position, long id) {
                    onGridItemClick((TwoWayGridView) parent, view, position, id);
                }
            });

        }
    }

    /**
     * The position counts within this page only and indexes gridItems directly; on the second page
     * of a 3x3 pager, position 0 is the tenth industry overall.
     */
    public void onGridItemClick(TwoWayGridView g, View v, int position, long id) {
        RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
        String industryId = (gridItems[position]).industryId;
        sharedModel.viewManager.filterByIndustryId(industryId);
        // Runs after the filter has been applied, with false passed to showIndustries.
        sharedModel.viewManager.mainController.showIndustries(false);
        Log.e("TAG", "POSITION CLICKED " + position);
    }
}
