/*
 * Captures the application context and a Tracker at start so that static code can reach them. If
 * the system property named by CONTENT_SERVER_PROPERTY is set, it then rewrites every public
 * static WS_URL_ field of RJDMDelcamModel to point at that base. getContext returns null until
 * onCreate has run.
 */
package com.zalvivan.delcamlzandroid;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;

import java.lang.reflect.Field;

/**
 * The application: holds the context that the model and the views reach statically, and the
 * analytics tracker that RJDMUtils.sendGAEvent sends to.
 */
public class DelcamLZApplication extends Application {

	/**
	 * Names a content server, such as "http://127.0.0.1:8080/horizon". When it is set, every
	 * RJDMDelcamModel.WS_URL_* goes to that server under the same endpoint name.
	 */
	public static String CONTENT_SERVER_PROPERTY = "delcamlz.contentserver";

	private static Context context = null;
	public static Tracker tracker = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		tracker = new Tracker();
		pointWebServicesAt(System.getProperty(CONTENT_SERVER_PROPERTY));
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Keeps only the last path segment of each URL, slash included: a field ending in /endpoint
	 * becomes argServerBase + /endpoint. A null base means the property is unset, and the model's
	 * URLs stay as they are.
	 */
	private static void pointWebServicesAt(String argServerBase) {
		if (argServerBase == null) {
			return;
		}
		try {
			// getFields lists only public fields, so a non-public WS_URL_ field is left unchanged.
			for (Field oneField : RJDMDelcamModel.class.getFields()) {
				if (oneField.getName().startsWith("WS_URL_")) {
					String url = (String) oneField.get(null);
					oneField.set(null, argServerBase + url.substring(url.lastIndexOf('/')));
				}
			}
		} catch (IllegalAccessException e) {
			// A field that cannot be set, such as a final one, becomes an unchecked exception that
			// stops the application from starting.
			throw new IllegalStateException(e);
		}
	}
}
