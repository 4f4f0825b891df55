// Stand-in for the Domob ad SDK (cn.domob.android.ads): the banner's event listener.
package cn.domob.android.ads;

public interface DomobAdListener
{
	void onLandingPageOpening();

	void onLandingPageClose();

	void onReceivedFreshAd(DomobAdView adview);

	void onFailedToReceiveFreshAd(DomobAdView adview);
}
