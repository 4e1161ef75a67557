package com.garvevo.iphone5s.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScannerActivityTest {

	@Test
	public void lockScreenShowsClockDateAndPromptOnTheFirstWallpaper() throws Exception {
		ActivityController<MainScannerActivity> controller = Robolectric
				.buildActivity(MainScannerActivity.class).setup();
		MainScannerActivity activity = controller.get();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Calendar now = Calendar.getInstance();

		assertEquals("Place your finger to unlock", text(activity, R.id.textView3));
		assertTrue(text(activity, R.id.textView1).matches("(0[1-9]|1[0-2]):[0-5][0-9]"));
		assertEquals(now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
				text(activity, R.id.textView4));
		assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(now.getTime()),
				text(activity, R.id.textView2));
		assertEquals(WallpapersEffectsActivity.mImageIds[0], background(activity));

		controller.pause();
		activity.timer.join(3000);
		assertFalse(activity.timer.isAlive());
	}

	@Test
	public void pickedWallpaperBecomesTheLockScreenBackground() {
		MainScannerActivity activity = Robolectric.buildActivity(MainScannerActivity.class)
				.setup().get();
		shadowOf(activity).clickMenuItem(R.id.themes);
		assertTrue(activity.isFinishing());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpapersEffectsActivity.class.getName(),
				opened.getComponent().getClassName());

		WallpapersEffectsActivity wallpapers = Robolectric
				.buildActivity(WallpapersEffectsActivity.class, opened).setup().get();
		ViewGroup content = (ViewGroup) wallpapers.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();

		assertEquals(1, wallpapers.getSharedPreferences("Share", Context.MODE_PRIVATE)
				.getInt("SELECTED_BACKGROUND", -1));
		assertTrue(wallpapers.isFinishing());
		Intent back = shadowOf(wallpapers).getNextStartedActivity();
		assertEquals(MainScannerActivity.class.getName(), back.getComponent().getClassName());
		MainScannerActivity again = Robolectric.buildActivity(MainScannerActivity.class, back)
				.setup().get();
		assertEquals(WallpapersEffectsActivity.mImageIds[1], background(again));
	}

	@Test
	public void menuBackAndPromoViewsOpenTheAdWalls() {
		ShadowLog.clear();
		MainScannerActivity activity = Robolectric.buildActivity(MainScannerActivity.class)
				.setup().get();
		assertEquals("init AirPlay ", adCalls());

		shadowOf(activity).clickMenuItem(R.id.top_apps);
		assertEquals("startSmartWallAd showOfferWall ", adCalls());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("startSmartWallAd showOfferWall ", adCalls());

		ArrayList<View> promo = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(promo, "Promo 3",
				View.FIND_VIEWS_WITH_TEXT);
		promo.get(0).performClick();
		assertEquals("showOfferWall ", adCalls());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int background(MainScannerActivity activity) {
		return shadowOf(activity.findViewById(R.id.main_layout).getBackground())
				.getCreatedFromResId();
	}

	/** The ad stand-ins' calls logged since the last look, then forgets them. */
	static String adCalls() {
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("MobileCore") || item.tag.equals("AirPlay"))
				calls.append(item.msg).append(' ');
		}
		ShadowLog.clear();
		return calls.toString();
	}
}
