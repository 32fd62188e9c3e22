package com.dalrador.com;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Content of the Bus tab: runs the tab's screens in its LocalActivityManager and shows one at a
 * time, starting with BusActivity.
 */
public class BusActivityGroup extends ActivityGroup {

	static BusActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;

		replaceView(getLocalActivityManager().startActivity("BusActivity",
				new Intent(this, BusActivity.class)).getDecorView());
	}

	// Shows a screen's window as this group's content.
	void replaceView(View view) {
		setContentView(view);
	}
}
