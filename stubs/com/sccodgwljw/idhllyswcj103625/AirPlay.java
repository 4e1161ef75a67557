// Stand-in for the AirPlay ad SDK, which is not rebuilt here: each call only logs its name.
package com.sccodgwljw.idhllyswcj103625;

import android.app.Activity;
import android.util.Log;

public class AirPlay {

	public AirPlay(Activity activity, AdCallbackListener listener, boolean caching) {
		Log.i("AirPlay", "AirPlay");
	}

	public void startSmartWallAd() {
		Log.i("AirPlay", "startSmartWallAd");
	}
}
