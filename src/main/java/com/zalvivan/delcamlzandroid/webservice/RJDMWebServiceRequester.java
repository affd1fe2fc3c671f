/*
 * Receives the results of RJDMWebServices requests: one callback per request type, each given the
 * reply parsed as a top-level JSONObject, plus errorCallback when a request fails.
 */
package com.zalvivan.delcamlzandroid.webservice;

import org.json.JSONObject;

public interface RJDMWebServiceRequester {
	void getCurrentServerTimeCallback(JSONObject jsonObject);
	void getListProductsModifiedSinceCallback(JSONObject jsonObject);
	void getListProductsDeletedSinceCallback(JSONObject jsonObject);
	void getProductInfoCallback(JSONObject jsonObject);
	
	void getListIndustriesModifiedSinceCallback(JSONObject jsonObject);
	void getListIndustriesDeletedSinceCallback(JSONObject jsonObject);
	void getIndustryInfoCallback(JSONObject jsonObject);
	
	void getListVideosModifiedSinceCallback(JSONObject jsonObject);
	void getListVideosDeletedSinceCallback(JSONObject jsonObject);
	void getVideoInfoCallback(JSONObject jsonObject);
	
	void getStoreContactDetailsCallback(JSONObject jsonObject);
	
	/**
	 * Gets the exception message; for a network failure it runs on the background thread, for a
	 * JSON parse failure on the UI thread.
	 */
	void errorCallback(String message);
}
