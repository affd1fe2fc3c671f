/*
 * Loads an image file into an ImageView off the UI thread and caches the result in the shared
 * model's bitmap cache, keyed by file path. loadBitmapBackground sets a cached bitmap at once;
 * otherwise it starts a task. The task's doInBackground decodes the file at reduced size, and
 * onPostExecute sets the bitmap on the UI thread. The bitmap is cached only if the view still
 * exists then.
 */
package com.zalvivan.delcamlzandroid.view.videolistview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class LoadBitmapFromFileWorkerTask extends AsyncTask<String, Void, Bitmap> 
{
	private final WeakReference<ImageView> imageViewReference;
	/**
	 * Written in doInBackground and read in onPostExecute as the cache key. AsyncTask runs these
	 * in that order, so the value is set before it is read.
	 */
	private String loadFileName = null;
	
    public LoadBitmapFromFileWorkerTask(ImageView imageView) 
    {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
    }
    	
 	/**
 	 * Each cache miss starts a separate task, so two misses for the same path decode the file
 	 * twice.
 	 */
 	@SuppressLint("NewApi")
 	static public void loadBitmapBackground(ImageView mImageView, String imagePath)
 	{
 		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();   
 				
 		Bitmap bitmap = sharedModel.bitmapCache.getBitmapFromMemCache(imagePath);
 		
	    if (bitmap != null) 
	    {
	    	mImageView.setImageBitmap(bitmap);
	    } 
	    else 
	    {
	    	LoadBitmapFromFileWorkerTask task = new LoadBitmapFromFileWorkerTask(mImageView);
	    	task.execute(imagePath);
	    	Log.d("LoadBitmapFromFileWorkerTask", "NOT IN cache: " + imagePath );
	    }
	
    }
    
    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params) 
    {
    	Bitmap theBitmap = null;
    	
    	try 
    	{
    		loadFileName = params[0];
    		File imgFile = new File(loadFileName);
    		// A missing file yields null, so onPostExecute leaves the view unchanged and caches
    		// nothing.
    		if (imgFile.exists())
    		{
    			theBitmap = decodeFile(imgFile);
    		}
    	}
    	catch (Exception e)
    	{
    		String logString = "Exception = " + e.getMessage();
    		Log.e("LoadBitmapFromFileWorkerTask", logString);
    	}
		
    	return theBitmap;
    }
    
    private Bitmap decodeFile(File f)
    {
    	Bitmap b = null;
    	try 
    	{
    		// Decode image size
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		// This first pass only fills in the image's dimensions in o, without allocating pixel
    		// memory.
    		o.inJustDecodeBounds = true;
    		FileInputStream boundsStream = new FileInputStream(f);
    		BitmapFactory.decodeStream(boundsStream, null, o);
    		boundsStream.close();
    		
    		// With an inSampleSize of 2, each dimension is halved; for example, a 400x300 file
    		// decodes to 200x150.
    		int scale = 2;
    		
    		// Decode with inSampleSize
    		BitmapFactory.Options o2 = new BitmapFactory.Options();
    		o2.inSampleSize = scale;
    		o2.inPurgeable = true;
    		FileInputStream imageStream = new FileInputStream(f);
    		b = BitmapFactory.decodeStream(imageStream, null, o2);
    		imageStream.close();
    	
    	} 
    	catch (IOException e) 
    	{
    		//Nothing to do.
    	}

    	return b;
    	
    }

    
    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap myBitmap) 
    {
        // A null result, from a missing file or a failed decode, changes nothing.
        if (imageViewReference != null && myBitmap != null) 
        {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) 
            {
                imageView.setImageBitmap(myBitmap);
                
         		// Caching happens only when the view is still alive, so a bitmap whose view was
         		// collected is dropped.
         		RJDMDelcamModel sharedModel = RJDMDelcamModel.getMainManager();   
         		sharedModel.bitmapCache.addBitmapToMemoryCache(loadFileName, myBitmap); 
         }
        }
    }
 

}
