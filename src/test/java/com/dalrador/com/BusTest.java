/*
 * Drives the Bus tab end to end through TransitTestBase: each test starts the app, taps a route in
 * BusActivity's list, answers the direction dialog when one appears, and then works the
 * BusScheduleActivity's day and stop spinners, popup and options menu. Checks read the route
 * list's row maps, the schedule's text views and the spinners' adapter items, always after settle
 * has run the background loads and what they hand back to the main thread. Two tests swap the site
 * for servePages, so that missing or unusual pages can be served, and then check how the screens
 * react to them.
 */
package com.dalrador.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class BusTest extends TransitTestBase {

	@Test
	public void listsTheRoutesAndReloadsThemFromTheMenuAndBySwiping() {
		start();
		BusActivity bus = screen(BusActivityGroup.group, "BusActivity");
		ListView list = bus.findViewById(R.id.BusRoutes);
		// The site serves two bus routes; the count is checked before rows are read by position.
		assertEquals(2, list.getAdapter().getCount());
		// "11 Flagler Street" splits at its first space; a number alone is named after itself.
		assertRow(list, 0, "11", "Flagler Street");
		assertRow(list, 1, "500", "Route 500");

		// Both the options menu and the swipe must build a new adapter holding the same number of
		// rows.
		assertReloadsTheList(bus);
	}

	@Test
	public void asksForADirectionOnlyWhenTheRouteHasTwo() {
		start();
		// Route 0 is 11, which offers Eastbound and Westbound; direction index 1 picks Westbound.
		BusScheduleActivity schedule = openRoute(0, 1);
		assertEquals(" 11 ", text(schedule, R.id.textViewRouteNumber));
		assertEquals("Flagler Street", text(schedule, R.id.textViewRouteDescrip));
		assertEquals("Westbound", text(schedule, R.id.textViewBusDirection));

		// Tapping the route number goes back to the route list. Picking route 500 then reuses the
		// same schedule screen rather than starting another, which is why assertSame holds.
		click(schedule.findViewById(R.id.textViewRouteNumber));
		ListView list = screen(BusActivityGroup.group, "BusActivity").findViewById(R.id.BusRoutes);
		// Route 500 has one direction, so no dialog comes up and the schedule opens straight on
		// Northbound.
		shadowOf(list).performItemClick(1);
		settle();
		assertSame(schedule, current(BusActivityGroup.group));
		assertEquals("500", text(schedule, R.id.textViewRouteNumber));
		assertEquals("Northbound", text(schedule, R.id.textViewBusDirection));
		assertEquals("Dadeland North", stops(schedule)[1]);
	}

	@Test
	public void offersEveryDirectionAndStaysOnTheRoutesWhenAPageFails() throws IOException {
		start();
		BusActivity bus = screen(BusActivityGroup.group, "BusActivity");
		ListView list = bus.findViewById(R.id.BusRoutes);
		Map<String, String> pages = new HashMap<>();
		// From here on, every request reaches the test's server. With the map still empty, each
		// page answers 404.
		servePages(pages);

		// Neither the days nor, next, the directions arrive: the wait ends on the route list.
		shadowOf(list).performItemClick(0);
		settle();
		assertFalse(bus.dialog.isShowing());
		// The days page now answers with one day, but the directions page still returns 404, so
		// the load stops a second time and the dialog stays closed.
		pages.put("route_service_select", "<a class=\"ListLink\">Weekday</a>");
		shadowOf(list).performItemClick(0);
		settle();
		assertFalse(bus.dialog.isShowing());
		assertSame(bus, current(BusActivityGroup.group));

		// With three directions served, the dialog lists all of them, not just two; item 2 picks
		// Loop.
		pages.put("route_direction_select", "<a class=\"ListLink\">Northbound</a><a class=\"ListLink\">Southbound</a>"
				+ "<a class=\"ListLink\">Loop</a>");
		shadowOf(list).performItemClick(0);
		settle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new Object[] {"Northbound", "Southbound", "Loop"}, dialog.getItems());
		dialog.clickOnItem(2);
		settle();
		assertEquals("Loop", text(current(BusActivityGroup.group), R.id.textViewBusDirection));
	}

	@Test
	public void showsAStopsTimesForTheChosenDay() {
		start();
		BusScheduleActivity schedule = openRoute(0, 0);
		// The stop spinner starts with a prompt row at index 0, so index 2 is 57 Av.
		assertArrayEquals(new Object[] {"Weekday", "Saturday", "Sunday"}, items(schedule.findViewById(R.id.spinnerBusDayOfTheWeek)));
		assertArrayEquals(new Object[] {"Pick a bus stop", "Flagler St at 107 Av", "Flagler St at 57 Av", "Flagler St at 27 Av",
				"Government Center"}, stops(schedule));

		// Weekday trips leave the first stop every 20 minutes from 5:00 to 23:00; 57 Av is 12 minutes on.
		chooseStop(schedule, 2);
		// Trips every 20 minutes from 5:00 to 23:00 make 18 × 3 + 1 = 55. The first is 5:00 + 12 =
		// 5:12 AM and the last 23:00 + 12 = 11:12 PM, and the text ends with a line break.
		String times = text(schedule, R.id.textViewBusTimes);
		assertEquals(55, times.split("\n").length);
		assertEquals("5:12 AM\n5:32 AM", times.substring(0, 15));
		assertEquals("11:12 PM\n", times.substring(times.length() - 9));

		((Spinner) schedule.findViewById(R.id.spinnerBusDayOfTheWeek)).setSelection(1);
		settle();
		assertEquals("Saturday", App.busRouteDayOfTheWeek);
		assertEquals(0, ((Spinner) schedule.findViewById(R.id.spinnerBusStop)).getSelectedItemPosition());
		assertEquals("No stop is selected...", text(schedule, R.id.textViewBusTimes));
		chooseStop(schedule, 2);
		// On Saturday the first trip reaches 57 Av at 6:12 and the next at 6:42, 30 minutes apart.
		assertEquals("6:12 AM\n6:42 AM", text(schedule, R.id.textViewBusTimes).substring(0, 15));

		// Reload from the popup and from the options menu fetch the times again.
		schedule.textViewBusTimes.setText("");
		click(schedule.findViewById(R.id.contextMenuButtonBusSchedule));
		choose(ShadowPopupMenu.getLatestPopupMenu(), R.id.reloadActivity2);
		assertEquals("6:12 AM\n6:42 AM", text(schedule, R.id.textViewBusTimes).substring(0, 15));
		schedule.textViewBusTimes.setText("");
		shadowOf(schedule).clickMenuItem(R.id.reloadActivity);
		settle();
		assertEquals("6:12 AM\n6:42 AM", text(schedule, R.id.textViewBusTimes).substring(0, 15));

		// Tapping the route number makes the route list the tab's current screen again.
		click(schedule.findViewById(R.id.textViewRouteNumber));
		assertSame(screen(BusActivityGroup.group, "BusActivity"), current(BusActivityGroup.group));
	}

	@Test
	public void aStopGetsOnlyItsOwnTimes() throws IOException {
		start();
		BusScheduleActivity schedule = openRoute(0, 0);
		Spinner stops = schedule.findViewById(R.id.spinnerBusStop);
		chooseStop(schedule, 2);

		// Another day's stops reach the stop spinner's list on the main thread, not while they load.
		((Spinner) schedule.findViewById(R.id.spinnerBusDayOfTheWeek)).setSelection(1);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		background.runAll();
		assertEquals(1, stops.getAdapter().getCount());
		settle();
		assertEquals(5, stops.getAdapter().getCount());

		// An entry whose link names no stop is left out.
		servePages(Map.of("route_stop_select", "<div class=\"listBig\"><a href=\"#\">Detour</a></div>"
				+ "<div class=\"listBig\"><a href=\"metrobus_schedule.asp?stopID=7\">Main St</a></div>"));
		click(schedule.findViewById(R.id.contextMenuButtonBusSchedule));
		choose(ShadowPopupMenu.getLatestPopupMenu(), R.id.reloadActivity2);
		assertArrayEquals(new Object[] {"Pick a bus stop", "Main St"}, stops(schedule));

		// Its times don't arrive: the last stop's don't show in their place, and it can't be added.
		chooseStop(schedule, 1);
		assertEquals("", text(schedule, R.id.textViewBusTimes));
		click(schedule.findViewById(R.id.contextMenuButtonBusSchedule));
		assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.addFavorites2).isVisible());
	}

	/**
	 * Returns the stop spinner's entries in order, prompt row included.
	 */
	static Object[] stops(BusScheduleActivity schedule) {
		return items(schedule.findViewById(R.id.spinnerBusStop));
	}

	/**
	 * Copies the adapter's entries in order so a spinner's content can be compared with
	 * assertArrayEquals; an empty adapter gives an empty array.
	 */
	static Object[] items(Spinner spinner) {
		Adapter adapter = spinner.getAdapter();
		Object[] items = new Object[adapter.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = adapter.getItem(i);
		}
		return items;
	}
}
