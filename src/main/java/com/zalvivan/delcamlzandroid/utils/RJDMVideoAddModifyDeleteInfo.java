/*
 * Serializable record of a video list update: a kind code (add, modify or delete) and the index it
 * applies to.
 */
package com.zalvivan.delcamlzandroid.utils;

import java.io.Serializable;

public class RJDMVideoAddModifyDeleteInfo implements Serializable {
	
	public static int VIDEO_UPDATE_TYPE_ADD = 1;
	public static int VIDEO_UPDATE_TYPE_MODIFY = 2;
	public static int VIDEO_UPDATE_TYPE_DELETE = 3;
	
	public int screenUpdateType;
	public int updateIndex;
}
