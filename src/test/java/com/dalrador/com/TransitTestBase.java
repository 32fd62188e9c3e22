/*
 * Shared test harness. The transit site starts once per class on the port named by http.proxyPort.
 * Before each test the site clock is reset to 10:00 and AsyncTask work goes to a
 * PausedExecutorService, so background loads run only when settle or a test runs them. servePages
 * points the proxy port at a local HttpServer, and the @After method restores the port and stops
 * that server. The helpers start the app, find screens in the tab groups, tap and pick items, and
 * settle after each step.
 */
package com.dalrador.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import site.TransitSite;

/**
 * Runs the app from its start against the transit site's stand-in, on the port that the JVM's
 * proxy settings name, with the site's clock at 10:00 today unless a test moves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TransitTestBase {

	/**
	 * Read once when the class loads, and kept so the port can be restored after servePages
	 * changes it.
	 */
	static final String SITE_PORT = System.getProperty("http.proxyPort");

	static TransitSite site;

	/**
	 * A new executor for each test, set up in holdBackgroundWork.
	 */
	PausedExecutorService background;

	HttpServer pageServer;

	@BeforeClass
	public static void startSite() throws IOException {
		site = new TransitSite(TransitSite.DATA);
		site.start(Integer.parseInt(SITE_PORT));
	}

	@After
	public void backToTheSite() {
		// Restoring the port sends the next test's requests back to the site.
		System.setProperty("http.proxyPort", SITE_PORT);
		if (pageServer != null) {
			pageServer.stop(0);
		}
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
	}

	@Before
	public void holdBackgroundWork() {
		setSiteClock(10, 0);
		background = new PausedExecutorService();
		// From here on, every AsyncTask queues on this executor instead of running at once.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	static void setSiteClock(int hour, int minute) {
		ZoneId zone = ZoneId.systemDefault();
		// Fixes the site clock at the given time on today's date, in the system's default zone.
		site.clock = Clock.fixed(LocalDate.now(zone).atTime(hour, minute).atZone(zone).toInstant(), zone);
	}

	/**
	 * From now on the app's requests reach a server of the test's own instead of the site: a page
	 * whose address holds one of the keys gets that key's body, any other a 404.
	 */
	void servePages(Map<String, String> bodies) throws IOException {
		// Binding to port 0 lets the system pick a free port, on loopback only.
		pageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pageServer.createContext("/", exchange -> {
			// The body comes from the first entry whose key appears in the request URI.
			String body = bodies.entrySet().stream().filter(page -> exchange.getRequestURI().toString().contains(page.getKey()))
					.map(Map.Entry::getValue).findFirst().orElse(null);
			byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
			// With no match the status is 404, and the page body then reads "null".
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		pageServer.start();
		// The port is read after the server starts, once one has been assigned.
		System.setProperty("http.proxyPort", String.valueOf(pageServer.getAddress().getPort()));
	}

	/**
	 * setup runs the activity through its start-up steps; settle then finishes the tabs' first
	 * loads.
	 */
	MiamiTransitActivity start() {
		MiamiTransitActivity activity = Robolectric.buildActivity(MiamiTransitActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Runs the screens' background loads and what they hand back to the main thread, until none is left. */
	void settle() {
		// Loops because work handed back to the main thread can queue new background tasks, such
		// as a day's load starting the stop list. At least one idle pass always runs.
		do {
			background.runAll();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (background.hasQueuedTasks());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T screen(ActivityGroup group, String id) {
		// Unchecked cast to the caller's type; an unknown id gives null.
		return (T) group.getLocalActivityManager().getActivity(id);
	}

	static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	void click(View view) {
		view.performClick();
		settle();
	}

	/** Taps a station of the Train tab's list, which opens its arrivals. */
	TrainScheduleActivity openStation(int position) {
		ListView list = screen(TrainActivityGroup.group, "TrainActivity").findViewById(R.id.BusRoutes);
		shadowOf(list).performItemClick(position);
		settle();
		TrainScheduleActivity schedule = screen(TrainActivityGroup.group, "TrainScheduleActivity");
		assertSame(schedule, current(TrainActivityGroup.group));
		return schedule;
	}

	/** Taps a route of the Bus tab's list with two directions, and picks one of them. */
	BusScheduleActivity openRoute(int position, int direction) {
		ListView list = screen(BusActivityGroup.group, "BusActivity").findViewById(R.id.BusRoutes);
		shadowOf(list).performItemClick(position);
		settle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Only a route with these two directions can be opened this way.
		assertEquals("Pick a direction", dialog.getTitle().toString());
		assertArrayEquals(new Object[] {"Eastbound", "Westbound"}, dialog.getItems());
		dialog.clickOnItem(direction);
		settle();
		BusScheduleActivity schedule = screen(BusActivityGroup.group, "BusScheduleActivity");
		assertSame(schedule, current(BusActivityGroup.group));
		assertSame(BusActivityGroup.group, schedule.getParent());
		return schedule;
	}

	void chooseStop(BusScheduleActivity schedule, int position) {
		((Spinner) schedule.findViewById(R.id.spinnerBusStop)).setSelection(position);
		settle();
	}

	void choose(PopupMenu popup, int item) {
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		settle();
	}

	/** The screen's list loads again from the options menu, and again by a swipe down. */
	void assertReloadsTheList(Activity screen) {
		ListView list = screen.findViewById(R.id.BusRoutes);
		// The row count is kept to check the swipe reload against it.
		int rows = list.getAdapter().getCount();
		ListAdapter before = list.getAdapter();
		shadowOf(screen).clickMenuItem(R.id.reloadActivity);
		settle();
		assertNotSame(before, list.getAdapter());

		before = list.getAdapter();
		SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshRoutes);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		settle();
		assertNotSame(before, list.getAdapter());
		assertEquals(rows, list.getAdapter().getCount());
	}

	static void assertRow(ListView list, int position, String number, String name) {
		// Each row is a map keyed by routeNumber and routeDescrip.
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(position);
		assertEquals(number, row.get("routeNumber"));
		assertEquals(name, row.get("routeDescrip"));
	}
}
