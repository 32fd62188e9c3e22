package com.dalrador.com;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Content of the Favorites tab: runs the tab's screens in its LocalActivityManager and shows one at a
 * time, starting with FavoritesActivity.
 */
public class FavoritesActivityGroup extends ActivityGroup {

	static FavoritesActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;

		replaceView(getLocalActivityManager().startActivity("FavoritesActivity",
				new Intent(this, FavoritesActivity.class)).getDecorView());
	}

	// Shows a screen's window as this group's content.
	void replaceView(View view) {
		setContentView(view);
	}
}
