package com.dalrador.com;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class MiamiTransitActivity extends TabActivity{
	
	/**
	 * This field is static so that FavoritesActivity can switch tabs. It is set only after
	 * onCreate has run.
	 */
	static TabHost tabHost;
	
	static Resources res;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabview);
        
        //FLAGS ----------------
        App.taskBusLoaded = false;        
        // The load flags are reset every time the tab host is created.
        App.taskFavoritesLoaded = false;        
        App.taskTrainLoaded = false;
        
        res = getResources();                  
        
        //in order to group a ACTIVITY into another activity,
        //the activity that contains the group has to extend
        //ActivityGroup
        tabHost = getTabHost();
        
   		tabHost.setPadding(2, 0, 2, 0);        
        
        // Tab for Train
        Intent intent = new Intent().setClass(this, TrainActivityGroup.class);
        
    	// Tab order defines the indexes: 0 is Train, 1 is Bus and 2 is Favorites.
    	// FavoritesActivity depends on indexes 0 and 1.
    	TabHost.TabSpec spec = tabHost.newTabSpec("Train")
    	.setIndicator(getString(R.string.sTabTitleTrain), res.getDrawable(R.drawable.ic_tab_train))
    	.setContent(intent);
        
        tabHost.addTab(spec);

        // Tab for Bus
        intent = new Intent().setClass(this, BusActivityGroup.class);
        
    	spec = tabHost.newTabSpec("Bus")
    	.setIndicator(getString(R.string.sTabTitleBus), res.getDrawable(R.drawable.ic_tab_bus))
    	.setContent(intent);
        
        tabHost.addTab(spec);
        
        // Tab for Favorites
        intent = new Intent().setClass(this, FavoritesActivityGroup.class);
        
        spec = tabHost.newTabSpec("Favorites")
        .setIndicator(getString(R.string.sTabTitleFavorites), res.getDrawable(R.drawable.ic_tab_favorites))
        .setContent(intent);
        
        tabHost.addTab(spec);
        
        //select every tab once so all of them get created, ending on the first one
        tabHost.setCurrentTab(2);
        // Selecting tab 2, then 1, then 0 leaves Train showing as the visible tab.
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(0);
      
    }
    
    @Override
	protected void onPause(){
    	
		super.onPause();
		
		// This flag is set every time the tab host pauses.
		App.flagDisplayIcon = true;		
		
    }     

    protected void onDestroy(){
 		
		super.onDestroy();
	
    }    
    
}
