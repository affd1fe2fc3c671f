/*
 * Holds one queued web-service request: a type code, optional long and string parameters and a
 * list of video ids.
 */
package com.zalvivan.delcamlzandroid.webservice;

import java.util.List;

public class RJDMWebServiceRequestQueueObject {
	public int typeOfRequest;

	public static int MAX_VIDEOS_DOWNLOADING_AT_ONCE = 20;
	
	// These store optional parameters
	public long longParam;
	public String stringParam;
	public List<String> videoIdArray;
}
