/*
 * Checks the "No connection" dialog. With no active network, the first screen of each tab shows
 * one. The schedule screens show one when the network is gone before or during a load. The
 * dialog's Exit application button finishes its screen. setConnected switches the
 * ConnectivityManager's active network between a connected Wi-Fi entry and null, and
 * noConnectionDialogs gathers the shown alerts by title.
 */
package com.dalrador.com;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

public class NoConnectionTest extends TransitTestBase {

	@Test
	public void eachTabsFirstScreenShowsTheDialogWhoseButtonClosesIt() {
		// The network is dropped before start, so the tabs' first screens find it missing as they
		// open.
		setConnected(false);
		start();

		// Train, Bus and Favorites each show one.
		assertEquals(3, noConnectionDialogs().size());
		// Each dialog's exit button must finish the screen that showed it.
		for (AlertDialog dialog : noConnectionDialogs()) {
			exit(dialog);
		}
		assertTrue(screen(TrainActivityGroup.group, "TrainActivity").isFinishing());
		assertTrue(screen(BusActivityGroup.group, "BusActivity").isFinishing());
		assertTrue(screen(FavoritesActivityGroup.group, "FavoritesActivity").isFinishing());
	}

	@Test
	public void theScheduleScreensShowTheDialogWhenTheConnectionIsLost() {
		start();
		TrainScheduleActivity train = openStation(5);
		BusScheduleActivity bus = openRoute(0, 0);
		// The bus screen's stop is chosen just before the connection is lost: its load finds no
		// connection on its background thread.
		((Spinner) bus.findViewById(R.id.spinnerBusStop)).setSelection(1);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		setConnected(false);
		// Only the bus screen's load, already started, meets the lost connection, so one dialog
		// shows.
		settle();
		assertEquals(1, noConnectionDialogs().size());

		// The train screen warns, then its load finds no connection on its background thread.
		click(train.findViewById(R.id.contextMenuButtonTrainSchedule));
		choose(ShadowPopupMenu.getLatestPopupMenu(), R.id.reloadActivity2);
		// The train reload adds two dialogs, the early warning and the one from its background
		// load, which takes the count from 1 to 3.
		assertEquals(3, noConnectionDialogs().size());
		exit(noConnectionDialogs().get(2));
		assertTrue(train.isFinishing());

		chooseStop(bus, 2);
		// Picking another stop without a connection adds a fourth dialog, and its exit finishes
		// the bus screen.
		assertEquals(4, noConnectionDialogs().size());
		exit(noConnectionDialogs().get(3));
		assertTrue(bus.isFinishing());
	}

	static void setConnected(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; otherwise a connected Wi-Fi network is
		// reported.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static List<AlertDialog> noConnectionDialogs() {
		List<AlertDialog> dialogs = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf lets dialogs with no title be compared safely; only alerts titled
			// exactly "No connection" count, in the order they were shown.
			if (dialog instanceof AlertDialog && "No connection".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				dialogs.add((AlertDialog) dialog);
			}
		}
		return dialogs;
	}

	void exit(AlertDialog dialog) {
		// The button's label is checked before it is clicked.
		assertEquals("Exit application", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}
}
