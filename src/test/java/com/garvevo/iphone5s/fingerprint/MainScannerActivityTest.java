/*
 * Runs MainScannerActivity and WallpapersEffectsActivity under Robolectric and checks the clock
 * and date, the wallpaper choice, the ad calls, the scan rounds, the scan-count setting and the
 * lock-screen broadcasts. scanning() pauses the choreographer so that animations move only when
 * until() advances the main looper clock by one 16 ms frame at a time. touch() sends events to the
 * finger view, and sweepsUntilDenied() records the highest round reached before "Access denied"
 * appears. broughtUp() sends a broadcast and checks that it started the lock screen. adCalls()
 * reads and clears the log lines tagged MobileCore or AirPlay. Preferences written in a test stay
 * visible to any activity built later in that test.
 */
package com.garvevo.iphone5s.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainScannerActivityTest {

	@Test
	public void lockScreenShowsClockDateAndPromptOnTheFirstWallpaper() throws Exception {
		ActivityController<MainScannerActivity> controller = Robolectric
				.buildActivity(MainScannerActivity.class).setup();
		MainScannerActivity activity = controller.get();
		// Waits for the clock thread's first tick.
		for (int i = 0; i < 100 && text(activity, R.id.textView1).isEmpty(); i++) {
			// The sleep gives the clock thread real time to post its update, and idle() runs that
			// update on the main looper. The loop stops after 100 tries of 20 ms, about two
			// seconds.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Calendar now = Calendar.getInstance();

		assertEquals("Place your finger to unlock", text(activity, R.id.textView3));
		// Expects a twelve-hour time with a leading zero, such as 09:05, with hours from 01 to 12.
		assertTrue(text(activity, R.id.textView1).matches("(0[1-9]|1[0-2]):[0-5][0-9]"));
		assertEquals(now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
				text(activity, R.id.textView4));
		assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(now.getTime()),
				text(activity, R.id.textView2));
		// With no saved choice, the background is the first wallpaper.
		assertEquals(WallpapersEffectsActivity.mImageIds[0], background(activity));

		// Pausing must end the clock thread, and join waits up to three seconds for it to do so.
		controller.pause();
		activity.timer.join(3000);
		assertFalse(activity.timer.isAlive());
	}

	@Test
	public void pickedWallpaperBecomesTheLockScreenBackground() {
		MainScannerActivity activity = Robolectric.buildActivity(MainScannerActivity.class)
				.setup().get();
		// The themes item finishes the lock screen and starts the wallpaper picker.
		shadowOf(activity).clickMenuItem(R.id.themes);
		assertTrue(activity.isFinishing());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpapersEffectsActivity.class.getName(),
				opened.getComponent().getClassName());

		WallpapersEffectsActivity wallpapers = Robolectric
				.buildActivity(WallpapersEffectsActivity.class, opened).setup().get();
		// The first child of the content frame is the row of tiles, and child 1 is the middle
		// wallpaper.
		ViewGroup content = (ViewGroup) wallpapers.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();

		// A default of -1 makes a missing key fail the check.
		assertEquals(1, wallpapers.getSharedPreferences("Share", Context.MODE_PRIVATE)
				.getInt("SELECTED_BACKGROUND", -1));
		assertTrue(wallpapers.isFinishing());
		Intent back = shadowOf(wallpapers).getNextStartedActivity();
		assertEquals(MainScannerActivity.class.getName(), back.getComponent().getClassName());
		// Building the lock screen from the returned intent makes it read the saved index 1.
		MainScannerActivity again = Robolectric.buildActivity(MainScannerActivity.class, back)
				.setup().get();
		assertEquals(WallpapersEffectsActivity.mImageIds[1], background(again));
	}

	@Test
	public void menuBackAndPromoViewsOpenTheAdWalls() {
		// Clears earlier log lines so adCalls() sees only this test's calls.
		ShadowLog.clear();
		MainScannerActivity activity = Robolectric.buildActivity(MainScannerActivity.class)
				.setup().get();
		// Creating the lock screen logs the MobileCore init and then the AirPlay constructor.
		assertEquals("init AirPlay ", adCalls());

		shadowOf(activity).clickMenuItem(R.id.top_apps);
		assertEquals("startSmartWallAd showOfferWall ", adCalls());

		// The Back key triggers the same pair of calls as the top_apps menu item.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("startSmartWallAd showOfferWall ", adCalls());

		ArrayList<View> promo = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(promo, "Promo 3",
				View.FIND_VIEWS_WITH_TEXT);
		// Clicking the promo view opens only the offer wall.
		promo.get(0).performClick();
		assertEquals("showOfferWall ", adCalls());
	}

	@Test
	public void heldScanIsDeniedReleaseOnTheLastSweepUnlocksEarlierReleaseResets() {
		MainScannerActivity activity = scanning();
		View finger = activity.findViewById(R.id.touchableView);
		View scanner = activity.findViewById(R.id.scanner);
		TextView prompt = (TextView) activity.findViewById(R.id.textView3);
		// The idle finger view is animated before any touch.
		assertNotNull(finger.getAnimation());

		touch(finger, MotionEvent.ACTION_DOWN);
		assertEquals("Verifying Identity...", prompt.getText().toString());
		assertEquals(View.VISIBLE, scanner.getVisibility());
		assertNotNull(activity.findViewById(R.id.imageView1).getAnimation());
		assertNull(finger.getAnimation());
		// With no saved setting, a held finger is denied after three sweeps.
		assertEquals(3, sweepsUntilDenied(activity));
		assertEquals(Color.RED, prompt.getCurrentTextColor());
		assertEquals(View.INVISIBLE, scanner.getVisibility());
		assertNotNull(activity.dotMP);
		assertNotNull(activity.deniedMP);
		// Releasing after a denial resets the prompt and restarts the finger animation.
		touch(finger, MotionEvent.ACTION_UP);
		assertEquals("Place your finger to unlock", prompt.getText().toString());
		assertNotNull(finger.getAnimation());

		// Releasing at round 2 of 3 resets the scan without unlocking.
		touch(finger, MotionEvent.ACTION_DOWN);
		until(() -> activity.round == 2);
		touch(finger, MotionEvent.ACTION_UP);
		assertEquals("Place your finger to unlock", prompt.getText().toString());
		assertNotNull(finger.getAnimation());
		assertFalse(activity.isFinishing());

		// Releasing once round reaches the maximum of 3 unlocks the screen and finishes the
		// activity.
		touch(finger, MotionEvent.ACTION_DOWN);
		until(() -> activity.round == 3);
		touch(finger, MotionEvent.ACTION_UP);
		assertEquals("Unlocked", prompt.getText().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scanCountSettingIsStoredAndUsedAtOnce() {
		MainScannerActivity activity = scanning();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
		// The title shows the current maximum, and the seek bar holds that value minus one, so
		// progress 2 means 3.
		assertEquals("Maximum number of scan (3)", dialog.getTitle().toString());
		SeekBar seekBar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar1);
		assertEquals(2, seekBar.getProgress());

		// Progress 4 stores 5 at once and updates the title to match.
		seekBar.setProgress(4);
		assertEquals(5, activity.getSharedPreferences("max", 0).getInt("max", 0));
		assertEquals("Maximum number of scan (5)", dialog.getTitle().toString());
		touch(activity.findViewById(R.id.touchableView), MotionEvent.ACTION_DOWN);
		// The held scan now runs five sweeps, so the new value takes effect without a restart.
		assertEquals(5, sweepsUntilDenied(activity));
		// A freshly built activity reads the stored 5 as maxRounds.
		assertEquals(5, Robolectric.buildActivity(MainScannerActivity.class).setup().get().maxRounds);
	}

	@Test
	public void lockScreenSettingTurnsTheUnlockerOffAndOnAgain() {
		// The "lock" flag is set before the activity is created, so the screen-on broadcast brings
		// the lock screen up from the start.
		RuntimeEnvironment.getApplication().getSharedPreferences("max", 0).edit()
				.putBoolean("lock", true).commit();
		MainScannerActivity activity = Robolectric.buildActivity(MainScannerActivity.class)
				.setup().get();
		assertTrue(broughtUp(Intent.ACTION_SCREEN_ON));
		shadowOf(activity).clickMenuItem(R.id.item1);
		assertEquals("Set as a lock screen",
				shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		CheckBox box = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox1);
		assertTrue(box.isChecked());

		// Unchecking stores false, and after that neither broadcast starts the lock screen.
		box.performClick();
		assertFalse(activity.getSharedPreferences("max", 0).getBoolean("lock", true));
		assertFalse(broughtUp(Intent.ACTION_USER_PRESENT));
		assertFalse(broughtUp(Intent.ACTION_SCREEN_ON));

		box.performClick();
		assertTrue(activity.getSharedPreferences("max", 0).getBoolean("lock", false));
		assertTrue(broughtUp(Intent.ACTION_USER_PRESENT));
		assertTrue(broughtUp(Intent.ACTION_SCREEN_ON));
	}

	@Test
	public void destroyedLockScreenNoLongerComesUp() {
		ActivityController<MainScannerActivity> controller = Robolectric
				.buildActivity(MainScannerActivity.class).setup();
		assertTrue(broughtUp(Intent.ACTION_SCREEN_ON));
		// After destroy, the screen-on broadcast no longer starts the lock screen.
		controller.pause().stop().destroy();
		assertFalse(broughtUp(Intent.ACTION_SCREEN_ON));
	}

	/** Sends the broadcast and tells whether it started the lock screen as a new task. */
	static boolean broughtUp(String action) {
		Application application = RuntimeEnvironment.getApplication();
		application.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(application).getNextStartedActivity();
		// Clearing the queue means the next call sees only the start caused by its own broadcast.
		shadowOf(application).clearNextStartedActivities();
		// A match needs both the MainScannerActivity component and the NEW_TASK flag that
		// ReceiverUnlocker sets.
		return started != null
				&& started.getComponent().getClassName().equals(MainScannerActivity.class.getName())
				&& (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
	}

	/** A lock screen whose animations advance frame by frame as the main looper's clock moves. */
	static MainScannerActivity scanning() {
		// With the choreographer paused, animation frames run only as the looper clock advances,
		// and the 16 ms frame delay matches each step of until().
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// Every media source reports a 100 ms duration and no preparation delay, so sounds can
		// finish within a few frames.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		return Robolectric.buildActivity(MainScannerActivity.class).setup().get();
	}

	static void touch(View view, int action) {
		// Sends a single event at point (10, 10), with down time and event time both 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	static void until(BooleanSupplier reached) {
		// Each pass advances the clock by one 16 ms frame. The cap of 2000 frames, about 32
		// simulated seconds, makes the test fail instead of looping forever.
		for (int frame = 0; !reached.getAsBoolean(); frame++) {
			assertTrue(frame < 2000);
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
		}
	}

	/** Holds the finger down until "Access denied", returning the most sweeps counted. */
	static int sweepsUntilDenied(MainScannerActivity activity) {
		// A one-element array lets the lambda update the count.
		int[] sweeps = { 0 };
		until(() -> {
			// Keeping the largest round seen means a later drop in round cannot lower the result.
			sweeps[0] = Math.max(sweeps[0], activity.round);
			return text(activity, R.id.textView3).equals("Access denied");
		});
		return sweeps[0];
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int background(MainScannerActivity activity) {
		// The background's source resource id is compared directly with the entries of mImageIds.
		return shadowOf(activity.findViewById(R.id.main_layout).getBackground())
				.getCreatedFromResId();
	}

	/** The ad stand-ins' calls logged since the last look, then forgets them. */
	static String adCalls() {
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Each message is followed by a space, so a single call gives a string such as
			// "showOfferWall ".
			if (item.tag.equals("MobileCore") || item.tag.equals("AirPlay"))
				calls.append(item.msg).append(' ');
		}
		// Clearing the log means the next call returns only newer calls.
		ShadowLog.clear();
		return calls.toString();
	}
}
