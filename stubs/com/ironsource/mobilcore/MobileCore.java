// Stand-in for the MobileCore ad SDK, which is not rebuilt here: each call only logs its name.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {

	public enum LOG_TYPE {
		PRODUCTION
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType) {
		Log.i("MobileCore", "init");
	}

	public static void showOfferWall(Activity activity, Object callback) {
		Log.i("MobileCore", "showOfferWall");
	}
}
