/*
 * Sends one JSON body to a URL on a background thread and hands the parsed JSON reply to a
 * requester callback chosen by request type. Each make...Request method sets typeOfRequest and
 * then calls makeWebServiceRequest, which logs the body and starts the task with the delegate, URL
 * and body. doInBackground writes the body with output enabled (a POST for http URLs) and gathers
 * the reply into partialJSONResponse. onPostExecute parses the reply on the UI thread, dispatches
 * it and clears state through finishRequest. Since an AsyncTask runs only once, each instance
 * serves a single request.
 */
package com.zalvivan.delcamlzandroid.webservice;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class RJDMWebServices extends AsyncTask<Object, Integer, String> {
	/**
	 * Codes stored in typeOfRequest and matched in onPostExecute to pick the callback, so each
	 * must stay distinct.
	 */
	public static int WS_GET_SERVER_TIME = 1;
	public static int WS_LIST_PRODUCTS = 2;
	public static int WS_GET_PRODUCT_INFO = 3;
	public static int WS_LIST_VIDEOS = 4;
	public static int WS_GET_VIDEO_INFO = 5;
	public static int WS_LIST_INDUSTRIES = 6;
	public static int WS_GET_INDUSTRY_INFO = 7;
	public static int WS_LIST_DELETED_PRODUCTS = 8;
	public static int WS_LIST_DELETED_VIDEOS = 9;
	public static int WS_LIST_DELETED_INDUSTRIES = 10;
	public static int WS_STORE_CONTACT_DETAILS = 11;
	
	public RJDMWebServiceRequester delegateObject = null;
	
	private URLConnection connectionObject = null;
	/**
	 * Whole reply body, its lines joined without line breaks, passed from the background thread to
	 * onPostExecute.
	 */
	public String partialJSONResponse = null;
	
	/**
	 * 0 matches no request code, so a task started without a make...Request method gets no result
	 * callback.
	 */
	public int typeOfRequest = 0;
	
	public void makeListProductsModifiedSinceRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_LIST_PRODUCTS;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeListProductsDeletedSinceRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_LIST_DELETED_PRODUCTS;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeStoreContactDetailsRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_STORE_CONTACT_DETAILS;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeGetProductInformationRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_GET_PRODUCT_INFO;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeListIndustriesModifiedSinceRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_LIST_INDUSTRIES;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeListIndustriesDeletedSinceRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_LIST_DELETED_INDUSTRIES;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeGetIndustryInformationRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_GET_INDUSTRY_INFO;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeListVideosDeletedSinceRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_LIST_DELETED_VIDEOS;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeListVideosModifiedSinceRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_LIST_VIDEOS;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeGetVideoInformationRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_GET_VIDEO_INFO;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	public void makeGetServerTimeWebServiceRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {
		this.typeOfRequest = WS_GET_SERVER_TIME;
		makeWebServiceRequest(argRequestURL,argJsonContents,argWithCallbackDelegate);
	}
	
	/**
	 * The trimming loop only shapes the logged copy; argJsonContents is sent unchanged. For
	 * example, a body ending in a brace and a newline is logged without the newline, and a body
	 * with no closing brace is logged as empty.
	 */
	public void makeWebServiceRequest(String argRequestURL,String argJsonContents,RJDMWebServiceRequester argWithCallbackDelegate) {		
		// Trim trailing characters after the closing brace for logging
		String jsonString = argJsonContents;
		if (jsonString.length() >= 2) {
			while (jsonString.length() > 0 && jsonString.endsWith("}") == false) {
				jsonString = jsonString.substring(0,(jsonString.length() - 1));
			}
		}
		Log.d("RJDMWebServices", "Sending: "+jsonString);
		
		// execute must be called on the UI thread and only once per instance; a second call throws
		// IllegalStateException.
		execute(argWithCallbackDelegate,argRequestURL,argJsonContents);
	}
	
	/**
	 * Drops the delegate, reply and connection references; with delegateObject null, onPostExecute
	 * makes no callback.
	 */
	public void finishRequest() {
		this.delegateObject = null;
		this.partialJSONResponse = null;
		this.connectionObject = null;
	}

	@Override
	protected String doInBackground(Object... params) {
		// Parameter order is fixed by makeWebServiceRequest: delegate, URL, JSON body.
		this.delegateObject = (RJDMWebServiceRequester) params[0];
		String remoteFilePath = (String) params[1];
		String jsonContents = (String) params[2];
		
		try {
            URL url = new URL(remoteFilePath);
            this.connectionObject = url.openConnection();
            this.connectionObject.setDoOutput(true);
            
            // Send Json Here
            this.connectionObject.connect();
            // The body is written and closed before the reply is read, because the reply is only
            // read from the input stream.
            OutputStreamWriter out = new OutputStreamWriter(this.connectionObject.getOutputStream());
            out.write(jsonContents);
            out.close();
            
            // Read the response
            BufferedReader in = new BufferedReader(new InputStreamReader(this.connectionObject.getInputStream()));
            StringBuilder decodedString = new StringBuilder();
            String oneLine;
            // readLine strips line terminators, which is harmless for JSON since line breaks are
            // only whitespace there.
            while ((oneLine = in.readLine()) != null) {
            	decodedString.append(oneLine);
            }
            in.close();
            this.partialJSONResponse = decodedString.toString();
        } catch (Exception e) {
        	// On failure the error is reported from the background thread, and finishRequest nulls
        	// the delegate so onPostExecute does not report the same request twice.
        	Log.e("RJDMWebServices.doInBackground", "Remote file: "+remoteFilePath+", Exception = "+e.getMessage());
        	delegateObject.errorCallback(e.getMessage());
        	finishRequest();
        }
        // The result travels in partialJSONResponse rather than the return value, so onPostExecute
        // ignores its argument.
        return null;
	}
	
	protected void onProgressUpdate(String... progress) {}
	
	@Override
	protected void onPostExecute(String file_url) {
		// A null delegate means the request already failed and was reported in doInBackground.
		if (this.delegateObject != null) {
			JSONObject encodedJSON = null;
			try {
				// Throws if the reply is not a JSON object; that is reported once through
				// errorCallback and processing stops.
				encodedJSON = new JSONObject(this.partialJSONResponse);
			} catch (Exception e) {
				this.delegateObject.errorCallback("onPostExecute: "+e.getMessage());
				finishRequest();
				return;
			}
			
			// Calls exactly one callback for a known request code; an unknown code calls none, but
			// state is still cleared below.
			if (this.typeOfRequest == WS_GET_SERVER_TIME) {
				delegateObject.getCurrentServerTimeCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_LIST_PRODUCTS) {
				delegateObject.getListProductsModifiedSinceCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_LIST_DELETED_PRODUCTS) {
				delegateObject.getListProductsDeletedSinceCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_GET_PRODUCT_INFO) {
				delegateObject.getProductInfoCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_LIST_INDUSTRIES) {
				delegateObject.getListIndustriesModifiedSinceCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_LIST_DELETED_INDUSTRIES) {
				delegateObject.getListIndustriesDeletedSinceCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_GET_INDUSTRY_INFO) {
				delegateObject.getIndustryInfoCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_LIST_VIDEOS) {
				delegateObject.getListVideosModifiedSinceCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_LIST_DELETED_VIDEOS) {
				delegateObject.getListVideosDeletedSinceCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_GET_VIDEO_INFO) {
				delegateObject.getVideoInfoCallback(encodedJSON);
			}
			else if (this.typeOfRequest == WS_STORE_CONTACT_DETAILS) {
				delegateObject.getStoreContactDetailsCallback(encodedJSON);
			}
		}
		
		// Clears the references whether or not a callback ran.
		finishRequest();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}	
}
