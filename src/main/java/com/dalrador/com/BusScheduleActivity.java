package com.dalrador.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Bus schedule screen, shown inside BusActivityGroup, which is why layouts, adapters and dialogs
 * are built on getParent(). Route, day, direction and stop are shared through App fields, not
 * passed in the Intent.
 */
public class BusScheduleActivity extends Activity {
	Spinner spinnerBusDayOfTheWeek, spinnerBusStop;
	ProgressBar progressBarBusTimesLoading;
	ArrayAdapter<String> spinnerDayOfTheWeekArrayAdapter,
			spinnerBusStopArrayAdapter;
	ScrollView scrollViewBusTimes;
	TextView TextViewRouteNumber, TextViewRouteDescrip, textViewBusDirection,
			textViewBusTimes;
	LinearLayout linearLayoutAll, linearLayoutAdBus, linearLayoutFirstLoading;
	Button buttonGetTimes;
	ImageButton contextMenuButtonBusSchedule;

	String dayOfTheWeek;

	/**
	 * These two lists run in parallel with the stop spinner: index N in each list is spinner
	 * position N. Index 0 is always the "pick a stop" placeholder.
	 */
	ArrayList<String> busStopsDescrip = new ArrayList<String>();
	ArrayList<String> busStopsCode = new ArrayList<String>();

	/**
	 * Becomes true only after times for a real stop have been shown, so a favorite always names a
	 * concrete stop. Every assignment shown sets flagReloadActivity to true.
	 */
	boolean flagAddFavorites = false;
	boolean flagReloadActivity = true;

	/**
	 * True while GetDaysOfTheWeek fetches a favorite's days. The day spinner's selections wait for
	 * them, so its first layout can't replace the favorite's saved day.
	 */
	boolean loadingDays = false;

	Context context;
	View viewToLoad;

	String toCompleteAddress;

	App app;

