/*
 * Plays MineGameActivity under Robolectric against the local backend. setUp signs in, saves game
 * position 0, builds the activity and waits until the board is ready. The helpers turn board
 * coordinates into map taps at cell centres and read labels and cell counts back. Each test then
 * plays through onMapClick and onMapLongClick and checks cell states, the mine counter, the clock
 * and the popups. Most tests tap (5,5) first, because mines exist only after the first tap, and
 * find(true) needs them.
 */
package net.alvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import net.alvavel.common.ApiUrls;
import net.alvavel.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The mine game on the map stand-in, as the game list opens it on level 0. */
@RunWith(RobolectricTestRunner.class)
public class MineGameActivityTest {
	/**
	 * Kept so closingTheScreenStopsItsClock can drive the pause, stop and destroy steps of the
	 * same activity.
	 */
	private ActivityController<MineGameActivity> controller;
	private MineGameActivity game;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		TestSupport.signIn("erin");
		// Saved before the activity is built, so the activity starts on that level during setup().
		PrefUtil.saveGamePosition(RuntimeEnvironment.getApplication(), 0);
		controller = Robolectric.buildActivity(MineGameActivity.class).setup();
		game = controller.get();
		// Tests tap straight away, so setUp returns only when all three hold together: the board
		// array exists, the init dialog is closed and input is enabled.
		TestSupport.waitFor(() -> game.cells != null && !game.initDialog.isShowing() && game.inputEnabled);
	}

	/**
	 * Midpoint of the overlay bounds: southwest (30.0, 116.0) and northeast (30.2, 116.4) give
	 * (30.1, 116.2). Tapping here lands inside that cell whatever its size.
	 */
	private static LatLng center(MineCell cell) {
		LatLngBounds b = cell.getOverlay().getBounds();
		return new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
				(b.southwest.longitude + b.northeast.longitude) / 2);
	}

	/**
	 * i and j are board indices from 1; row and column 0 and the last ones are the border around
	 * the board.
	 */
	private void tap(int i, int j) {
		game.onMapClick(center(game.cells[i][j]));
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only the playable cells 1..rowCount by 1..columnCount and skips the border.
	 */
	private int count(CellState state) {
		int n = 0;
		for (int i = 1; i <= game.rowCount; i++) {
			for (int j = 1; j <= game.columnCount; j++) {
				n += game.cells[i][j].getState() == state ? 1 : 0;
			}
		}
		return n;
	}

	/** A playable cell that is (mine) or is not (!mine) a mine. */
	private int[] find(boolean mine) {
		// Scans row by row and returns the first match. The covered check skips opened cells, so
		// null means no such playable cell is left.
		for (int i = 1; i <= game.rowCount; i++) {
			for (int j = 1; j <= game.columnCount; j++) {
				if (game.cells[i][j].isMine() == mine && game.cells[i][j].isCovered()) {
					return new int[] { i, j };
				}
			}
		}
		return null;
	}

	/** The shown window holding the view with that id, if any. */
	private static View window(int id) throws Exception {
		// Popups live in their own window roots, not under the activity's view. The framework's
		// internal root list is read by reflection, and the first shown root that contains the id
		// wins.
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		List<View> views = ReflectionHelpers.getField(global, "mViews");
		for (View root : views) {
			if (root.isShown() && root.findViewById(id) != null) {
				return root;
			}
		}
		return null;
	}

	private void clearBoard() {
		int[] safe;
		// Each tap on a covered safe cell opens at least that cell, so the number of covered safe
		// cells falls every round and the loop ends; a zero may flood many cells in one tap.
		while ((safe = find(false)) != null) {
			tap(safe[0], safe[1]);
		}
	}

	@Test
	public void firstTapPlacesTheMinesAwayFromItAndFloodsZeros() {
		// The array has one border cell on each side, so a 9 by 9 board is held in 11 by 11. That
		// lets the neighbour loops below use i + x and j + y on edge cells without going out of
		// range.
		assertEquals(game.rowCount + 2, game.cells.length);
		assertEquals(game.columnCount + 2, game.cells[0].length);
		// The counter reads "X" followed by the number of mines not yet marked.
		assertEquals("X" + game.mineCount, text(R.id.mine_num));
		assertEquals(game.rowCount * game.columnCount, count(CellState.COVERED));

		// At zoom 13 the tap is ignored and the cell stays covered. Just above 14 the same tap
		// opens it.
		game.onCameraChange(new CameraPosition(center(game.cells[5][5]), 13));
		tap(5, 5);
		assertTrue(game.cells[5][5].isCovered());
		game.onCameraChange(new CameraPosition(center(game.cells[5][5]), 14.001f));

		// The first effective tap places the mines, never on the tapped cell, and opens it.
		tap(5, 5);
		assertFalse(game.cells[5][5].isMine());
		assertFalse(game.cells[5][5].isCovered());
		int mines = 0;
		for (int i = 1; i <= game.rowCount; i++) {
			for (int j = 1; j <= game.columnCount; j++) {
				MineCell cell = game.cells[i][j];
				mines += cell.isMine() ? 1 : 0;
				// Every open zero must have all eight neighbours open as well, which shows the
				// flood reached them. Because an edge zero's neighbours include border cells, the
				// border must also report itself as not covered.
				if (!cell.isCovered() && cell.getNeighborCount() == 0) {
					for (int x = -1; x <= 1; x++) {
						for (int y = -1; y <= 1; y++) {
							assertFalse("neighbour of an open zero", game.cells[i + x][j + y].isCovered());
						}
					}
				}
			}
		}
		assertEquals(game.mineCount, mines);
		// Three seconds of looper time let the clock tick, so the seconds label is no longer "00".
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNotEquals("00", text(R.id.seconds));
	}

	@Test
	public void longPressMarksARedPacketAndASecondUnmarksIt() {
		// Places the mines, so find(true) has a covered mine to mark.
		tap(5, 5);
		int[] cell = find(true);
		LatLng at = center(game.cells[cell[0]][cell[1]]);
		game.onMapLongClick(at);
		assertEquals(CellState.MARKED, game.cells[cell[0]][cell[1]].getState());
		// Marking lowers the counter by one, from "X"+mineCount to "X"+(mineCount-1).
		assertEquals("X" + (game.mineCount - 1), text(R.id.mine_num));
		// A plain tap on a marked cell does nothing; the mark stays.
		game.onMapClick(at);
		assertEquals(CellState.MARKED, game.cells[cell[0]][cell[1]].getState());

		game.onMapLongClick(at);
		assertEquals(CellState.COVERED, game.cells[cell[0]][cell[1]].getState());
		assertEquals("X" + game.mineCount, text(R.id.mine_num));
	}

	@Test
	public void longPressOnAnOpenNumberWithItsMinesMarkedOpensItsOtherNeighbours() {
		tap(5, 5);
		int[] open = null;
		// Each round scans for an open number that still has a covered safe neighbour. If there is
		// none, it opens the first covered safe cell and scans again. The centre cell is part of
		// its own 3 by 3 loop but is open, so it never counts.
		while (open == null) {
			for (int i = 1; i <= game.rowCount && open == null; i++) {
				for (int j = 1; j <= game.columnCount && open == null; j++) {
					MineCell cell = game.cells[i][j];
					boolean coveredSafeNeighbour = false;
					for (int x = -1; x <= 1; x++) {
						for (int y = -1; y <= 1; y++) {
							MineCell next = game.cells[i + x][j + y];
							coveredSafeNeighbour |= next.isCovered() && !next.isMine();
						}
					}
					// open is reassigned for every cell and stays null unless this cell matches;
					// the loop conditions then stop at the first match.
					open = !cell.isCovered() && cell.getNeighborCount() > 0 && coveredSafeNeighbour ? new int[] { i, j } : null;
				}
			}
			if (open == null) {
				int[] safe = find(false);
				tap(safe[0], safe[1]);
			}
		}
		// Marks every mine around the number, so its count equals its marked neighbours.
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				if (game.cells[open[0] + x][open[1] + y].isMine()) {
					game.onMapLongClick(center(game.cells[open[0] + x][open[1] + y]));
				}
			}
		}
		// A long press on an open number whose mines are all marked opens its remaining covered
		// neighbours.
		game.onMapLongClick(center(game.cells[open[0]][open[1]]));
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				MineCell next = game.cells[open[0] + x][open[1] + y];
				// Every neighbour is now either open or a marked mine; nothing covered and safe is
				// left.
				assertTrue(!next.isCovered() || next.isMarked() && next.isMine());
			}
		}
	}

	@Test
	public void closingTheScreenStopsItsClock() {
		// Starts the clock with the first tap.
		tap(5, 5);
		// After full teardown, a further 3 s of looper time must leave secondsElapsed unchanged.
		controller.pause().stop().destroy();
		int seconds = game.secondsElapsed;
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(seconds, game.secondsElapsed);
	}

	@Test
	public void tappingAMineExplodesRevealsTheBoardAndAgainRebuildsIt() throws Exception {
		tap(5, 5);
		int[] mine = find(true);
		tap(mine[0], mine[1]);
		// The loss popup is a separate window, so it is looked up through window() once it
		// appears.
		TestSupport.waitFor(() -> window(R.id.name) != null);
		View popup = window(R.id.name);
		assertEquals("挑战关卡天安门失败!!!", ((TextView) popup.findViewById(R.id.name)).getText().toString());
		assertEquals(CellState.EXPLODED, game.cells[mine[0]][mine[1]].getState());
		// Only the tapped mine is EXPLODED; the other mineCount - 1 show as MINE, and no cell is
		// left covered.
		assertEquals(game.mineCount - 1, count(CellState.MINE));
		assertEquals(0, count(CellState.COVERED));

		// The popup's new-game button rebuilds the board: every playable cell is covered again and
		// the counter is reset.
		popup.findViewById(R.id.start_new_game).performClick();
		TestSupport.waitFor(() -> count(CellState.COVERED) == game.rowCount * game.columnCount);
		assertEquals("X" + game.mineCount, text(R.id.mine_num));
	}

	@Test
	public void clearingTheBoardSubmitsTheTimeAndSharesTheWin() throws Exception {
		tap(5, 5);
		Thread.sleep(1100); // the game times itself with System.nanoTime
		// Opening every safe cell wins the game.
		clearBoard();
		// Runs the work posted on the main looper, so the win popup is showing before it is read.
		ShadowLooper.idleMainLooper();
		View popup = game.winPopupWindow.getContentView();
		assertTrue(game.winPopupWindow.isShowing());
		// Whole seconds by integer division: 1180 ms gives 1, so the text must contain "1s".
		final long seconds = game.elapsedMillis / 1000;
		assertTrue(seconds >= 1);
		assertEquals("你用了" + seconds + "s挑战天安门成功", ((TextView) popup.findViewById(R.id.seconds)).getText().toString());
		assertEquals("击败了全球100%的人!!!", ((TextView) popup.findViewById(R.id.percent_num)).getText().toString());
		// Submitting the score happens in the background, so the rank page is polled until the
		// time appears on it.
		TestSupport.waitFor(() -> fetch(ApiUrls.sortUrl + "?gid=1").contains(seconds + "s"));

		// Sharing shows the upload dialog at once; shareUrl is set only when the upload has
		// finished.
		popup.findViewById(R.id.share_to_friends).performClick();
		assertTrue(game.uploadDialog.isShowing());
		TestSupport.waitFor(() -> game.shareUrl != null);
		assertTrue(game.shareUrl.startsWith(ApiUrls.BASE + "/share?f="));
		// The part after "f=" names the stored file: BASE/share?f=abc becomes BASE/file?f=abc.
		String file = ApiUrls.BASE + "/file?f=" + game.shareUrl.substring(game.shareUrl.indexOf("f=") + 2);
		// The server's copy must be exactly as long as the local min.jpg in the external cache.
		byte[] small = Files.readAllBytes(new File(game.getExternalCacheDir(), "min.jpg").toPath());
		try (InputStream in = new URL(file).openStream()) {
			assertEquals(small.length, in.readAllBytes().length);
		}
		// onStop closes a still-open upload dialog.
		game.onStop();
		assertFalse(game.uploadDialog.isShowing());
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body as UTF-8 text.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void aFailedUploadClosesTheDialogAndSaysSo() throws Exception {
		// A fresh session replaces the signed-in one, and with it the upload fails.
		UserSession.current = new UserSession();
		// Calling onMapScreenShot directly with a 200 by 300 bitmap starts the upload without a
		// game.
		game.onMapScreenShot(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
		assertTrue(game.uploadDialog.isShowing());
		TestSupport.waitFor(() -> !game.uploadDialog.isShowing());
		assertEquals("上传成绩失败", ShadowToast.getTextOfLatestToast());
		assertNull(game.shareUrl);
	}

	@Test
	public void newGameAsksFirstThenResetsTheBoard() throws Exception {
		tap(5, 5);
		// The start button asks for confirmation before it resets anything.
		game.findViewById(R.id.start_game).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("开始一局新的游戏?", shadowOf(confirm).getMessage().toString());
		// Here the negative button is the one that starts the new game.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> count(CellState.COVERED) == game.rowCount * game.columnCount);
		// The clock label is back to "00".
		assertEquals("00", text(R.id.seconds));
		// The new board places its mines on its first tap, never on that cell, so (1,1) is safe.
		tap(1, 1);
		assertFalse(game.cells[1][1].isMine());
	}

	@Test
	public void rankTabHelpPopupAndBackDuringAGame() {
		// The rank tab shows the rank layout, hides the map and loads the rank page for gid=1.
		game.findViewById(R.id.sort).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.sort_view_layout).getVisibility());
		assertEquals(View.GONE, game.findViewById(R.id.game_map_view).getVisibility());
		WebView rank = (WebView) game.findViewById(R.id.sort_view);
		assertEquals(ApiUrls.sortUrl + "?gid=1", shadowOf(rank).getLastLoadedUrl());
		game.findViewById(R.id.reflush).performClick();
		// The refresh button reloads the WebView exactly once.
		assertEquals(1, shadowOf(rank).getReloadInvocations());
		game.findViewById(R.id.game_view).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_map_view).getVisibility());

		// helpPopup is private and read by reflection; each click on hint_text toggles it.
		PopupWindow help = ReflectionHelpers.getField(game, "helpPopup");
		game.findViewById(R.id.hint_text).performClick();
		assertTrue(help.isShowing());
		game.findViewById(R.id.hint_text).performClick();
		assertFalse(help.isShowing());

		// With a game in progress, back asks first; the activity finishes only after the positive
		// button.
		tap(5, 5);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		assertFalse(game.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
	}

	@Test
	public void calcPercentFallsInBandsAroundEachLevelsMiddle() {
		// Fixed points of calcPercent(level, seconds): level 0 at 30 s gives 50, level 1 at 60 s
		// gives 81.25, level 2 gives 100 at 10 s and 0 at 1750 s, and level 7 at 350 s gives 50.
		assertEquals(50, MineGameActivity.calcPercent(0, 30), 0.001);
		assertEquals(81.25, MineGameActivity.calcPercent(1, 60), 0.001);
		assertEquals(100, MineGameActivity.calcPercent(2, 10), 0.001);
		assertEquals(0, MineGameActivity.calcPercent(2, 350 * 5), 0.001);
		assertEquals(50, MineGameActivity.calcPercent(7, 350), 0.001);
	}
}
