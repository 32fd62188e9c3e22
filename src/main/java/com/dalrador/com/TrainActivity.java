/*
 * Loads a list of train stations by scraping a remote web page in a background task, and shows
 * them in a list. Tapping a row passes that station's id and name to a schedule screen through
 * static fields of App. onCreate wires up the views and starts the first load. The swipe gesture
 * and the reload menu item each start a fresh GetTrainStations task, which fills the shared
 * fillMaps list off the UI thread and binds it to the ListView in onPostExecute. Because of this,
 * list positions match fillMaps indexes, which CallTrainSchedule relies on.
 */
package com.dalrador.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainActivity extends Activity 
{
	private static final String TAG = TrainActivity.class.getSimpleName();
	
	LinearLayout progressBar, linearLayoutsearch, linearLayoutLogo;
	SwipeRefreshLayout mySwipeRefreshLayout;
	EditText editTextSearch;
	App app;
	ListView listTrainStations;		
	SimpleAdapter adapter;
	View view;
	/**
	 * Each map holds the station id under "routeNumber" and the link text under "routeDescrip".
	 * The list is reused across loads and is cleared only after a page has downloaded.
	 */
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	View viewToLoad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);		
		
		// The layout is inflated with the parent activity as context, since this screen runs as a
		// child inside TrainActivityGroup.
		viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.routes, null);
	    this.setContentView(viewToLoad);
    	
        app = (App) getApplication();
                        
        linearLayoutLogo = (LinearLayout) findViewById(R.id.linearLayoutLogo);
        
        listTrainStations = (ListView) findViewById(R.id.BusRoutes);
        progressBar = (LinearLayout) findViewById(R.id.linearLayoutProgressRoutes);
        // The list stays hidden and the progress bar stays shown until onPostExecute swaps them.
        listTrainStations.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        
        listTrainStations.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) 
            {            	
            	// linearLayoutsearch is assigned further down, but this listener only runs on a
            	// click after onCreate has returned, so the field is set by then.
            	linearLayoutsearch.setVisibility(View.GONE);
            	CallTrainSchedule(position);            	
            }
        });              
        
        
        linearLayoutsearch = (LinearLayout) findViewById(R.id.linearLayoutsearch);
        linearLayoutsearch.setVisibility(View.GONE);              
        
    	// The three string arguments are ignored by doInBackground.
    	new GetTrainStations().execute(" ", " ", " ");
    	
    	// Now find the SwipeRefreshLayout to setup    	
    	mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshRoutes);
        mySwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() 
            {
                @Override
                public void onRefresh() 
                {
                    Log.i("LOG_TAG", "onRefresh called from SwipeRefreshLayout");     
                    // Each pull starts a new task, and onPostExecute turns off the refresh spinner
                    // when that task ends.
                    new TrainActivity.GetTrainStations().execute(" ", " ", " ");
                }
            }
        );
    }

	@Override

	public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
		
        getMenuInflater().inflate(R.menu.menu, menu);              
        
        return true;
    }
	
	public boolean onPrepareOptionsMenu(Menu menu) 
	{		
		// On this screen the favorites item is both hidden and disabled, while reload is shown and
		// enabled.
		menu.findItem(R.id.addFavorites).setVisible(false);
		menu.findItem(R.id.addFavorites).setEnabled(false);
		
		menu.findItem(R.id.reloadActivity).setVisible(true);
		menu.findItem(R.id.reloadActivity).setEnabled(true);
			
		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		switch (item.getItemId()) 
		{
			case R.id.reloadActivity:					
				
				new GetTrainStations().execute(" ", " ", " ");				
				
				break;
		}
		// This returns true for every item, including ids not handled by the switch.
		return true;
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
	
	private class GetTrainStations extends AsyncTask<String, String, String> 
    {
		int equalsIndex;
		
		@Override
		protected void onPreExecute() 
        {
        	super.onPreExecute();            
        	           
        	listTrainStations.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            
            // The logo is shown only on the first load that sees the flag set, because the flag is
            // cleared right away.
            if(App.flagDisplayIcon)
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
        protected String doInBackground(String... params) 
        {
        	int counter = 0;
        	
        	// With no connection nothing is downloaded, so fillMaps keeps whatever an earlier load
        	// left, and onPostExecute still rebinds it.
        	if (!app.checkInternetConnection())
			{				
				// Dialogs must be shown from the UI thread
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						NoConnectivityMsg();
					}
				});
			}
        	else
        	{        	
    			// The page is tried at most nine times. Each IOException adds one to counter, and
    			// success sets counter to 10 to leave the loop. For example, with two failures and
    			// then a success, counter goes 0, 1, 2, then 10.
    			while(counter < 9)
    			{
    				try 
    				{
    					Connection connection = Jsoup.connect("http://www.miamidade.gov/transit/mobile/scriptCheck.asp?script=yes&CurrentPage=--slash--transit--slash--mobile--slash--metrorail_select.asp&QueryStr=?type=Station&Device=&Retina=no");    					
    					connection.userAgent("Mozilla/5.0 (Linux; Android 4.1.2; LGMS500 Build/JZO54K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.114 Mobile Safari/537.36");
                       	// The timeout is 30000 ms per attempt, so nine failed attempts can take
                       	// several minutes in the worst case.
                       	connection.timeout(30000);
    					
    					Document document = connection.get();
    					Elements span = document.getElementsByClass("listBig");
    		
    					// The list is cleared only once get() has succeeded, so a failed attempt
    					// leaves the previous stations in place.
    					fillMaps.clear();
    					
    					for (Element spans : span) 
    					{
    						
    						// The station id is the part of the link after the first '='
    						equalsIndex = spans.getElementsByTag("a").attr("href").indexOf("=");
    						    						
    						HashMap<String, String> maps = new HashMap<String, String>();   
    								
    						// For an href such as "s?id=7", equalsIndex is 4 and substring(5)
    						// gives "7". If the href has no '=', indexOf returns -1 and
    						// substring(0) keeps the whole href.
    						maps.put("routeNumber", spans.getElementsByTag("a").attr("href").substring(equalsIndex + 1));    						
    						maps.put("routeDescrip", spans.getElementsByTag("a").text());

    						fillMaps.add(maps);
    						    						
    					}
    					counter = 10;
    				} 
    				catch (IOException e) 
    				{				
    					e.printStackTrace();
    					counter++;
    				}        			
    			}
        	}
			// onPostExecute ignores this result and always reads fillMaps instead.
			return "nada";
        }        
       
        @Override
        protected void onPostExecute(String result) 
        { 
        	try
			{
				String[] from = { "routeNumber", "routeDescrip" };			
				// A new adapter is built on every load. The two keys map to the two text views in
				// the same order.
				adapter = new SimpleAdapter(TrainActivity.this,
											fillMaps, 
											R.layout.routes_row, 
											from,
											new int[] {R.id.textViewRouteNumber, R.id.textViewRouteDescription});
			
		        listTrainStations.setAdapter(adapter);	
			}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        	
        	progressBar.setVisibility(View.GONE);
			listTrainStations.setVisibility(View.VISIBLE);
			
			// The flag is set whether or not the download succeeded.
			App.taskTrainLoaded = true;
			
			mySwipeRefreshLayout.setRefreshing(false);
        }
        
        @Override
        protected void onProgressUpdate(String... values) 
        {
        	
        }		
    	
    }
	
	void CallTrainSchedule(int listItemNumberSel)
	{
		// The position indexes fillMaps directly, which is valid because the adapter was built
		// from this same list.
		HashMap<String, String> itemMap = fillMaps.get(listItemNumberSel);
		
		Intent in = new Intent(TrainActivity.this, TrainScheduleActivity.class);
		App.trainNumber = itemMap.get("routeNumber");
		App.trainStationDescrip = itemMap.get("routeDescrip");
		App.trainTypeSchedule = "0";
		
		// The schedule activity is started under a fixed id in the group's LocalActivityManager,
		// and its window's decor view replaces the group's current content.
		View view = TrainActivityGroup.group.getLocalActivityManager().startActivity("TrainScheduleActivity", in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
		TrainActivityGroup.group.replaceView(view);
	}
	
	// No Internet Connection Msg
	protected void NoConnectivityMsg()
    {
    	// The dialog is built on the parent activity, matching the context used for inflation in
    	// onCreate.
    	AlertDialog.Builder dialogRoutes = new AlertDialog.Builder(TrainActivity.this.getParent());

    	dialogRoutes.setTitle(this.getString(R.string.sNoConnectivityTitle));
    	dialogRoutes.setMessage(this.getString(R.string.sNoConnectivityMsg)).
    			setCancelable(false).
    			setPositiveButton(this.getString(R.string.sExitAppMsg), new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int id)
    				{
    					dialog.dismiss();	
    					
    					// The dialog cannot be cancelled, so this button is the only way out, and
    					// it closes this activity.
    					finish();    					
    				}
    			});

    	AlertDialog alertRoutes = dialogRoutes.create();
    	alertRoutes.show();
    }
}
