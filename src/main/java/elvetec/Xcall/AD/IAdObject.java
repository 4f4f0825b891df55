/*
 * Contract each ad class meets so XcallAd can init it, fetch its views and release it.
 */
package elvetec.Xcall.AD;

import android.content.Context;
import android.view.View;

public interface IAdObject
{
	void init(Context context);
	
	void release();
	
	View getAdView(Context context);
}
