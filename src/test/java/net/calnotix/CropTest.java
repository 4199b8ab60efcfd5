/*
 * Tests CropImageActivity on a 600 by 400 PNG written in setUp, including its frame, rotation,
 * drag and resize, confirm and cancel. It then follows the avatar path through PersonalInfo. A
 * chosen source leads to a started crop, whose result is handed back to the profile, uploaded, and
 * stored as the session's avatar URL. onActivityResult is called by hand with the request codes
 * the profile uses: 0x200 after a pick, 0x201 after the camera and 0x202 after the crop.
 */
package net.calnotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;

import net.alvavel.PersonalInfo;
import net.alvavel.R;
import net.alvavel.TabBarActivity;
import net.alvavel.TestSupport;
import net.alvavel.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The crop screen, and the avatar chain from a picked image to the stored upload. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {
	private String imagePath;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		// A landscape picture, so the square frame is limited by the 400 height.
		Bitmap image = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		imagePath = file.getAbsolutePath();
	}

	private static CropImageActivity open(String path) {
		// The crop screen reads the image from the "path" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("path", path);
		return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
	}

	private static String confirm(CropImageActivity crop) {
		// R.id.sp confirms; the result intent carries the saved file's path.
		crop.findViewById(R.id.sp).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		return shadowOf(crop).getResultIntent().getStringExtra("path");
	}

	private static void drag(View view, float x, float y, float dx, float dy) {
		// All three events share one down time, 10 ms apart, like a real gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void confirmSavesTheFramedSquareAndCancelReturnsNothing() {
		CropImageActivity crop = open(imagePath);
		HighlightView frame = ((CropImageView) crop.findViewById(R.id.sl)).highlightViews.get(0);
		// A 320 square centred on the image: (600 - 320) / 2 = 140 across and (400 - 320) / 2 = 40
		// down.
		assertEquals(new RectF(140, 40, 460, 360), frame.cropRect);
		Bitmap saved = BitmapFactory.decodeFile(confirm(crop));
		assertEquals(320, saved.getWidth());
		assertEquals(320, saved.getHeight());

		CropImageActivity cancelled = open(imagePath);
		// R.id.so cancels, finishing with no result intent.
		cancelled.findViewById(R.id.so).performClick();
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getResultIntent());
	}

	@Test
	public void rotateTurnsTheImageWithTheProgressShownMeanwhile() throws Exception {
		final CropImageActivity crop = open(imagePath);
		// R.id.sn rotates; after idling, the progress bar is showing.
		crop.findViewById(R.id.sn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, crop.progressBar.getVisibility());
		final CropImageView view = (CropImageView) crop.findViewById(R.id.sl);
		// Rotation finishes in the background. After a quarter turn the bitmap is 600 tall, and
		// the progress bar then hides.
		TestSupport.waitFor(() -> view.bitmapDisplayed.getHeight() == 600 && crop.progressBar.getVisibility() != View.VISIBLE);
		// The same 320 square, now centred on 400 by 600: (400 - 320) / 2 = 40 and (600 - 320) / 2
		// = 140.
		assertEquals(new RectF(40, 140, 360, 460), view.highlightViews.get(0).cropRect);
		assertEquals(320, BitmapFactory.decodeFile(confirm(crop)).getWidth());
	}

	@Test
	public void theFrameMovesWhenDraggedInsideAndGrowsAtAnEdgeWithinTheImage() {
		CropImageActivity crop = open(imagePath);
		CropImageView view = (CropImageView) crop.findViewById(R.id.sl);
		HighlightView frame = view.highlightViews.get(0);
		// Screen pixels per image unit: a 640-pixel frame over a 320-unit crop gives 2, so drags
		// below are in image units.
		float scale = frame.screenRect.width() / frame.cropRect.width();
		int cx = frame.screenRect.centerX();
		int cy = frame.screenRect.centerY();
		assertEquals(HighlightView.MOVE, frame.getHit(cx, cy));
		assertEquals(HighlightView.GROW_NONE, frame.getHit(frame.screenRect.left - 40, cy));
		// Two pixels inside the left edge counts as grabbing that edge; 40 pixels outside grabs
		// nothing.
		assertEquals(HighlightView.GROW_NONE | HighlightView.GROW_LEFT_EDGE, frame.getHit(frame.screenRect.left + 2, cy));

		// Dragging from the centre moves the frame 40 units left, from 140 to 100, without
		// changing its size.
		drag(view, cx, cy, -40 * scale, 0);
		assertEquals(new RectF(100, 40, 420, 360), frame.cropRect);
		// From 100, 400 more units would reach -300, so the frame stops at the image edge, 0.
		drag(view, frame.screenRect.centerX(), frame.screenRect.centerY(), -400 * scale, 0);
		assertEquals(0, frame.cropRect.left, 0.01);

		// Pulling the right edge in by 60 takes 120 off the width, from 320 to 200, and the frame
		// stays square.
		drag(view, frame.screenRect.right - 1, frame.screenRect.centerY(), -60 * scale, 0);
		assertEquals(200, frame.cropRect.width(), 1);
		assertEquals(frame.cropRect.width(), frame.cropRect.height(), 0.01);
		// Growing by 500 stops at the image height of 400 and keeps the frame inside the image.
		drag(view, frame.screenRect.right - 1, frame.screenRect.centerY(), 500 * scale, 0);
		assertEquals(400, frame.cropRect.height(), 1);
		assertTrue(frame.cropRect.bottom <= 400 && frame.cropRect.top >= 0);
	}

	@Test
	public void aPhotoThatReturnsToARecreatedProfileStillGoesToTheCrop() {
		// The camera option needs external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PersonalInfo> profile = Robolectric.buildActivity(PersonalInfo.class).setup();
		profile.get().onClickAvatar(null);
		// Item 1 of the avatar dialog starts the camera, with an output URI in EXTRA_OUTPUT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// After a recreate, a camera result with null data still sends the EXTRA_OUTPUT path to
		// the crop, so that path must survive the recreation.
		profile.recreate();
		profile.get().onActivityResult(0x201, Activity.RESULT_OK, null);
		Intent toCrop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath(), toCrop.getStringExtra("path"));
	}

	@Test
	public void aPickedImageIsCroppedUploadedAndShownAsTheAvatar() throws Exception {
		TestSupport.signIn("jack");
		TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class).setup().get();
		final PersonalInfo profile = (PersonalInfo) tabs.getCurrentActivity();
		profile.onClickAvatar(null);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the avatar dialog starts the picker.
		shadowOf(choice).clickOnItem(0);
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// The picked file's URI goes to the crop unchanged as a path.
		profile.onActivityResult(0x200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(imagePath))));
		Intent toCrop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(imagePath, toCrop.getStringExtra("path"));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
		String cropped = confirm(crop);

		// The crop's result starts the upload in the background.
		profile.onActivityResult(0x202, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		TestSupport.waitFor(() -> UserSession.current.getAvatarUrl().length() > 0);
		try (InputStream in = new URL(UserSession.current.getAvatarUrl()).openStream()) {
			// The stored avatar must be exactly as long as the cropped file.
			assertEquals(Files.readAllBytes(new File(cropped).toPath()).length, in.readAllBytes().length);
		}
		final ImageView avatar = (ImageView) profile.findViewById(R.id.uh);
		// The avatar view leaves the "is" placeholder once the uploaded image is shown.
		TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.is);
		assertFalse(((AlertDialog) ReflectionHelpers.getField(profile, "waitDialog")).isShowing());
	}
}
