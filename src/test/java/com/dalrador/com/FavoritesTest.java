/*
 * Checks the Favorites tab together with the other tabs. Favorites are added from the train and
 * bus schedule screens through the popup or the options menu. The FavoritesActivity's expandable
 * list is then read through its groupData and childData, tapped to reopen a favorite in its own
 * tab, and long-pressed to delete one. Groups are named by service, with Bus before Train, and the
 * favorites screen refreshes after an add without a reload. The helpers turn a group and child
 * index into a flat list position by expanding the group first.
 */
package com.dalrador.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends TransitTestBase {

	@Test
	public void addsATrainAndABusScheduleAndTheListReloadsByItself() {
		start();
		FavoritesActivity favorites = screen(FavoritesActivityGroup.group, "FavoritesActivity");
		// With nothing stored, the empty-list notice shows; it hides once a favorite exists.
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.TextViewFavoritesEmpty).getVisibility());

		TrainScheduleActivity train = openStation(5);
		click(train.findViewById(R.id.contextMenuButtonTrainSchedule));
		// The favorites screen is not reloaded here: it takes the new row by itself.
		choose(ShadowPopupMenu.getLatestPopupMenu(), R.id.addFavorites2);
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, favorites.findViewById(R.id.TextViewFavoritesEmpty).getVisibility());
		assertEquals("Train", group(favorites, 0));
		// Station 5 is GOV; with the display spinner left on its first entry, the favorite is
		// described as next arrivals.
		assertChild(favorites, 0, 0, "GOV - Government Center", "Next trains arriving");

		addBusStop(openRoute(0, 1));
		// Once a bus favorite exists, Bus becomes group 0 and Train moves to group 1.
		assertEquals("Bus", group(favorites, 0));
		assertChild(favorites, 0, 0, "11 - Flagler Street", "Stop: Flagler St at 57 Av \nDirection: Westbound\nDay: Saturday");
		assertEquals("Train", group(favorites, 1));
	}

	@Test
	public void keepsOneGroupOpenAndReloadsFromTheMenu() {
		start();
		addBusStop(openRoute(0, 1));
		TrainScheduleActivity train = openStation(0);
		((Spinner) train.findViewById(R.id.spinnerDisplayTimes)).setSelection(1);
		settle();
		shadowOf(train).clickMenuItem(R.id.addFavorites);
		settle();

		FavoritesActivity favorites = screen(FavoritesActivityGroup.group, "FavoritesActivity");
		assertChild(favorites, 1, 0, "DLS - Dadeland South", "Today's schedule");
		ExpandableListView list = favorites.findViewById(R.id.expandableListViewFavorites);
		// Expanding group 1 closes group 0: the list keeps at most one group open.
		list.expandGroup(0);
		list.expandGroup(1);
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));

		ExpandableListAdapter before = list.getExpandableListAdapter();
		shadowOf(favorites).clickMenuItem(R.id.reloadActivity);
		// A second reload before the first has loaded takes its place.
		shadowOf(favorites).clickMenuItem(R.id.reloadActivity);
		// Only one reload's result is left: a new adapter with both groups, and group 1 still
		// open.
		settle();
		assertNotSame(before, list.getExpandableListAdapter());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(1));
	}

	@Test
	public void opensAFavoriteInItsTab() {
		start();
		BusScheduleActivity bus = openRoute(0, 1);
		addBusStop(bus);
		TrainScheduleActivity train = openStation(5);
		((Spinner) train.findViewById(R.id.spinnerDisplayTimes)).setSelection(1);
		settle();
		shadowOf(train).clickMenuItem(R.id.addFavorites);
		settle();
		// Both screens move on before the favorites are opened.
		((Spinner) train.findViewById(R.id.spinnerDisplayTimes)).setSelection(0);
		((Spinner) bus.findViewById(R.id.spinnerBusDayOfTheWeek)).setSelection(0);
		settle();
		// Tab index 2 is Favorites; opening a favorite has to move to tab 0 for a train and tab 1
		// for a bus.
		MiamiTransitActivity.tabHost.setCurrentTab(2);

		FavoritesActivity favorites = screen(FavoritesActivityGroup.group, "FavoritesActivity");
		openChild(favorites, 1, 0);
		// The train favorite restores the display choice it was saved with, today's schedule,
		// whose first southbound times are 5:10 and 5:25.
		assertEquals(0, MiamiTransitActivity.tabHost.getCurrentTab());
		assertSame(train, current(TrainActivityGroup.group));
		assertEquals("GOV", text(train, R.id.textViewStationNumber));
		assertEquals(1, ((Spinner) train.findViewById(R.id.spinnerDisplayTimes)).getSelectedItemPosition());
		assertEquals("5:10 AM\n5:25 AM", text(train, R.id.textViewSouthBoundTimes).substring(0, 15));

		openChild(favorites, 0, 0);
		assertEquals(1, MiamiTransitActivity.tabHost.getCurrentTab());
		assertSame(bus, current(BusActivityGroup.group));
		// The bus favorite restores its day and stop, although the spinners were moved to Weekday.
		assertEquals("Saturday", ((Spinner) bus.findViewById(R.id.spinnerBusDayOfTheWeek)).getSelectedItem());
		assertEquals("Flagler St at 57 Av", ((Spinner) bus.findViewById(R.id.spinnerBusStop)).getSelectedItem());
		// Westbound, 57 Av is 28 minutes from the first stop; Saturday trips start at 6:00.
		assertEquals("6:28 AM\n6:58 AM", text(bus, R.id.textViewBusTimes).substring(0, 15));
	}

	@Test
	public void opensABusFavoriteOverAnotherRoutesSchedule() {
		start();
		BusScheduleActivity bus = openRoute(0, 1);
		addBusStop(bus);
		click(bus.findViewById(R.id.textViewRouteNumber));
		shadowOf((ListView) screen(BusActivityGroup.group, "BusActivity").findViewById(R.id.BusRoutes)).performItemClick(1);
		settle();
		Spinner days = bus.findViewById(R.id.spinnerBusDayOfTheWeek);
		// Route 500 offers one day, so the shared schedule screen's day spinner holds a single
		// entry before the favorite opens.
		assertEquals(1, days.getAdapter().getCount());

		// The schedule lays out the last route's days before the favorite's arrive, and takes
		// those on the main thread.
		MiamiTransitActivity.tabHost.setCurrentTab(2);
		tapChild(screen(FavoritesActivityGroup.group, "FavoritesActivity"), 0, 0);
		// After one idle and one background run the spinner still shows route 500's day. Only
		// settle lets the main thread take route 11's days, then the saved day, stop and times.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		background.runAll();
		assertEquals(1, days.getAdapter().getCount());
		settle();
		assertEquals("Saturday", days.getSelectedItem());
		assertEquals("Flagler St at 57 Av", ((Spinner) bus.findViewById(R.id.spinnerBusStop)).getSelectedItem());
		assertEquals("6:28 AM\n6:58 AM", text(bus, R.id.textViewBusTimes).substring(0, 15));
	}

	@Test
	public void deletesAFavoriteOnlyOnceConfirmed() {
		start();
		addBusStop(openRoute(0, 1));
		FavoritesActivity favorites = screen(FavoritesActivityGroup.group, "FavoritesActivity");

		AlertDialog dialog = longPressChild(favorites, 0, 0);
		// The confirmation's message starts with the route and the stop.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Route: 11 - Flagler Street\nStop: Flagler St at 57 Av"));
		// The negative button only closes the dialog; the group remains.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(1, favorites.groupData.size());

		// The positive button deletes the favorite, shows a toast and brings the empty notice
		// back.
		longPressChild(favorites, 0, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Favorite deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favorites.groupData.size());
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.TextViewFavoritesEmpty).getVisibility());
	}

	/** Picks Saturday and the 57 Av stop, and adds them from the options menu. */
	void addBusStop(BusScheduleActivity bus) {
		((Spinner) bus.findViewById(R.id.spinnerBusDayOfTheWeek)).setSelection(1);
		// The day is settled before the stop is picked, because a day change resets the stop
		// spinner. Westbound, index 3 is Flagler St at 57 Av.
		settle();
		chooseStop(bus, 3);
		shadowOf(bus).clickMenuItem(R.id.addFavorites);
		settle();
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the group's service name from the row map's service key.
	 */
	static String group(FavoritesActivity favorites, int group) {
		return favorites.groupData.get(group).get("service");
	}

	static void assertChild(FavoritesActivity favorites, int group, int child, String route, String stop) {
		Map<String, String> row = favorites.childData.get(group).get(child);
		assertEquals(route, row.get("route"));
		assertEquals(stop, row.get("stop"));
	}

	/** Opens the group and gives the child's position in the list's flat rows. */
	static int childPosition(ExpandableListView list, int group, int child) {
		// A child has a flat row only while its group is open, so the group is expanded first; on
		// the favorites screen this closes any other open group.
		list.expandGroup(group);
		return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
	}

	void openChild(FavoritesActivity favorites, int group, int child) {
		tapChild(favorites, group, child);
		settle();
	}

	/** Taps the child, leaving what it starts to run. */
	static void tapChild(FavoritesActivity favorites, int group, int child) {
		ExpandableListView list = favorites.findViewById(R.id.expandableListViewFavorites);
		int position = childPosition(list, group, child);
		// Clicks with no view, passing the flat adapter's item id for that row.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	AlertDialog longPressChild(FavoritesActivity favorites, int group, int child) {
		ExpandableListView list = favorites.findViewById(R.id.expandableListViewFavorites);
		int position = childPosition(list, group, child);
		// Calls the long-click listener directly, since there is no view to press, then settles so
		// the dialog it opens is the latest one shown.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
		settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
