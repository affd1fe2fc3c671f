package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker (the analytics service is not had here): it takes the
 * hits and keeps them in memory, and sends nothing anywhere.
 */
public class Tracker {

	private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public void send(Map<String, String> hit) {
		hits.add(hit);
	}
}
