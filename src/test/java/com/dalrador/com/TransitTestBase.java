package com.dalrador.com;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import site.TransitSite;

/**
 * Runs the app from its start against the transit site's stand-in, on the port that the JVM's
 * proxy settings name, with the site's clock at 10:00 today unless a test moves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TransitTestBase {

	static TransitSite site;

	PausedExecutorService background;

	@BeforeClass
	public static void startSite() throws IOException {
		site = new TransitSite(TransitSite.DATA);
		site.start(Integer.getInteger("http.proxyPort"));
	}

	@AfterClass
	public static void stopSite() {
		site.stop();
	}

	@Before
	public void holdBackgroundWork() {
		setSiteClock(10, 0);
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	static void setSiteClock(int hour, int minute) {
		ZoneId zone = ZoneId.systemDefault();
		site.clock = Clock.fixed(LocalDate.now(zone).atTime(hour, minute).atZone(zone).toInstant(), zone);
	}

	MiamiTransitActivity start() {
		MiamiTransitActivity activity = Robolectric.buildActivity(MiamiTransitActivity.class).setup().get();
		settle();
		return activity;
	}

	/** Runs the screens' background loads and what they hand back to the main thread, until none is left. */
	void settle() {
		do {
			background.runAll();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (background.hasQueuedTasks());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T screen(ActivityGroup group, String id) {
		return (T) group.getLocalActivityManager().getActivity(id);
	}

	static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	void click(View view) {
		view.performClick();
		settle();
	}
}
