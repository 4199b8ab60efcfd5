/* Stand-in for the herily dialog library's waiting dialog: a dialog showing the message. */
package com.herily.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class f {
	public static AlertDialog a(AlertDialog.Builder builder, Context context, String message, boolean cancelable) {
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		return builder.create();
	}
}
