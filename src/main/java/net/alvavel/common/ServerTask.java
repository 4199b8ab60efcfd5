/*
 * Runs call on the AsyncTask worker thread and turns its outcome into one string: null on success,
 * the exception's message on failure. Subclasses supply call and read the result in onPostExecute.
 */
package net.alvavel.common;

import android.os.AsyncTask;

/** A call to the backend off the UI thread; onPostExecute gets null when it went through, else the error's text. */
public abstract class ServerTask<P> extends AsyncTask<P, Void, String> {

	protected abstract void call(P[] params) throws Exception;

	@SafeVarargs
	@Override
	protected final String doInBackground(P... params) {
		try {
			call(params);
			return null;
		} catch (Exception e) {
			DebugLog.logException(e);
			// String.valueOf turns a null message into the text "null", so a failure never reaches
			// onPostExecute as null.
			return String.valueOf(e.getMessage());
		}
	}
}
