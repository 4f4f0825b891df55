/*
 * Builds a new Domob SDK banner on each getAdView call, sized 320x50 and given fixed keyword and
 * user targeting values. Nothing is cached, so release has nothing to free and the caller holds
 * each returned view.
 */
package elvetec.Xcall.AD;

import android.content.Context;
import android.view.View;

import cn.domob.android.ads.DomobAdListener;
import cn.domob.android.ads.DomobAdView;

public class AdDomob implements IAdObject
{
	public static String AdType = "duomeng";		// duomeng

	static String DomobPublishId = "YOUR_DOMOB_PUBLISHER_ID";
	
	public void init(Context context) {
	}

	public void release() {
	}
	
	public View getAdView(Context context) {
		DomobAdView adView = new DomobAdView(context, DomobPublishId, "320x50");	/* 这里的用320x50来自 Domob 的 广告尺寸说明*/
		adView.setKeyword("game");			/* 广告精准搜索关键字*/
		adView.setUserGender("male");		/* 用户性别 值为 male 或 female */
		adView.setUserBirthdayStr("2000-08-08");	/* 用户生日 以 yyyy-MM-dd 形式表示 */
		adView.setUserPostcode("123456");			 /* 邮政编码 */

		/* 广告事件监听器 */
		adView.setOnAdListener(new DomobAdListener(){
		
		  public void onLandingPageOpening() {	/* 这个方法会在用户触发了广告并弹出广告landingpage时被调用。比如在这里暂停当前Activity中的动画等。*/
		  }
		  public void onLandingPageClose() {		   /* 这个方法会在用户关闭了广告展示界面（landingpage）时被调用。可以在这个回调方法中恢复上个方法中暂停的操作。*/
		  }
		  public void onReceivedFreshAd(DomobAdView adview) {  /* 这个方法会在请求到新的广告后被调用。你可以在这个事件方法中让该广告View显示出来（将它添加到当前Activity中）。*/
		  }
		  public void onFailedToReceiveFreshAd(DomobAdView adview) { /* 这个方法会在请求新广告失败后被调用。你可以在这个事件方法中做些事情 */
		  }
		 });
		// All four listener callbacks are empty, so the view is returned whether or not an ad has
		// arrived, and getting or failing to get an ad changes nothing here.
		return adView;
	}
}
