/*
 * A relative layout that keeps the width it is given and forces its height to width × 106 / 188.
 */
package com.zalvivan.delcamlzandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class RJDMFixedAspectRatioVideoLayout extends RelativeLayout {
    private static final String TAG = "RJDMFixedAspectRatioVideoLayout";

    public RJDMFixedAspectRatioVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs); 
    }

    public RJDMFixedAspectRatioVideoLayout(Context context) {
        super(context); 
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	// Work out the height from the width, keeping a 188:106 aspect ratio
    	double mMaxWidth = MeasureSpec.getSize(widthMeasureSpec);
    	// For example, a width of 376 gives 376 / 188 * 106 = 212. The result is truncated to an
    	// int and passed as an EXACTLY spec, so the parent cannot change the height.
    	double mMaxHeight = mMaxWidth / 188 * 106;
    	
    	Log.d(TAG, "Width = " + widthMeasureSpec + ", Height = " + mMaxHeight);
	    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)mMaxHeight, MeasureSpec.EXACTLY));
	}
    
}
