/*
 * Loads a drawable by resource name off the UI thread and shows it in an ImageView. The shared
 * bitmap cache, keyed by name, is checked first. onPostExecute sets the drawable only if the view
 * still exists. It caches the drawable's bitmap only when the drawable is a BitmapDrawable holding
 * one.
 */
package com.zalvivan.delcamlzandroid.view.videolistview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.zalvivan.delcamlzandroid.DelcamLZApplication;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;
import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

import java.lang.ref.WeakReference;

public class LoadDrawableFromResourceNameWorkerTask extends AsyncTask<String, Void, Drawable> 
{
	private final WeakReference<ImageView> imageViewReference;
	private String drawableName = null;

    
    public LoadDrawableFromResourceNameWorkerTask(ImageView imageView) 
    {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
    }
    	
 	/**
 	 * A cache hit is set synchronously as a bitmap; a miss starts a task that sets a drawable
 	 * later.
 	 */
 	@SuppressLint("NewApi")
 	static public void loadBitmapBackground(ImageView mImageView, String imageName)
 	{
 		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();    
 		Bitmap bitmap = sharedModel.bitmapCache.getBitmapFromMemCache(imageName);
		
	    if (bitmap != null) 
	    {
	    	mImageView.setImageBitmap(bitmap);
	    } 
	    else 
	    {
	    	LoadDrawableFromResourceNameWorkerTask task = new LoadDrawableFromResourceNameWorkerTask(mImageView);
	    	task.execute(imageName);
	    	Log.d("LoadDrawableFromResourceNameWorkerTask", "NOT IN cache: " + imageName );
	    }
	
    }
    
    // Decode image in background.
    @Override
    protected Drawable doInBackground(String... params) 
    {
    	Drawable drawable = null;
    	try 
    	{
    		// Kept for onPostExecute, which uses it as the cache key.
    		drawableName = params[0];
    		// Any exception here is logged, and null is returned, so nothing is shown.
    		drawable = RJDMUtils.getDrawableByName(DelcamLZApplication.getContext(), this.drawableName);	
    	}
    	catch (Exception e)
    	{
    		String logString = "Exception = " + e.getMessage();
    		Log.e("LoadDrawableFromResourceNameWorkerTask", logString);
    	}
		
    	return drawable;
    }

    // Once complete, see if ImageView is still around and set drawable
    @Override
    protected void onPostExecute(Drawable theDrawable) 
    {
        if (imageViewReference != null && theDrawable != null) 
        {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) 
            {
         		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();   

         		imageView.setImageDrawable(theDrawable);
         		
         		// Other drawable types are still shown but are not cached, so each later call
         		// loads them again.
         		if (theDrawable instanceof BitmapDrawable)
         		{
         			BitmapDrawable bitmapDrawable = (BitmapDrawable) theDrawable;
         			if (bitmapDrawable.getBitmap() != null)
         			{
         				sharedModel.bitmapCache.addBitmapToMemoryCache(drawableName, bitmapDrawable.getBitmap()); 
         			}
         		}
         		
         		
         }
        }
    }
 

}
