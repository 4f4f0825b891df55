package elvetec.Xcall.intercept;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvetec.Xcall.Debug;

/**
 * Small overlay shown over the call screen on an incoming or outgoing call: the number, its
 * location and its status (normal / bad number). It is built in code and added to the
 * WindowManager; it goes away after the given seconds, or at once on RemoveInterceptWindow
 * (Intercept calls that when the call ends). Only one window is shown at a time.
 */
public class InterceptWindow {
	private static final String logTag = ".InterceptWindow";

	private WindowManager windowManager = null;
	private View windowView = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable removeTask = new Runnable() {
		@Override
		public void run() {
			RemoveInterceptWindow();
		}
	};

	public void showInterceptWindow(Context context, String number, String loc, String status, boolean isbad, int seconds) {
		// A window still up from an earlier call is replaced.
		RemoveInterceptWindow();
		Context ctx = context.getApplicationContext();
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A red background warns of a bad number.
		layout.setBackgroundColor(isbad ? 0xE0B22222 : 0xE0303030);
		int pad = dip(ctx, 10);
		layout.setPadding(pad, pad / 2, pad, pad / 2);

		layout.addView(newText(ctx, number, 20, true));
		layout.addView(newText(ctx, loc, 16, false));
		if (status != null && !status.equals("")) {
			layout.addView(newText(ctx, status, 16, isbad));
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// The window takes no focus and lets touches outside it reach the call screen.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.format = PixelFormat.TRANSLUCENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.y = dip(ctx, 80);

		try {
			// Without the overlay permission the system refuses the window; the call goes on
			// without it.
			windowManager.addView(layout, lp);
		} catch (RuntimeException e) {
			Debug.printStackTrace(e);
			return;
		}
		windowView = layout;
		Debug.Log(logTag, "show number=" + number + ", loc=" + loc + ", status=" + status + ", seconds=" + seconds);
		handler.postDelayed(removeTask, seconds * 1000L);
	}

	public void RemoveInterceptWindow() {
		handler.removeCallbacks(removeTask);
		if (windowView != null) {
			windowManager.removeView(windowView);
			windowView = null;
			Debug.Log(logTag, "removed");
		}
	}

	private static TextView newText(Context ctx, String text, int sp, boolean bold) {
		TextView tv = new TextView(ctx);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		if (bold)
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		return tv;
	}

	private static int dip(Context ctx, int dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
