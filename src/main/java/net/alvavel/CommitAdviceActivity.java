/*
 * Collects a feedback message and an optional contact from two text fields and passes them to
 * feedbackAgent and its conversation, both built in onCreate. Submitting trims the fields, refuses
 * an empty message and sends the message. With no contact it then closes at once. Otherwise it
 * sorts the contact into an email, phone, QQ or plain entry, attaches it, and closes from a
 * background thread.
 */
package net.alvavel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.alvavel.common.DebugLog;
import net.alvavel.util.DialogUtil;
import tools.ConfigValidator;

public class CommitAdviceActivity extends Activity{

	private String adviceText = "";
	private String contactText = "";
	
	private EditText adviceInput = null;
	private EditText contactInput = null;
	
	/**
	 * Trimming makes a message of only spaces count as empty, so such a message is rejected on
	 * submit.
	 */
	private void readInputs(){
		this.adviceText = this.adviceInput.getText().toString().trim();
		this.contactText = this.contactInput.getText().toString().trim();
	}
	
	/**
	 * Set only in onCreate after the start-up check passes; conversation is taken from
	 * feedbackAgent, so feedbackAgent must be created first.
	 */
	com.umeng.b.a_2 feedbackAgent;
	private com.umeng.b.a.a_2 conversation;

    //check if it is phone number
    public static boolean isPhone(String strPhone) {    
        // Needs exactly 11 characters: a 1, one character from the class, then nine digits, so
        // 13800000000 matches and the 10-digit 1380000000 does not.
        String regPhone = "^[1][3,4,5,8][0-9]{9}$"; //已得有的号段加数字即可
        return Pattern.compile(regPhone).matcher(strPhone).matches();
    }
    
    private void syncReplies(){
    	this.conversation.a(new com.umeng.b.b_2() {
			
			@Override
			public void b(List<com.umeng.b.a.d> arg0) {
			}
			
			@Override
			public void a(List<com.umeng.b.a.d> arg0) {
			}
		});
    }
    
    //check if it is email address
    public static boolean isEmail(String strEmail) {
        // A null argument throws inside the try and gives false. A match needs one @, a local part
        // that starts and ends with a letter or digit, and a last domain label of two or more
        // letters.
        String strPattern = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        boolean res = false;
        try{
        	res = Pattern.compile(strPattern).matcher(strEmail).matches();
        }catch(Exception e){
        	
        }
        return res; 
    }
    
    public static boolean isQq(String strQq) {
    	// matches() needs the whole string to be 5 to 10 digits, so 12345 passes and 1234 fails;
    	// an 11-digit phone number can never also match here.
    	String strPattern = "^[0-9]{5,10}";
        boolean res = false;
        try{
        	res = Pattern.compile(strPattern).matcher(strQq).matches();
        }catch(Exception e){
        	
        }
        return res; 
    }
    
	public void onClickBackward(View view) {
		this.onBackPressed();
	}
	
	public void onClickBtnRight(View view) {
		this.readInputs();
		
		DebugLog.log("advice:" + this.adviceText);
		if(this.adviceText == null || this.adviceText.length() == 0){
			DialogUtil.showMessage(CommitAdviceActivity.this, this.getString(R.string.zq), this.getString(R.string.aet));
			return;
		}
		
		// The message goes out before the contact is looked at, so it is sent even when no contact
		// is given.
		this.conversation.a(this.adviceText);
		this.syncReplies();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.showToast(CommitAdviceActivity.this, getString(R.string.aeu), false);
			}
		});
		
		if(this.contactText == null || this.contactText.length() == 0){
			this.finish();
			return;
		}
		
		// The map gets one entry whose key names the first format check that matched, with email
		// tested first; a contact matching none is still sent under the plain key.
		com.umeng.b.a.f request =  new com.umeng.b.a.f();
		Map<String, String> contactInfo = new HashMap<String, String>();
		
		// classify the contact by its format
		if(isEmail(this.contactText)){
			DebugLog.log("use email");
			contactInfo.put("email", this.contactText);
		}else if(isPhone(this.contactText)){
			DebugLog.log("use phone");
			contactInfo.put("phone", this.contactText);
		}else if(isQq(this.contactText)){
			DebugLog.log("use QQ");
			contactInfo.put("qq", this.contactText);
		}else{
			DebugLog.log("use other");
			contactInfo.put("plain", this.contactText);
		}
		
		request.a(contactInfo);
		this.feedbackAgent.a(request);
		
		// The last agent call runs off the UI thread, and the screen closes only once that call
		// returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				feedbackAgent.c();
				finish();
			}
		}).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String verifyRes = ChannelInfo.check(false, this);
		if (!ConfigValidator.isValid(verifyRes)) {
			DialogUtil.showError(this, "error", verifyRes);
		}else{
			this.setContentView(R.layout.dn);
			DialogUtil.setupTitleBar(this, true, this.getString(R.string.aeq), this.getString(R.string.acw));
			
			this.adviceInput = (EditText)this.findViewById(R.id.re);
			this.contactInput = (EditText)this.findViewById(R.id.rf);
			
			this.feedbackAgent = new com.umeng.b.a_2(this);
			this.conversation = this.feedbackAgent.b();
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
