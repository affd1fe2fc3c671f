/*
 * Controls the product list. The constructor builds the list's data adapter from the application
 * context. It also listens for item clicks, which filter the shared view manager by the clicked
 * product's id and then hide the industries view. The insert, delete and reload methods post their
 * adapter changes to the activity's UI thread, so they can be called from other threads. Insert
 * and delete then notify the adapter so the list redraws.
 */
package com.zalvivan.delcamlzandroid.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMCategoryModel;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.view.productlistview.RJDMProductListDataAdapter;

import java.util.List;

public class RJDMProductTableViewController {

	private ListView productListView = null;
	private RJDMProductListDataAdapter dataAdapter = null;
	private Activity mainActivity = null;
	
	public RJDMProductTableViewController(Activity argMainActivity,
										  ListView argProductListView) {
		
		Context context = DelcamLZApplication.getContext();
		productListView = argProductListView;
		
		// Construct the data adapter which will populate the list
		setDataAdapter(new RJDMProductListDataAdapter(context, argProductListView));
		
		// The update methods below use this activity to reach the UI thread, so it must be set
		// before any of them are called.
		mainActivity = argMainActivity;
		
		// Listen for when a product is clicked
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                
            	// Construct a reference to the main manager
            	RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
            	            	                
                // Get the product which has been clicked
            	RJDMCategoryModel modelObject = (RJDMCategoryModel)dataAdapter.getItem(position);
            	// The item at the clicked position is cast to a category model, and its productId
            	// is what the filter receives.
            	String productId = modelObject.productId;
            	
            	// Kick off the filter
				sharedModel.viewManager.filterByProductId(productId);
				
				sharedModel.viewManager.mainController.showIndustries(false);
                
            }
        });
		
	}
	
	public RJDMProductListDataAdapter getDataAdapter() {
		return dataAdapter;
	}

	public void setDataAdapter(RJDMProductListDataAdapter dataAdapter) {
		this.dataAdapter = dataAdapter;
	}
	
	public void addNewProductToList(final List<Long> newIndexArray,
									final List<RJDMCategoryModel> listOfModelObjects) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Loop through inserting each new product
				for(int counter = 0; counter < newIndexArray.size(); counter++) {
					
					// Each index both selects the model from listOfModelObjects and gives its
					// target position in the adapter. Inserts run in list order, so for [0, 2]
					// item 0 is inserted first, then item 2 is placed at position 2 of the list as
					// it stands after that insert.
					int oneIndex = (int)(long)newIndexArray.get(counter);
					RJDMCategoryModel modelObject = listOfModelObjects.get(oneIndex);
					
					dataAdapter.insert(modelObject, oneIndex);
					
				}
				
				// Refresh the listview
				dataAdapter.notifyDataSetChanged();
				
			}
		});
	
	}
	
	public void deleteSingleProductFromList(final RJDMCategoryModel deletedProduct) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				dataAdapter.remove(deletedProduct);
				
				// Refresh the listview
				dataAdapter.notifyDataSetChanged();
				
			}
		});
		
	}
	
	public void reloadProductCell(final RJDMCategoryModel theModel) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Only the one product's cell is reloaded; unlike insert and delete, no
				// notifyDataSetChanged follows.
				dataAdapter.reloadProductCell(theModel);
				
			}
		});
		
	}
	
}
