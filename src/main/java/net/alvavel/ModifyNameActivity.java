/*
 * Edits the user's nickname, with the field pre-filled from UserSession.current. Submitting trims
 * the name and rejects it if empty or longer than 20 characters. In 0x203 mode an unchanged name
 * just leaves the screen; otherwise a wait dialog is shown and ModifyNameTask runs with the new
 * name. The keyboard is raised shortly after the screen opens.
 */
package net.alvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

import net.alvavel.common.DebugLog;
import net.alvavel.util.DialogUtil;
import tools.ConfigValidator;

public class ModifyNameActivity extends Activity {

	/**
	 * Defaults to 0x203 and is replaced in onCreate by the caller's requestCode extra, which
	 * decides whether an unchanged name is skipped.
	 */
	int requestCode = 0x203;
	ModifyNameTask nameTask = null;
	
	AlertDialog waitDialog = null;
	
	EditText nameInput = null;
	
	public void onClickBackward(View view){
		DialogUtil.hideKeyboard(this, nameInput);
		this.onBackPressed();
	}
	
	public void onClickBtnRight(View view){
		String errTitle = this.getString(R.string.zq);
		String nickname = this.nameInput.getText().toString().trim();
		if(nickname.length() == 0){
			DialogUtil.showMessage(this, errTitle, this.getString(R.string.aez));
			return;
		}
		// The limit counts trimmed characters: 20 passes, 21 is refused.
		if(nickname.length() > 20){
			DialogUtil.showMessage(this, errTitle, this.getString(R.string.afa));
			return;
		}
		
		// Any other mode submits even an unchanged name.
		if(this.requestCode == 0x203){
			// nothing to submit when the name is unchanged
			if(nickname.compareTo(UserSession.current.getNickname()) == 0){
				// The keyboard is hidden before leaving so it does not stay up after this screen
				// closes.
				DialogUtil.hideKeyboard(this, nameInput);
				this.onBackPressed();
			}else{
				this.waitDialog.show();
				this.nameTask = new ModifyNameTask(this);
				this.nameTask.execute(nickname);
			}
		}else{
			this.waitDialog.show();
			this.nameTask = new ModifyNameTask(this);
			this.nameTask.execute(nickname);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String verifyRes = ChannelInfo.check(false, this);
		if (!ConfigValidator.isValid(verifyRes)) {
			DialogUtil.showError(this, "error", verifyRes);
		}else{
			DebugLog.logMethod(null);
			this.setContentView(R.layout.ai);
			DialogUtil.setupTitleBar(this, true, this.getString(R.string.aex), this.getString(R.string.aey));
			
			Intent intent = this.getIntent();
			this.requestCode = intent.getIntExtra("requestCode", 0x203);
			
			this.nameInput = (EditText)this.findViewById(R.id.ox);
			this.nameInput.setText(UserSession.current.getNickname());
			
			AlertDialog.Builder waitDialogBuilder = 
					new com.herily.dialog.e(this);
			// The wait dialog comes from a non-cancelable builder and is shown only by
			// onClickBtnRight, just before the task starts.
			waitDialogBuilder.setCancelable(false);
			this.waitDialog = com.herily.dialog.f.a(waitDialogBuilder,
					this,
					this.getString(R.string.aca), false);
			
			// Focus is requested first so the keyboard call, made 350 ms later, targets this
			// field.
			this.nameInput.requestFocus();
			// open the keyboard once the layout is shown
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					DialogUtil.showKeyboard(ModifyNameActivity.this, nameInput);
				}
			}, 350L);
		}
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
	}
}
