/*
 * Shows train times for one station in two text columns, southbound and northbound, using the
 * station number, description and schedule mode stored in static fields of App. Choosing a spinner
 * entry, receiving a new intent, or picking reload starts one of two background tasks. One task
 * reads today's timetable page once per direction; the other reads a live tracker page once and
 * splits its entries between the two directions. Both fill the shared south and north lists in
 * doInBackground, then join and render them as HTML in onPostExecute, swap the progress row for
 * the times row, and write their mode back to App.trainTypeSchedule. The favorites menu items
 * insert the station through app.data and send a refresh broadcast.
 */
package com.dalrador.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Runs as a child inside TrainActivityGroup: its layout is inflated through getParent(), dialogs
 * are built on the parent, and going back swaps views in the group, so a parent activity must
 * exist.
 */
public class TrainScheduleActivity extends Activity {

	Context context;

	TextView TextViewRouteNumber, TextViewRouteDescrip;
	TextView TextViewSouthBoundTimes, TextViewNorthBoundTimes;
	TableRow tableRow, progressBar;
	/**
	 * Each entry is one line of times, sometimes wrapped in a font tag, so the lists are rendered
	 * with Html.fromHtml; whichever task finished last decides their contents.
	 */
	List<String> south = new ArrayList<String>();
	List<String> north = new ArrayList<String>();
	List<String> southColor = new ArrayList<String>();
	List<String> northColor = new ArrayList<String>();

	Spinner spinnerDisplayTimes;

	App app;

	View viewToLoad;
	ImageButton contextMenuButtonTrainSchedule;
	
