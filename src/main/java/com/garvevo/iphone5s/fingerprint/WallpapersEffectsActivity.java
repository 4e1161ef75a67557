/*
 * Shows the three wallpapers side by side in equal-width tiles. Tapping one saves its index to the
 * "Share" preferences, opens MainScannerActivity and closes this screen.
 */
package com.garvevo.iphone5s.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class WallpapersEffectsActivity extends Activity {

	/**
	 * A stored choice is an index into this array, so MainScannerActivity shows mImageIds[0] by
	 * default and mImageIds[1] after the middle tile is picked.
	 */
	public static int[] mImageIds = { R.drawable.wallpaper1,
			R.drawable.wallpaper2, R.drawable.wallpaper3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		for (int i = 0; i < mImageIds.length; i++) {
			// A final copy of the loop index is what the listener captures, so each tile saves its
			// own position, such as 1 for the middle tile.
			final int position = i;
			ImageView image = new ImageView(this);
			image.setImageResource(mImageIds[i]);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setPadding(4, 4, 4, 4);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the picked index where MainScannerActivity reads its background.
					getSharedPreferences("Share", Context.MODE_PRIVATE).edit()
							.putInt("SELECTED_BACKGROUND", position).commit();
					startActivity(new Intent(WallpapersEffectsActivity.this,
							MainScannerActivity.class));
					finish();
				}
			});
			// Width 0 with weight 1 splits the row evenly, giving each of the three tiles a third.
			layout.addView(image, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		setContentView(layout);
	}
}
