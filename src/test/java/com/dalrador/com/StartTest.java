/*
 * Checks the launch. MiamiTransitActivity builds three tabs with Train showing, and each tab's
 * local activity is the group that registered itself in its static field. Each group starts its
 * first screen with the group as parent, and the train screen's window fills the group's content
 * frame.
 */
package com.dalrador.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;

public class StartTest extends TransitTestBase {

	@Test
	public void opensTheThreeTabsWithTrainShowing() {
		MiamiTransitActivity activity = start();

		assertEquals(3, activity.getTabWidget().getTabCount());
		assertEquals("Train", MiamiTransitActivity.tabHost.getCurrentTabTag());
		// Each tab tag maps to that group's instance in the top activity's LocalActivityManager.
		assertSame(TrainActivityGroup.group, activity.getLocalActivityManager().getActivity("Train"));
		assertSame(BusActivityGroup.group, activity.getLocalActivityManager().getActivity("Bus"));
		assertSame(FavoritesActivityGroup.group, activity.getLocalActivityManager().getActivity("Favorites"));

		Activity train = screen(TrainActivityGroup.group, "TrainActivity");
		assertSame(train, current(TrainActivityGroup.group));
		assertSame(TrainActivityGroup.group, train.getParent());
		ViewGroup content = TrainActivityGroup.group.findViewById(android.R.id.content);
		// replaceView put the screen's decor view into the group's content frame as its first
		// child.
		assertSame(train.getWindow().getDecorView(), content.getChildAt(0));
		assertSame(BusActivityGroup.group, screen(BusActivityGroup.group, "BusActivity").getParent());
		assertSame(FavoritesActivityGroup.group, screen(FavoritesActivityGroup.group, "FavoritesActivity").getParent());
	}
}
