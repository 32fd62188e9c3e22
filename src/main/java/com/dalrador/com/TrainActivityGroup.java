package com.dalrador.com;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Content of the Train tab: runs the tab's screens in its LocalActivityManager and shows one at a
 * time, starting with TrainActivity.
 */
public class TrainActivityGroup extends ActivityGroup {

	static TrainActivityGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;

		replaceView(getLocalActivityManager().startActivity("TrainActivity",
				new Intent(this, TrainActivity.class)).getDecorView());
	}

	// Shows a screen's window as this group's content.
	void replaceView(View view) {
		setContentView(view);
	}
}
