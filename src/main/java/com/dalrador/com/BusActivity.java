/*
 * Shows the list of bus routes scraped from the transit site's mobile pages and leads the user
 * from a route to its schedule. GetBusRoutes downloads and parses the route list into fillMaps,
 * which backs the list view. A tap copies that route's number, description and code into App's
 * static fields and starts PickRouteDirection. That task fetches the route's service days into a
 * shared static list and its directions into arrDirections, then either asks the user to pick a
 * direction or goes straight on. CallBusSchedule records the chosen direction and swaps in
 * BusScheduleActivity inside the bus activity group.
 */
package com.dalrador.com;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BusActivity extends ActivityGroup 
{	
	ListView listBusRoutes;
	SwipeRefreshLayout mySwipeRefreshLayout;	
	/**
	 * One map per route with keys routeNumber, routeDescrip and routeCode; list positions index
	 * straight into it because the adapter is built from this same list.
	 */
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	LinearLayout progressBar;
	
	LinearLayout linearLayoutLogo;
	
	ProgressDialog dialog;
	
	/**
	 * Direction labels shown in the picker; PickRouteDirection replaces the array, and
	 * CallBusSchedule reads the chosen index from it.
	 */
	CharSequence[] arrDirections = {" ", " "};

	App app;
	View viewToLoad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Inflated through the parent's inflater because this activity runs embedded in an
		// activity group; the dialogs below also use getParent() as their context.
		viewToLoad = LayoutInflater.from(getParent()).inflate(R.layout.routes, null);
		setContentView(viewToLoad);	
		
		app = (App) getApplication();	
		
		linearLayoutLogo = (LinearLayout) findViewById(R.id.linearLayoutLogo);
		
		listBusRoutes = (ListView) findViewById(R.id.BusRoutes);	
		progressBar = (LinearLayout) findViewById(R.id.linearLayoutProgressRoutes);

		// First load of the route list; the same task reruns on swipe and from the reload menu
		// item.
		new GetBusRoutes().execute(" ", " ", " ");
		
		listBusRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{ 

				//get object at clicked position
				HashMap<String, String> map = fillMaps.get(position);	

				// These static fields are the hand-off to the task and the schedule screen:
				// PickRouteDirection builds its requests from busRouteCode.
				App.busRouteNumber = map.get("routeNumber");
				App.busRouteDescrip = map.get("routeDescrip");
				App.busRouteCode = map.get("routeCode");	

				if (app.checkInternetConnection())
				{						
					// The dialog must be assigned before the task starts, since the task's
					// onPostExecute dismisses it.
					dialog = ProgressDialog.show(getParent(), "", getString(R.string.sPleaseWaitMsg), true);
					new PickRouteDirection().execute(" ", " ", " ");
				}
				else
				{
					NoConnectivityMsg();
				}			
			}
		});		

		mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshRoutes);

		mySwipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() 
					{
						Log.i("LOG_TAG", "onRefresh called from SwipeRefreshLayout");

						// GetBusRoutes.onPostExecute turns the refresh spinner off when the reload
						// ends.
						new GetBusRoutes().execute(" ", " ", " ");                              
					}
				}
				);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();	
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop() 

	{
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{

		// Routes cannot be saved as favorites from this list, so only reload is offered.
		menu.findItem(R.id.addFavorites).setVisible(false);
		menu.findItem(R.id.addFavorites).setEnabled(false);
		menu.findItem(R.id.reloadActivity).setVisible(true);
		menu.findItem(R.id.reloadActivity).setEnabled(true);

		return true;
	}

	@Override
	// handle click in menu		
	public boolean onOptionsItemSelected(MenuItem item) 
	{				
		switch (item.getItemId()) 
		{		
		case R.id.reloadActivity :
			new GetBusRoutes().execute(" ", " ", " ");
			break;			
		}			
		return true;
	}

	private class PickRouteDirection extends AsyncTask <String, String, String>
	{
		/**
		 * Counts the directions parsed; onPostExecute uses it to choose between the picker and
		 * going straight to the schedule.
		 */
		int counter = 0;		

		@Override
		protected String doInBackground(String... urls) 
		{
			Document doc = null;
			int tryCounter = 0;

			// Up to three attempts: a successful fetch sets the counter to 4 to leave the loop,
			// and each IOException uses one try.
			while (tryCounter < 3) 
			{
				try 
				{																								
					// Each '&' in the route code becomes "--and--", the same token style as
					// "--slash--", so the code travels inside the single QueryStr parameter; a
					// code "a=1&b=2" is sent as "a=1--and--b=2".
					doc = Jsoup.connect( "http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrobus_route_service_select.asp&QueryStr=?" + App.busRouteCode.replace("&", "--and--") + "&Device=&Retina=no" )
					.userAgent("Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36").timeout(30000).get();

					tryCounter = 4;

				} catch (IOException e) 
				{
					e.printStackTrace();
					tryCounter++;
				}
			}		
			
			// All attempts failed: the route's schedule is not opened
			if (doc == null) {
				return null;
			}

			// Shared static list read by other screens; cleared first so a new route's days do not
			// pile onto the previous route's.
			App.busarrayListDaysOfTheWeek.clear();
						
			Elements daysOfTheWeek = doc.getElementsByClass("ListLink");

			for (Element option1: daysOfTheWeek)
			{
				App.busarrayListDaysOfTheWeek.add(option1.text().trim());
			}			
			
			// Reset so that a failure of the second fetch is caught by the null test below rather
			// than hidden by the first document.
			doc = null;
			tryCounter = 0;

			while (tryCounter < 3) 
			{
				try 
				{																								
					// Directions are requested for the weekday service only, whatever days the
					// first page listed.
					doc = Jsoup.connect( "http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrobus_route_direction_select.asp&QueryStr=?type=Schedule--and--" +App.busRouteCode.replace("&", "--and--")+ "--and--serviceID=WEEKDAY--and--serviceName=Weekday&Device=&Retina=no" )
					.userAgent("Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36").timeout(30000).get();

					tryCounter = 4;

				} catch (IOException e) 
				{
					e.printStackTrace();
					tryCounter++;
				}
			}				

			if (doc == null) {
				return null;
			}

			Elements directions = doc.getElementsByClass("ListLink");

			// One slot for each direction listed, and a blank one when none is.
			arrDirections = new CharSequence[Math.max(directions.size(), 1)];
			// With no directions the array keeps this single blank entry and counter stays 0; with
			// two, the loop overwrites it, giving {"A","B"} and counter 2.
			arrDirections[0] = " ";

			for (Element option2: directions)
			{
				arrDirections[counter] = option2.text().trim();		
				counter++;
			}	

			// Any non-null value marks success; onPostExecute only tests for null.
			return "nada";
		}

		@Override
		protected void onProgressUpdate(String... progress) 
		{			
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Dismissed before the early return, so the wait dialog never outlives the task.
			dialog.dismiss();

			// A failed download leaves the route list showing.
			if (result == null) {
				return;
			}

			// Example: two directions give counter 2 and a picker; one or none goes straight on
			// with index 0, which is the only direction or the blank placeholder.
			if (counter > 1)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle(getString(R.string.sPickDirectionTitleDialog));
				// No item is preselected (-1); tapping a choice closes the dialog and opens the
				// schedule for that index.
				builder.setSingleChoiceItems(arrDirections, -1, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int item) 
					{
						dialog.dismiss();
						CallBusSchedule(item);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			} else
			{
				CallBusSchedule(0);
			}
		}			
	}

	//Task to load title bar icon and all routes from bus site
	private class GetBusRoutes extends AsyncTask <String, String, String>
	{		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// The list stays hidden and the progress view shown until onPostExecute reverses both.
			listBusRoutes.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			
			// flagDisplayIcon starts true, so the logo appears on the first load only; every later
			// load, including refreshes, hides it.
			if (App.flagDisplayIcon)
			{
				linearLayoutLogo.setVisibility(View.VISIBLE);
				App.flagDisplayIcon = false;				
			}
			else
			{
				linearLayoutLogo.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doInBackground(String... urls) 
		{
			int tryCounter = 0;
			
			// The connectivity check runs off the UI thread; when offline no request is made and
			// onPostExecute shows whatever fillMaps already holds.
			if (app.checkInternetConnection())
			{
				// Up to nine attempts: success sets the counter to 10 to stop, and each
				// IOException adds one.
				while (tryCounter < 9)
				{
					try
					{		
						Document doc = Jsoup.connect(
								"http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrobus_route_select.asp&QueryStr=?type=Route&Device=&Retina=no")
								.userAgent("Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36").timeout(30000).get();								

						Elements select = doc.getElementsByClass("listBig");

						// Cleared only after a page arrives, so a failed attempt leaves the
						// previous routes in place.
						fillMaps.clear();

						for (Element option: select)
						{										
							HashMap<String, String> map = new HashMap<String, String>();									

							// The route label is the trimmed text node that follows the second
							// element under the row's first ListLink element.
							String textRoute = option.getElementsByClass("ListLink").get(0).getAllElements().get(1).nextSibling().toString().trim();
							String textRouteDescrip = textRoute;
							// Example: "11 North Side" gives number "11" and description "North
							// Side"; a label with no space such as "11" gives description "Route
							// 11".
							int spaceIndex = textRoute.indexOf(" ");

							if (spaceIndex != -1)
							{
								//bus number is everything at the left of space
								textRoute = textRoute.substring(0, spaceIndex);
								//bus descrip is everything at the right of the space
								map.put("routeDescrip", textRouteDescrip.substring(spaceIndex +1)); 
							} 
							else
							{
								map.put("routeDescrip", "Route " + textRoute); 
							}								

							// The route code stored next is everything after the last '?' of the
							// row's link, so "page.asp?route=11" yields "route=11"; with no '?',
							// lastIndexOf gives -1 and the whole href is kept.
							map.put("routeNumber", textRoute);

							//string that will contain the end of the href to be used to get all stops
							int questionMarkIndex = option.getElementsByTag("a").attr("href").lastIndexOf("?");
							//substring contains the code needed to get all stops
							map.put("routeCode", option.getElementsByTag("a").attr("href").substring(questionMarkIndex+1));

							fillMaps.add(map);

						}				
						
						tryCounter = 10;		
						
					} catch (IOException e) 
					{
						e.printStackTrace();
						tryCounter++;
					}
				}				

			} else
			{
				//dialogs must be shown from the UI thread
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						NoConnectivityMsg();
					}
				});
			}

			// The result is ignored; onPostExecute shows fillMaps as it stands.
			return "nada";				
		}

		@Override
		protected void onProgressUpdate(String... progress) 
		{			
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try
			{
				String[] from={ "routeNumber","routeDescrip"};
				// Rows bind routeNumber and routeDescrip to the two row text views; an adapter
				// error is logged and the list is still revealed below.
				SimpleAdapter adapter = new SimpleAdapter(BusActivity.this, fillMaps, R.layout.routes_row, from, new int[] {R.id.textViewRouteNumber, R.id.textViewRouteDescription});
				listBusRoutes.setAdapter(adapter);	
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}

			progressBar.setVisibility(View.GONE);
			listBusRoutes.setVisibility(View.VISIBLE);
			// Marks the bus routes as loaded for code that reads App.taskBusLoaded.
			App.taskBusLoaded = true;

			// Stops the swipe spinner whether this load came from a swipe, the menu or onCreate.
			mySwipeRefreshLayout.setRefreshing(false);
		}			
	}

	protected void CallBusSchedule(int item)
	{
		//Flag to indicate that bus schedule is not called from favorites
		App.flagFromFavorites = false;

		Intent schedule = new Intent(getParent(), BusScheduleActivity.class);
		// item indexes arrDirections as filled by PickRouteDirection; index 0 is the blank
		// placeholder when no direction was listed.
		App.busRouteDirection = arrDirections[item].toString();

		// The schedule is started in the bus activity group's local activity manager with
		// SINGLE_TOP, and its window's decor view is passed to replaceView so that it is shown
		// within the group.
		View view1 = BusActivityGroup.group.getLocalActivityManager().startActivity("BusScheduleActivity", schedule.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
		BusActivityGroup.group.replaceView(view1);	
	}

	protected void NoConnectivityMsg()
	{
		// The dialog cannot be cancelled, so the only way out is the button, which finishes this
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(getString(R.string.sNoConnectivityTitle));
		builder.setMessage(getString(R.string.sNoConnectivityMsg))
		.setCancelable(false)
		.setPositiveButton("Exit application", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();				
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}		
}
