/*
 * Wires up free-text search for the left menu. Pressing the search button, or pressing enter, done
 * or search in the text field, calls runFreeTextSearch. That method hides the industries view,
 * ignores empty text, closes the soft keyboard and passes the text to the shared view manager's
 * free-text filter. clearFreeTextBox empties the same field.
 */
package com.zalvivan.delcamlzandroid.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.delcamlzandroid.MainActivity;
import com.zalvivan.delcamlzandroid.R;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;

public class RJDMLeftMenuViewController {

	private MainActivity mainActivity = null;
	
	private ImageView runsearchbutton = null;
	private TextView searchboxtextfield = null;
	
	public RJDMLeftMenuViewController(MainActivity argMainActivity) {
		
		mainActivity = argMainActivity;
		
		// Set up the listener to run the search when the button is pressed
		runsearchbutton = (ImageView)mainActivity.findViewById(R.id.runsearchbutton);
		runsearchbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				runFreeTextSearch();
				
			}
		});
		
		// Set up a listener on the text box, listening for 'enter'
		searchboxtextfield = (TextView)mainActivity.findViewById(R.id.searchboxtextfield);
		searchboxtextfield.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Hardware enter is only matched on key down, so the key-up event of the same
		        // press does not start a second search.
		        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		        		|| actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	
		        	runFreeTextSearch();
		        	
		        }
		        return handled;
		    }
		});
		
	}
	
	public void runFreeTextSearch() {
				
		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();
		// Industries are hidden before the empty-text check, so searching with an empty box still
		// switches away from the industries view.
		sharedModel.viewManager.mainController.showIndustries(false);
		
		String searchText = searchboxtextfield.getText().toString();
		
		if(searchText == null || searchText.equals("")) {
			
			// Do nothing if no text has been entered			
			return;
			
		}
		
		// Hide the keyboard		
		InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is only dismissed when there is text to search; an empty search returns
		// first and leaves it open.
		imm.hideSoftInputFromWindow(searchboxtextfield.getWindowToken(), 0);
		
		// Get the filter manager to do everything else
		sharedModel.viewManager.filterByFreeText(searchText);
		
	}
	
	public void clearFreeTextBox() {
		
		// Looks the field up again by the same id as the cached searchboxtextfield, so both refer
		// to the one view.
		TextView searchBoxTextField = (TextView)mainActivity.findViewById(R.id.searchboxtextfield);
		searchBoxTextField.setText("");
		
	}
	
}
