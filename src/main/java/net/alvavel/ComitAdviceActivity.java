/*
 * Collects a feedback message and an optional contact from two text fields and passes them to the
 * feedbackAgent and conversation objects created in onCreate. On submit, the message is trimmed
 * and, if not empty, passed to conversation and confirmed with a toast. A non-empty contact is
 * then sorted as email, phone, QQ or plain text and handed to feedbackAgent on a background thread
 * before the activity closes.
 */
package net.alvavel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.alvavel.common.DebugLog;
import net.alvavel.util.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComitAdviceActivity extends Activity {

	private EditText contentEdit;
	private EditText contactEdit;
	
	com.umeng.b.a_2 feedbackAgent;
	private com.umeng.b.a.a_2 conversation;

	private String content = "";
	private String contact = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty string from ChannelInfo.check means startup failed: only the error dialog
		// shows, no layout is set and the view and agent fields stay null.
		String errorDlgString = ChannelInfo.check(false, this);
		if (errorDlgString.length() > 0) {
			DialogUtil.showError(ComitAdviceActivity.this, "错误", errorDlgString);
		} else {

			setContentView(R.layout.activity_settings_feedback);
			DialogUtil.setupTitleBar(this, true,
					getString(R.string.commit_idea), getString(R.string.commit));
			contentEdit = (EditText) findViewById(R.id.content_edit);
			contactEdit = (EditText) findViewById(R.id.contact_edit);
	
			feedbackAgent = new com.umeng.b.a_2(this);
			// conversation is obtained from feedbackAgent; onClickBtnRight gives the message to
			// conversation and the contact payload to feedbackAgent.
			conversation = feedbackAgent.b();
		}
	}

	private void readInputs() {
		content = contentEdit.getText().toString().trim();
		contact = contactEdit.getText().toString().trim();
	}

	
	/**
	 * 同步Conversation
	 */
	private void syncConversation() {

		// Both callback methods are empty, so the reply lists they receive are ignored.
		conversation.a(new com.umeng.b.b_2() {
			@Override
			public void a(List<com.umeng.b.a.d> replyList) {
			}

			@Override
			public void b(List<com.umeng.b.a.d> replyList) {
			}
		});
	}
	/**
	 * Whole-string match of 11 characters: a leading 1, one character from the bracket set, then
	 * nine digits; 13812345678 matches, the ten-digit 1381234567 does not.
	 */
	public static boolean isPhone(String s) {
		Pattern p = Pattern.compile("^[1][3,4,5,8][0-9]{9}$"); // 验证手机号
		Matcher m = p.matcher(s);
		return m.matches();
	}
	public static boolean isEmail(String email) {
		boolean result = false;
		try {
			Pattern p = Pattern
					.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"); // 验证email
			Matcher m = p.matcher(email);
			result = m.matches();
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean isQq(String qq) {
		boolean result = false;
		try {
			// matches() must cover the whole string even without a trailing anchor, so only 5 to
			// 10 digits pass: 12345 passes, 1234 does not.
			Pattern p = Pattern.compile("^[0-9]{5,10}");// 验证QQ
			Matcher m = p.matcher(qq);
			result = m.matches();
		} catch (Exception e) {
		}
		return result;
	}
	public void onClickBackward(View view){
		onBackPressed();
	}
	
	public void onClickBtnRight(View view) {
		readInputs();
		DebugLog.log("反馈意见:" + this.content);
		if (content == null || content.length() == 0) {
			DialogUtil.showMessage(ComitAdviceActivity.this,
					getString(R.string.hint_title),
					getString(R.string.please_input_feedback_content));
			return; // 内容为空，不发送
		}

		conversation.a(content);
		syncConversation();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.showToast(ComitAdviceActivity.this, getString(R.string.send_ok), false);
			}
		});
		
		/** 发送联系方式 **/
		if (contact == null || contact.length() == 0) {
			// With no contact the activity closes here without touching feedbackAgent.
			finish();
			return; // 内容为空，不发送
		}

		com.umeng.b.a.f payload = new com.umeng.b.a.f();
		Map<String, String> contactDict = new HashMap<String, String>();
		// The first match wins; a value matching none goes under the plain key, so every non-empty
		// contact is passed on.
		if (isEmail(contact)) {
			DebugLog.log("联系方式:email");
			contactDict.put("email", contact);
		} else if (isPhone(contact)) {
			DebugLog.log("联系方式:手机");
			contactDict.put("phone", contact);
		} else if (isQq(contact)) {
			DebugLog.log("联系方式:QQ");
			contactDict.put("qq", contact);
		} else {
			DebugLog.log("联系方式:其他");
			contactDict.put("plain", contact);
		}
		
		payload.a(contactDict);
		feedbackAgent.a(payload);
		// c() runs off the main thread so the click handler returns at once; finish() follows only
		// after c() returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				feedbackAgent.c();
				finish();
			}
		}).start();

	}

	@Override
	protected void onPause() {
		DebugLog.logMethod(null);
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
		com.tencent.b.h.b(this);
	}

	@Override
	protected void onResume() {
		DebugLog.logMethod(null);
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		com.tencent.b.h.a(this);

	}

}
