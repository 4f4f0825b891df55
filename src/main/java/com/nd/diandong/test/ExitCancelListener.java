package com.nd.diandong.test;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel button of the exit dialog: closes the dialog and stays on the demo screen.
 */
public class ExitCancelListener implements DialogInterface.OnClickListener {

	/**
	 * The screen is not needed: cancelling leaves it as it is.
	 */
	public ExitCancelListener(Activity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
