/*
 * Adapts a list of category models into rows of a product list, each row showing the localized
 * product name. getView inflates or reuses a row and keeps its label and product id in a
 * ViewHolder stored as the row's tag. updateChild and reloadProductCell use that tag to find the
 * on-screen rows whose stored product id matches a changed model, and they rebind only those rows.
 * Both methods depend on the ListView passed to the constructor.
 */
package com.zalvivan.delcamlzandroid.view.productlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMCategoryModel;

import java.util.ArrayList;

public class RJDMProductListDataAdapter extends ArrayAdapter<RJDMCategoryModel> 
{
	/**
	 * Static, so each new adapter replaces the instance held here; getView uses its own local
	 * inflater instead.
	 */
	private static LayoutInflater inflater;
	private ListView productListView = null;
	
	public RJDMProductListDataAdapter(Context context, ListView argProductListView) 
	{
		 // Resource id 0 is passed because getView inflates the row layout itself. The backing
		 // list starts empty and is filled through ArrayAdapter's own add methods.
		 super(context, 0, new ArrayList<RJDMCategoryModel>());
		 inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     this.productListView = argProductListView;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		 LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder viewHolder = null;
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.productlistcell, null);
			viewHolder = new ViewHolder();
			
			// The label is reached through the button layout and then the relative layout inside
			// it, so the row layout must keep that nesting.
			RJDMFixedAspectRatioButton buttonlayout = (RJDMFixedAspectRatioButton) convertView.findViewById(R.id.buttonlayout);
			RelativeLayout relativelayout = (RelativeLayout) buttonlayout.findViewById(R.id.relativelayout);
			viewHolder.productname = (TextView) relativelayout.findViewById(R.id.productname);
			// The tag is what updateChild and reloadProductCell later read to match rows by
			// product id.
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		RJDMCategoryModel product = getItem(position);
		updateViewHolderFromModel(viewHolder, product);
		
		return convertView;
	}
	
	private void updateViewHolderFromModel(ViewHolder cellView, RJDMCategoryModel product)
	{
		cellView.productname.setText(product.getLocalizedProductName());
		// Recording the id here lets later refreshes find this row without going back to the
		// adapter's data.
		cellView.productId = product.productId;
	}
	 
	public void updateChild(RJDMCategoryModel productToUpdate)
	{
		ViewHolder viewHolder = null;
		View view = null;
		
		// Only rows currently attached to the ListView are visited. Rows that are off screen pick
		// up the change the next time getView binds them.
		int c = this.productListView.getChildCount();
		for (int i=0; i<c; i++)
		{
			view = this.productListView.getChildAt(i);
			viewHolder = (ViewHolder) view.getTag();
			
			if (viewHolder.productId.equals(productToUpdate.productId)) 
			{
				updateViewHolderFromModel(viewHolder, productToUpdate);
			}
		}
	}


	public class ViewHolder 
	{
        public TextView productname; 
        public String productId = null;
    }
	
    
	public void reloadProductCell(RJDMCategoryModel theModel)
	{
		for (int counter = 0; counter < productListView.getChildCount(); counter ++)
		{
			View cellView = productListView.getChildAt(counter);
			// Children whose tag is not a ViewHolder are skipped rather than cast.
			if (cellView.getTag() instanceof ViewHolder)
			{
				ViewHolder viewHolder = (ViewHolder) cellView.getTag();
				if (viewHolder.productId.equals(theModel.productId))
				{
				    updateViewHolderFromModel(viewHolder, theModel);
				}
			}
		}
		
	}
	
}
