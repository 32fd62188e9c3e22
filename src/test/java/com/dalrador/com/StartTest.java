package com.dalrador.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void opensTheThreeTabsWithTrainShowing() {
		MiamiTransitActivity activity = Robolectric.buildActivity(MiamiTransitActivity.class).setup().get();

		assertEquals(3, activity.getTabWidget().getTabCount());
		assertEquals("Train", MiamiTransitActivity.tabHost.getCurrentTabTag());
		assertSame(TrainActivityGroup.group, activity.getLocalActivityManager().getActivity("Train"));
		Activity train = TrainActivityGroup.group.getLocalActivityManager().getActivity("TrainActivity");
		assertSame(TrainActivityGroup.group, train.getParent());
	}
}
