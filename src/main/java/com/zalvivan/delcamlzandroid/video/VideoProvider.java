/*
 * Content provider that hands the player a read-only descriptor for a local video file. Only
 * openFile and getType do work; query, insert, delete and update return null or 0. The file path
 * is the URI's last segment, so a caller must encode the whole absolute path, slashes included, as
 * one segment after CONTENT_URI_BASE.
 */
package com.zalvivan.delcamlzandroid.video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves a downloaded video to the player. The URI is CONTENT_URI_BASE followed by the local
 * file's path, encoded as one segment.
 */
public class VideoProvider extends ContentProvider {

	public static final String AUTHORITY = "com.zalvivan.delcamlzandroid.video";
	public static final String CONTENT_URI_BASE = "content://" + AUTHORITY + "/";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// getLastPathSegment decodes the segment, so %2Fdata%2Fclip.mp4 becomes /data/clip.mp4.
		// The requested mode is ignored, and the file is always opened read-only.
		File videoFile = new File(uri.getLastPathSegment());
		return ParcelFileDescriptor.open(videoFile, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports video/mp4, whatever file it names.
		return "video/mp4";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
