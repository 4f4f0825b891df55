// Stand-in for the DianDong ad SDK (com.nd.diandong): the callback set with
// DianDongPlatform.setAdListener (com.nd.diandong.test.AdCallbackListener implements it).
package com.nd.diandong;

public interface AdListener
{
	/** The ad bar is on screen. */
	void onReceiveAd();

	/** The user tapped the ad bar. */
	void onClickAd();
}
