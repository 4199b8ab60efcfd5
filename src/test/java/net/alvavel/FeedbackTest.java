/*
 * Robolectric tests that drive the two feedback screens. Each test fills the text and contact
 * fields and clicks the title bar's right button. It then checks the toast or alert and what ends
 * up in the feedback agent's preferences file. All screens in a test share that file, so replies
 * pile up across sends.
 */
package net.alvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Both feedback screens send the text and the contact through the feedback agent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * setup() takes the screen through create, start and resume so its views exist; the click then
	 * submits.
	 */
	private static <T extends Activity> T send(Class<T> screen, int textId, int contactId, String text, String contact)
			throws Exception {
		final T activity = Robolectric.buildActivity(screen).setup().get();
		((EditText) activity.findViewById(textId)).setText(text);
		((EditText) activity.findViewById(contactId)).setText(contact);
		activity.findViewById(R.id.title_right).performClick();
		return activity;
	}

	private static SharedPreferences stored(Activity activity) {
		// The file where the feedback agent stores replies and contact; the tests read it back as
		// the record of what was sent.
		return activity.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	@Test
	public void comitAdviceSendsTextAndContact() throws Exception {
		final ComitAdviceActivity screen = send(ComitAdviceActivity.class, R.id.content_edit, R.id.contact_edit,
				" 地图太小 ", "ab@cd.cn");
		assertEquals("意见反馈", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		// Waits until the screen is finishing, which marks a completed send, before reading the
		// toast and the file.
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Replies are stored as a JSON array of strings, and the contact as a map from its kind to
		// the value.
		assertEquals("[\"地图太小\"]", stored(screen).getString("replies", null));
		assertEquals("{email=ab@cd.cn}", stored(screen).getString("contact", null));
	}

	@Test
	public void commitAdviceSendsTextAndClassesEachContact() throws Exception {
		// Each pair holds the contact typed in and the kind it must be filed under.
		String[][] contacts = { { "ab@cd.cn", "email" }, { "13812345678", "phone" }, { "12345", "qq" },
				{ "1234", "plain" } };
		for (String[] contact : contacts) {
			final CommitAdviceActivity screen = send(CommitAdviceActivity.class, R.id.re, R.id.rf, "好玩", contact[0]);
			TestSupport.waitFor(() -> screen.isFinishing());
			assertEquals("{" + contact[1] + "=" + contact[0] + "}", stored(screen).getString("contact", null));
		}
		// The last send has an empty contact and is checked without waiting, so the click itself
		// must finish the screen.
		CommitAdviceActivity last = send(CommitAdviceActivity.class, R.id.re, R.id.rf, "再来", "");
		assertEquals(true, last.isFinishing());
		// Five sends in one test leave five replies, in order.
		assertEquals("[\"好玩\",\"好玩\",\"好玩\",\"好玩\",\"再来\"]", stored(last).getString("replies", null));
	}

	@Test
	public void blankTextIsRefusedAndNothingSent() throws Exception {
		CommitAdviceActivity screen = send(CommitAdviceActivity.class, R.id.re, R.id.rf, "   ", "ab@cd.cn");
		// Text made only of spaces gets an alert instead of a send.
		assertEquals("请输入反馈内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertNull(stored(screen).getString("replies", null));
	}
}
