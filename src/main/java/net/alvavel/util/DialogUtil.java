/*
 * Builds the app's alert dialogs, toasts and title bar, and shows or hides the soft keyboard. Each
 * dialog is built and shown at once. The dialogs tied to an Activity finish it when confirmed. The
 * login dialog writes the account both to the saved settings and to the shared login state.
 */
package net.alvavel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.alvavel.AppData;
import net.alvavel.R;

public class DialogUtil {

	/** An error that keeps the screen from opening: confirming it closes the screen. */
	public static void showError(final Activity activity, String title, String message) {
		// The dialog can't be cancelled, so back can't dismiss it; OK is the only way out, and it
		// finishes the activity.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	public static void showMessage(Context context, String title, String message) {
		// A null listener lets OK just dismiss the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	public static void showToast(Context context, String text, boolean longDuration) {
		Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** Fills the included title bar: back button, title, and the right button when it has a text. */
	public static void setupTitleBar(Activity activity, boolean showBack, String title, String rightText) {
		// INVISIBLE keeps the back button's space, so the title doesn't shift. The layout must
		// hold views with the ids title_back, title_text and title_right.
		activity.findViewById(R.id.title_back).setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
		((TextView) activity.findViewById(R.id.title_text)).setText(title);
		TextView right = (TextView) activity.findViewById(R.id.title_right);
		right.setText(rightText);
		// Only null hides the right button; an empty string leaves it visible with no text.
		right.setVisibility(rightText == null ? View.INVISIBLE : View.VISIBLE);
	}

	/** Asks whether to leave the running game; yes closes the screen. */
	public static void showExitConfirm(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.hint_title).setMessage(R.string.exit_game)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Asks for the account to sign in with and remembers it for the next sign-in. */
	public static void showLoginDialog(final Activity activity) {
		// The EditText is the dialog's whole content, and it is read when OK is pressed.
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(R.string.login_account).setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Input is trimmed, so " alice " is stored as "alice"; blank input leaves
						// the saved account and the login state as they were.
						String account = input.getText().toString().trim();
						if (account.length() > 0) {
							// The account is saved first, so PrefUtil.getAccount returns it on the
							// next start, and then it is set on the shared login state.
							PrefUtil.saveAccount(activity, account);
							AppData.loginState.account = account;
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public static void showKeyboard(Context context, View view) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
	}

	/**
	 * Hiding uses the view's window token, and a view that isn't attached to a window has none.
	 */
	public static void hideKeyboard(Context context, View view) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