	/// Admob values
	LinearLayout linearLayoutAdTrain;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// LayoutInflater.from needs a non-null context, so this works only when the activity is
		// started by the group's LocalActivityManager and has a parent.
		viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.train_schedule, null);
		setContentView(viewToLoad);

		contextMenuButtonTrainSchedule = (ImageButton) findViewById(R.id.contextMenuButtonTrainSchedule);
		contextMenuButtonTrainSchedule.setOnClickListener(new View.OnClickListener() {

			        @Override
			        public void onClick(View v) {
			            showPopUpMenu(v);
			        }
			    });
		
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");

		app = (App) getApplication();
		
		
		linearLayoutAdTrain = (LinearLayout) findViewById(R.id.linearLayoutAdTrain);
		
		 
		

		// When the flag is false, no ad is requested and the container keeps the visibility set in
		// the layout.
		if (App.flagDisplayAds) {
			linearLayoutAdTrain.setVisibility(View.VISIBLE);
			Log.d("TAG", "***** SHOWING NEW ADD SYSTEM ************");

			AdView mAdView = (AdView) findViewById(R.id.adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			mAdView.loadAd(adRequest);

			
		}
		// Station data is kept in the App class
		TextViewRouteNumber = (TextView) findViewById(R.id.textViewStationNumber);
		TextViewRouteNumber.setText(App.trainNumber);

		TextViewRouteDescrip = (TextView) findViewById(R.id.textViewStationDescrip);
		TextViewRouteDescrip.setText(App.trainStationDescrip);

		TextViewSouthBoundTimes = (TextView) findViewById(R.id.textViewSouthBoundTimes);
		TextViewSouthBoundTimes.setText("");

		TextViewNorthBoundTimes = (TextView) findViewById(R.id.textViewNorthBoundTimes);
		TextViewNorthBoundTimes.setText("");
		
		tableRow = (TableRow) findViewById(R.id.tableRowTrainTimes);
		// The times row stays hidden and the progress row stays visible until a task's
		// onPostExecute swaps them.
		tableRow.setVisibility(View.GONE);

		progressBar = (TableRow) findViewById(R.id.ProgressBarLoading);
		progressBar.setVisibility(View.VISIBLE);
		
		spinnerDisplayTimes = (Spinner) findViewById(R.id.spinnerDisplayTimes);
		spinnerDisplayTimes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				TextViewSouthBoundTimes.setText("");
				TextViewNorthBoundTimes.setText("");

				// The dialog only warns; the task below still starts, and its retries fail on
				// their own if the network is down.
				if (!app.checkInternetConnection()) {
					NoConnectivityMsg();
				}

				// Position 0 runs the live tracker fetch and position 1 runs today's timetable;
				// any other position starts nothing.
				switch (pos) {
				case 0:
					new RealTimesTrain().execute(" ", " ", " ");
					break;
				case 1:
					new ScheduleTimesTrain().execute(" ", " ", " ");
					break;
				}
				
				TextViewSouthBoundTimes.requestFocus(); 
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		
		
		// Tapping the station number goes back to the train list
		TextViewRouteNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Call_TrainActivity_Back();

			}

		});

		TextViewRouteNumber.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {

						openOptionsMenu();

						return true;
					}
				});
		
		// This selection goes through onItemSelected, which starts the first fetch.
		// App.trainTypeSchedule must hold a number, or parseInt throws; for example, "1" selects
		// entry 1 and runs ScheduleTimesTrain.
		spinnerDisplayTimes.setSelection(Integer.parseInt(App.trainTypeSchedule), true);
		
		
		contextMenuButtonTrainSchedule = (ImageButton) findViewById(R.id.contextMenuButtonTrainSchedule);
		contextMenuButtonTrainSchedule.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
					            showPopUpMenu(v);
					        }
					});

		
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
	protected void onResume() {
		super.onResume();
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
	protected void onNewIntent(Intent intent) {
		// Called when the activity is brought forward again while App already holds the new
		// station, so the labels are refreshed from App rather than from the intent.
		TextViewRouteNumber.setText(App.trainNumber);
		TextViewRouteDescrip.setText(App.trainStationDescrip);
		
		TextViewSouthBoundTimes.setText("");
		TextViewNorthBoundTimes.setText("");
		
		spinnerDisplayTimes.setSelection(Integer.parseInt(App.trainTypeSchedule), true);
							
		// Unlike the spinner path, no task starts here when there is no connection; only the
		// dialog appears.
		if (app.checkInternetConnection()) {
		
			switch (Integer.parseInt(App.trainTypeSchedule)) {
			case 0:
				new RealTimesTrain().execute(" ", " ", " ");
				break;
			case 1:
				new ScheduleTimesTrain().execute(" ", " ", " ");
				break;
			}
		}
		else {
			NoConnectivityMsg();
		}
		
		TextViewSouthBoundTimes.requestFocus();
	}

	
	
	
	///////////////////////////////////////////////////
	//
	//
	// POP UP MENU
	//
	//
	//////////////////////////////////////////////////
	
	public void showPopUpMenu(View v) {
	    // The popup offers the same reload and add-favorite actions as onOptionsItemSelected,
	    // using the menu_popup item ids.
	    PopupMenu popup = new PopupMenu(this, v);
	    MenuInflater inflater = popup.getMenuInflater();
	    
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                case R.id.reloadActivity2:
                    if (!app.checkInternetConnection()) {
                    	NoConnectivityMsg();
                    }
    				// Any value other than "0" reloads the timetable, so the mode last written by
    				// a finished task decides what a reload fetches.
    				if ("0".equals(App.trainTypeSchedule)) {
    					new RealTimesTrain().execute(" ", " ", " ");
    				} else {
    					new ScheduleTimesTrain().execute(" ", " ", " ");
    				}
    				TextViewSouthBoundTimes.requestFocus(); 

                    break;
                case R.id.addFavorites2:
                    
                    // Train favorites are stored with route_type "T", the bus-only columns set to
                    // a single space, and route_code repeating the station number.
                    ContentValues fields = new ContentValues();

					fields.put("route_number", App.trainNumber);
					fields.put("route_descrip", App.trainStationDescrip);
					fields.put("route_type", "T");
					fields.put("schedule_type", App.trainTypeSchedule);
					fields.put("bus_dayoftheweek", " ");
					fields.put("bus_stop", " ");
					fields.put("bus_stopdescrip", " ");
					fields.put("bus_direction", " ");
					fields.put("route_code", App.trainNumber);

					// The toast and broadcast happen only when Insert returns 0; any other result
					// shows nothing.
					if (app.data.Insert(fields) == 0) {
						Toast.makeText(context,
								getString(R.string.sSuccessfullyAddedFavoritesMsg),
								Toast.LENGTH_SHORT).show();

						// Now send a broadcast to signal a refresh in the
						// Favorites activity list
						Intent broadcastIntent = new Intent(
								"Refresh.Favorites");
						// The broadcast carries only the action string and no extras.
						sendBroadcast(broadcastIntent);
					}
                	break;
                default:
                    break;
                }
                // Returning false reports that this listener did not consume the click.
                return false;
            }
        });
	    inflater.inflate(R.menu.menu_popup, popup.getMenu());
	    popup.show();
	}
	
	
	
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both items are made visible and enabled each time the menu is prepared, whatever state
		// they had before.
		menu.findItem(R.id.addFavorites).setVisible(true);
		menu.findItem(R.id.addFavorites).setEnabled(true);


		menu.findItem(R.id.reloadActivity).setVisible(true);
		menu.findItem(R.id.reloadActivity).setEnabled(true);

		return true;
	}

	
	  /**
	   * The cases mirror the popup menu, but this method returns true for every item.
	   */
	  @Override public boolean onOptionsItemSelected(MenuItem item) { switch
	  (item.getItemId()) {
	  
	  // Builds the same favorite row as the popup menu's add item.
	  case R.id.addFavorites:
	  
	  // The station data is taken from the App class
	  
	  ContentValues fields = new ContentValues();
	  
	  fields.put("route_number", App.trainNumber);
	  fields.put("route_descrip", App.trainStationDescrip);
	  fields.put("route_type", "T");
	  fields.put("schedule_type", App.trainTypeSchedule);
	  fields.put("bus_dayoftheweek", " ");
	  fields.put("bus_stop", " ");
	  fields.put("bus_stopdescrip", " ");
	  fields.put("bus_direction", " ");
	  fields.put("route_code", App.trainNumber);
	  
	  if (app.data.Insert(fields) == 0) {
		  Toast.makeText(this,
				  getString(R.string.sSuccessfullyAddedFavoritesMsg),
				  Toast.LENGTH_SHORT).show();
		  
		  // Now send a broadcast to signal a refresh in the Favorites
		  // activity list
		  Intent broadcastIntent = new Intent(
				  "Refresh.Favorites");
		  sendBroadcast(broadcastIntent); 
	  }
	  
	  break;
	  
	  
	  case R.id.reloadActivity:
		  
			if (!app.checkInternetConnection()) {
				NoConnectivityMsg();
			}
			// As in the popup, "0" means live tracker times and anything else means the timetable.
			if ("0".equals(App.trainTypeSchedule)) {
				new RealTimesTrain().execute(" ", " ", " ");
			} else {
				new ScheduleTimesTrain().execute(" ", " ", " ");
			}
			TextViewSouthBoundTimes.requestFocus(); 

		  break;
		  
		  
	  default: 
	  
	  break; }
	  
	  return true; }
	 

	/**
	 * Starts or brings forward TrainActivity under the id "TrainActivity" in the group's
	 * LocalActivityManager; REORDER_TO_FRONT reuses an existing instance, and the group then shows
	 * that activity's decor view in place of this one.
	 */
	void Call_TrainActivity_Back() {
		Intent intent = new Intent(this, TrainActivity.class);

		View view = TrainActivityGroup.group.getLocalActivityManager()
				.startActivity("TrainActivity",
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
				.getDecorView();
		TrainActivityGroup.group.replaceView(view);
	}

	/**
	 * The dialog is built on the parent because this activity lives inside the group. It cannot be
	 * cancelled, and its one button dismisses it and finishes this activity.
	 */
	protected void NoConnectivityMsg() {
		// A build is necessary for every alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

		// Set the information for the alert and display it
		builder.setTitle(getString(R.string.sNoConnectivityTitle));
		// Default the cancelable to false
		builder.setMessage(getString(R.string.sNoConnectivityMsg))
				.setCancelable(false)

				// The button closes this activity
				.setPositiveButton(getString(R.string.sExitAppMsg),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();

							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}



	
	
	/**
	 * Loads today's timetable page twice, once for Southbound and once for Northbound, and keeps
	 * each element with class listSmall as one line of times.
	 */
	private class ScheduleTimesTrain extends AsyncTask<String, String, String> {
		String tagText1 = "";
		String tagText2 = "";
		
		protected void onPreExecute() {
			super.onPreExecute();

			tableRow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... urls) {

			// Both lists are cleared first, so a direction whose three attempts all fail shows an
			// empty column.
			south.clear();
			north.clear();
			
			int tryCounter = 0;

			if (!app.checkInternetConnection()) {
				// Dialogs must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NoConnectivityMsg();
					}
				});
			}

			// There are at most three attempts per direction, and success sets the counter to 4 to
			// leave the loop. For example, two IOExceptions followed by a success make three
			// requests.
			while (tryCounter < 3) {
				try {

					// Spaces in the station description become '+' before the name is put in the
					// query. The 30-second timeout applies to each attempt.
					Document doc = Jsoup
							.connect(
									"http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrorail_schedule.asp&QueryStr=?StationID="
											+ App.trainNumber
											+ "--and--StationName="
											+ App.trainStationDescrip.replace(
													" ", "+")
											+ "--and--Service=Today" + "--and--Direction=Southbound"
											+ "&Device=&Retina=no")
							.userAgent(
									"Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36")
							.timeout(30000).get();
					Elements tableTimes = doc.getElementsByClass("listSmall");

					for (Element option : tableTimes) {
						String tagText = option.getAllElements().text().trim();
						
						// Text from "Dest" onward is cut, together with the character before it.
						// For example, "5:42 PM Dest: X" has "Dest" at index 8, and substring(0,
						// 7) leaves "5:42 PM".
						int indexDest = tagText.indexOf("Dest");
						
						if (indexDest != -1) {
							tagText = tagText.substring(0, indexDest - 1);
						}
							
						
						
						south.add(tagText);
					}
					tryCounter = 4;
				} catch (IOException e) {
					e.printStackTrace();
					tryCounter++;
				}
			}

			
			// The join in onPostExecute appends to these fields, so they start empty before it
			// runs.
			tagText1 = "";
			tagText2 = "";
			
			tryCounter = 0;

			while (tryCounter < 3) {
				try {

					Document doc = Jsoup
							.connect(
									"http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrorail_schedule.asp&QueryStr=?StationID="
											+ App.trainNumber
											+ "--and--StationName="
											+ App.trainStationDescrip.replace(
													" ", "+")
											+ "--and--Service=Today" + "--and--Direction=Northbound"
											+ "&Device=&Retina=no")
							.userAgent(
									"Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36")
							.timeout(30000).get();
					Elements tableTimes = doc.getElementsByClass("listSmall");

					for (Element option : tableTimes) {

						String tagText = option.text().trim();
						String wholeTagText = tagText;
						
						int indexDest = tagText.indexOf("Dest");
						
						if (indexDest != -1) {
							tagText = tagText.substring(0, indexDest - 1);
							
							// Northbound lines are colored by destination: text containing
							// Palmetto gets #0E7100, and any other destination gets #C88901. Lines
							// without "Dest" stay uncolored.
							if (wholeTagText.contains("Palmetto")) {
								tagText = "<font color=#0E7100>" + tagText + "</font>";
							}
							else { 
								tagText = "<font color=#C88901>" + tagText + "</font>";
							}
								
						}
						
						
						
						north.add(tagText);
						
					}
					tryCounter = 4;
				} catch (IOException e) {
					e.printStackTrace();
					tryCounter++;
				}
			}

			
			// onPostExecute ignores this value and reads the shared lists instead.
			return "nada";
		}

		protected void onProgressUpdate(String... progress) {
		}

		protected void onPostExecute(String result) {

			try {

				// Entries are joined with <br> between them but not after the last. For example,
				// [a, b, c] becomes a<br>b<br>c, and an empty list leaves the column blank.
				for (int i = 0; i < south.size(); i++) {
					if (i < south.size() - 1) {
						tagText1 = tagText1 + south.get(i) + "<br>";
					} else {
						tagText1 = tagText1 + south.get(i);
					}
				}
				TextViewSouthBoundTimes.setText(Html.fromHtml(tagText1));

				for (int i = 0; i < north.size(); i++) {
					if (i < north.size() - 1) {
						tagText2 = tagText2 + north.get(i) + "<br>";
					} else {
						tagText2 = tagText2 + north.get(i);
					}
				}
				TextViewNorthBoundTimes.setText(Html.fromHtml(tagText2));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// These run even if building the text failed, so the progress row does not stay up
			// once the task ends.
			progressBar.setVisibility(View.GONE);
			tableRow.setVisibility(View.VISIBLE);

			// Records the mode just shown, so reload, favorites and the next onNewIntent use the
			// timetable.
			App.trainTypeSchedule = "1";

		}
	}

	/**
	 * Loads the live tracker page for the station once and reads its SubTitleFont elements. The
	 * same entries alternate between directions.
	 */
	private class RealTimesTrain extends AsyncTask<String, String, String> {
		String tagText1 = "";
		String tagText2 = "";
		
		protected void onPreExecute() {
			super.onPreExecute();

			tableRow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... urls) {

		
			int tryCounter = 0;

			Document doc = null;
			
			if (!app.checkInternetConnection()) {
				// Dialogs must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NoConnectivityMsg();
					}
				});
			}

			// As in the timetable task, there are up to three attempts, and a success sets the
			// counter to 4.
			while (tryCounter < 3) {
				try {

					doc = Jsoup
							.connect(
									"http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrorail_tracker.asp&QueryStr=?StationID="
											+ App.trainNumber
											+ "&Device=&Retina=no")
							.userAgent(
									"Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36")
							.timeout(30000).get();

					tryCounter = 4;
				} catch (IOException e) {
					e.printStackTrace();
					tryCounter++;
				}
			}

			// All attempts failed: show no times
			if (doc == null) {
				south.clear();
				north.clear();
				return "nada";
			}

			Elements tableTimes = doc.getElementsByClass("SubTitleFont");

			// x counts elements from 1, and only positions 4 to 9 are used, so each direction gets
			// at most three entries.
			int x = 1;
			
			
			
			south.clear();
			north.clear();
			

			// Elements 4 to 9 hold the times, alternating south and north
			for (Element option : tableTimes) {

				if ((x > 3) && (x < 10)) {

					// Get the color these are for knowing from which station is
					// the other train
					String tagColor = option.getAllElements()
							.select("span").attr("style").trim();

					String tagText = option.getAllElements().select("span")
							.text().trim();

					// An element whose span has no style shows as N/A. Otherwise "(exp)" is
					// shortened to "*" and the text is wrapped in the font tag whose color the
					// style contains.
					if (tagColor.equals("")) {
						tagText = " N/A ";
					} else {

						tagText = tagText.replace("(exp)", "*");

						if (tagColor.contains("#0E7100")) {
								tagText = "<font color=#0E7100>" + tagText + "</font>";
							}

						if (tagColor.contains("#C88901")) {
								tagText = "<font color=#C88901>" + tagText + "</font>";
						}

					}

					// Even positions go south and odd positions go north. For example, x = 4, 6
					// and 8 fill south, and 5, 7 and 9 fill north.
					if (x % 2 == 0) {
						south.add(tagText);
					} else {
						north.add(tagText);
					}

				}

				x++;
			}
			return "nada";
		}

		protected void onProgressUpdate(String... progress) {
		}

		protected void onPostExecute(String result) {

			try {
				// Uses the same <br> join as the timetable task, so an empty list leaves the
				// column blank.
				for (int i = 0; i < south.size(); i++) {
					if (i < south.size() - 1) {
						tagText1 = tagText1 + south.get(i) + "<br>";
					} else {
						tagText1 = tagText1 + south.get(i);
					}
				}
				TextViewSouthBoundTimes.setText(Html.fromHtml(tagText1));

				for (int i = 0; i < north.size(); i++) {
					if (i < north.size() - 1) {
						tagText2 = tagText2 + north.get(i) + "<br>";
					} else {
						tagText2 = tagText2 + north.get(i);
					}
				}
				TextViewNorthBoundTimes.setText(Html.fromHtml(tagText2));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The views are swapped even after an exception, as in the timetable task.
			progressBar.setVisibility(View.GONE);
			tableRow.setVisibility(View.VISIBLE);

			// Records live tracker mode so that reload and favorites keep using it.
			App.trainTypeSchedule = "0";

		}
	}
}
