/*
 * Lets the user crop an image file whose path arrives in the launching Intent's "path" extra.
 * onCreate checks the channel configuration first. Only if that passes does it set the layout and
 * run initViews, which decodes the file scaled to the screen and hands it to CropImageView through
 * a new CropHelper. CropHelper receives this activity's Handler, which shows or hides a centred
 * progress spinner. The buttons rotate the image, cancel, or save the crop and return its saved
 * path under "path" with RESULT_OK.
 */
package net.calnotix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import tools.ConfigValidator;

import net.alvavel.ChannelInfo;
import net.alvavel.R;
import net.alvavel.common.DebugLog;
import net.alvavel.util.DialogUtil;

public class CropImageActivity extends Activity implements View.OnClickListener {

    private String imagePath = "CropImageActivity";
    private Bitmap bitmap;
    private CropImageView cropImageView;
    private CropHelper cropHelper;
    private Button confirmButton;
    private Button cancelButton;
    private Button rotateLeftButton;
    private Button rotateRightButton;
    public int screenWidth = 0;
    public int screenHeight = 0;
    private void showBitmap(Bitmap bitmap){
    	cropImageView.clear();
    	cropImageView.setImageBitmap(bitmap);
    	cropImageView.setBitmap(bitmap, true);
    	cropHelper=new CropHelper(this, cropImageView,handler);
    	cropHelper.startCrop(bitmap);
    	
    }

    /**
     * Must run after setContentView, since every findViewById here resolves against the dg layout;
     * readScreenSize comes first because the screen size is the decode target.
     */
    private void initViews(){
    	readScreenSize();
    	Intent intent=getIntent();
    	imagePath=intent.getStringExtra("path");
        cropImageView=(CropImageView)findViewById(R.id.sl);
        confirmButton=(Button)findViewById(R.id.sp);
        cancelButton=(Button)findViewById(R.id.so);
        rotateLeftButton=(Button)findViewById(R.id.sn);
        rotateRightButton=(Button)findViewById(R.id.sq);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        try {
            bitmap=decodeScaledBitmap(imagePath, screenWidth, screenHeight);
            // A null bitmap means the decode failed or threw inside decodeScaledBitmap; the
            // activity shows a toast and closes.
            if(bitmap==null){
            	DialogUtil.showToast(this,getString(R.string.aff),false);
            	finish();
            }
            else{
            	showBitmap(bitmap);
            }
		} catch (Exception e) {
			DialogUtil.showToast(this,getString(R.string.aff),false);
			finish();
		}
        createProgressBar();
    }
    
    private void readScreenSize(){
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels; 
    }
    
	/**
	 * Two-pass decode: the first pass with inJustDecodeBounds reads only the file's dimensions
	 * without allocating pixels, and the second decodes with a subsample factor derived from them.
	 */
	public  Bitmap decodeScaledBitmap(String pathName, int destWidth,
            int destHeight) {
    	Bitmap bm=null;
    	try{
	      BitmapFactory.Options opts = new BitmapFactory.Options();
	      opts.inJustDecodeBounds = true;
	      BitmapFactory.decodeFile(pathName, opts);
	      int borderWidth = opts.outWidth;
	      int borderHeight = opts.outHeight;
	      int realWidth = 0;
	      int realHeight = 0;
	      double ratio = 0;
	      // If either side is already below the target, no downscaling is planned and ratio stays
	      // 0.
	      if (borderWidth < destWidth || borderHeight < destHeight) {
	         realWidth = borderWidth;
	         realHeight = borderHeight;
	      } else if (borderWidth > borderHeight) {
	         ratio = (double) borderWidth / destWidth;
	         realWidth = destWidth;
	         realHeight = (int) (borderHeight / ratio);
	      } else {
	         ratio = (double) borderHeight / destHeight;
	         realHeight = destHeight;
	         realWidth = (int) (borderWidth / ratio);
	      }
	      BitmapFactory.Options op = new BitmapFactory.Options();
	      // Truncating and adding 1 always gives at least 1: ratio 3.70 yields 4, and ratio 0
	      // yields 1, meaning no subsampling.
	      op.inSampleSize = (int) ratio + 1;
	      op.inJustDecodeBounds = false;
	      op.outHeight = realHeight;
	      op.outWidth = realWidth;
	 
	      bm = BitmapFactory.decodeFile(pathName, op);
    	}
    	catch(Exception e){
    		
    	}
      // Any exception leaves bm null, which initViews treats as a failed load.
      return bm;
    }
    ProgressBar progressBar;
    /**
     * Adds the spinner centred over the existing layout and keeps it hidden until the handler
     * receives message 2000.
     */
    protected void createProgressBar() {
        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        addContentView(progressBar, frameParams);
        progressBar.setVisibility(View.INVISIBLE);
    }
    
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// 2000 shows the progress indicator, 2001 hides it
			case 2000:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 2001:
				// Dropping a queued 2000 stops a show request posted before this hide from making
				// the spinner visible again.
				handler.removeMessages(2000);
				progressBar.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sp:
			// Saves CropHelper's current crop and returns the resulting path to the caller under
			// the same "path" key used for input.
			String savedPath=cropHelper.saveImage(cropHelper.getCroppedImage());
			Intent data=new Intent();
    		data.putExtra("path", savedPath); 
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.so:
			finish();
			break;
		case R.id.sn:
			cropHelper.rotate(270F);
			break;
		case R.id.sq:
			cropHelper.rotate(90F);
			break;
		default:
			break;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Validation runs right after super.onCreate. On an error a dialog is shown and no layout
    	// is set.
        super.onCreate(savedInstanceState);
    	String errorString = ChannelInfo.check(false, this);
		if(!ConfigValidator.isValid(errorString)){
			DialogUtil.showError(CropImageActivity.this, "error", errorString);
			// initViews is skipped, so cropImageView, cropHelper and the buttons all stay null.
			return;
		}

        setContentView(R.layout.dg);
        initViews();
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
    
    @Override
    protected void onStop(){
    	super.onStop();
    	// Only the activity's own reference is dropped; cropImageView still holds the bitmap it
    	// was given.
    	if(bitmap!=null){
    		bitmap=null;
    	}
    }
}
