package com.dalrador.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesActivity extends Activity {
	
	 protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		 
	    // This activity runs inside a tab's activity group, so its layout is inflated with the
	    // parent activity as the context.
	    viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.favorites, null);
		this.setContentView(viewToLoad);

		// Initialize the Google Mobile Ads SDK
		MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");			
		
    	//get a reference to App in order to use same instance in all activities
 		app = (App) this.getApplication();			
 		
 		//defining the linear layout that hosts the ad
 		linearLayoutAdFavorites = (LinearLayout) findViewById(R.id.linearLayoutAdFavorites);	
 		
 		if (App.flagDisplayAds == true) {
 			
 			linearLayoutAdFavorites.setVisibility(View.VISIBLE);
 			
 		    Log.d("TAG", "***** SHOWING NEW ADD SYSTEM ************");
 		    
 			AdView mAdView = (AdView) findViewById(R.id.adView);

 			AdRequest adRequest = new AdRequest.Builder().build();
 			mAdView.loadAd(adRequest);				
  						
 		}

 		this.expandableListView = (ExpandableListView) this.findViewById(R.id.expandableListViewFavorites);
 		this.linearLayoutLoadFavorites = (LinearLayout) this.findViewById(R.id.linearLayoutLoadFavorites);
 		this.textViewFavoritesEmpty = (TextView) this.findViewById(R.id.TextViewFavoritesEmpty);

 		// Start in the loading state. onPostExecute later hides the loading panel and shows the
 		// list.
 		this.expandableListView.setVisibility(View.GONE);
 		this.linearLayoutLoadFavorites.setVisibility(View.VISIBLE);
 		this.textViewFavoritesEmpty.setVisibility(View.GONE);
 			
 		//if the task is not null then get a task ready and connect it to this new activity that is being used
		// An AsyncTask instance can execute only once, so a new one is created for every load. It
		// is assigned before the connectivity check, so onDestroy always finds a task to cancel.
		this.task = new GetFavorites();
 			
 		if (app.checkInternetConnection() == true) {
		
 		//launch the task that loads the favorites
 		this.task.execute(" ", " ", " ");
 			
 		}else{
 				
 		// Without connectivity the task never runs, so the loading panel stays visible behind the
 		// dialog.
 		NoConnectivityMsg();
 			
 		}			

 			
		//only one instance of this broadcast receiver is created
		if(this.receiver == null)
			this.receiver = new UpdateFavoritesReceiver();			
			
		// Any broadcast with the action "Refresh.Favorites" clears and reloads the list through
		// UpdateFavoritesReceiver.
		registerReceiver(this.receiver, new IntentFilter("Refresh.Favorites")); 
 		 		
	    //listener to detect click on a child
 		this.expandableListView.setOnChildClickListener(new OnChildClickListener() {
   	        
	    	public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
				
	    		if(app.checkInternetConnection() == true){
	    			
		    		ShowSelectedFavorites(groupPosition, childPosition);
	    			
	    		}else {
	    			
	    			NoConnectivityMsg();
	    			
	    		}
	    		    		
	    		return true;
	    	}
	    }); 		
 		
	    //listener to detect click on the child that will delete something
 		this.expandableListView.setOnItemLongClickListener(new OnItemLongClickListener() {

 		    // For an ExpandableListView the item id is a packed position. Only child rows open the
 		    // delete dialog. Group rows return false, so the default long-press handling still
 		    // applies.
 		    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
 		        //the item id is used directly as the packed position
 		        int itemType = ExpandableListView.getPackedPositionType(id);
 		        
 		        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
 		        	
 		        	final int groupPos = ExpandableListView.getPackedPositionGroup(id);
 		        	final int childPos = ExpandableListView.getPackedPositionChild(id);
 		        	
 		        	// childData is indexed exactly as the adapter positions, because the adapter
 		        	// is built from these same lists.
 		        	Map<String, String> childSelected = childData.get(groupPos).get(childPos);
 		        	
 		           if(app.checkInternetConnection() == true){
 		        	   
 		        	  DeleteFavorites(childSelected);
 		        	   
 		           }else {
 		        	   
 		        	  NoConnectivityMsg();
 		        	   
 		           }
 		            
 		           return true;
 		           
 		        }
 		        
 		        return false;
 		    }
 		});
 		 		
 		//expand only one group at a time and collapse the previous
 		this.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
 		    
 			public void onGroupExpand(int groupPosition) {

 				  // Only one group stays open at a time. A value of -1 means no group has been
 				  // expanded yet, so there is nothing to collapse.
 				  if (groupPosition != lastExpandedGroupPosition && lastExpandedGroupPosition != -1) {
 							
 					  expandableListView.collapseGroup(lastExpandedGroupPosition);
 							
 				  }
 							
 				  lastExpandedGroupPosition = groupPosition;
 			}
 			
 		});
 		
 		
	 }
	 
	 //VARIABLES	 ----
	 ExpandableListAdapter mAdapter = null;
	 
	 Cursor childCursor;
	 Cursor groupCursor;
	 
	 /**
	  * groupData and childData stay parallel: childData.get(i) holds the children of
	  * groupData.get(i). Both are cleared before each reload and refilled by GetFavorites.
	  */
	 List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	 List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	 
	 ExpandableListView expandableListView;
	 
	 LinearLayout linearLayoutLoadFavorites;
	 LinearLayout linearLayoutAdFavorites;	 
	 TextView textViewFavoritesEmpty;
		
	 //global APP objects ----
	 App app;
	 UpdateFavoritesReceiver receiver = null;	 
	 GetFavorites task = null;
	 
	 //GLOBAL VARIABLES ---
	 int lastExpandedGroupPosition = -1;
	 
	 //view for the whole activity
	 View viewToLoad;	 	 
		
 	 protected void onPause() {
 		
		super.onPause();
		
 	 } 	
	
	 protected void onDestroy(){
		 
		 super.onDestroy();

		 // cancel(true) interrupts the background load if it is still running.
		 task.cancel(true);			 
		 unregisterReceiver(receiver);
		
	 }
	 
	 protected void onRestart(){
		 
		 super.onRestart();
		 
	 }
		
	 protected void onResume(){
		 
		 super.onResume();
		 
	 } 	 
		
	 protected void onStart(){
		 
		 super.onStart();
		 
	 }
		
	 protected void onStop(){
		 
		 super.onStop();
		 
		 
	 }	
	 
	 public boolean onCreateOptionsMenu(Menu menu) {
		    
		    MenuInflater inflater = getMenuInflater();
		    
		    inflater.inflate(R.menu.menu, menu);
		    
		    return true;
		    
	 }	
	 
	 /**
	  * The menu resource is shared with other screens. Here "add favorites" is hidden and "reload"
	  * is shown.
	  */
	 public boolean onPrepareOptionsMenu (Menu menu) {
		 
			//hide the menu items that are not used here
			menu.findItem(R.id.addFavorites).setVisible(false).setEnabled(false);
			
			//enable the menuItem that I need for here----------------------------
			menu.findItem(R.id.reloadActivity).setVisible(true).setEnabled(true);
				
			return true;
		 
	 }	 
	 
	 public boolean onOptionsItemSelected(MenuItem item) {
		 
		    switch (item.getItemId()) {

		        case R.id.reloadActivity :

		        			//hide and display the necessary widgets
		        			expandableListView.setVisibility(View.GONE);
		        			linearLayoutLoadFavorites.setVisibility(View.VISIBLE);	 	
		        			
		        			mAdapter = null;
		         			  
		         			// The lists are emptied and the adapter is detached so the view does
		         			// not read the lists while the new task refills them.
		         			groupData.clear();
		         			childData.clear();
		         	
		         			expandableListView.setAdapter(mAdapter); 
		         			
							//if the task is not null then get a task ready and connect it to this new activity that is being used
							task.cancel(true);
		         			task = new GetFavorites();		         			
		         			task.execute(" ", " ", " ");		        			
		        	  
		                    break;
	                    
		        default:
		        			
                    break;
		    }
		    
		    return true;
		    
	 }
	 
	 private void ShowSelectedFavorites(int groupPosition, int childPosition){
		 
		 	Map<String, String> childSelected = childData.get(groupPosition).get(childPosition);
		 	
			// "key" holds the favorite's row id as a decimal string. A non-numeric value throws
			// NumberFormatException.
			int ch_key = Integer.parseInt(childSelected.get("key"));

			Cursor routeInfoCursor = app.data.QueryClickFavorite(ch_key);
			
			routeInfoCursor.moveToFirst();
			
			// This flag is set before either branch, so both schedule screens see it.
			App.flagFromFavorites = true;
			
			// Column 3 holds the service type. "T" selects the train branch and anything else is
			// handled as bus. Column 9 is read as the train number in one branch and as the route
			// code in the other.
			if( routeInfoCursor.getString(3).equals("T")){
				
				App.trainTypeSchedule = routeInfoCursor.getString(4);
				App.trainNumber = routeInfoCursor.getString(9);
				App.trainStationDescrip = routeInfoCursor.getString(2);				
				
		        Intent i = new Intent(this, TrainScheduleActivity.class);
		       
		        // Tab 0 is Train and tab 1 is Bus, following the order in MiamiTransitActivity.
		        // The tab is selected before its group's view is replaced.
		        MiamiTransitActivity.tabHost.setCurrentTab(0); 
		        
		        // The cursor can be closed here because every needed value is already copied into
		        // App's static fields.
		        routeInfoCursor.close();
		        
				View view = TrainActivityGroup.group.getLocalActivityManager()
						.startActivity("TrainScheduleActivity", i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();

				TrainActivityGroup.group.replaceView(view);	        
		
			}else{
				
				App.busRouteNumber = routeInfoCursor.getString(1);
				App.busRouteDescrip = routeInfoCursor.getString(2);
				App.busRouteDayOfTheWeek = routeInfoCursor.getString(5);
				App.busRouteStop = routeInfoCursor.getString(6);
				App.busRouteStopDescrip = routeInfoCursor.getString(7);
				App.busRouteDirection = routeInfoCursor.getString(8);
				App.busRouteCode = routeInfoCursor.getString(9);			
				
		        Intent i = new Intent(this, BusScheduleActivity.class);

		        MiamiTransitActivity.tabHost.setCurrentTab(1);			        
		        
		        routeInfoCursor.close();
		        
				View view = BusActivityGroup.group.getLocalActivityManager()
						.startActivity("BusScheduleActivity", i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();

				BusActivityGroup.group.replaceView(view);	        
		        
			}		 
		 
	 }
	 
	 
	 private void DeleteFavorites(Map<String, String> childSelected){
		 
		 // The row id is parsed before the dialog is shown, so the "Yes" listener captures a fixed
		 // value.
		 int rowId = Integer.parseInt(childSelected.get("key"));
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		 builder.setMessage("Route: "+childSelected.get("route")+"\n"+childSelected.get("stop")+"\n\n"+getString(R.string.sDeleteFavoriteItemMsg))
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {

		        	   		// After the row is deleted, the whole list is rebuilt by a new task.
		        	   		// Unlike the other reload paths, this one does not check connectivity.
		        	   		app.data.delete(rowId);
		        	   
		        	   		//if the task is not null then get a task ready and connect it to this new activity that is being used
		        	   		mAdapter = null;
		        	   		groupData.clear();
		        	   		childData.clear();
		        	    
		        	   		expandableListView.setAdapter(mAdapter); 
		        	   		
		        	   		task.cancel(true);
		        	   		task = new GetFavorites();
		        	   		task.execute(" ", " ", " ");

		        	   		// The toast appears as soon as the reload starts, without waiting for
		        	   		// it to finish.
		        	   		Toast.makeText(getParent(), getString(R.string.sSuccessfullyDeletedItemMsg), Toast.LENGTH_SHORT).show();	        	   		
		        	   
		           }
		        })
		        .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		        });
		 
		 AlertDialog alert = builder.create();
		 alert.show();		 
		 
	 }
	 
	 //displayed when there is no connectivity and it will exit the app.
	 protected void NoConnectivityMsg() {
		
		// The dialog cannot be cancelled, so its only way out is the button, which finishes this
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setTitle(getString(R.string.sNoConnectivityTitle));
		builder.setMessage(getString(R.string.sNoConnectivityMsg))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.sExitAppMsg), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		FavoritesActivity.this.finish();
		
		
		}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
	 //end of NoConnectivityMsg()
	 } 
	 
	private class GetFavorites extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			//Show AD here
			if(App.flagDisplayAds == true){
				
				linearLayoutAdFavorites.setVisibility(View.VISIBLE);
				
			}
			
		}
		
		@Override
		protected String doInBackground(String... vgs) {
			
			// A load cancelled before this one may still have added to the lists after they were
			// cleared; loads run one at a time, so clearing here drops what it added.
			groupData.clear();
			childData.clear();
			
			//LOOPS OVER THE GROUPS TO BE DISPLAYED, IF USER HAS NO CHILDREN, THEN NO DATA IS COLLECTED
			groupCursor = app.data.QueryServices();
			// startManagingCursor ties the cursor's lifecycle to this activity.
			startManagingCursor(groupCursor);

			if (groupCursor.moveToFirst()) {
                
				do {
                
					if(isCancelled()){
				        this.cancel(true);
					}
                    
               		// CREATE CUR DATA SET
               		Map<String, String> curGroupMap = new HashMap<String, String>();
               
               		//ADDS THE GROUP (PRIMARY KEY ~KEY) DATA IN THE MAPS
               		curGroupMap.put("key", groupCursor.getString(0));                       
               		
               		// Group key "B" gets the bus label. Every other key gets the train label.
               		if(groupCursor.getString(0).equals("B")){
               		
               			curGroupMap.put("service", getString(R.string.sServiceBusGroupFavorites));
               			
               		}else{
                   
               			curGroupMap.put("service", getString(R.string.sServiceTrainGroupFavorites));
               			
               		}            
               
               		groupData.add(curGroupMap);

               		List<Map<String, String>> children = new ArrayList<Map<String, String>>();

               		childCursor = app.data.QueryFavorites(groupCursor.getString(0));
               		startManagingCursor(childCursor);

               		// LOOP THROUGH SUB-ITEMS FOR THE GROUP(POS) PASSED IN AND ADD TO CUR DATA SET
               		if (childCursor.moveToFirst()) {
               			
               			do {
                        
               				if(isCancelled()){
               					this.cancel(true);
               				}
                           
               				Map<String, String> curChildMap = new HashMap<String, String>();

               				// Children are filled only for the keys "B" and "T". A group with any
               				// other key adds an empty map for each row.
               				if(groupCursor.getString(0).equals("B")){
                        
               					curChildMap.put("key", childCursor.getString(0));
               					curChildMap.put("route",childCursor.getString(1)+" - "+childCursor.getString(2));
               					// The day keeps its first letter and lowercases the rest, e.g.
               					// "SATURDAY" becomes "Saturday". An empty day string throws
               					// StringIndexOutOfBoundsException.
               					curChildMap.put("stop", getString(R.string.sStopBusChildFavorites)+" "+childCursor.getString(7)+ " \n"+getString(R.string.sDirectionBusChildFavorites)+" "+childCursor.getString(8)+"\n"+getString(R.string.sDayBusChildFavorites)+" "+childCursor.getString(5).substring(0, 1)+childCursor.getString(5).substring(1).toLowerCase()+"");                       
                        
               				}
                   
               				if(groupCursor.getString(0).equals("T")){
                        
               					curChildMap.put("key", childCursor.getString(0));
               					curChildMap.put("route",childCursor.getString(1)+" - "+childCursor.getString(2));
               					// Column 4 equal to "0" shows the next-train label. Any other
               					// value shows today's schedule.
               					curChildMap.put("stop", (childCursor.getString(4).equals("0")) ? getString(R.string.sNextTrainArriving):getString(R.string.sTodaysSchedule)); 
                        
               				}               
                       
               				children.add(curChildMap);
                       
               			} while (childCursor.moveToNext());
                   
               		} 
               
               		// The child list is added even when it is empty, which keeps it aligned with
               		// groupData.
               		childData.add(children);                       

           		} while (groupCursor.moveToNext());               
			
			}
			
			if(isCancelled()){
				this.cancel(true);
			}
         
			// The result string is not read by onPostExecute.
			return "nada";
			
		}
		
		protected void onProgressUpdate(String... progress) {         
			
			
		}
		
		@Override
		protected void onPostExecute(String result) {

			// The adapter is still set when the list is empty. The empty text is only shown here,
			// never hidden; hiding it is left to UpdateFavoritesReceiver.
			if(groupData.isEmpty()){
				
             textViewFavoritesEmpty.setVisibility(View.VISIBLE);
             
			}

			// SimpleExpandableListAdapter populated with the group and child data
			mAdapter = new SimpleExpandableListAdapter(
			FavoritesActivity.this,
			groupData,
			R.layout.favorites_group_row,
			new String[] { "service" },
			new int[] { R.id.textViewFavoritesGroupRow },
			childData,
			R.layout.favorites_child_row,
			new String[] {"route", "stop"},
			new int[] { R.id.F_RouteDetailFavorites,R.id.F_StopDescripFavorites}
			);
	       
			// set to ExpandableList
			expandableListView.setAdapter(mAdapter);
			
			linearLayoutLoadFavorites.setVisibility(View.GONE);			
			
			expandableListView.setVisibility(View.VISIBLE);
			
			// A single group is always opened. With several groups, the group that was open before
			// the reload is restored, if one was.
			if (groupData.size() == 1) {            	
				
				expandableListView.expandGroup(0);
				lastExpandedGroupPosition = 0;
			
			}else {

				// expand the group that was expanded before, so that the same group remains open
				if (lastExpandedGroupPosition > -1 && expandableListView.getCount() > 0) {
					expandableListView.expandGroup(lastExpandedGroupPosition);
				}
			}
			
			///Update App.flag for taskFavoritesLoaded
			App.taskFavoritesLoaded = true;
			
		}	
		
	}


	class UpdateFavoritesReceiver extends BroadcastReceiver {
		
	  @Override
	  public void onReceive(Context context, Intent intent) {
		  
		// The empty text must be hidden before reloading, because onPostExecute can only make it
		// visible.
		textViewFavoritesEmpty.setVisibility(View.GONE);
		  
		mAdapter = null; 
		groupData.clear();
		childData.clear();
	         		  
		expandableListView.setAdapter(mAdapter);
		
		//if the task is not null then get a task ready and connect it to this new activity that is being used
		task.cancel(true);
		task = new GetFavorites();
				
		if (app.checkInternetConnection() == true) {
			  
			task.execute(" ", " ", " ");
		  
		}else{
			  
			NoConnectivityMsg();
		  
		}
		
	  }
	  
	}

}
