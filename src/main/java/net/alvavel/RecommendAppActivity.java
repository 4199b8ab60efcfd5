/*
 * Shows recommended apps loaded by LoadAppsTask behind a loading dialog, plus one ProgressButton
 * that downloads, then installs, a single package. The click handler and onResume share
 * downloadTask. Its status, downloaded flag and progress decide whether a click starts, restarts,
 * installs or is ignored, and what the button shows on return. Back presses are handed to the
 * parent activity.
 */
package net.alvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.alvavel.common.DebugLog;
import net.alvavel.common.InstallUtil;
import net.alvavel.common.PackageUtil;
import net.alvavel.json_obj.AppInfo;
import net.alvavel.util.DeviceUtil;
import net.alvavel.util.DialogUtil;
import net.alvavel.view.ProgressButton;
import tools.ConfigValidator;

public class RecommendAppActivity extends Activity {

	AlertDialog loadingDialog = null;
	LoadAppsTask loadAppsTask = null;
	/**
	 * Null until the first click; a finished task that did not download is replaced by a new one
	 * on the next click.
	 */
	DownloadAppTask downloadTask = null;
	
	ListView appListView;
	List<AppInfo> apps = new ArrayList<AppInfo>();
	
	AppListAdapter adapter;
	TextView emptyText;
	
	LinearLayout loadingLayout;
	WebView webView;
	
	ProgressButton downloadButton;
	
	String deviceIdentifier;
	String deviceModel;
	String packageName;
	
	/**
	 * The same fixed name is passed to InstallUtil.install once a download has finished.
	 */
	String apkFileName;
	
	@Override
	public void onBackPressed() {
		DebugLog.logMethod(null);
		// getParent() is used directly, so this screen has to be hosted inside a parent activity.
		this.getParent().onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String verifyRes = ChannelInfo.check(false, this);
		if (!ConfigValidator.isValid(verifyRes)) {
			DialogUtil.showError(this, "error", verifyRes);
		}else{
			this.setContentView(R.layout.t);
			
			DialogUtil.setupTitleBar(this, false, this.getString(R.string.afn), null);
			
			this.appListView = (ListView) this.findViewById(R.id.pu);
			this.emptyText = (TextView) this.findViewById(R.id.pt);
			
			this.loadingLayout = (LinearLayout)this.findViewById(R.id.pv);
			this.webView = (WebView)this.findViewById(R.id.pw);
			
			this.downloadButton = (ProgressButton)this.findViewById(R.id.px);
			this.deviceIdentifier = DeviceUtil.getDeviceIdentifier(this);
			this.deviceModel = DeviceUtil.getDeviceModel(this);
			this.packageName = DeviceUtil.getAppPackageName(this);
			this.apkFileName = "ad.apk";
			
			this.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no task, or a finished one that failed, the button resets to 0% and a
					// new task starts; a finished successful task installs the file instead.
					if(RecommendAppActivity.this.downloadTask != null){
						// a running download ignores further clicks
						if(RecommendAppActivity.this.downloadTask.getStatus() == AsyncTask.Status.FINISHED){
							if(RecommendAppActivity.this.downloadTask.downloaded){
								InstallUtil.install(RecommendAppActivity.this, RecommendAppActivity.this.apkFileName);
							}else{
								RecommendAppActivity.this.downloadButton.setText("0%");
								RecommendAppActivity.this.downloadButton.setProgress(0);
								RecommendAppActivity.this.downloadTask = new DownloadAppTask(RecommendAppActivity.this);
								// executeOnExecutor runs the download on the thread pool, so it is
								// not queued behind LoadAppsTask, which uses execute() and so the
								// serial executor.
								RecommendAppActivity.this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}else{
						RecommendAppActivity.this.downloadButton.setText("0%");
						RecommendAppActivity.this.downloadButton.setProgress(0);
						RecommendAppActivity.this.downloadTask = new DownloadAppTask(RecommendAppActivity.this);
						RecommendAppActivity.this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
			
			AlertDialog.Builder loadingBuilder = 
					new com.herily.dialog.e(this);
			loadingBuilder.setCancelable(false);
			this.loadingDialog = com.herily.dialog.f.a(loadingBuilder,
					this,
					this.getString(R.string.aca), false);
			
			// The dialog is shown before LoadAppsTask starts so the user waits behind it.
			this.loadingDialog.show();
			
			this.loadAppsTask = new LoadAppsTask(this);
			this.loadAppsTask.execute();
		}
	}
	
	@Override
	protected void onResume() {
		DebugLog.logMethod(null);
		
		// Redraws the list with whatever apps holds now; skipped while no adapter is attached.
		if(this.adapter != null){
			this.adapter.notifyDataSetChanged();
		}
		
		// Progress codes used here: -1 before any download, 0 to 100 while downloading, 100 once
		// downloaded, -2 once the package is installed.
		if(this.downloadButton == null){
			// the start-up check failed: only its error dialog shows
		}else if(PackageUtil.getInstalledPackage(this, this.packageName) == null){
			// packageName is not installed, so the button stays usable and mirrors downloadTask.
			this.downloadButton.setEnabled(true);
			// A finished download that failed shows the not-downloaded state, as it did on finishing.
			if(this.downloadTask == null || (this.downloadTask.getStatus() == AsyncTask.Status.FINISHED && !this.downloadTask.downloaded)){
				this.downloadButton.setText(this.getString(R.string.agc));
				this.downloadButton.setProgress(-1);
			}else{
				if(downloadTask.getStatus() == AsyncTask.Status.FINISHED){
					this.downloadButton.setText(this.getString(R.string.agu));
					this.downloadButton.setProgress(100);
				}else{
					// A running task shows its progress as text and bar, e.g. 42 gives "42%" and a
					// bar at 42.
					this.downloadButton.setText(this.downloadTask.progress + "%");
					this.downloadButton.setProgress(this.downloadTask.progress);
				}
			}
		}else{
			// Once the package is installed the button is disabled, so no further download can
			// start.
			this.downloadButton.setEnabled(false);
			this.downloadButton.setText(this.getString(R.string.agv));
			this.downloadButton.setProgress(-2);
		}
		
		super.onResume();
	}
}
