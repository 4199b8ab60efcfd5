/*
 * Lets the user enter a phone number and bind it to their account. onClickBtnRight trims and
 * validates the input, shows a non-cancelable wait dialog, and runs a ServerTask that sends the
 * number with the user's key and fills UserSession from the reply. When the task ends the dialog
 * is dismissed; an error is shown in a message dialog and the screen stays open, while success
 * closes it.
 */
package net.alvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.HttpUtil;
import net.alvavel.common.ServerTask;
import net.alvavel.util.DialogUtil;

/** Binds a phone number to the user: checked, sent to the server, kept in the session. */
public class BindPhoneNum extends Activity {
	EditText phoneInput;
	AlertDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone);
		DialogUtil.setupTitleBar(this, true, getString(R.string.bind_phone), getString(R.string.bind));
		phoneInput = (EditText) findViewById(R.id.phone_input);
		AlertDialog.Builder builder = new com.herily.dialog.e(this);
		// Not cancelable, so the user cannot dismiss the wait dialog while the request runs; only
		// onPostExecute closes it.
		builder.setCancelable(false);
		waitDialog = com.herily.dialog.f.a(builder, this, getString(R.string.aca), false);
	}

	public void onClickBackward(View view) {
		onBackPressed();
	}

	public void onClickBtnRight(View view) {
		final String phone = phoneInput.getText().toString().trim();
		// An invalid number stops here, before any dialog is shown or request is sent.
		if (!CommitAdviceActivity.isPhone(phone)) {
			DialogUtil.showMessage(this, getString(R.string.zq), getString(R.string.phone_invalid));
			return;
		}
		waitDialog.show();
		new ServerTask<Void>() {
			@Override
			protected void call(Void[] params) throws Exception {
				// Fills the session from the reply, keeping any field the reply lacks.
				UserSession.current.fill(HttpUtil.get(ApiUrls.BIND_PHONE_URL, "key", UserSession.current.getUserKey(),
						"phone", phone));
			}

			@Override
			protected void onPostExecute(String error) {
				waitDialog.dismiss();
				if (error != null) {
					DialogUtil.showMessage(BindPhoneNum.this, getString(R.string.zq), error);
				} else {
					finish();
				}
			}
		}.execute();
	}
}
