/*
 * Downloads a remote URL to a local file on its own thread and reports to a delegate, while static
 * state caps running downloads at ten. startDownloadLocalFile either starts a thread and takes a
 * slot under lockObject or queues the instance; every finished download frees its slot and starts
 * the next queued one. Cancelling sets a flag that is checked between chunks.
 */
package com.zalvivan.delcamlzandroid.download;

import android.annotation.SuppressLint;

import com.zalvivan.delcamlzandroid.utils.RJDMUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;

public class RJDMFileDownloader{
	/**
	 * Guards lockCounter and the queue hand-off together, so a slot freed in doInBackground passes
	 * straight to the next waiting download.
	 */
	public static Object lockObject = new Object();
	public static int lockCounter = 0;
	public static LinkedBlockingQueue<RJDMFileDownloader> waitingThreads = new LinkedBlockingQueue<RJDMFileDownloader>();

	private static int MAX_FILE_DOWNLOADS_AT_ONCE = 10;
	private Thread backgroundThread = null;
	private Runnable runnable = null;

	private String callerReference;
	private URLConnection connectionObject;
	private RJDMDownloadDelegate delegateObject;
	private String localFileURL;
	private String remoteFilePath;

	private Object localCancelLock = false;
	private Boolean localCancel = false;

	public long totalBytes;
	public long receivedBytes;

	public RJDMFileDownloader (RJDMDownloadDelegate argDelegate, String argLocalFilePath, String argRemoteFilePath, String argCallerReference) {
		this.delegateObject = argDelegate;
		this.localFileURL = argLocalFilePath;
		this.remoteFilePath = argRemoteFilePath;
		this.callerReference = argCallerReference;
	}       

	@SuppressLint("NewApi")
	public void startDownloadLocalFile() {
		synchronized (lockObject) {

			// Example: with ten running, an eleventh call queues the instance; it starts when a
			// running download's finally block calls this method again for it.
			if (lockCounter < MAX_FILE_DOWNLOADS_AT_ONCE) {
				runnable = new Runnable() {
					@Override
					public void run() {
						doInBackground();
					}
				};
				backgroundThread = new Thread(runnable);
				backgroundThread.start();
				lockCounter++;
			}
			else
			{
				// queued until a running download finishes
				waitingThreads.add(this);
			}
		}
	}

protected void cancel() {
	synchronized (localCancelLock) {
		this.localCancel = true;
	}
}

protected boolean isCancelled() {
	synchronized (localCancelLock) {
		return this.localCancel;
	}
}

/**
 * Only sets the flag; the read loop notices it at its next chunk, and a finish callback checked
 * after this point is skipped.
 */
public void abortDownload() {
	cancel();
	this.totalBytes = 0;
	this.receivedBytes = 0;
}

protected String doInBackground(Object... params) {
	InputStream input = null;
	OutputStream output = null;
	
	try {		
		this.totalBytes = 0;
		this.receivedBytes = 0;
		
		RJDMUtils.deleteFileIfExists(this.localFileURL);

		URL url = new URL(this.remoteFilePath);
		this.connectionObject = url.openConnection();
		this.connectionObject.connect();
		// this will be useful so that you can show a typical 0-100% progress bar
		this.totalBytes = this.connectionObject.getContentLength();
		// totalBytes comes from the first connection's content length, which is -1 when the server
		// sends none; the data itself is read through a second connection opened by
		// url.openStream.
		this.receivedBytes = 0;

		// download the file
		input = new BufferedInputStream(url.openStream(), 10240);
		output = new FileOutputStream(this.localFileURL);

		byte data[] = new byte[1024];
		int count;
		// A chunk read after cancellation is neither counted nor written.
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
		input = null;
		output = null;

		this.connectionObject = null;

		if (isCancelled()) {
			RJDMUtils.deleteFileIfExists(this.localFileURL);
		}
		// Reached only without an exception; a cancelled download gets no callback from here.
		onPostExecute();

	} catch (Exception e) {
		if (output != null) {
			try {
				output.close();
			} catch (Exception e1) {
				// Do nothing
			}
		}
		if (input != null) {
			try {
				input.close();
			} catch (Exception e1) {
				// Do nothing
			}
		}
		// Exceptions thrown by the delegate are swallowed so they do not escape the thread.
		try {
			if (this.delegateObject != null) {
				this.delegateObject.didFail(this, e);
			}
		} catch (Exception e2) {
			// do nothing
		}
	}
	finally {
		// free the slot and start the next queued download
		synchronized (lockObject) {
			lockCounter--;

			// Starting the queued instance re-enters lockObject on this thread, and since the
			// counter was just lowered it starts a thread rather than queueing again.
			if (!waitingThreads.isEmpty()){
				RJDMFileDownloader theThread = waitingThreads.remove();
				theThread.startDownloadLocalFile();
			}
		}
	}
	return null;
}


protected void publishProgress(Integer... values) {
	if (!isCancelled() && ( this.delegateObject != null)) {
		this.delegateObject.didReceiveData(this);
	}
}

protected void onPostExecute() {
		if (!isCancelled() && ( this.delegateObject != null)) {
			this.delegateObject.didFinishLoading(this);
		}
}


/**
 * Example: 512 of 2048 bytes gives 25.0; it returns 0 until both counts are non-zero.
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
