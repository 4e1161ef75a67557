/*
 * Runs a lock-screen style activity that shows a ticking clock and date and, while a finger is
 * held down, plays a scanning bar animation that ends in "Unlocked" or "Access denied" depending
 * on when the finger lifts. A background thread posts a message each second to a main-thread
 * Handler that redraws the clock; onPause stops that thread and onResume starts a new one. Touch
 * down starts translating(), whose down and up moves count passes in round against maxRounds, and
 * touch up checks that count to either finish() or reset the prompt. Preferences hold the pass
 * limit and a lock flag that controls whether a receiver listens for screen-on and user-present
 * broadcasts. Menu items, the back key and promo clicks open ad walls.
 */
package com.garvevo.iphone5s.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ironsource.mobilcore.MobileCore;
import com.sccodgwljw.idhllyswcj103625.AdCallbackListener;
import com.sccodgwljw.idhllyswcj103625.AirPlay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the ad SDK's callback interface so the AirPlay instance built in onCreate can report
 * to this activity; every callback near the end of the class is empty.
 */
public class MainScannerActivity extends Activity implements AdCallbackListener {

	String[] days = new String[] { "Saturday", "Sunday", "Monday", "Tuesday",
			"Wednesday", "Thursday", "Friday" };
	/**
	 * Indexed by Calendar.MONTH, which counts from zero, so January is 0 and December is 11.
	 */
	String[] months = new String[] { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };
	TextView clock, scan, date;
	ImageView lock;

	/**
	 * Number of scan passes before the bar reports denial. It is 3 until onResume loads the value
	 * saved under "max", and the settings dialog writes it as seek bar progress plus one.
	 */
	int maxRounds = 3;
	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity, the
	 * main thread; that is why handleMessage can touch views although the messages come from the
	 * timer thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Date thisdate = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(thisdate);
			String min = cal.get(Calendar.MINUTE) + "";
			int hr = cal.get(Calendar.HOUR_OF_DAY);
			// Maps the 24-hour value to a 12-hour one: 0 becomes 12, 1 to 12 stay as they are, and
			// 13 to 23 drop by 12. At 15:07 this gives 3, which is padded below to "03:07".
			hr = ((hr - 12) <= 0 ? (hr == 0 ? 12 : hr) : hr - 12);
			String hour = String.valueOf(hr);
			clock.setText((hour.length() == 1 ? "0" + hour : hour) + ":"
					+ (min.length() > 1 ? min : "0" + min));
			TextView time = (TextView) findViewById(R.id.textView4);
			// Reloads the 24-hour value because hr was overwritten above; hours 0 to 11 give AM
			// and 12 to 23 give PM.
			hr = cal.get(Calendar.HOUR_OF_DAY);

