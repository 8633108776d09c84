/*
 * Builds the dish screen from two sources: the background id in the launching intent and the two
 * snapshots in the ViewUtil singleton, which must be stored before this screen starts.
 */
package com.lanvenia.sundae.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.lanvenia.sundae.util.ViewUtil;

import cooking.games.sundae.R;

/**
 * Shows the dish passed on from CookFoodActivity: the chosen background with the snapshots of the
 * plate layer and the item layer over it, as they stood on the cook screen.
 */
public class EatFoodActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eatfood);

		ViewUtil viewUtil = ViewUtil.getViewUtil(this);
		// An intent without the extra gives 0, which setBackgroundResource takes as no background.
		findViewById(R.id.eatfood_fl).setBackgroundResource(
				getIntent().getIntExtra("backgroundResId", 0));
		((ImageView) findViewById(R.id.plate_snapshot_iv)).setImageBitmap(viewUtil.getBitmap(1));
		((ImageView) findViewById(R.id.items_snapshot_iv)).setImageBitmap(viewUtil.getBitmap(0));
	}
}
