package com.zalvivan.delcamlzandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivan.delcamlzandroid.modelobjects.RJDMDelcamModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	private ActivityController<MainActivity> controller;

	@Before
	public void freshModel() {
		RJDMDelcamModel.setMainManager(null);
	}

	@After
	public void pause() {
		if (controller != null) controller.pause();
	}

	@Test
	public void startShowsTheMainScreen() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("What's New", ((TextView) activity.findViewById(R.id.tutorials_button_textview)).getText().toString());
		assertEquals("Filter: None", ((TextView) activity.findViewById(R.id.filtertextview)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.closefilterbutton).getVisibility());
		assertEquals(0, ((ListView) activity.findViewById(R.id.productlistview)).getCount());
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.pagerindicator).isShown());
	}
}
