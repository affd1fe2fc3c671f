/*
 * Downloads a remote URL to a local file as an AsyncTask, sharing a static count that lets at most
 * three downloads run on the thread-pool executor at once. Parameters travel through execute into
 * doInBackground, and the slot taken in startDownloadLocalFile is given back in onPostExecute or
 * onCancelled. Errors are only logged; the stored delegate receives no callbacks in this class.
 */
package com.zalvivan.delcamlzandroid.download;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class RJDMFileDownloaderOLD extends AsyncTask<Object, Integer, String> {

	private URLConnection connectionObject;
	private RJDMDownloadDelegate delegateObject;
	private String localFileURL;
	private String remoteFilePath;
	private String callerReference;

	public long totalBytes;
	public long receivedBytes;

	static public Object numFileDownloadsRunningLockObject = new Object();
	static public long numFileDownloadsRunning = 0;
	private boolean doStart = false;

	@SuppressLint("NewApi") 
	public void startDownloadLocalFile (RJDMDownloadDelegate argDelegate, String argLocalFilePath, String argRemoteFilePath, String argCallerReference) {
		synchronized (RJDMFileDownloaderOLD.numFileDownloadsRunningLockObject) {
			// Example: with 2 running the count rises to 3 and this task takes the pool; with 3 it
			// gets no slot and still runs, through execute, which from Honeycomb on uses
			// AsyncTask's serial executor.
			if (RJDMFileDownloaderOLD.numFileDownloadsRunning <= 2) {
				RJDMFileDownloaderOLD.numFileDownloadsRunning++;
				doStart = true;
			}
		}
		if (doStart && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, argDelegate, argLocalFilePath, argRemoteFilePath, argCallerReference);
			} catch (Exception e) {
				// If scheduling on the pool throws, the task is run through execute instead.
				execute(argDelegate, argLocalFilePath, argRemoteFilePath, argCallerReference);
			}
		} else {
			execute(argDelegate, argLocalFilePath, argRemoteFilePath, argCallerReference);
		}
	}

	/**
	 * cancel(true) interrupts the worker; the read loop also checks isCancelled per chunk and
	 * deletes the partial file after leaving it.
	 */
	public void abortDownload() {
		this.cancel(true);
		this.totalBytes = 0;
		this.receivedBytes = 0;
	}

	@Override
	protected String doInBackground(Object... params) {


		try {
			// Arguments arrive in the order startDownloadLocalFile passes them: delegate, local
			// path, remote path, caller reference.
			this.delegateObject = (RJDMDownloadDelegate) params[0];
			this.localFileURL = (String) params[1];
			this.remoteFilePath = (String) params[2];
			this.callerReference = (String) params[3];

			RJDMUtils.deleteFileIfExists(this.localFileURL);

			URL url = new URL(this.remoteFilePath);
			this.connectionObject = url.openConnection();
			this.connectionObject.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			this.totalBytes = this.connectionObject.getContentLength();
			this.receivedBytes = 0;

			// download the file
			InputStream input = new BufferedInputStream(url.openStream(), 10240);
			OutputStream output = new FileOutputStream(this.localFileURL);


			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				// stop reading once cancelled
				if (isCancelled()) {
					break;
				}
				this.receivedBytes += count;
				// publishing the progress....
				publishProgress();
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			if (isCancelled()) {
				RJDMUtils.deleteFileIfExists(this.localFileURL);
			}


		} catch (Exception e) {
			// Failures end in this log line only; no delegate callback reports them.
			Log.e("RJDMFileDownloader.doInBackground", "Remote file: " + this.remoteFilePath + ", Exception = " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (!isCancelled()) {
		}
	}

	@Override
	protected void onPostExecute(String file_url) {
		if (!isCancelled()) {
		}
		// Runs after every completed doInBackground, including ones that failed, and through
		// onCancelled after an abort. Only a download that took a slot gives one back.
		if (doStart) {
			synchronized (RJDMFileDownloaderOLD.numFileDownloadsRunningLockObject) {
				RJDMFileDownloaderOLD.numFileDownloadsRunning--;
			}
		}
	}

	@Override
	protected void onCancelled(String file_url) {
		onPostExecute(file_url);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.totalBytes = 0;
		this.receivedBytes = 0;
	}

	
	/**
	 * Same calculation as in RJDMFileDownloader: 300 of 1200 bytes gives 25.0.
	 */
	public float getProgresBarInPercent() {
		float finishedProgress = 0.0f;
		if (this.totalBytes == 0 || this.receivedBytes ==0) {
			return finishedProgress;
		}
		finishedProgress = (this.receivedBytes / (float) this.totalBytes) * 100;
		return finishedProgress;
	}
}
