/*
 * Manages one static ad provider chosen by the current ad type string. init stores the context,
 * then creates and initialises the provider; loadAd adds the provider's view to a container, using
 * that stored context; release frees the provider and clears it, so the next call selects again by
 * type. Every provider call is wrapped so that exceptions are only logged.
 */
package elvetec.Xcall.AD;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import elvetec.Xcall.Debug;
import elvetec.Xcall.Intf.CheckRunning;
import elvetec.Xcall.XcallCallback;

// 广告管理器
public class XcallAd
{
	static Context context = null;
	static IAdObject AdObject = null;
	
	// 根据需求创建不同的广告对象
	private static IAdObject createAdObject() {
		// Lazy: an existing provider is kept even if the ad type has since changed, and a null or
		// unmatched type leaves it null.
		if(AdObject == null) {
			String AdType = CheckRunning.getCurrAdType();
			if(AdType != null)
			{
				try
				{
					if(AdType.equals(AdYoumi.AdType))		// 有米
						AdObject = new AdYoumi();
					else if(AdType.equals(AdDomob.AdType))		// 多盟
						AdObject = new AdDomob();
					else if(AdType.equals(AdAdmob.AdType))		//谷歌
						AdObject = new AdAdmob();
					else if(AdType.equals(AdDiandong.AdType))	//电动
					    AdObject = new AdDiandong();
					else if(AdType.equals(AdBaidu.AdType))	    //百度
					    AdObject = new AdBaidu();

				}
				catch(Exception e) {
					AdObject = null;
					
					Debug.printStackTrace(e);
				}
			}
		}
		
		return AdObject;
	}
	
	public static void init(Context context) {
		XcallAd.context = context;
		
		createAdObject();
		if(AdObject != null)
		{
			try
			{
				AdObject.init(context);
			}
			catch(Exception e) {
				Debug.printStackTrace(e);
			}
		}
	}
	
	public static void release() {
		if(AdObject != null)
		{
			try
			{
				AdObject.release();
			}
			catch(Exception e) {
				Debug.printStackTrace(e);
			}
		}
		
		AdObject = null;
	}
	
	// 加载一个广告
	public static void loadAd(LinearLayout container) {
		// If release ran after init, this recreates the provider without calling its init.
		createAdObject();
		if(AdObject != null)
		{
			try
			{
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				
				container.addView(AdObject.getAdView(context), params);
			}
			catch(Exception e) {
				Debug.printStackTrace(e);
			}
		}
	}
	
	/**
	 * Defers loadAd by about two seconds; the AsyncLoadAD is built here, so loadAd runs on this
	 * calling thread's Looper.
	 */
	public static void loadAdAsync(final LinearLayout container) {
		AsyncLoadAD AdLoad = new AsyncLoadAD(
				new XcallCallback() {
					public void execute(Object result) {
						loadAd(container);
					}
				}
			);
		
		AdLoad.start();
	}
	
	public static void loadAdAsync(final LinearLayout[] container) {
		AsyncLoadAD AdLoad = new AsyncLoadAD(
				new XcallCallback() {
					public void execute(Object result) {
						for(int i=0; i<container.length; i++)
						{
							loadAd(container[i]);
						}
					}
				}
			);
		
		AdLoad.start();
	}
}
