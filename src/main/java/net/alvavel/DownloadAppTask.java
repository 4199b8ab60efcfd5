/*
 * Streams the APK for activity.packageName from the backend into the cache file named by
 * RecommendAppActivity, in 8 KB chunks. Progress goes through publishProgress to the UI thread,
 * where the button shows the percent. onPostExecute records the outcome in downloaded and shows
 * one of two labels.
 */
package net.alvavel;

import android.os.AsyncTask;

import net.alvavel.common.ApiUrls;
import net.alvavel.common.DebugLog;
import net.alvavel.common.FileHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the featured app into the cache as apkFileName, showing its progress on the button. */
public class DownloadAppTask extends AsyncTask<Void, Integer, Boolean> {
	private final RecommendAppActivity activity;
	/** 0 to 100. */
	int progress = 0;
	boolean downloaded = false;

	public DownloadAppTask(RecommendAppActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.APK_URL + "?package="
					+ activity.packageName).openConnection();
			// This is -1 when the server sends no length; then no progress is published before the
			// end.
			int length = connection.getContentLength();
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(FileHelper.getCachePath(activity.apkFileName, activity))) {
				byte[] buffer = new byte[8192];
				// A long, so done * 100 cannot overflow for files above about 21 MB.
				long done = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					if (length > 0) {
						// For example, 50,000 of 200,000 bytes gives 25.
						publishProgress((int) (done * 100 / length));
					}
				}
			}
			return true;
		} catch (Exception e) {
			DebugLog.logException(e);
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progress = values[0];
		activity.downloadButton.setText(progress + "%");
		activity.downloadButton.setProgress(progress);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		downloaded = ok;
		if (ok) {
			// Set to 100 even when no length was known and no progress update ran.
			progress = 100;
			activity.downloadButton.setText(activity.getString(R.string.agu));
			activity.downloadButton.setProgress(100);
		} else {
			activity.downloadButton.setText(activity.getString(R.string.agc));
			activity.downloadButton.setProgress(-1);
		}
	}
}
