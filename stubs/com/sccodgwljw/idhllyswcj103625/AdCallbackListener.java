// Stand-in for the AirPlay ad SDK's callback interface, which is not rebuilt here.
package com.sccodgwljw.idhllyswcj103625;

public interface AdCallbackListener {

	enum AdType {
	}

	void onSmartWallAdClosed();

	void onSmartWallAdShowing();

	void onAdCached(AdType adType);

	void onAdError(String message);

	void onSDKIntegrationError(String message);

	void onVideoAdFinished();

	void onVideoAdShowing();
}
