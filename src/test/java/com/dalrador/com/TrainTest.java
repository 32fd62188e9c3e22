/*
 * Train tab tests: the station list and its reloads, a station's next arrivals with each time in a
 * coloured span, today's full timetable picked from the display spinner, and N/A for slots with no
 * train left. The expected times come from the site clock that setSiteClock fixes.
 */
package com.dalrador.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class TrainTest extends TransitTestBase {

	/**
	 * Span colours that the assertions expect, compared with each ForegroundColorSpan's colour.
	 */
	static final int GREEN = 0xFF0E7100;
	static final int ORANGE = 0xFFC88901;

	@Test
	public void listsTheStationsAndReloadsThemFromTheMenuAndBySwiping() {
		start();
		TrainActivity train = screen(TrainActivityGroup.group, "TrainActivity");
		ListView list = train.findViewById(R.id.BusRoutes);
		// The site serves seven stations, and row 5 is GOV.
		assertEquals(7, list.getAdapter().getCount());
		assertRow(list, 5, "GOV", "Government Center");

		assertReloadsTheList(train);
	}

	@Test
	public void showsTheArrivalsAndTodaysTimetableOfATappedStation() {
		start();
		TrainScheduleActivity schedule = openStation(5);
		assertSame(TrainActivityGroup.group, schedule.getParent());
		assertEquals("GOV", text(schedule, R.id.textViewStationNumber));
		assertEquals("Government Center", text(schedule, R.id.textViewStationDescrip));

		// At 10:00 southbound trains pass at 5:10 + 15k, northbound at 5:20 + 15k, Palmetto first.
		assertTimes(schedule, R.id.textViewSouthBoundTimes, "10:10 AM\n10:25 AM\n10:40 AM", GREEN, ORANGE, GREEN);
		assertTimes(schedule, R.id.textViewNorthBoundTimes, "10:05 AM\n10:20 AM\n10:35 AM", ORANGE, GREEN, ORANGE);
		// The tab lays the times out below the station, where they show.
		assertTrue(schedule.findViewById(R.id.textViewSouthBoundTimes).getGlobalVisibleRect(new Rect()));

		// The popup's reload asks again.
		setSiteClock(10, 30);
		click(schedule.findViewById(R.id.contextMenuButtonTrainSchedule));
		choose(ShadowPopupMenu.getLatestPopupMenu(), R.id.reloadActivity2);
		// At 10:30, the next northbound trains are 5:20 + 15k: 10:35, 10:50 and 11:05.
		assertTimes(schedule, R.id.textViewNorthBoundTimes, "10:35 AM\n10:50 AM\n11:05 AM", ORANGE, GREEN, ORANGE);

		((Spinner) schedule.findViewById(R.id.spinnerDisplayTimes)).setSelection(1);
		settle();
		// The display spinner's index is stored as text in App.trainTypeSchedule.
		assertEquals("1", App.trainTypeSchedule);
		String south = text(schedule, R.id.textViewSouthBoundTimes);
		String north = text(schedule, R.id.textViewNorthBoundTimes);
		// Southbound trains from 5:10 every 15 minutes give 75 lines, the last at 5:10 + 74 × 15
		// minutes = 11:40 PM.
		assertEquals(75, south.split("\n").length);
		assertEquals("5:10 AM\n5:25 AM", south.substring(0, 15));
		// In the timetable, the northbound colours start with green.
		assertTimes(schedule, R.id.textViewNorthBoundTimes, north, GREEN, ORANGE, GREEN);
		assertEquals("5:20 AM\n5:35 AM", north.substring(0, 15));

		// The options menu's reload keeps today's timetable.
		shadowOf(schedule).clickMenuItem(R.id.reloadActivity);
		settle();
		// The menu's reload keeps today's timetable; it does not switch back to next arrivals.
		assertEquals(south, text(schedule, R.id.textViewSouthBoundTimes));
		assertEquals("1", App.trainTypeSchedule);

		click(schedule.findViewById(R.id.textViewStationNumber));
		assertSame(screen(TrainActivityGroup.group, "TrainActivity"), current(TrainActivityGroup.group));
	}

	@Test
	public void showsNotAvailableForSlotsWithNoTrainLeftToday() {
		setSiteClock(23, 50);
		start();
		TrainScheduleActivity schedule = openStation(5);

		// At 23:50, the last southbound train (11:40 PM) has gone, while the northbound 5:20 + 74
		// × 15 = 11:50 PM is still due, so only its first slot has a time.
		assertEquals("N/A\nN/A\nN/A", trimmedLines(text(schedule, R.id.textViewSouthBoundTimes)));
		assertEquals("11:50 PM\nN/A\nN/A", trimmedLines(text(schedule, R.id.textViewNorthBoundTimes)));
	}

	static String trimmedLines(String text) {
		// Removes the spaces around each line break and at the ends, so padding in the view does
		// not affect the comparison.
		return text.replaceAll(" *\n *", "\n").trim();
	}

	/** The text starts with the given lines, its first spans painted in the given colours. */
	static void assertTimes(TrainScheduleActivity schedule, int id, String lines, int... colours) {
		CharSequence text = ((TextView) schedule.findViewById(id)).getText();
		assertEquals(lines, text.toString());
		// Each given colour is checked against the span at the same index.
		ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
		for (int i = 0; i < colours.length; i++) {
			assertEquals(colours[i], spans[i].getForegroundColor());
		}
	}
}
