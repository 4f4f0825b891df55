package com.nd.diandong.test;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Confirm button of the exit dialog: closes the demo screen.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
	private Activity activity;

	public ExitConfirmListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
