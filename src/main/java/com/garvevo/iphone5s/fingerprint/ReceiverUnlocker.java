package com.garvevo.iphone5s.fingerprint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverUnlocker extends BroadcastReceiver {

	/**
	 * Brings the lock screen up when the screen turns on or the user is present.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent lock = new Intent(context, MainScannerActivity.class);
		// Android refuses to start an activity from a receiver's context unless it opens a new
		// task.
		lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(lock);
	}
}
