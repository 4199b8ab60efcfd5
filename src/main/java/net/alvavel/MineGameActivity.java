/*
 * Runs a minesweeper game drawn over an AMap map: each board cell is a ground overlay covering one
 * latStep by lngStep patch, and a tap is matched to a cell by testing which overlay's bounds
 * contain it. onCreate loads the level and views, then onMapLoaded builds the overlays on a worker
 * thread and signals back through uiHandler. Later rounds go through resetCamera, which reuses
 * those overlays. Mines are placed on the first tap, taps reveal with flood fill, long presses
 * flag or chord, a mine hit plays an explosion, and a win submits the score and offers upload and
 * sharing, with inputEnabled and canNewGame gating input throughout.
 */
package net.alvavel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import net.alvavel.common.ApiUrls;
import net.alvavel.common.DebugLog;
import net.alvavel.common.FileHelper;
import net.alvavel.util.BitmapUtil;
import net.alvavel.util.DialogUtil;
import net.alvavel.util.DisplayUtil;
import net.alvavel.util.OverlayFactory;
import net.alvavel.util.PrefUtil;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own listener for buttons, map taps, camera moves and screenshots, and its
 * onFinish and onCancel serve as the callback of the camera animation that follows a mine hit.
 */
public class MineGameActivity extends Activity implements OnClickListener, AMap.CancelableCallback,
		AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
		AMap.OnMapLoadedListener, AMap.OnMapLongClickListener, AMap.OnMapScreenShotListener {

	/**
	 * Board indexed [row][column] with a one-cell border ring. Playable cells run from 1 to
	 * rowCount and 1 to columnCount, so the 3x3 neighbour scans never leave the array.
	 */
	MineCell[][] cells;

	/**
	 * Playable size and mine total. These start from initConstants and are then overwritten by
	 * loadLevel from the selected level.
	 */
	int rowCount;
	int columnCount;
	int mineCount;

	/**
	 * Master gate for taps, long presses, button clicks and the back key. It is cleared during
	 * camera animations, board rebuilds, the explosion and open result popups.
	 */
	Boolean inputEnabled=true;
	private Boolean spareFlag=false;

	/** 掩护的图片 */
	private Bitmap coveredTileBitmap;
	private Bitmap tileBitmap;

	
	/**
	 * Set once a WeChat share request is sent, so onStop knows it may dismiss the upload dialog.
	 */
	private boolean shareSent=false;

		
/**
 * Main-thread handler for work finished elsewhere. What 1 shows the failure popup, 2 the win
 * popup, 3 refreshes the clock and schedules the next tick, and 4 ends the first board build.
 */
Handler uiHandler=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		if (msg.what==1) {
			showFailedPopup();
		}else if(msg.what==2){
			showWinPopup();
		}
		else if(msg.what==3){
			updateTimerText();
			// Together with timerTask this forms the clock loop: timerTask advances the counters
			// and sends 3, and 3 posts timerTask again one second later.
			handler.postDelayed(timerTask, 1000);
		}
		else if(msg.what==4){
			// Centres the camera on the middle of the whole grid, border ring included, shifted by
			// one millionth of a degree on each axis, and closes the "initialising" dialog shown
			// by onMapLoaded.
			LatLng center=midpoint(startLatLng, endLatLng);
			LatLng end=new LatLng(center.latitude+0.000001, center.longitude+0.000001);
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(end));
			initDialog.dismiss();
		}
	}
	
};

	/**
	 * Runs timerTask. Only this handler's callbacks are removed by startTimer and stopTimer.
	 */
	Handler handler = new Handler();
	/**
	 * Displayed clock: seconds wrap at 60 into minutesElapsed.
	 */
	int secondsElapsed = 0;
	int minutesElapsed = 0;

	/**
	 * 数据
	 */

	LevelConfig levelConfig;
	
	/**
	 * True from the first accepted tap until a win or explosion. It decides whether the next tap
	 * starts the clock and whether back asks for confirmation.
	 */
	private boolean gameStarted = false;

	/**
	 * Mines are laid lazily on the first tap of a round, so that tap can never hit one.
	 */
	private boolean minesPlaced = false;

	private boolean gameOver = false;

	/**
	 * Flags still available, shown as "X" plus the number. Flagging decrements it and unflagging
	 * increments it, and nothing here bounds it at zero.
	 */
	private int minesLeft = 0;

	private int spareCount = 0;

	/**
	 * Board position of the mine that was hit, kept for the camera-animation callback that plays
	 * the explosion.
	 */
	private int lastRow = 0;

	private int lastColumn = 0;

	/**
	 * 控件
	 */

	AMap aMap;
	private UiSettings uiSettings;
	MapView mapView;
	private WebView sortWebView;

	private TextView mineNumText;
	private TextView secondsText;
	private TextView minutesText;
	private TextView startGameText;
	private Button refreshButton;	
	private ImageButton hintButton;
	private ImageButton comebackButton;
	private LinearLayout switchLayout;
	private Button gameViewButton;
	private Button sortButton;

	private LinearLayout menuLayout;
	private LinearLayout sortViewLayout;
	private View tileView;
	private ImageView tileImageView;


	private PopupWindow helpPopup;

	GifImageView explosionView;
	RelativeLayout gameMapLayout;
	
	/**
	 * Screen positions of the map's top-left corner and of a point one cell size away, filled in
	 * after layout.
	 */
	Point mapStartPoint;
	Point mapEndPoint;

	float cellWidthDp;
	private float cellHeightDp;

	private Tencent tencentAuth;

	/**
	 * True until onMapLoaded has run once. resetCamera uses it to choose between building the
	 * overlays and reusing them.
	 */
	private Boolean mapNotLoaded = true;

	/**
	 * startLatLng is the lower corner of the whole grid, and endLatLng is its far corner, computed
	 * in loadLevel.
	 */
	LatLng startLatLng;
	
	LatLng endLatLng;
	
	/**
	 * Size of one cell in degrees of latitude and longitude.
	 */
	private double latStep;
	private double lngStep;
	String shareUrl;
	
	int secondsUsed;
	int percentBeaten;
	AlertDialog uploadDialog;
	AlertDialog initDialog;
	PopupWindow winPopupWindow;
	private long startNanos = 0;
	private long endNanos = 0;
	/**
	 * Duration of the last timed round, measured by stopTimer from System.nanoTime.
	 */
	long elapsedMillis;
	
	private LatLng target;
	/**
	 * zoomLevel is the level's zoom, and taps are ignored while the camera is below minZoom.
	 * Anything above maxZoom is pulled back by the camera listeners.
	 */
	private float zoomLevel;
	private float maxZoom;
	private float minZoom;
	private int timeLimit;
	private float currentZoom;

	/**
	 * Opacity given to every cell overlay and reapplied on each reset.
	 */
	private float cellAlpha = 0.2f;
	
	/**
	 * Selected tab, 0 for the game map and 1 for the ranking page. lastTab is the tab currently
	 * drawn, so a repeat click does nothing.
	 */
	private int currentTab=0;
	private int lastTab=0;

	/**
	 * False while the explosion runs or a restart is in progress. confirmNewGame offers no dialog
	 * then.
	 */
	Boolean canNewGame=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty message from the channel check stops setup: only an error dialog is shown
		// and no layout, map or listeners are created.
		String errorMessage=ChannelInfo.check(false, this);
		if(errorMessage.length()>0){
			DialogUtil.showError(this, "错误", errorMessage);
		}else {
			setContentView(R.layout.map_game);
			inputEnabled=false;
			// The order matters: initConstants sets latStep and lngStep before loadLevel uses
			// them, and initViews reads levelConfig for the ranking page URL.
			initConstants();
			initViews();
			createHelpPopup();
			initMap();
			mapView.onCreate(savedInstanceState);
		}
	}

	private void loadLevel() {
		// Reads the saved level id and copies that level's settings over the defaults. maxZoom
		// gets one level of headroom, and minZoom equals the level zoom.
		levelConfig=LevelRegistry.levels.get(PrefUtil.getLevelId(getApplicationContext()));
		columnCount=levelConfig.getColumnCount();
		rowCount=levelConfig.getRowCount();
		zoomLevel=levelConfig.getZoom();
		maxZoom=zoomLevel+1;
		minZoom=zoomLevel;
		mineCount=levelConfig.getMineCount();
		startLatLng=levelConfig.getStartLatLng();
		target=levelConfig.getEndLatLng();
		// Far corner of the bordered grid. With a 9x9 board it is startLatLng plus 11 latStep and
		// 11 lngStep, the same corner createCells reaches with its last cell.
		endLatLng=new LatLng(startLatLng.latitude+latStep*(rowCount+2), startLatLng.longitude+lngStep*(columnCount+2));
		DebugLog.log("结束时的位置:"+endLatLng.latitude+"    "+endLatLng.longitude);
	}

	/**
	 * Defaults for board size, cell size in dp and degrees, and zoom. The tile bitmaps and the QQ
	 * SDK instance are also made here before the chosen level is loaded.
	 */
	private void initConstants() {
		timeLimit = 20;
		rowCount = 9;
		columnCount = 9;
		mineCount = 10;
		cellWidthDp=40;
		cellHeightDp=40;
		latStep=0.0013;
		lngStep=0.0016;
		startLatLng=new LatLng(40.4, 116.4);
		target=new LatLng(40.5, 116.5);
		zoomLevel=16;
		maxZoom=16;
		minZoom=15;
		coveredTileBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tile0);
		tileBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tile);
		tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		loadLevel();
	}

	private void initViews() {
		tileView = getLayoutInflater().inflate(R.layout.test_show, null);
		tileImageView = (ImageView) tileView.findViewById(R.id.imagetest);
		explosionView =new GifImageView(this);
		explosionView.setLayoutParams(new LayoutParams(100, 100));

		menuLayout=(LinearLayout) findViewById(R.id.menu_layout);
		sortViewLayout=(LinearLayout) findViewById(R.id.sort_view_layout);
		hintButton = (ImageButton) findViewById(R.id.hint_text);
		gameViewButton=(Button) findViewById(R.id.game_view);
		sortButton=(Button) findViewById(R.id.sort);

		gameMapLayout = (RelativeLayout) findViewById(R.id.game_map_view);
		mapView = (MapView) findViewById(R.id.map);
		secondsText = (TextView) findViewById(R.id.seconds);
		switchLayout = (LinearLayout) findViewById(R.id.choose_bg);
		comebackButton=(ImageButton) findViewById(R.id.comeback);
		minutesText = (TextView) findViewById(R.id.minutes);
		mineNumText = (TextView) findViewById(R.id.mine_num);
		startGameText = (TextView) findViewById(R.id.start_game);
		refreshButton=(Button) findViewById(R.id.reflush);
		loadSortWebView();
		showTab();


		// Posted to the map view so it runs after layout, when getLeft and getTop hold real
		// positions.
		mapView.post(new Runnable() {

			@Override
			public void run() {

				mapStartPoint = new Point(mapView.getLeft(),
						mapView.getTop());
				mapEndPoint = new Point(mapView.getLeft()
						+ DisplayUtil.dpToPx(MineGameActivity.this, cellWidthDp), mapView.getTop()
						+ DisplayUtil.dpToPx(MineGameActivity.this, cellWidthDp));
				Log.e("mapStart", "X:" + mapStartPoint.x + "             Y:"
						+ mapStartPoint.y);
				Log.e("mapEnd", "X:" + mapEndPoint.x + "             Y:"
						+ mapEndPoint.y);
			}
		});

		startGameText.setOnClickListener(this);
		comebackButton.setOnClickListener(this);
		gameViewButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		hintButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		createDialogs();
	}

	/**
	 * Gives each new overlay a freshly inflated tile view, so createCells calls this once per
	 * cell.
	 */
	private void refreshTileImage() {

		updateTileImage();
	}

	/* 初始化地图 */
	private void initMap() {
		// Runs only once per activity. Rotation, tilt and zoom gestures are all disabled, and
		// every map event is routed to this activity.
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setTiltGesturesEnabled(false);

			aMap.setOnCameraChangeListener(this);// 监听镜头状态地监听器
			aMap.setOnInfoWindowClickListener(this);// 监听InfoWindow被点击事件地监听器
			aMap.setOnMapClickListener(this);// 对地图单击事件回调
			aMap.setOnMapLoadedListener(this);// 监听地图加载完成事件地监听器
			aMap.setOnMapLongClickListener(this);// 对地图长按事件回调
			aMap.getUiSettings().setZoomGesturesEnabled(false);// 设置地图是否允许通过手势改变缩放级别
		}
	}

	/**
	 * Full rebuild used for the first game: every overlay is removed and recreated, then the
	 * counters and timestamps are zeroed. It runs on the worker thread started by startFirstGame.
	 */
	final void resetMap() {
		aMap.clear();
		createCells();
		showAllCells();
		minesLeft = mineCount;
		gameOver = false;
		secondsElapsed = 0;
		minutesElapsed = 0;
		startNanos = 0;
		endNanos = 0;
	}

	/** 创建提示弹窗 */
	private void createHelpPopup() {
		Bitmap b = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_tips);
		// Two spans are needed because one span object can mark only one range. They replace the
		// "a" at index 0 and the "b" at index 13, just after the first line and its two newlines.
		ImageSpan imageSpan = new ImageSpan(this, b);
		ImageSpan imageSpan2 = new ImageSpan(this, b);
		String s = "a 单击：将一个块点开\n\n"
				+ "b 长按：将一个块标记为红包\n\n"
				+ "      再次长按：取消标记";
		SpannableString spannableString = new SpannableString(s);
		spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(imageSpan2, 13, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		View v = getLayoutInflater().inflate(R.layout.game_pop, null, true);
		TextView textView = (TextView) v.findViewById(R.id.text_help);
		textView.setText(spannableString);
		helpPopup = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		helpPopup.setFocusable(true);
		helpPopup.setOutsideTouchable(true);
		helpPopup.update();// 刷新状态
		// A background drawable together with outside-touchable lets a tap outside the popup close
		// it.
		helpPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Shows only the playable cells. The border overlays keep whatever visibility they were
	 * created with.
	 */
	final void showAllCells() {
		for (int i = 1; i < rowCount + 1; i++) {
			for (int j = 1; j < columnCount + 1; j++) {
				cells[i][j].getOverlay().setVisible(true);
			}
		}
	}

	/**
	 * Resets only the cell logic and alpha of playable cells. The overlays keep their images until
	 * setCoveredImages swaps them back.
	 */
	final void resetCells() {//纯逻辑重置
		for (int i = 1; i < rowCount + 1; i++) {
			for (int j = 1; j < columnCount + 1; j++) {
				cells[i][j].reset();
				cells[i][j].setAlpha(cellAlpha);
			}
		}
	}
	
	/**
	 * Puts the covered icon back on each playable overlay whose cell is not already in the COVERED
	 * state. It is used when a round restarts without rebuilding the overlays.
	 */
	final void setCoveredImages() {//真实显示的图层重置
		for (int i = 1; i < rowCount + 1; i++) {
			for (int j = 1; j < columnCount + 1; j++) {
				if(cells[i][j].getState()!=CellState.COVERED){
					BitmapDescriptor bitmapDescriptor=CellIconFactory.getIcon(this, CellState.COVERED);
					cells[i][j].getOverlay().setImage(bitmapDescriptor);
				}
			}
		}
	}
	
	/**
	 * Stops the clock, zeroes the displays and clears the round flags. minesLeft returns to the
	 * level's mine count.
	 */
	private void resetUi(){
		stopTimer();
		secondsText.setText("00");
		mineNumText.setText("0");
		minutesText.setText("00:");
		gameStarted = false;
		minesPlaced = false;
		gameOver = false;
		minesLeft = mineCount;		
	}

	/**
	 * Builds (rowCount+2) by (columnCount+2) overlays, where row i adds latitude and column j adds
	 * longitude. Cell (i,j) therefore spans from startLatLng plus i latStep and j lngStep to one
	 * step further on each axis.
	 */
	private void createCells() {
		coveredTileBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tile0);
		tileBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tile);
		// 棋盘外围多一圈边界格
		int xPadding=2;
		int yPadding=2;
		cells = new MineCell[rowCount + xPadding][columnCount + yPadding];
		LatLng farCorner = startLatLng;
		LatLng latLng = startLatLng;
		Log.e("xy", latStep+"    "+lngStep);
		for (int i = 0; i < rowCount + xPadding; i++) {
			for (int j = 0; j < columnCount + yPadding; j++) {
				cells[i][j] = new MineCell(MineGameActivity.this);
				cells[i][j].reset();
				 cells[i][j].setAlpha(cellAlpha);
		
			       // At each row start the corner moves back to the first column and up to the
			       // previous cell's far latitude. Along a row it moves right to the previous
			       // cell's far longitude.
			       if(j==0){
			    	   latLng=new LatLng(farCorner.latitude, startLatLng.longitude);
			       }else{ 
			    	   latLng=new LatLng(latLng.latitude, farCorner.longitude);}
				Log.e("locationDission", "dinx="+latStep+"diny:"+lngStep);
				farCorner=new LatLng(latLng.latitude+latStep, latLng.longitude+lngStep);
				LatLng secondCorner=new LatLng(latLng.latitude, farCorner.longitude);
				LatLng fourthCorner=new LatLng(farCorner.latitude, latLng.longitude);
				// Corners go counter-clockwise from the near corner, and OverlayFactory builds the
				// overlay options from them.
				List<LatLng>  corners=new ArrayList<LatLng>();
				corners.add(latLng);
				corners.add(secondCorner);
				corners.add(farCorner);
				corners.add(fourthCorner);
				if(i==rowCount+xPadding-1&&j==columnCount+yPadding-1){
					DebugLog.log("结束时的位置:"+farCorner.latitude+"    "+farCorner.longitude);
				}
				refreshTileImage();
				 GroundOverlay overlay=aMap.addGroundOverlay(OverlayFactory.createOptions(corners, tileImageView, cellAlpha, 1, false));
				cells[i][j].setOverlay(overlay);
				
			}
		}
	}

	/**
	 * Decodes the tile again if its bitmap was recycled. A new view is inflated on every call, so
	 * no two overlays share an ImageView.
	 */
	private void updateTileImage() {

		if (tileBitmap.isRecycled()) {
			tileBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.tile);
			
		}
		{
			tileView = getLayoutInflater().inflate(R.layout.test_show, null);
			tileImageView = (ImageView) tileView.findViewById(R.id.imagetest);
			tileImageView.setImageBitmap(tileBitmap);
		}
	}


	/**
	 * Won once every playable non-mine cell is uncovered. Flags play no part, and covered mines
	 * are allowed.
	 */
	private boolean isWon() {
		for (int i = 1; i < rowCount + 1; i++) {
			for (int j = 1; j < columnCount + 1; j++) {
				if (!cells[i][j].isMine() && cells[i][j].isCovered()) {
					return false;
				}
			}
		}
		return true;
	}

	private void updateMineCountText() {
		mineNumText.setText("X" + Integer.toString(minesLeft));
		DebugLog.log("此时的雷个数是:"+minesLeft);
	}

	/**
	 * Stops the clock first so elapsedMillis is set before the win popup reads it. Flags are then
	 * cleared and all mines shown, the score is submitted, and the popup is shown through message
	 * 2.
	 */
	private void onGameWon() {
		stopTimer();
		DebugLog.log("你用了" + elapsedMillis / 1000 + "秒");
		gameStarted = false;
		gameOver = true;

		minesLeft = 0;
		updateMineCountText();
		for (int i = 1; i < rowCount + 1; i++) {
			for (int j = 1; j < columnCount + 1; j++) {
				cells[i][j].setMarked(false);
				if (cells[i][j].isMine()) {
					cells[i][j].setCovered(false);
					cells[i][j].setMineShown(true);
				}
			}
		}	
		new ScoreSubmitTask(this).execute();
		uiHandler.sendEmptyMessage(2);
	}

	/**
	 * One clock tick. startTimer posts it at once, so the display reads 01 right after the first
	 * tap, and each later tick comes from message 3.
	 */
	Runnable timerTask = new Runnable() {

		@Override
		public void run() {

			if (secondsElapsed == 59) {
				secondsElapsed = 0;
				minutesElapsed++;
			} else {
				secondsElapsed++;
			}
			uiHandler.sendEmptyMessage(3);
		}
	};

	/**
	 * Pads single digits with a leading zero, for example 7 seconds becomes "07" and 3 minutes
	 * "03:". Values of 10 and above print as they are.
	 */
	final void updateTimerText() {
		if (secondsElapsed < 10) {
			secondsText.setText("0" + Integer.toString(secondsElapsed));
		} else if (secondsElapsed < 100) {
			secondsText.setText(Integer.toString(secondsElapsed));
		} else {
			secondsText.setText(Integer.toString(secondsElapsed));
		}

		if (minutesElapsed < 10) {
			minutesText.setText("0" + Integer.toString(minutesElapsed) + ":");
		} else if (minutesElapsed < 100) {
			minutesText.setText(Integer.toString(minutesElapsed) + ":");
		} else {
			minutesText.setText(Integer.toString(minutesElapsed) + ":");
		}
	}

	private void loadSortWebView() {
		// The ranking page for the current level is chosen by its id in the gid query parameter,
		// and JavaScript is enabled for it.
		int gid = levelConfig.getId();
		sortWebView = (WebView) findViewById(R.id.sort_view);
		sortWebView.loadUrl(ApiUrls.sortUrl+"?gid="+gid);
		WebSettings webSettings = sortWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		sortWebView.setWebViewClient(new SortWebViewClient());
	}

	private void confirmNewGame() {
		if(canNewGame){
			DebugLog.log("showtipToNewGame");
			DebugLog.log("是否可以点击:"+canNewGame);
			// The negative button carries the confirm label and starts the new round through
			// resetCamera. The positive button, labelled cancel, only closes the dialog.
			AlertDialog.Builder builder = new com.herily.dialog.e(this);
			builder.setTitle(getString(R.string.hint_title));
			builder.setMessage("开始一局新的游戏?");
			builder.setNegativeButton("确定",
					new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					resetCamera();
				}
			});
			builder.setPositiveButton("取消", null);
			builder.show();
		}else{
			DebugLog.log("showtipToNewGame");
			DebugLog.log("是否可以点击:"+canNewGame);
		}
	}


	@Override
	public void onClick(View v) {
		DebugLog.log("onClick");
		// Every button is ignored while input is disabled. Clicks are told apart by comparing view
		// ids.
		if(inputEnabled){
			if(v.getId()==startGameText.getId()){
				DebugLog.log("是否可以点击:"+canNewGame);
				confirmNewGame();
			}else if(v.getId()==gameViewButton.getId())
			{
				
				DebugLog.log("点击了游戏按钮");
				currentTab=0;
				updateTab();
			}else if(v.getId()==sortButton.getId()){
				DebugLog.log("点击了排行按钮");
				currentTab=1;
				updateTab();
			}else if(v.getId()==comebackButton.getId()){
				handleBack();
			}else if(v.getId()==hintButton.getId()){
				if(helpPopup.isShowing()){
					helpPopup.dismiss();
				}else{
					DebugLog.debug("width:"+hintButton.getWidth()+"height:"+hintButton.getHeight());
					// Anchored at the top right, 10 px from the edge and 72 dp down.
					helpPopup.showAtLocation(hintButton, Gravity.RIGHT|Gravity.TOP,10,DisplayUtil.dpToPx(this, 72));
				}
			}else if(v.getId()==refreshButton.getId()){
				sortWebView.reload();
			}
		}

	}

	/**
	 * Redraws only when the chosen tab differs from the one on screen.
	 */
	private void updateTab() {
		if(currentTab==lastTab){
			return ;
		}else{
			showTab();
		}
	}

	/**
	 * Tab 0 shows the map and menu and hides the ranking page, and tab 1 does the reverse. The
	 * highlight colour moves with the selection, and lastTab is synced so updateTab can skip
	 * repeats.
	 */
	private void showTab() {
		if(currentTab==0){
			currentTab=0;
			lastTab=0;
			sortViewLayout.setVisibility(LinearLayout.GONE);
			gameMapLayout.setVisibility(LinearLayout.VISIBLE);
			menuLayout.setVisibility(LinearLayout.VISIBLE);

			switchLayout.setBackgroundResource(R.drawable.game_switch_left);
			gameViewButton.setTextColor(0xff2CAFF2);
			sortButton.setTextColor(getResources().getColor(R.color.titlebar_text));
		}else if(currentTab==1){

			currentTab=1;
			lastTab=1;
			gameMapLayout.setVisibility(LinearLayout.GONE);
			menuLayout.setVisibility(LinearLayout.GONE);
			sortViewLayout.setVisibility(LinearLayout.VISIBLE);
			switchLayout.setBackgroundResource(R.drawable.game_switch_right);
			gameViewButton.setTextColor(getResources().getColor(R.color.titlebar_text));
			sortButton.setTextColor(0xff2CAFF2);
		}
	}

	private void createDialogs() {
		AlertDialog.Builder builder = new com.herily.dialog.e(this);
		// Both dialogs are non-cancelable. initDialog closes only through message 4, and
		// uploadDialog closes on a failed upload or in onStop after a share.
		builder.setCancelable(false);
		uploadDialog = com.herily.dialog.f.a(builder, this, "正在上传你的成绩", false);
		AlertDialog.Builder initBuilder = new com.herily.dialog.e(this);
		initBuilder.setCancelable(false);
		initDialog = com.herily.dialog.f.a(initBuilder, this, "正在初始化游戏", false);
	}

	/** 胜利的弹出窗口 */
	final void showWinPopup() {
		View winPopView = LayoutInflater.from(this).inflate(
				R.layout.win_game, null);
		ImageButton buttonAgain = (ImageButton) winPopView.findViewById(R.id.start_new_game);
		ImageButton buttonShare = (ImageButton) winPopView.findViewById(R.id.share_to_friends);
		TextView secondsTextView = (TextView) winPopView.findViewById(R.id.seconds);

		TextView percentNumTextView = (TextView) winPopView.findViewById(R.id.percent_num);
		ImageButton closeImageButton = (ImageButton) winPopView.findViewById(R.id.close);
		// elapsedMillis in whole seconds.
		secondsUsed = (int) (elapsedMillis / 1000);
		// getTimeBand picks the curve in calcPercent, so a 20-second win on band 0 gives 70.
		percentBeaten = (int) calcPercent(levelConfig.getTimeBand(), secondsUsed);
		String percent =String.valueOf(percentBeaten);
		String string="你用了" + secondsUsed + "s挑战"+levelConfig.getName()+"成功";
		SpannableString spannableString=new  SpannableString(string);
		// Colours the seconds and the "s" after them. With 45 seconds in "你用了45s挑战" + name + "成功",
		// the span covers indices 3 to 6 and the name starts at 3+2+3 = 8.
		spannableString.setSpan(new  ForegroundColorSpan(0xFF05D3FF), 3,3+String.valueOf(secondsUsed).length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new  ForegroundColorSpan(0xFF05D3FF),3+String.valueOf(secondsUsed).length()+3,3+String.valueOf(secondsUsed).length()+3+levelConfig.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		secondsTextView.setText(spannableString);
		string="击败了全球"+percent+"%的人!!!";
		spannableString=new  SpannableString(string);
		// "击败了全球" is five characters, so a percent of "70" colours indices 5 to 8, the number and
		// its "%".
		spannableString.setSpan(new  ForegroundColorSpan(0xFF05D3FF), 5, 5+percent.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		percentNumTextView.setText(spannableString);
		winPopupWindow = new PopupWindow(winPopView, DisplayUtil.dpToPx(this, 300),
				DisplayUtil.dpToPx(this, 200));
		// Input stays off while the popup is open. Close and share turn it back on, and "again"
		// leaves it to the restart.
		inputEnabled=false;
		winPopupWindow.update();
		winPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popupwindow_dark));
		winPopupWindow.showAtLocation(gameMapLayout, Gravity.CENTER, 0, 0);
		closeImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputEnabled=true;
				winPopupWindow.dismiss();
			}
		});
		buttonAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				winPopupWindow.dismiss();
				resetCamera();
			}
		});

		buttonShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputEnabled=true;
				winPopupWindow.dismiss();
				// Asynchronous: the image arrives in onMapScreenShot, which saves and uploads it.
				aMap.getMapScreenShot(MineGameActivity.this);
			}
		});

	}

	final void shareToWeChat() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, ApiUrls.appId);
		api.registerApp(ApiUrls.appId);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "<神行者>挖红包";
		// The second assignment replaces the first, so the title sent carries the time, mine count
		// and percentage.
		msg.title = "我在<神行者>中用" + secondsUsed + "秒找到了" + mineCount
				+ "个红包，击败了全球 " + percentBeaten + "%的人!!!";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.tile_gift2);
		// setThumbImage runs before the bitmap is recycled.
		msg.setThumbImage(thumb);
		thumb.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The webpage goes to the WeChat timeline, and transaction is a millisecond timestamp.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		shareSent=true;
	}

	IUiListener shareListener = new IUiListener() {

		@Override
		public void onError(UiError error) {

		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * Maps a time to the percentage of players beaten: band 0 centres on 30 s, band 1 on 120 s,
	 * and any other band on 350 s. Faster than the centre falls at 50/(0.8·mid) per second and
	 * slower rises at 50/(3·mid), clamped to 0..100 and inverted. For band 0, 20 s gives
	 * 50-10·2.083 = 29.17 and returns 70.83, while 60 s gives 50+30·0.556 = 66.67 and returns
	 * 33.33.
	 */
	static double calcPercent(int level, int seconds) {
		double result = 50;
		double level_mid = level == 0 ? 30 : level == 1 ? 120 : 350;
		double k1 = 100.0 / 2 / (0.8 * level_mid);
		double k2 = 100.0 / 2 / (3 * level_mid);
		if (seconds > level_mid) {
			result = 50 + (seconds - level_mid) * k2;
		} else if (seconds < level_mid) {
			result = 50 - (level_mid - seconds) * k1;
		}
		result = result < 0 ? 0 : result;
		result = result > 100 ? 100 : result;

		return 100 - result;
	}

	/** 利用animation移动镜头 */
	private void animateCamera(CameraUpdate cameraUpdate, AMap.CancelableCallback callback) {
		// Input stays off until the explosion that the callback's onFinish or onCancel starts has
		// ended.
		inputEnabled=false;	
		aMap.animateCamera(cameraUpdate, 500, callback);
		}

	/**
	 * Ends a lost round: the clock stops, new games are blocked and a blast animation is shown
	 * centred. A worker thread polls the animation every 100 ms until it passes 1400 ms, then
	 * removes it, lays out the whole board, explodes the hit cell and shows the failure popup
	 * through message 1.
	 */
	private void playExplosion(final int row, final int column) {
		gameOver = true;
		stopTimer();
		gameStarted = false;
		canNewGame=false;
		RelativeLayout.LayoutParams param=new LayoutParams(600, 600);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		gameMapLayout.addView(explosionView,param);
		explosionView.setImageResource(R.drawable.blast);
		final GifDrawable drawable = (GifDrawable) explosionView.getDrawable();
		new Thread(new Runnable() {
			@Override
			public void run() {
				drawable.getCurrentPosition();
				long start=System.currentTimeMillis();
				inputEnabled=false;	
				while (drawable.getCurrentPosition()<1400) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						inputEnabled=true;	
						e.printStackTrace();
					}
				}
				Log.e("time", System.currentTimeMillis()-start+"");
				Log.e("end", "动画结束了");
				runOnUiThread(new Runnable() {		
					@Override
					public void run() {
						gameMapLayout.removeView(explosionView);
					}
				});

				for (int i = 1; i < rowCount + 1; i++) {
					for (int j = 1; j < columnCount + 1; j++) {
						if (cells[i][j].isMine()) {
							cells[i][j].setRevealed(false);
						} else {
							// Every non-mine cell shows its count, and all flags are cleared.
							cells[i][j].showNumber(cells[i][j].getNeighborCount());
						}

						if (cells[i][j].isMarked()) {
							cells[i][j].setMarked(false);
						}
					}
				}
				cells[row][column].explode();
				canNewGame=true;
				uiHandler.sendEmptyMessage(1);
				inputEnabled=true;	
			}
		}).start();		
	}

	/**
	 * Draws 0-based random positions and shifts them by one into the playable area. The tapped
	 * cell is skipped, and an occupied square makes the draw repeat through i--, so exactly
	 * mineCount distinct mines are laid. It needs mineCount below the number of playable cells.
	 */
	private void placeMines(int row, int column) {
		Random random = new Random();
		for (int i = 0; i < mineCount; i++) {
			int x = random.nextInt(columnCount); // column
			int y = random.nextInt(rowCount); // row
			if ((x + 1 == column) && (y + 1 == row)) {
				i--;
			} else {
				if (cells[y + 1][x + 1].isMine()) {
					i--; // 保证每个位置只有一个雷
				}
				cells[y + 1][x + 1].setMine(true);
			}
		}
		// Border cells get count 9 and are revealed, so the flood fill and the chord scans never
		// treat them as covered blanks.
		for (int i = 0; i < rowCount + 2; i++) {
			for (int j = 0; j < columnCount + 2; j++) {
				if ((i == 0) || (i == rowCount + 1) || (j == 0)
						|| (j == columnCount + 1)) {
					cells[i][j].setNeighborCount(9);
					cells[i][j].reveal();
				} else {
					int mineCount = 0;
					// Counts mines in the 3x3 block, the cell itself included, which adds nothing
					// for a non-mine cell.
					for (int x = -1; x < 2; x++) {
						for (int y = -1; y < 2; y++) {
							if (cells[i + x][j + y].isMine()) {
								mineCount++;
							}
						}
					}
					cells[i][j].setNeighborCount(mineCount);
				}

			}
		}
	}

	/**
	 * Flood fill: an unmarked non-mine cell is revealed, and a zero count spreads to each covered
	 * neighbour inside the playable range. Mines and flagged cells are never revealed here.
	 */
	private void revealCell(int row, int column) {
		if (!cells[row][column].isMine() && !cells[row][column].isMarked()) {
			cells[row][column].reveal();
			if (cells[row][column].getNeighborCount() == 0) {
				for (int j = 0; j < 3; j++) {
					for (int k = 0; k < 3; k++) {
						if (cells[row + j - 1][column + k - 1].isCovered()) {
							if ((row + j - 1 > 0) && (column + k - 1 > 0) && (row + j - 1 < rowCount + 1)
									&& (column + k - 1 < columnCount + 1)) {
								revealCell(row + j - 1, column + k - 1);
							}
						}
					}
				}
			}
		}
	}

	public void startTimer() {
		// Dropping any queued tick first keeps a second start from running two clock loops.
		handler.removeCallbacks(timerTask);
		startNanos = System.nanoTime();
		DebugLog.log("开始时间" + startNanos / 1000000 + "毫秒");
		handler.post(timerTask);
	}
	
	public void moveCameraTo(float zoom,LatLng latLng){
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	/**
	 * Also recomputes secondsElapsed from the measured time mod 60. For example 125,400 ms gives
	 * 125 s and shows 05.
	 */
	public void stopTimer() {
		handler.removeCallbacks(timerTask);
		endNanos = System.nanoTime();
		DebugLog.log("结束时间" + endNanos / 1000000 + "毫秒");
		elapsedMillis = (endNanos - startNanos) / 1000000;
		secondsElapsed = (int) (elapsedMillis / 1000) % 60;
		updateTimerText();
		DebugLog.log("用了" + elapsedMillis + "毫秒");
	}

	public LatLng midpoint(LatLng start, LatLng end) {
		return new LatLng((start.latitude+end.latitude)/2, (start.longitude+end.longitude)/2);
	}
	
	/**
	 * The first call builds the overlays through startFirstGame, and later calls reset them in
	 * place. Both end on zoomLevel + 0.001, which is not below minZoom, so taps are accepted.
	 */
	final void resetCamera(){
		if(mapNotLoaded){
			startFirstGame();
			updateMineCountText();
		}else{
			restartGame();
		}
		aMap.moveCamera(CameraUpdateFactory.zoomTo((float) (zoomLevel+0.001)));
	}
	
	/**
	 * Reuses the existing overlays: the camera recentres, and a worker thread resets images and
	 * cell logic while the counters are zeroed here.
	 */
	private void restartGame() {
		resetUi();
		moveCameraTo(zoomLevel,midpoint(startLatLng, endLatLng));
		// This blocks confirmNewGame, and taps, while the board is being rebuilt.
		canNewGame=false;
		inputEnabled=false;
		new Thread(){

			@Override
			public void run() {
				inputEnabled=false;
				setCoveredImages();
				resetCells();
				showAllCells();
				inputEnabled=true;
			}

		}.start();
		minesLeft = mineCount;
		gameOver = false;
		secondsElapsed = 0;
		minutesElapsed = 0;
		startNanos = 0;
		endNanos = 0;
		updateMineCountText();
		canNewGame=true;
	}

	/**
	 * The overlay build runs on a worker thread, and message 4 recentres the camera and closes the
	 * init dialog when it is done.
	 */
	private void startFirstGame() {
		resetUi();
		new Thread(){
			@Override
			public void run() {		
				inputEnabled=false;
				resetMap();	
				uiHandler.sendEmptyMessage(4);
				inputEnabled=true;
			}		
		}.start();
		updateMineCountText();

	}

	@Override
	public void onMapLoaded() {
		Log.e("onMapLoaded", "onMapLoaded");
		// Centres on the grid, shows the init dialog and builds the first board. mapNotLoaded is
		// cleared only after resetCamera has taken the first-build path.
		inputEnabled = false;
		moveCameraTo(zoomLevel,midpoint(startLatLng, endLatLng));
		initDialog.show();
		resetCamera();
		mapNotLoaded = false;
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		Log.e("onCameraChangeFinish", "onCameraChangeFinish");
		// Caps zoom at maxZoom and records the zoom that tap handling compares with minZoom.
		if(position.zoom>maxZoom){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(maxZoom));
		}
		this.currentZoom=position.zoom;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		Log.e("onCameraChange", "onCameraChange");
		if(position.zoom>maxZoom){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(maxZoom));
		}
		this.currentZoom=position.zoom;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.e("onInfoWindowClick", "onInfoWindowClick");
	}

	@Override
	public void onMapClick(LatLng clickedLatLng) {
		Log.e("onMapClick", "onMapClick");
		DebugLog.log("onMapClick");
		// A tap is ignored while input is off, after the round ends, or while the camera is below
		// minZoom. The first accepted tap starts the clock even if it misses every cell.
		if(inputEnabled){
			if(!gameOver){
				if(currentZoom<minZoom){
					return;
				}
				if (!gameStarted) {
					startTimer();
					gameStarted = true;
				}
				Boolean cellHit = false;
				Log.e("location", "lat:" + clickedLatLng.latitude + "lon:" + clickedLatLng.longitude);
				int i = 1, j = 1;
				// Only playable cells are searched. A tap on the border ring or outside the grid
				// leaves cellHit false.
				for (i = 1; i < rowCount + 1; i++) {
					for (j = 1; j < columnCount + 1; j++) {
						if (cells[i][j].getOverlay().getBounds().contains(clickedLatLng)) {
							cellHit = true;
							break;
						}
					}
					if (cellHit) {
						break;
					}
				}
				if (cellHit) {
					Log.e("index", "row:" + i + "column:" + j);
					// Mines are placed around the first cell hit, which is always excluded.
					if (!minesPlaced) {
						minesPlaced = true;
						placeMines(i, j);
					}
					if (!cells[i][j].isMarked()) {
						revealCell(i, j);
						// revealCell leaves mines untouched. A hit stores the position and
						// animates the camera to the tap, and the animation callback plays the
						// explosion.
						if (cells[i][j].isMine()) {
							lastRow = i;
							lastColumn = j;	
							animateCamera(CameraUpdateFactory.changeLatLng(clickedLatLng), this);					
						}
						// The win check also runs after a mine hit, and returning here skips any
						// further handling of the tap.
						if (isWon()) {
							onGameWon();
						}
						return;
					}

				}
			}
		}

	}

	@Override
	public void onMapLongClick(LatLng clickedLatLng) {
		Log.e("onMapLongClick", "onMapLongClick");
		DebugLog.log("onMapLongClick");
		if(inputEnabled){
			if(!gameOver){
				if(currentZoom<minZoom){
					return;
				}
				// Same cell lookup as a single tap, playable cells only. A long press never starts
				// the clock or places mines.
				Boolean cellHit = false;
				int i = 1, j = 1;
				for (i = 1; i < rowCount + 1; i++) {
					for (j = 1; j < columnCount + 1; j++) {
						if (cells[i][j].getOverlay().getBounds().contains(clickedLatLng)) {
							cellHit = true;
							break;
						}
					}
					if (cellHit) {
						break;
					}
				}
				if (cellHit) {
					Log.e("longClickIndex", "row:" + i + "column:" + j);
					int mineCount, x, y;
					// Border and blank uncovered cells fall through to the final return. A covered
					// cell is flagged or unflagged, and an uncovered number can be chorded.
					if (cells[i][j].isCovered() || cells[i][j].getNeighborCount() > 0) {
						if (!cells[i][j].isCovered()
								&& cells[i][j].getNeighborCount() > 0
								&& !gameOver) {

							{
								// Chord: when the flags around a number equal its count, every
								// unflagged neighbour is revealed. For example a 2 with two flags
								// beside it opens the other covered neighbours.
								mineCount = 0;
								for (x = -1; x < 2; x++) {
									for (y = -1; y < 2; y++) {
										if (cells[i + x][j + y].isMarked()) { // 计算出弹起的是被标记的
											mineCount++;
										}
									}
								}
								if ((mineCount == cells[i][j]
										.getNeighborCount())) {// 如果被标记的等与数字
									for (x = -1; x < 2; x++) {
										for (y = -1; y < 2; y++) {
											if (!cells[i + x][j + y].isMarked()) {
												revealCell(i + x, j + y);
												if (cells[i + x][j + y].isMine()) {
													lastRow = i + x;
													lastColumn = j + y;
													// A wrong chord can hit a mine, and the camera
													// callback then plays the explosion.
													animateCamera(CameraUpdateFactory.changeLatLng(clickedLatLng), this);		
												}
												if (isWon()) {
													onGameWon();
												}
											}
										}
									}

								}
								return;
							}
						} else {
							// Flagging uncovers the cell with the mine image and a flag and uses
							// up one from minesLeft. Unflagging covers it again and gives one back
							// only if isMarked still reports true.
							if (cells[i][j].canMark()) {
								if (!cells[i][j].isMarked()) {
									cells[i][j].setCovered(false);
									cells[i][j].setMineShown(true);
									cells[i][j].setFlag(true);
									minesLeft--;
									updateMineCountText();
								} else {
									cells[i][j].setCovered(true);
									if (cells[i][j].isMarked()) {
										minesLeft++;
										updateMineCountText();
									}
									cells[i][j].setFlag(false);

								}
								updateMineCountText();
							}
							return;
						}
					}
					return;
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The clock reschedules itself through both handlers; a closed screen keeps no tick.
		handler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		if (mapView != null) mapView.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is reported as not consumed in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK&&inputEnabled) {
			handleBack();
		}
		return false;
	}

	/**
	 * Asks for confirmation only while a round is running. Otherwise it goes straight back.
	 */
	public void handleBack() {
		if (gameStarted) {
			DialogUtil.showExitConfirm(this);
		} else {
			onBackPressed();
		}
	}

	/**
	 * Built on each loss. The level name is coloured from index 4, right after the four-character
	 * "挑战关卡" prefix, and input stays off until close or "again".
	 */
	public void showFailedPopup() {

		View failedPopView = LayoutInflater.from(this).inflate(
				R.layout.failed_game, null);
		ImageButton buttonAgain = (ImageButton) failedPopView.findViewById(R.id.start_new_game);
		ImageButton closeImageButton = (ImageButton) failedPopView.findViewById(R.id.close);
		TextView nameTextView=(TextView) failedPopView.findViewById(R.id.name);
		String name="挑战关卡"+levelConfig.getName()+"失败!!!";
		SpannableString spannableString=new  SpannableString(name);
		spannableString.setSpan(new  ForegroundColorSpan(0xFF05D3FF), 4, 4+levelConfig.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameTextView.setText(spannableString);
		final PopupWindow failedPopupWindow = new PopupWindow(failedPopView, DisplayUtil.dpToPx(this, 300),
				DisplayUtil.dpToPx(this, 170));
		inputEnabled=false;
		failedPopupWindow.update();
		failedPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popupwindow_dark));
		failedPopupWindow.showAtLocation(gameMapLayout, Gravity.CENTER, 0, 0);
		closeImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputEnabled=true;
				failedPopupWindow.dismiss();
			}
		});
		buttonAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				failedPopupWindow.dismiss();
				resetCamera();
			}
		});


	}

	@Override
	public void onCancel() {
		// Interrupted and finished animations both lead to the explosion, so a mine hit always
		// ends the round.
		inputEnabled=false;
		playExplosion(lastRow, lastColumn);
	}

	@Override
	public void onFinish() {
		inputEnabled=false;
		playExplosion(lastRow, lastColumn);
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {

		try {
			// Writes the full screenshot as JPEG at quality 30, decodes it again scaled by 0.3,
			// and saves that copy at quality 40. Only the smaller file is uploaded.
			String imagePath = FileHelper.getCachePath("gg.jpg", this);
			String smallImagePath = FileHelper.getCachePath("min.jpg", this);
			FileOutputStream fos =new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
			fos.flush();
			fos.close();
			FileOutputStream fosMin =new FileOutputStream(smallImagePath);
			Bitmap bitmapMin = BitmapUtil.decodeScaled(imagePath, 0.3f);
			bitmapMin.compress(Bitmap.CompressFormat.JPEG, 40, fosMin);
			bitmapMin.recycle();
			fosMin.flush();
			fosMin.close();
			uploadDialog.show();
			new ImageUploadTask(this).execute(smallImagePath);
		} catch (FileNotFoundException e) {
			// Any failure while writing or starting the upload closes the upload dialog and shows
			// a failure toast.
			uploadDialog.dismiss();
			DialogUtil.showToast(this, "上传成绩失败", false);
			e.printStackTrace();
		} catch (IOException e) {
			uploadDialog.dismiss();
			DialogUtil.showToast(this, "上传成绩失败", false);
			e.printStackTrace();
		}catch (Exception e) {
			uploadDialog.dismiss();
			DialogUtil.showToast(this, "上传成绩失败", false);
			e.printStackTrace();
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.setContext(null);
		com.umeng.analytics.MobclickAgent.onPause(this);
		com.tencent.b.h.b(this);
		// Forwards the pause to the map view, as the MapView lifecycle requires, and to the
		// analytics SDKs.
		if (mapView != null) mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.setContext(null);
		com.umeng.analytics.MobclickAgent.onResume(this);	
		com.tencent.b.h.a(this);
		if (mapView != null) mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		if (mapView != null) mapView.onSaveInstanceState(outState);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Once a share request was sent, leaving the screen closes the upload dialog and clears
		// the flag.
		if(shareSent&&uploadDialog!=null){
			uploadDialog.dismiss();
		}
		shareSent=false;
	}

}
