/*
 * Holds the app-wide state as static fields: the bus route, direction, day, stop and train the
 * user picked, the loaded days list, and flags that screens set and read to coordinate. It also
 * owns the favorites store, created once in onCreate, and offers a network check.
 */
package com.dalrador.com;

import android.app.Application;
import android.net.ConnectivityManager;

import java.util.ArrayList;

public class App extends Application {

	static String busRouteNumber;
	static String busRouteDescrip;
	static String busRouteCode;
	static int tabSelector;
	static String busRouteDirection;
	static String busRouteDayOfTheWeek;
	static String busRouteStop;
	static String busRouteStopDescrip; 	

	static String trainStationDescrip ;
	static String trainTypeSchedule;
	static String trainNumber;

	static ArrayList<String> busarrayListDaysOfTheWeek = new ArrayList<String>();

	Data data;
	static Boolean flagFromFavorites = false;
	static Boolean taskTrainLoaded = false;
	static Boolean taskBusLoaded= false;
	static Boolean taskFavoritesLoaded= false;
	/**
	 * Starts true so that only the first route load shows the logo; GetBusRoutes clears it.
	 */
	static Boolean flagDisplayIcon = true;
	static Boolean flagDisplayAds = true;

	@Override
	public void onCreate() 
	{		
		super.onCreate();

		data = new Data(this);
	}

	/**
	 * True only when an active network exists and is both available and connected; with no active
	 * network the first test short-circuits before the calls that would dereference null.
	 */
	Boolean checkInternetConnection() 
	{
		//get Connectivity Manager object to check connection		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		//check that the active network is available and connected
		return cm.getActiveNetworkInfo() != null 
				&& cm.getActiveNetworkInfo().isAvailable() 
				&& cm.getActiveNetworkInfo().isConnected();
	}

	private static final String TAG = App.class.getSimpleName();	

}