	/**
	 * Written by GetBusTimes on the background thread and read in its onPostExecute. It is null
	 * when no fetch succeeds.
	 */
	String times = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Inflated with the parent activity as context because this activity runs embedded in an
		// activity group.
		viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.bus_schedule, null);
		setContentView(viewToLoad);

		MobileAds.initialize(getApplicationContext(),
				"ca-app-pub-0000000000000000/0000000000");

		app = (App) getApplication();

		final String sNoStopIsSelectedMsg = getString(R.string.sNoStopIsSelectedMsg);
		final String sPickABusStop = getString(R.string.sPickABusStop);

		linearLayoutAdBus = (LinearLayout) findViewById(R.id.linearLayoutAdBus);
		if (App.flagDisplayAds) {
			linearLayoutAdBus.setVisibility(LinearLayout.VISIBLE);
			Log.d("TAG", "***** SHOWING NEW ADD SYSTEM ************");
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

		linearLayoutFirstLoading = (LinearLayout) findViewById(R.id.linearLayoutFirstLoading);
		linearLayoutAll = (LinearLayout) findViewById(R.id.linearLayoutAll);

		TextViewRouteNumber = (TextView) findViewById(R.id.textViewRouteNumber);

		// Pads short route numbers so the label keeps a similar width: "7" becomes "  7  " and
		// "27" becomes " 27 ". Three or more characters are shown as is, and an empty number
		// becomes two spaces.
		if (app.busRouteNumber.length() > 2) {
			TextViewRouteNumber.setText(app.busRouteNumber);
		} else if (app.busRouteNumber.length() == 1) {
			TextViewRouteNumber.setText("  " + app.busRouteNumber + "  ");
		} else {
			TextViewRouteNumber.setText(" " + app.busRouteNumber + " ");
		}

		TextViewRouteDescrip = (TextView) findViewById(R.id.textViewRouteDescrip);

		TextViewRouteDescrip.setText(app.busRouteDescrip);

		spinnerBusDayOfTheWeek = (Spinner) findViewById(R.id.spinnerBusDayOfTheWeek);
		spinnerDayOfTheWeekArrayAdapter = new ArrayAdapter<String>(
				getParent(), android.R.layout.simple_spinner_item,
				app.busarrayListDaysOfTheWeek);
		spinnerBusDayOfTheWeek.setAdapter(spinnerDayOfTheWeekArrayAdapter);
		spinnerDayOfTheWeekArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerBusStop = (Spinner) findViewById(R.id.spinnerBusStop);

		textViewBusDirection = (TextView) findViewById(R.id.textViewBusDirection);
		scrollViewBusTimes = (ScrollView) findViewById(R.id.scrollViewBusTimes);
		textViewBusTimes = (TextView) findViewById(R.id.textViewBusTimes);
		progressBarBusTimesLoading = (ProgressBar) findViewById(R.id.progressBarBusTimesLoading);
		buttonGetTimes = (Button) findViewById(R.id.buttonGetTimes);

		textViewBusDirection.setText(app.busRouteDirection);

		spinnerBusDayOfTheWeek.setVisibility(Spinner.VISIBLE);
		spinnerBusStop.setVisibility(Spinner.VISIBLE);
		spinnerBusStop.setEnabled(false);
		progressBarBusTimesLoading.setVisibility(ProgressBar.GONE);
		textViewBusTimes.setText(sNoStopIsSelectedMsg);
		scrollViewBusTimes.setVisibility(ScrollView.VISIBLE);
		textViewBusTimes.setVisibility(TextView.VISIBLE);

		linearLayoutFirstLoading.setVisibility(LinearLayout.VISIBLE);
		linearLayoutAll.setVisibility(LinearLayout.GONE);

		spinnerBusDayOfTheWeek
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						if (loadingDays) {
							return;
						}
						progressBarBusTimesLoading.setVisibility(ProgressBar.GONE);
						App.busRouteDayOfTheWeek = app.busarrayListDaysOfTheWeek
								.get(pos); // get the selected day of the week.

						// Rebuild the stop lists with only the placeholder, so positions stay
						// aligned until GetBusStops fills in the stops for the newly chosen day.
						busStopsCode.clear();
						busStopsDescrip.clear();
						// Position 0 is never used for a fetch; this code only keeps busStopsCode
						// the same length as busStopsDescrip.
						busStopsCode.add("some code"); // adds miss match code
														// for first item on
														// spinner
						busStopsDescrip.add(sPickABusStop);
						textViewBusTimes.setText(sNoStopIsSelectedMsg);
						spinnerBusStop.setEnabled(false);

						if (app.checkInternetConnection()) {
							// The execute arguments are ignored; each task reads its inputs from
							// App.
							new GetBusStops().execute(" ", " ", " "); // executes
																		// asynctask
																		// to
																		// get
																		// bus
																		// stops
																		// for
																		// that
																		// day
																		// of
																		// the
																		// week
																		// only.
						} else {
							NoConnectivityMsg();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		spinnerBusStop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				// Position 0 is the prompt entry, so only positions 1 and up start a times
				// request.
				if (pos != 0) {
					scrollViewBusTimes.setVisibility(ScrollView.GONE);
					textViewBusTimes.setVisibility(TextView.GONE);
					progressBarBusTimesLoading
							.setVisibility(ProgressBar.VISIBLE);

					// pos indexes both lists directly, so they must hold the same entries, in the
					// same order, as the adapter.
					App.busRouteStop = busStopsCode.get(pos); // gets the
																// busstop code
																// for the
																// selected bus
																// stop

					App.busRouteStopDescrip = busStopsDescrip.get(pos); // gets
																			// the
																			// bus
																			// stop
																			// description
																			// for
																			// the
																			// selected
																			// bus
																			// stop

					if (app.checkInternetConnection()) {
						new GetBusTimes().execute(" ", " ", " "); // executes
																	// asynctask
																	// to
																	// get the
																	// bus times
																	// for
																	// selected
																	// bus stop,
																	// route,
																	// day of
																	// the week
					} else {
						NoConnectivityMsg();
					}
				} else {
					textViewBusTimes.setText(sNoStopIsSelectedMsg);
					progressBarBusTimesLoading.setVisibility(ProgressBar.GONE);
					App.busRouteStop = busStopsCode.get(0);
					App.busRouteStopDescrip = busStopsDescrip.get(0);
					scrollViewBusTimes.setVisibility(ScrollView.VISIBLE);
					textViewBusTimes.setVisibility(TextView.VISIBLE);
					if (App.flagDisplayAds) {
						linearLayoutAdBus.setVisibility(LinearLayout.VISIBLE);
					}
					// Returning to the prompt hides "add to favorites" again, since no stop is
					// selected.
					flagAddFavorites = false;
					flagReloadActivity = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		TextViewRouteNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.checkInternetConnection()) {
					Call_BusActivity_Back();
				} else {
					NoConnectivityMsg();
				}
			}
		});

		TextViewRouteNumber.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				BusScheduleActivity.this.openOptionsMenu();
				return true;
			}
		});

		// ****** GETS DAY OF THE WEEK
		if (App.flagFromFavorites == true) { // if the activity is called from
												// the favorites, the first thing
												// we are going to get is the
												// days of the week
			new GetDaysOfTheWeek().execute(" ", " ", " ");
		} else {
			// Default path: use the first listed day. The day spinner's listener then loads that
			// day's stops.
			App.busRouteDayOfTheWeek = app.busarrayListDaysOfTheWeek
					.get(0); // takes the first day of the week in the list
			spinnerBusDayOfTheWeek.setSelection(0, true);
		}

		// This button calls the method showPopUpMenu() which is our context menu
		contextMenuButtonBusSchedule = (ImageButton) findViewById(R.id.contextMenuButtonBusSchedule);
		contextMenuButtonBusSchedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopUpMenu(v);
			}
		});
	} // ********** END ONCREATE() METHOD

	// This is the method used to initialize the context menu
	public void showPopUpMenu(View v) {
		// ****** CREATE POPUP MENU
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.reloadActivity2:
					if (!app.checkInternetConnection()) {
						NoConnectivityMsg();
						break;
					}
					// Reload repeats whichever step the user is on: the stop list while the prompt
					// is selected, otherwise the times for the chosen stop.
					if (spinnerBusStop.getSelectedItemPosition() == 0) {
						linearLayoutFirstLoading
								.setVisibility(LinearLayout.VISIBLE);
						linearLayoutAll.setVisibility(LinearLayout.GONE);
						progressBarBusTimesLoading
								.setVisibility(ProgressBar.VISIBLE);
						if (app.checkInternetConnection()) {
							new GetBusStops().execute(" ", " ", " "); // executes
																		// asynctask
																		// to
																		// get
																		// bus
																		// stops
																		// for
																		// that
																		// day
																		// of
																		// the
																		// week
																		// only.
						} else {
							NoConnectivityMsg();
						}
					} else {
						if (app.checkInternetConnection()) {
							new GetBusTimes().execute(" ", " ", " "); // executes
																		// asynctask
																		// to
																		// get
																		// the
																		// bus
																		// times
																		// for
																		// selected
																		// bus
																		// stop,
																		// route,
																		// day
																		// of
																		// the
																		// week
						} else {
							NoConnectivityMsg();
						}
					}
					break;
				case R.id.addFavorites2:
					ContentValues fields2 = new ContentValues();
					// The row stores everything GetBusStops and GetBusTimes read from App, so
					// opening the favorite can rebuild this exact schedule.
					fields2.put("route_number", app.busRouteNumber);
					fields2.put("route_descrip", app.busRouteDescrip);
					fields2.put("route_type", "B");
					fields2.put("schedule_type", " ");
					fields2.put("bus_dayoftheweek", app.busRouteDayOfTheWeek);
					fields2.put("bus_stop", app.busRouteStop);
					fields2.put("bus_stopdescrip", app.busRouteStopDescrip);
					fields2.put("bus_direction", app.busRouteDirection);
					fields2.put("route_code", app.busRouteCode);

					// Only a return of 0 from Insert counts as success. Only then is
					// "Refresh.Favorites" broadcast, so the favorites list reloads with the new
					// row.
					if (app.data.Insert(fields2) == 0) {
						Intent intent = new Intent("Refresh.Favorites");
						sendBroadcast(intent);
						Toast toast = Toast.makeText(
								context,
								getString(R.string.sSuccessfullyAddedFavoritesMsg),
								Toast.LENGTH_SHORT);
						toast.show();
					}
					break;
				}
				return false;
			}
		});

		inflater.inflate(R.menu.menu_popup, popup.getMenu());

		// **** CHECKS IF THIS BUTTON IS AVAILABLE(VISIBLE) OR NOT
		Menu menuPopUp = popup.getMenu();
		// The popup items mirror the same flags as onPrepareOptionsMenu, so both menus offer the
		// same actions.
		menuPopUp.findItem(R.id.addFavorites2).setVisible(flagAddFavorites);
		menuPopUp.findItem(R.id.addFavorites2).setEnabled(flagAddFavorites);
		menuPopUp.findItem(R.id.reloadActivity2).setVisible(flagReloadActivity);
		menuPopUp.findItem(R.id.reloadActivity2)
				.setEnabled(flagReloadActivity);
		popup.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu is represented by this method.
		// Menu is defined in "res/menu/menu.xml" file.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	// this method will define what will happen in onCreateMenuOption each time
	// the menu is called again.
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the items follow the current flags rather than their
		// state at creation.
		menu.findItem(R.id.addFavorites).setVisible(flagAddFavorites);
		menu.findItem(R.id.addFavorites).setEnabled(flagAddFavorites);
		menu.findItem(R.id.reloadActivity).setVisible(flagReloadActivity);
		menu.findItem(R.id.reloadActivity).setEnabled(flagReloadActivity);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Task to be performed when any menu item is clicked.
		switch (item.getItemId()) {
		case R.id.reloadActivity:
			if (!app.checkInternetConnection()) {
				NoConnectivityMsg();
				break;
			}
			if (spinnerBusStop.getSelectedItemPosition() == 0) {
				linearLayoutFirstLoading.setVisibility(LinearLayout.VISIBLE);
				linearLayoutAll.setVisibility(LinearLayout.GONE);
				progressBarBusTimesLoading.setVisibility(ProgressBar.VISIBLE);
				if (app.checkInternetConnection()) {
					new GetBusStops().execute(" ", " ", " "); // executes
																// asynctask to
																// get bus stops
																// for that day
																// of the week
																// only.
				} else {
					NoConnectivityMsg();
				}
			} else {
				if (app.checkInternetConnection()) {
					new GetBusTimes().execute(" ", " ", " "); // executes
																// asynctask to
																// get the bus
																// times for
																// selected bus
																// stop, route,
																// day of the
																// week
				} else {
					NoConnectivityMsg();
				}
			}
			break;
		case R.id.addFavorites:
			ContentValues fields = new ContentValues();
			fields.put("route_number", app.busRouteNumber);
			fields.put("route_descrip", app.busRouteDescrip);
			fields.put("route_type", "B");
			fields.put("schedule_type", " ");
			fields.put("bus_dayoftheweek", app.busRouteDayOfTheWeek);
			fields.put("bus_stop", app.busRouteStop);
			fields.put("bus_stopdescrip", app.busRouteStopDescrip);
			fields.put("bus_direction", app.busRouteDirection);
			fields.put("route_code", app.busRouteCode);

			if (app.data.Insert(fields) == 0) {
				Intent intent = new Intent("Refresh.Favorites");
				sendBroadcast(intent);
				Toast toast = Toast.makeText(this,
						getString(R.string.sSuccessfullyAddedFavoritesMsg),
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		}
		return true;
	}

	// Shows BusActivity again inside the activity group.
	void Call_BusActivity_Back() {
		Intent intent = new Intent(this, BusActivity.class);
		// REORDER_TO_FRONT with the fixed id "BusActivity" brings back the instance the group
		// already holds instead of stacking a new one.
		View view = BusActivityGroup.group.getLocalActivityManager()
				.startActivity("BusActivity",
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
				.getDecorView();
		BusActivityGroup.group.replaceView(view);
	}

	/**
	 * Re-entry with a new route or favorite already stored in App. The whole screen is reset, and
	 * the loading layout is shown until the stop list arrives.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (App.flagDisplayAds) {
			linearLayoutAdBus.setVisibility(LinearLayout.VISIBLE);
		}

		if (app.busRouteNumber.length() > 2) {
			TextViewRouteNumber.setText(app.busRouteNumber);
		} else if (app.busRouteNumber.length() == 1) {
			TextViewRouteNumber.setText("  " + app.busRouteNumber + "  ");
		} else {
			TextViewRouteNumber.setText(" " + app.busRouteNumber + " ");
		}

		TextViewRouteDescrip.setText(app.busRouteDescrip);

		spinnerDayOfTheWeekArrayAdapter = null;

		// Coming from favorites, "add to favorites" is enabled at once, because the saved day and
		// stop will be restored.
		if (App.flagFromFavorites == true) { // if the activity is called from
												// the favorites, the first thing
												// we are going to get is the
												// days of the week
			new GetDaysOfTheWeek().execute(" ", " ", " ");

			flagAddFavorites = true;
			flagReloadActivity = true;

		} else { // otherwise the bus stops are loaded for the current day of
					// the week.

			busStopsCode.clear();
			busStopsDescrip.clear();
			busStopsCode.add("some code"); // adds miss match code for first
											// item on spinner
			busStopsDescrip.add(getString(R.string.sPickABusStop));
			textViewBusTimes.setText(getString(R.string.sNoStopIsSelectedMsg));
			if (app.checkInternetConnection()) {
				new GetBusStops().execute(" ", " ", " "); // executes asynctask
															// to get bus stops
															// for that day of
															// the week only.
			} else {
				NoConnectivityMsg();
			}

			flagAddFavorites = false;
			flagReloadActivity = true;
		}

		// A new adapter is built because GetDaysOfTheWeek may have replaced the contents of the
		// day list.
		spinnerDayOfTheWeekArrayAdapter = new ArrayAdapter<String>(
				getParent(), android.R.layout.simple_spinner_item,
				app.busarrayListDaysOfTheWeek);
		spinnerBusDayOfTheWeek.setAdapter(spinnerDayOfTheWeekArrayAdapter);
		spinnerDayOfTheWeekArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerBusDayOfTheWeek.setVisibility(Spinner.VISIBLE);

		spinnerBusStop.setVisibility(Spinner.VISIBLE);
		spinnerBusStop.setEnabled(false);

		textViewBusDirection.setText(app.busRouteDirection);

		scrollViewBusTimes.setVisibility(ScrollView.VISIBLE);
		textViewBusTimes.setVisibility(TextView.VISIBLE);
		textViewBusTimes.setText("No stop is selected...");
		progressBarBusTimesLoading.setVisibility(ProgressBar.GONE);

		linearLayoutFirstLoading.setVisibility(LinearLayout.VISIBLE);
		linearLayoutAll.setVisibility(LinearLayout.GONE);
	}

	// ************ SHOWS DIALOG BOX WITH ERROR MESSAGE TO USER IF THERE IS
	// NO CONNECTIVITY.
	protected void NoConnectivityMsg() {
		// Built on the parent activity because this one is embedded. The dialog cannot be
		// cancelled; its only button closes this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(getString(R.string.sNoConnectivityTitle));
		builder.setMessage(getString(R.string.sNoConnectivityMsg))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.sExitAppMsg),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								BusScheduleActivity.this.finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Downloads the route's day list into app.busarrayListDaysOfTheWeek, then chains to
	 * GetBusStops.
	 */
	private class GetDaysOfTheWeek extends AsyncTask<String, String, String> {
		/** The days read, or null when no page arrived; onPostExecute puts them in the spinner's list. */
		ArrayList<String> days = null;

		@Override
		protected void onPreExecute() {
			loadingDays = true;
		}

		@Override
		protected String doInBackground(String... Urls) {
			int i = 0;
			Document doc = null;
			// Up to 3 attempts of 30000 ms each, so the wait can reach about 90 s. Setting i to 4
			// ends the loop after a success.
			while (i < 3) {
				try {
					doc = Jsoup
							.connect(
									"http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrobus_route_service_select.asp&QueryStr=?"
											+ app.busRouteCode.replace("&",
													"--and--")
											+ "&Device=&Retina=no")
							.userAgent(
									"Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36")
							.timeout(30000).get();
					i = 4;
				} catch (IOException e) {
					e.printStackTrace();
					i++;
				}
			}
			// all attempts may have failed
			if (doc != null) {
				// The old days are replaced only when a page arrived; if every attempt fails, the
				// previous list stays.
				days = new ArrayList<String>();
				Elements tDaysOfTheWeek = doc.getElementsByClass("ListLink");
				for (Element option : tDaysOfTheWeek) {
					days.add(option.text().trim()); // gets
																				// the
																				// days
																				// of
																				// the
																				// week
				}
			}
			return "nada";
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDays = false;
			if (days != null) {
				app.busarrayListDaysOfTheWeek.clear();
				app.busarrayListDaysOfTheWeek.addAll(days);
			}
			spinnerDayOfTheWeekArrayAdapter = new ArrayAdapter<String>(
					getParent(), android.R.layout.simple_spinner_item,
					app.busarrayListDaysOfTheWeek);
			spinnerBusDayOfTheWeek
					.setAdapter(spinnerDayOfTheWeekArrayAdapter);
			spinnerDayOfTheWeekArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The saved day is trimmed because the stored list entries were trimmed when parsed.
			int index = app.busarrayListDaysOfTheWeek.indexOf(app.busRouteDayOfTheWeek
					.trim());
			spinnerBusDayOfTheWeek.setSelection(index, true);

			// Reset the stop lists before chaining, so the stop listener never indexes entries
			// from the previous day.
			busStopsCode.clear();
			busStopsDescrip.clear();
			busStopsCode.add("some code"); // adds miss match code for first item
											// on spinner
			busStopsDescrip.add(getString(R.string.sPickABusStop));
			textViewBusTimes
					.setText(getString(R.string.sNoStopIsSelectedMsg));
			if (app.checkInternetConnection()) {
				new GetBusStops().execute(" ", " ", " "); // executes asynctask
															// to get bus stops
															// for that day of
															// the week only.
			} else {
				NoConnectivityMsg();
			}
		}
	}

	/**
	 * Fetches departure times for route, day, direction and stop into the times field, one time
	 * per line.
	 */
	private class GetBusTimes extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (App.flagDisplayAds) {
				linearLayoutAdBus.setVisibility(LinearLayout.VISIBLE);
			}
			// A failed fetch then leaves no times, not the previous stop's.
			times = null;
			// Hide the text and show the spinner; onPostExecute reverses both.
			scrollViewBusTimes.setVisibility(ScrollView.GONE);
			textViewBusTimes.setVisibility(TextView.GONE);
			progressBarBusTimesLoading.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		protected String doInBackground(String... urls) {
			if (app.checkInternetConnection()) {
				int i = 0;
				while (i < 3) {
					try {
						Document doc = Jsoup
								.connect(
										"http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrobus_schedule.asp&QueryStr=?"
												+ app.busRouteCode.trim()
														.replace("&",
																"--and--")
												+ "--and--serviceID="
												+ app.busRouteDayOfTheWeek
														.toUpperCase()
												+ "--and--serviceName="
												+ app.busRouteDayOfTheWeek
														.trim()
												+ "--and--direction="
												+ app.busRouteDirection.trim()
												+ "--and--"
												+ app.busRouteStop.trim()
														.replace("&", "--and--")
												+ "&Device=&Retina=no")
								.userAgent(
										"Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36")
								.timeout(30000).get();

						// times is reset on each attempt, so a failed retry never leaves a partial
						// list behind.
						times = "";
						String tempTime;
						Elements time = doc.getElementsByClass("FontMediumBold");
						int indexAM;
						int indexPM;
						for (Element option : time) {
							tempTime = option.text();
							// Each element's text is cut right after its first "AM", or else its
							// first "PM". For example, "10:15 AM Local" becomes "10:15 AM". Text
							// with neither marker is kept whole.
							indexAM = tempTime.indexOf("AM");
							indexPM = tempTime.indexOf("PM");
							if (indexAM != -1) {

								tempTime = tempTime.substring(0, (indexAM + 2));
							} else if (indexPM != -1) {
								tempTime = tempTime.substring(0, (indexPM + 2));
							}
							times += tempTime + "\n"; // gets the bus times for
														// selected bus stop,
														// route and day of the
														// week
						}
						i = 4; // loop exiting condition
					} catch (IOException e) {
						e.printStackTrace();
						i++;
					} catch (Exception e) {
						e.printStackTrace();
						i++;
					}
				}
			} else {
				// Dialogs must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NoConnectivityMsg();
					}
				});
			}

			return "nada";
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				textViewBusTimes.setText(times); // escribe los tiempo
				progressBarBusTimesLoading
						.setVisibility(ProgressBar.GONE); // quita el progress
															// bar
				scrollViewBusTimes.setVisibility(ScrollView.VISIBLE);
				textViewBusTimes.setVisibility(TextView.VISIBLE);
				textViewBusTimes.requestFocus();
				// Only times showing for a concrete stop allow saving it as a favorite.
				flagAddFavorites = times != null;
				flagReloadActivity = true;
				// Cleared here, so later stop changes don't jump back to the favorite's stop in
				// GetBusStops.
				App.flagFromFavorites = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Downloads the stops for the current route, day and direction into the parallel busStopsCode
	 * and busStopsDescrip lists.
	 */
	private class GetBusStops extends AsyncTask<String, String, String> {
		/** Filled off the UI thread; onPostExecute copies them into the lists behind the spinner. */
		ArrayList<String> stopsCode = new ArrayList<String>();
		ArrayList<String> stopsDescrip = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			if (app.checkInternetConnection()) {
				int i = 0;
				while (i < 3) {
					try {
						Document doc = Jsoup
								.connect(
										"http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrobus_route_stop_select.asp&QueryStr=?type=Schedule"
												+ "--and--"
												+ app.busRouteCode.replace(
														"&", "--and--")
												+ "--and--serviceID="
												+ app.busRouteDayOfTheWeek
														.trim().toUpperCase()
												+ "--and--serviceName="
												+ app.busRouteDayOfTheWeek
														.trim()
												+ "--and--direction="
												+ app.busRouteDirection
												+ "&Device=&Retina=no")
								.userAgent(
										"Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36")
								.timeout(30000).get();

						String tempBusStopCode;
						int indexBusStopCode;
						Elements stops = doc.getElementsByClass("listBig");
						// The lists are rebuilt on each attempt, with the placeholder first, so
						// positions stay one ahead of the page's stop entries.
						stopsCode.clear();
						stopsDescrip.clear();
						stopsCode.add("some code"); // adds miss match code
														// for first item on
														// spinner
						stopsDescrip.add(getString(R.string.sPickABusStop));
						for (Element option : stops) {
							// The code kept is the link's href from "stopID" onward. For example,
							// "page.asp?r=5&stopID=42" gives "stopID=42", which GetBusTimes
							// appends with '&' rewritten.
							indexBusStopCode = option.select("a")
									.attr("href").indexOf("stopID");
							// An entry whose link names no stop has no times to fetch.
							if (indexBusStopCode == -1) {
								continue;
							}
							tempBusStopCode = option.select("a").attr("href")
									.substring(indexBusStopCode); // gets a
																	// specific
																	// substring
																	// that
																	// contains
																	// the
																	// desired
																	// information
																	// "stopID=XXXX..."
							stopsCode.add(tempBusStopCode); // list that
																// contains the
																// bus stop
																// codes
							stopsDescrip.add(option.text().trim()); // list
																		// that
																		// contains
																		// the
																		// bus
																		// stop
																		// description
						}
						i = 4; // loop exiting condition
					} catch (IOException e) {
						i++;
						e.printStackTrace();
					}
				}
			} else {
				// Dialogs must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NoConnectivityMsg();
					}
				});
			}

			return "nada";
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Empty when no page arrived: the spinner then keeps its lists.
				if (!stopsCode.isEmpty()) {
					busStopsCode.clear();
					busStopsCode.addAll(stopsCode);
					busStopsDescrip.clear();
					busStopsDescrip.addAll(stopsDescrip);
				}
				linearLayoutFirstLoading.setVisibility(LinearLayout.GONE);
				linearLayoutAll.setVisibility(LinearLayout.VISIBLE);
				// Bound to the lists filled above; the spinner is enabled only once they are in
				// place.
				spinnerBusStopArrayAdapter = new ArrayAdapter<String>(
						BusScheduleActivity.this,
						android.R.layout.simple_spinner_item, busStopsDescrip);
				spinnerBusStop.setAdapter(spinnerBusStopArrayAdapter);
				spinnerBusStopArrayAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerBusStop.setEnabled(true);

				linearLayoutFirstLoading.setVisibility(LinearLayout.GONE);
				linearLayoutAll.setVisibility(LinearLayout.VISIBLE);

				// For a favorite, the spinner is moved to the saved stop by matching its code. The
				// stop listener then starts GetBusTimes, so the progress bar is shown in the
				// meantime.
				if (App.flagFromFavorites == true) {
					int stopArrayPosition = busStopsCode
							.indexOf(App.busRouteStop);
					spinnerBusStop.setSelection(stopArrayPosition, true);
					progressBarBusTimesLoading
							.setVisibility(ProgressBar.VISIBLE);
				} else {
					// Otherwise the spinner returns to the prompt, and the times area keeps the
					// "no stop selected" message.
					spinnerBusStop.setSelection(0, true);
				}

				flagAddFavorites = false;
				flagReloadActivity = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
} // *********END OF SCHEDULE ACTIVITY
