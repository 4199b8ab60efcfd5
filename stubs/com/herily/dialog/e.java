/* Stand-in for the herily dialog library's themed AlertDialog.Builder. */
package com.herily.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class e extends AlertDialog.Builder {
	public e(Context context) {
		super(context);
	}
}
