/*
 * Splits an ordered list of industries into pages of rows×columns items, one
 * IndustryGridFragmentTwoWay per page, and serves them to a ViewPager through
 * FragmentStatePagerAdapter. itmLst holds every item and fragments holds the pages. Each add or
 * delete rebuilds only the pages from the first affected one onward: it collects their items,
 * slices them into full pages plus at most one partial page, and appends new fragments. getItem
 * records the pages handed to the pager in cachedFragmentHashMap and destroyItem drops them, so
 * reloadIndustryCell refreshes only live pages. Replaced pages drop out because getItemPosition
 * answers POSITION_NONE for them.
 */
package com.zalvivan.delcamlzandroid.view.industrylistview;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMIndustryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndustryPagerAdapter extends FragmentStatePagerAdapter {
    private List<RJDMIndustryModel> itmLst = new ArrayList<RJDMIndustryModel>();
    private List<IndustryGridFragmentTwoWay> fragments = new ArrayList<IndustryGridFragmentTwoWay>();
    /**
     * This default is overwritten in the constructor by rows times columns.
     */
    private int numberOfIndustriesPerPage = (int) RJDMDelcamModel.NUMBER_OF_INDUSTRIES_PER_PAGE;
    private int numberOfRows = 3;
    private int numberOfColumns = 3;
    private int cellWidth = 0;
    private int cellHeight = 0;
    private Activity mainActivity = null;
    /**
     * Maps a page position to the fragment the pager currently holds there.
     */
    private HashMap<Integer, IndustryGridFragmentTwoWay> cachedFragmentHashMap = new HashMap<Integer, IndustryGridFragmentTwoWay>();

    public IndustryPagerAdapter(FragmentManager fm, int argNumRows, int argNumColumns, int argWidth, int argHeight, Activity argMainActivity) {
        super(fm);
        this.numberOfRows = argNumRows;
        this.numberOfColumns = argNumColumns;
        // Page size used in every division and modulo below, so rows and columns must both be
        // positive.
        this.numberOfIndustriesPerPage = argNumRows * argNumColumns;
        this.itmLst = new ArrayList<RJDMIndustryModel>();
        this.mainActivity = argMainActivity;
        this.cellWidth = argWidth;
        this.cellHeight = argHeight;
        this.fragments = new ArrayList<IndustryGridFragmentTwoWay>();

    }

    /**
     * Finds the first item with this id by a linear scan; a null id matches nothing.
     */
    public void reloadIndustryCell(String industryId) {
        if (itmLst != null) {
            for (int counter = 0; counter < itmLst.size(); counter++) {
                if (itmLst.get(counter).industryId != null && industryId != null && itmLst.get(counter).industryId.equals(industryId)) {
                    reloadIndustryCellInternal(itmLst.get(counter), counter);
                    return;
                }
            }
        }
    }

    private void reloadIndustryCellInternal(RJDMIndustryModel theModel, int itemIndex) {
        // Page index is the item index divided by page size: with 9 per page, item 20 sits on page
        // 2. Only a page the pager currently holds is refreshed. Any other page shows the current
        // model when it is next created.
        int fragmentIndex = itemIndex / numberOfIndustriesPerPage;
        if (fragmentIndex < fragments.size()) {
            if (cachedFragmentHashMap.containsKey(fragmentIndex)) {
                IndustryGridFragmentTwoWay theFragment = cachedFragmentHashMap.get(fragmentIndex);
                theFragment.updateCellWithinFragment(theModel);
            }
        }
    }


    public void addIndustryToEndOfList(RJDMIndustryModel newModel) {
        List<RJDMIndustryModel> newModelList = new ArrayList<RJDMIndustryModel>();
        newModelList.add(newModel);
        addIndustryListToEndOfList(newModelList);
    }

    /**
     * Worked case with 9 per page and 13 items: there are two pages and the last holds 4. Since 13
     * % 9 is 4, that page is removed, and its 4 items plus 7 new ones give 11. These become one
     * full page of 9 and a partial page of 2, for three pages in all.
     */
    public void addIndustryListToEndOfList(List<RJDMIndustryModel> newModelList) {

        int currentCount = itmLst.size();
        List<RJDMIndustryModel> affectedItemList = new ArrayList<RJDMIndustryModel>();

        // When the count is a multiple of the page size, the last page is full and kept, and the
        // new items start a fresh page.
        if (currentCount % numberOfIndustriesPerPage != 0) {
            //The last fragment is only partially filled
            //So must remove all items from the last fragment, add the new industry models, and then re-render the items
            IndustryGridFragmentTwoWay lastFragment = fragments.get(fragments.size() - 1);
            fragments.remove(fragments.size() - 1);
            for (RJDMIndustryModel itemToAdd : lastFragment.gridItems) {
                affectedItemList.add(itemToAdd);
            }
        }
        affectedItemList.addAll(newModelList);

        List<IndustryGridFragmentTwoWay> newGridFragments = new ArrayList<IndustryGridFragmentTwoWay>();

        int sectionCounter = 0;
        List<RJDMIndustryModel> itmListForFragment = new ArrayList<RJDMIndustryModel>();

        // A page is emitted each time the counter reaches the page size. Any remainder becomes the
        // final partial page below.
        for (RJDMIndustryModel oneItem : affectedItemList) {
            itmListForFragment.add(oneItem);

            sectionCounter++;
            //Check if we have gone far enough to add a fragment
            if (sectionCounter >= numberOfIndustriesPerPage ) {
                //Add a fragment
                RJDMIndustryModel[] gridPage = itmListForFragment.toArray(new RJDMIndustryModel[0]);
                newGridFragments.add(new IndustryGridFragmentTwoWay(gridPage, mainActivity, numberOfRows, numberOfColumns, this.cellWidth, cellHeight));

                itmListForFragment = new ArrayList<RJDMIndustryModel>();
                sectionCounter = 0;
            }
        }

        if (sectionCounter > 0) {
            //Add a fragment
            RJDMIndustryModel[] gridPage = itmListForFragment.toArray(new RJDMIndustryModel[0]);
            newGridFragments.add(new IndustryGridFragmentTwoWay(gridPage, mainActivity, numberOfRows, numberOfColumns, this.cellWidth, cellHeight));
        }

        fragments.addAll(newGridFragments);

        // itmLst is updated last because currentCount must reflect the size before the addition.
        itmLst.addAll(newModelList);
    }

    /**
     * insertIndex is a position in the whole list. The page containing it and every later page are
     * rebuilt. With 9 per page, 20 items and insertIndex 11, the rebuild starts at page 1 with the
     * new item at slot 2. Page 1's 9 items, the new one and page 2's 2 items make 12, which become
     * pages of 9 and 3.
     */
    public void addIndustryToMiddleOfList(RJDMIndustryModel newItem, int insertIndex) {
        int currentCount = itmLst.size();
        List<RJDMIndustryModel> affectedItemList = new ArrayList<RJDMIndustryModel>();

        int firstAffectedFragmentIndex = insertIndex / numberOfIndustriesPerPage;
        int currentLastFragmentIndex = fragments.size() - 1;
        // The else branch covers an insert index at or past the first page beyond the last one.
        if (firstAffectedFragmentIndex <= currentLastFragmentIndex) {

            IndustryGridFragmentTwoWay lastFragment = fragments.get(firstAffectedFragmentIndex);
            int insertPositionWithinFragment = insertIndex % numberOfIndustriesPerPage;
            for (RJDMIndustryModel itemToAdd : lastFragment.gridItems) {
                affectedItemList.add(itemToAdd);
            }
            affectedItemList.add(insertPositionWithinFragment, newItem);
            for (int fragmentIndex = firstAffectedFragmentIndex + 1; fragmentIndex < fragments.size(); fragmentIndex++) {
                IndustryGridFragmentTwoWay oneFragment = fragments.get(fragmentIndex);
                for (RJDMIndustryModel itemToAdd : oneFragment.gridItems) {
                    affectedItemList.add(itemToAdd);
                }
            }
            // Pages are removed from the end back to the first affected page, so each index
            // removed is still valid.
            for (int counter = fragments.size() - 1; counter >= firstAffectedFragmentIndex; counter--) {
                fragments.remove(counter);
            }
        } else {
            //if firstAffectedFragmentIndex == currentLastFragmentIndex + 1 then the new item is being added to the end of the list
            //Either way, add it to affectedItemList and rebuild
            affectedItemList.add(newItem);
        }

        List<IndustryGridFragmentTwoWay> newGridFragments = new ArrayList<IndustryGridFragmentTwoWay>();

        int sectionCounter = 0;
        List<RJDMIndustryModel> itmListForFragment = new ArrayList<RJDMIndustryModel>();

        for (RJDMIndustryModel oneItem : affectedItemList) {
            itmListForFragment.add(oneItem);

            sectionCounter++;
            //Check if we have gone far enough to add a fragment
            if (sectionCounter >= numberOfIndustriesPerPage ) {
                //Add a fragment
                RJDMIndustryModel[] gridPage = itmListForFragment.toArray(new RJDMIndustryModel[0]);
                newGridFragments.add(new IndustryGridFragmentTwoWay(gridPage, mainActivity, numberOfRows, numberOfColumns, this.cellWidth, cellHeight));

                itmListForFragment = new ArrayList<RJDMIndustryModel>();
                sectionCounter = 0;
            }
        }

        if (sectionCounter > 0) {
            //Add a fragment
            RJDMIndustryModel[] gridPage = itmListForFragment.toArray(new RJDMIndustryModel[0]);
            newGridFragments.add(new IndustryGridFragmentTwoWay(gridPage, mainActivity, numberOfRows, numberOfColumns, this.cellWidth, cellHeight));
        }

        fragments.addAll(newGridFragments);

        // The full list gets the item at the same index, keeping itmLst in step with page order.
        itmLst.add(insertIndex, newItem);
    }

    /**
     * Unlike the add methods, this rebuild reads items from itmLst after the removal rather than
     * from the pages. With 9 per page and 19 items, deleting item 4 clears pages 0 to 2 and
     * rebuilds the remaining 18 items into two full pages. A model that indexOf cannot find is
     * ignored.
     */
    public void deleteItemFromList(RJDMIndustryModel theModel) {

        int itemIndex = itmLst.indexOf(theModel);
        if (itemIndex >= 0 && itemIndex < itmLst.size()) {
            itmLst.remove(itemIndex);

            int affectedFragmentIndex = itemIndex / numberOfIndustriesPerPage;
            for (int counter = fragments.size() - 1; counter >= affectedFragmentIndex; counter--) {
                fragments.remove(counter);
            }
            int firstIndexToRebuild = affectedFragmentIndex * numberOfIndustriesPerPage;

            List<RJDMIndustryModel> affectedItemList = new ArrayList<RJDMIndustryModel>();

            for (int counter = firstIndexToRebuild; counter < itmLst.size(); counter++) {
                affectedItemList.add(itmLst.get(counter));
            }

            List<IndustryGridFragmentTwoWay> newGridFragments = new ArrayList<IndustryGridFragmentTwoWay>();

            int sectionCounter = 0;
            List<RJDMIndustryModel> itmListForFragment = new ArrayList<RJDMIndustryModel>();

            for (RJDMIndustryModel oneItem : affectedItemList) {
                itmListForFragment.add(oneItem);

                sectionCounter++;
                //Check if we have gone far enough to add a fragment
                if (sectionCounter >= numberOfIndustriesPerPage ) {
                    //Add a fragment
                    RJDMIndustryModel[] gridPage = itmListForFragment.toArray(new RJDMIndustryModel[0]);
                    newGridFragments.add(new IndustryGridFragmentTwoWay(gridPage, mainActivity, numberOfRows, numberOfColumns, this.cellWidth, cellHeight));

                    itmListForFragment = new ArrayList<RJDMIndustryModel>();
                    sectionCounter = 0;
                }
            }

            if (sectionCounter > 0) {
                //Add a fragment
                RJDMIndustryModel[] gridPage = itmListForFragment.toArray(new RJDMIndustryModel[0]);
                newGridFragments.add(new IndustryGridFragmentTwoWay(gridPage, mainActivity, numberOfRows, numberOfColumns, this.cellWidth, cellHeight));
            }

            fragments.addAll(newGridFragments);
        }
    }

    /**
     * Rebuilt pages are new instances, so a replaced fragment is no longer in the list and reports
     * POSITION_NONE, and the pager discards it.
     */
    @Override
    public int getItemPosition(Object object) {
        return fragments.contains(object) ? fragments.indexOf(object):POSITION_NONE;
    }


    @Override
    public Fragment getItem(int position) {
        IndustryGridFragmentTwoWay returnValue = fragments.get(position);
        // Records the page so reloadIndustryCell can reach it while the pager holds it.
        cachedFragmentHashMap.put(position, returnValue);
        return returnValue;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The entry is dropped so that reloads never touch a page the pager has destroyed.
        cachedFragmentHashMap.remove(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
