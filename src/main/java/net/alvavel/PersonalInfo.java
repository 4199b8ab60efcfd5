/*
 * Shows the signed-in user's avatar, id, nickname and phone, re-read from UserSession.current on
 * every onResume, and drives avatar and nickname changes through chained activity results. An
 * avatar comes from the gallery (0x200) or the camera (0x201), and either result becomes a file
 * path sent to CropImageActivity (0x202). The cropped path is uploaded by UploadAvatarTask behind
 * the wait dialog. photoFileName links the camera launch to its result and survives recreation
 * through the saved state. The refresh button, and the bind button once shown, start FetchUserTask
 * with the session's user key.
 */
package net.alvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import net.alvavel.common.DebugLog;
import net.alvavel.common.FeatureFlags;
import net.alvavel.util.DialogUtil;
import net.alvavel.util.ImageLoader;
import net.calnotix.CropImageActivity;
import tools.ConfigValidator;
import tools.FileNameGenerator;

public class PersonalInfo extends Activity implements View.OnClickListener{
	
	private RelativeLayout avatarLayout;
	private RelativeLayout idLayout;
	private RelativeLayout nicknameLayout;
	
	private TextView idText;
	private TextView nicknameText;
	
	
	ImageView avatarView;
	/**
	 * This field, with phone, userId and nickname, is copied from UserSession.current in onResume
	 * and decides which rows and texts are shown.
	 */
	private String avatarUrl;
	
	TextView phoneText;
	Button bindPhoneButton;
	private Button refreshButton;
	private String phone;
	
	private String userId;
	private String nickname;
	
	/**
	 * Set in the camera branch of onClickAvatar and read back when the 0x201 result arrives to
	 * rebuild the photo path.
	 */
	String photoFileName;
	
	/**
	 * Mirrors whether the session had a phone at the last onResume; bindPhone opens BindPhoneNum
	 * only while it is false.
	 */
	Boolean phoneBound = false;
	AlertDialog waitDialog = null;
	
	private void createWaitDialog(){
		AlertDialog.Builder builder = new com.herily.dialog.e(this);
		builder.setCancelable(false);
		this.waitDialog = com.herily.dialog.f.a(builder,
				this,
				this.getString(R.string.aca), false);
	}
	
	public void bindPhone(View view) {
		if(!phoneBound){
			Intent intent = new Intent(this, BindPhoneNum.class);
			this.startActivity(intent);
		}
	}
	
	private UploadAvatarTask uploadTask = null;
	
