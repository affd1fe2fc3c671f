/*
 * Callbacks RJDMFileDownloader makes per received chunk, on finishing and on failure.
 */
package com.zalvivan.delcamlzandroid.download;

public interface RJDMDownloadDelegate {
	public void didFinishLoading(RJDMFileDownloader downloader);	
	public void didFail(RJDMFileDownloader downloader, Exception e);	
	public void didReceiveData(RJDMFileDownloader downloader);	
}