			time.setText(((hr - 12) < 0 ? "AM" : "PM"));
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DATE);
			// The weekday comes from sayDayName and follows the default locale, while the month
			// name comes from the English array.
			date.setText(sayDayName(thisdate) + ", "
					+ months[month] + " " + day);
		}
	};

	/**
	 * Loop flag for the timer thread; it is cleared in onPause and set again in onResume before a
	 * new thread starts.
	 */
	boolean runIt = true;
	/**
	 * True between touch down and touch up; transUp's end handler only continues the scan or
	 * reports denial while it holds.
	 */
	boolean touched = false;
	Thread timer, glint;
	ImageView fingerImage;
	RelativeLayout fingerTouchView;
	FrameLayout scannerView;
	MediaPlayer dotMP, deniedMP;
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	AirPlay airPlay;

	/**
	 * Formats the full weekday name with pattern "EEEE" in the default locale and returns an empty
	 * string if formatting throws.
	 */
	public static String sayDayName(Date d) {

		DateFormat f = new SimpleDateFormat("EEEE");
		String s = "";
		try {
			s = f.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// "lock" defaults to true, so on first run the receiver is registered before the user has
		// opened that setting.
		appSharedPrefs = getSharedPreferences("max", Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
		if (appSharedPrefs.getBoolean("lock", true))
			registerListener();
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION);
		if (airPlay == null)
			airPlay = new AirPlay(this, this, true);
		scannerView = (FrameLayout) findViewById(R.id.scanner);
		fingerTouchView = (RelativeLayout) findViewById(R.id.touchableView);
		startScannerAnimation();
		fingerTouchView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch down replaces the idle pulse with the scanning bar. translating() resets
				// round to 0 and builds the down and up chain, and fading() dims the lock icon.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touched = true;
					stopScannerAnimation();

					scan.setTextColor(Color.WHITE);
					scan.setText("Verifying Identity...");
					scan.setTypeface(Typeface.createFromAsset(getAssets(),
							fontType));
					scannerView.setVisibility(View.VISIBLE);
					scannerView.startAnimation(translating());
					lock.startAnimation(fading());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					touched = false;
					// round counts upward passes that have started. With maxRounds at 3, lifting
					// during the third upward pass unlocks; lifting earlier resets the prompt.
					// After a denial round is back to 0, so lifting does not unlock.
					if (round == maxRounds) {
						scan.setTypeface(Typeface.createFromAsset(getAssets(),
								fontType));
						scan.setText("Unlocked");
						scan.setTypeface(Typeface.createFromAsset(getAssets(),
								fontType));
						scannerView.setVisibility(View.INVISIBLE);
						scannerView.clearAnimation();

						finish();

					} else {
						scan.setTextColor(Color.WHITE);
						scan.setText("Place your finger to unlock");
						scan.setTypeface(Typeface.createFromAsset(getAssets(),
								fontType));
						scannerView.clearAnimation();
						scannerView.setVisibility(View.INVISIBLE);
						lock.clearAnimation();
						startScannerAnimation();
					}
				}
				// Returning true on ACTION_DOWN is what lets this view go on to receive the
				// matching ACTION_UP.
				return true;
			}
		});

		clock = (TextView) findViewById(R.id.textView1);
		scan = (TextView) findViewById(R.id.textView3);
		scan.setTextColor(Color.WHITE);

		scan.setText("Place your finger to unlock");
		scan.setTypeface(Typeface.createFromAsset(getAssets(), fontType));

		lock = (ImageView) findViewById(R.id.imageView1);
		clock.setTypeface(Typeface.createFromAsset(getAssets(), fontType));
		date = (TextView) findViewById(R.id.textView2);
		date.setTypeface(Typeface.createFromAsset(getAssets(), fontType));
		TextView time = (TextView) findViewById(R.id.textView4);
		time.setTypeface(Typeface.createFromAsset(getAssets(), fontType));
		preferences = getSharedPreferences("Share", Context.MODE_PRIVATE);
		// Index into WallpapersEffectsActivity.mImageIds; it defaults to the first wallpaper when
		// nothing is saved under "SELECTED_BACKGROUND".
		selectedResult = preferences.getInt("SELECTED_BACKGROUND", 0);
		findViewById(R.id.main_layout)
				.setBackgroundResource(WallpapersEffectsActivity.mImageIds[selectedResult]);

	}

	/**
	 * Public with a single View parameter, the form Android requires for a layout's onClick
	 * handler; each promo handler below opens the same offer wall.
	 */
	public void onAdvertClick(View v) {

		showMobileCoreInterstitial();

	}

	/**
	 * Shows the MobileCore offer wall.
	 */

	private void showMobileCoreInterstitial() {

		MobileCore.showOfferWall(this, null);
	}

	@Override
	protected void onPause() {

		// Save selected background index to preferences
		SharedPreferences.Editor editor = appSharedPrefs.edit();
		editor.putInt("CATEGORY", selectedResult);
		editor.commit();
		super.onPause();

		// Once runIt is cleared, the timer loop ends within one sleep of a second.
		runIt = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver when the activity is destroyed. The media players are released only
		// if a scan created them.
		unregisterListener();
		if (dotMP != null)
			dotMP.release();
		if (deniedMP != null)
			deniedMP.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		appSharedPrefs = getSharedPreferences("max", Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
		// Reloads the pass limit each time the activity returns, keeping the current value when
		// nothing is saved.
		maxRounds = appSharedPrefs.getInt("max", maxRounds);
		runIt = true;
		// Interrupting ends the old thread, whose loop would otherwise see runIt true again.
		if (timer != null && timer.isAlive()) {
			timer.interrupt();
		}
		// Posts one tick each second so the clock and date refresh; an interrupt during the sleep
		// returns and ends the thread.
		timer = new Thread(new Runnable() {
			@Override
			public void run() {
				while (runIt) {
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		timer.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.themes) {
			// Calling finish() afterwards makes the wallpaper screen replace this one instead of
			// stacking on top of it.
			startActivity(new Intent(this,WallpapersEffectsActivity.class));
			finish();
		}
		
		
		if (item.getItemId() == R.id.top_apps) {
			showAirpushSmartwall();
			showMobileCoreInterstitial();
		}
		if (item.getItemId() == R.id.menu_settings) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.secret_layout);
			dialog.setTitle("Maximum number of scan ("+maxRounds+")");
			SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekBar1);
			// Seek bar progress starts at zero while the limit starts at 1, so a limit of 3 shows
			// as progress 2, and moving the bar to 4 stores a limit of 5.
			sb.setProgress(maxRounds-1);
			sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Each change commits at once, so the new limit applies to the next touch
					// without closing the dialog.
					prefsEditor.putInt("max", progress+1);
					prefsEditor.commit();
					maxRounds = progress+1;
					dialog.setTitle("Maximum number of scan ("+maxRounds+")");
				}
			});
			dialog.show();
			
		}
		
		else if (item.getItemId() == R.id.item1) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.lock_check);
			dialog.setTitle("Set as a lock screen");
			CheckBox cb = (CheckBox) dialog.findViewById(R.id.checkBox1);
			cb.setChecked(appSharedPrefs.getBoolean("lock", true));
			
			 cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The flag is saved, and the receiver is registered or removed right away to
					// match it.
					prefsEditor.putBoolean("lock", isChecked);
					prefsEditor.commit();
					
					if (isChecked)
						registerListener();
						else
						unregisterListener();
				}
			});
			dialog.show();
			
		}
		return super.onOptionsItemSelected(item);
	}

	
	private void showAirpushSmartwall() {
		if (airPlay != null)
			airPlay.startSmartWallAd();
	}

	ReceiverUnlocker mReceiver = new ReceiverUnlocker();

	/**
	 * Registers mReceiver for screen-on and user-present broadcasts, making a new one when
	 * unregisterListener() has nulled it.
	 */
	private void registerListener() {
		if (mReceiver == null)
			mReceiver = new ReceiverUnlocker();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mReceiver, filter);
	}

	
	/**
	 * Sets mReceiver to null after unregistering so that registerListener builds a fresh one. The
	 * IllegalArgumentException Android throws for a receiver that is not registered is swallowed,
	 * so repeated calls have no effect.
	 */
	private void unregisterListener() {
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (IllegalArgumentException ignored) {
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		// The back key opens both ad walls; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAirpushSmartwall();
			showMobileCoreInterstitial();
		}
		return false;
	}

	/**
	 * Starts a repeating fade animation on the finger touch area.
	 */
	protected void startScannerAnimation() {
		// Fades from 0 to 1 over 500 ms and reverses without end, so one full pulse takes a
		// second.
		neutralScannerAnimation = new AlphaAnimation(0.0f, 1.0f);
		neutralScannerAnimation.setDuration(500);
		neutralScannerAnimation.setInterpolator(new LinearInterpolator());
		neutralScannerAnimation.setRepeatCount(Animation.INFINITE);
		neutralScannerAnimation.setRepeatMode(Animation.REVERSE);
		fingerTouchView.startAnimation(neutralScannerAnimation);

	}

	/**
	 * Stops the fade animation on the finger touch area, if one is running.
	 */
	protected void stopScannerAnimation() {
		// The null check lets this run when no pulse is active; setting the field to null marks
		// the pulse as stopped.
		if (neutralScannerAnimation != null) {
			fingerTouchView.clearAnimation();
			neutralScannerAnimation.reset();
			neutralScannerAnimation = null;
		}
	}

	/**
	 * Builds a 500 ms downward move chained to a 500 ms upward move. Each upward start adds one to
	 * round, and each upward end either starts the descent again or, once round reaches maxRounds,
	 * shows Access denied. It returns the down half for the caller to start.
	 */
	Animation translating() {

		round = 0;
		// Offset in dp converted to pixels: at density 2.0 the bar travels 180 times 2.0 plus 0.5,
		// which is 360.5 px.
		float offset = 180;
		final float scale = getResources().getDisplayMetrics().density;
		Animation transDown = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE,
				offset * scale + 0.5f);

		try {
			transDown.setDuration(500);
			final Animation transUp = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE,
					offset * scale + 0.5f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			transUp.setDuration(500);
			transDown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					try {

						// The player is created on first use and reused for each pass; playback
						// failures are ignored so the animation keeps going.
						if (dotMP == null)
							dotMP = MediaPlayer.create(
									MainScannerActivity.this, R.raw.dot);
						dotMP.start();
					} catch (Exception e) {

					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Starting transUp from the end callback makes the bar return to the top
					// before the next pass.
					scannerView.startAnimation(transUp);

				}
			});
			transUp.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Incremented at the start of the pass rather than the end, so a touch up
					// during this pass already sees the new count.
					round++;
					try {

						if (dotMP == null)
							dotMP = MediaPlayer.create(
									MainScannerActivity.this, R.raw.dot);
						dotMP.start();
					} catch (Exception e) {

					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					if (touched) {
						if (round < maxRounds) {
							scannerView.startAnimation(transDown);
						} else {
							// Resetting round here means a touch up after denial takes the reset
							// branch instead of unlocking.
							round = 0;
							scan.setTextColor(Color.RED);

							scan.setText("Access denied");

							try {
								if (deniedMP == null)
									deniedMP = MediaPlayer.create(
											MainScannerActivity.this,
											R.raw.denied);
								deniedMP.start();

							} catch (Exception e) {

							}

							scannerView.setVisibility(View.INVISIBLE);
							lock.clearAnimation();

						}
					}
				}
			});

		} catch (Exception e) {

		}

		return transDown;
	}

	public void onPromo1Click(View v) {

		showMobileCoreInterstitial();

	}

	private static final String fontType = "helvetica.ttf";
	private AlphaAnimation neutralScannerAnimation;
	/**
	 * Dims the lock from full to 0.1 alpha over one second and repeats maxRounds times after the
	 * first run, so a limit of 3 gives four fades, each starting again at full.
	 */
	Animation fading() {
		Animation anim = new AlphaAnimation(1.0f, 0.1f);
		anim.setDuration(1000);
		anim.setRepeatCount(maxRounds);

		return anim;
	}

	public void onPromo2Click(View v) {

		showMobileCoreInterstitial();

	}

	public void onPromo3Click(View v) {

		showMobileCoreInterstitial();

	}

	public void onPromo4Click(View v) {

		showMobileCoreInterstitial();

	}

	/**
	 * Ad SDK callbacks; none of them changes this activity's state.
	 */
	@Override
	public void onSmartWallAdClosed() {

	}

	@Override
	public void onSmartWallAdShowing() {

	}
	@Override
	public void onAdCached(AdType adType) {

	}

	@Override
	public void onAdError(String message) {

	}

	@Override
	public void onSDKIntegrationError(String message) {

	}

	@Override
	public void onVideoAdFinished() {

	}

	@Override
	public void onVideoAdShowing() {

	}

	
	
	/**
	 * Holds the "Share" preferences read in onCreate, which are separate from appSharedPrefs in
	 * the "max" file.
	 */
	private SharedPreferences preferences =null;
	private int selectedResult ;
	
	/**
	 * Upward passes started in the current scan; reset by translating() and on denial, and read by
	 * the touch-up branch.
	 */
	int round = 0;
}