	/**
	 * Camera photos are written to DCIM/Camera on external storage; the camera result rebuilds the
	 * photo path from this and photoFileName.
	 */
	public final File photoDir = new File(Environment.getExternalStorageDirectory(),
			"DCIM/Camera");
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x200: picked from gallery, 0x201: camera, 0x202: cropped, 0x203: nickname changed
		if ((requestCode == 0x200) && (resultCode == RESULT_OK)) {
			if (data != null) {
				try {
					Uri uri = data.getData();
					// A non-empty authority means a content URI, so the file path is read from the
					// DATA column; otherwise the URI's own path is used, e.g. /sdcard/a.jpg from a
					// file URI.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaColumns.DATA }, null, null, null);
						if (null == cursor) {
							DialogUtil.showToast(this,
									getString(R.string.aff), false);
							return;
						}
						cursor.moveToFirst();
						String picPath;
						try {
							picPath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
						} finally {
							cursor.close();
						}
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("path", picPath);
						this.startActivityForResult(intent, 0x202);
					}else{
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("path", uri.getPath());
						this.startActivityForResult(intent, 0x202);
					}
				} catch (Exception e) {
					// Any exception in this branch, such as a null URI from the picker, ends here
					// with a not-supported message and no crop.
					DialogUtil.showMessage(this, this.getString(R.string.zq), "not supported");
					return;
				}
			}
		}else if((requestCode == 0x201) && (resultCode == RESULT_OK)){
			// The camera wrote to the file given as EXTRA_OUTPUT, so the intent data is not read;
			// the rebuilt path must match the one built at launch.
			File photo = new File(this.photoDir, this.photoFileName);
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", photo.getAbsolutePath());
			this.startActivityForResult(intent, 0x202);
		}else if((requestCode == 0x202) && (resultCode == RESULT_OK)){
			if (data != null) {
				// The crop screen returns its output file in the path extra, which becomes the
				// upload task's only argument.
				String cropFilePath = data.getStringExtra("path");
				this.waitDialog.show();
				this.uploadTask = new UploadAvatarTask(this);
				this.uploadTask.execute(cropFilePath);
			}
		}else if((requestCode == 0x203) && (resultCode == RESULT_OK)){
			// nickname still holds the value from the last onResume; the onResume that follows
			// this callback re-reads the session and sets the text again.
			this.nicknameText.setText(nickname);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from bindPhoneButton and refreshButton start a fetch.
		if(v == this.bindPhoneButton || v == this.refreshButton){
			// The wait dialog goes up first so the fetch runs behind it; FetchUserTask receives
			// the session's user key.
			this.waitDialog.show();
			FetchUserTask fetchUserTask = new FetchUserTask(this);
			fetchUserTask.execute(UserSession.current.getUserKey());
		}
	}
	
	public void onClickAvatar(View v){
		AlertDialog.Builder builder = new com.herily.dialog.e(this);
		
		String[] items = new String[] { 
				this.getString(R.string.afb), 
				this.getString(R.string.afc)
				};
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ( which == 0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					PersonalInfo.this.startActivityForResult(intent, 0x200);
				}else if(which == 1){
					// Cleared first, so when storage is not mounted the field stays empty and no
					// camera is launched.
					PersonalInfo.this.photoFileName = "";
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						try {
							if (!PersonalInfo.this.photoDir.exists()) {
								PersonalInfo.this.photoDir.mkdirs();
							}
							// A fresh png name for each shot, kept in the field so the result
							// handler and the saved state can find it.
							PersonalInfo.this.photoFileName = FileNameGenerator.generate("png");
							File photo = new File(PersonalInfo.this.photoDir, photoFileName);
							Uri uri = Uri.fromFile(photo);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
							// With EXTRA_OUTPUT the camera writes the full image to this file
							// instead of returning it in the result.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							PersonalInfo.this.startActivityForResult(intent, 0x201);
						} catch (Exception e) {
							DebugLog.logException(e);
						}
					}
				}
			}
        }).setTitle(R.string.afd)
        .setCancelable(true);
		
        builder.create().show();
	}
	
	public void onClickBackward(View view) {
		this.onBackPressed();
	}
	
	/**
	 * 0x203 goes both as the request code and as the extra that makes ModifyNameActivity skip an
	 * unchanged name.
	 */
	public void onClickNickname(View view) {
		Intent intent = new Intent(this, ModifyNameActivity.class);
		intent.putExtra("requestCode", 0x203);
		this.startActivityForResult(intent, 0x203);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String verifyRes = ChannelInfo.check(false, this);
		// On a failed check only the error dialog shows and every view field stays null, which
		// onResume tests through avatarView.
		if (!ConfigValidator.isValid(verifyRes)) {
			DialogUtil.showError(this, "error", verifyRes);
		}else{
			this.setContentView(R.layout.ce);
			DialogUtil.setupTitleBar(this, true, this.getString(R.string.aeg), null);
			
			this.idText = (TextView)this.findViewById(R.id.uo);
			this.phoneText = (TextView)this.findViewById(R.id.ul);
			this.bindPhoneButton = (Button)this.findViewById(R.id.um);
			
			this.refreshButton = (Button)this.findViewById(R.id.up);
			this.refreshButton.setOnClickListener(this);
			
			this.nicknameText = (TextView)this.findViewById(R.id.uj);
			this.avatarView = (ImageView)this.findViewById(R.id.uh);
			this.avatarLayout = (RelativeLayout)this.findViewById(R.id.ui);
			this.idLayout = (RelativeLayout)this.findViewById(R.id.un);
			this.nicknameLayout = (RelativeLayout)this.findViewById(R.id.uk);
			
			this.createWaitDialog();
			if(savedInstanceState != null){
				this.photoFileName = savedInstanceState.getString("photoFileName");
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept for the camera's result, which may reach a recreated screen.
		outState.putString("photoFileName", this.photoFileName);
	}
	
	@Override
	protected void onPause() {
		DebugLog.logMethod(null);
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		DebugLog.logMethod(null);
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		if(this.avatarView == null){
			return; // the start-up check failed: only its error dialog shows
		}
		
		this.userId = UserSession.current.getUserId();
		this.phone = UserSession.current.getPhone();
		this.nickname = UserSession.current.getNickname();
		this.avatarUrl = UserSession.current.getAvatarUrl();
		
		// An empty avatar URL shows the default drawable instead of loading one.
		if(this.avatarUrl.equals("") || TextUtils.isEmpty(this.avatarUrl)){
			this.avatarView.setImageResource(R.drawable.is);
		}else{
			ImageLoader.load(this.avatarView, this.avatarUrl);
		}
		// The id row is hidden entirely while the session has no user id.
		if(this.userId.equals("") || TextUtils.isEmpty(userId)){
			this.idLayout.setVisibility(View.GONE);
		}else{
			this.idLayout.setVisibility(View.VISIBLE);
			this.idText.setText(userId);
		}
		
		if(this.nickname.equals("") || TextUtils.isEmpty(nickname)){
			this.nicknameText.setText(R.string.afe);
		}else{
			this.nicknameText.setText(nickname);
		}
		
		// With no phone the text says so and binding is allowed. With a phone the number is shown,
		// and when FeatureFlags.enabled is set the bind button becomes visible and its clicks go
		// to onClick, which starts a fetch.
		if(this.phone.equals("") || TextUtils.isEmpty(this.phone)){
			this.phoneText.setText("not bind yet");
			this.phoneBound = false;
		}else{
			this.phoneText.setText(this.phone);
			if(FeatureFlags.enabled){
				this.bindPhoneButton.setVisibility(Button.VISIBLE);
				this.bindPhoneButton.setClickable(true);
				this.bindPhoneButton.setOnClickListener(this);
			}
			this.phoneBound = true;
		}
	}
}
