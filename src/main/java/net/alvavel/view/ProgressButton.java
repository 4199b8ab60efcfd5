/*
 * Button that paints a bar behind its usual content. Progress -1 gives a solid full-width fill, 0
 * or more gives a grey track with a fill from the left, and any other negative value gives just
 * the track. setProgress stores the value and invalidates, so onDraw repaints with it.
 */
package net.alvavel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class ProgressButton extends Button {

	/**
	 * -1表示 不显示进度；0~100 表示显示相应进度
	 */
	int progress = -1;

	public ProgressButton(Context context) {
		super(context);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas){
		// Integer math multiplies before dividing: progress 40 on a 250px button gives 40*250/100
		// = 100px.
		int progressDraw = progress*getWidth()/100;
		 
		 Paint paint = new Paint();
		 if(progress>=0){
			 paint.setColor(0x99CCCCCC);
			 canvas.drawRect(0, 0, getWidth(), getBottom(),paint);
			 paint.setColor(0x9900FF00);
			 canvas.drawRect(0, 0, progressDraw, getBottom(),paint);
		 }else if(progress==-1){
			 paint.setColor(0xFF5DC5F8);
			 canvas.drawRect(0, 0, getWidth(), getBottom(),paint);
		 }else{
			 paint.setColor(0x99CCCCCC);
			 canvas.drawRect(0, 0, getWidth(), getBottom(),paint);
		 }
		 
		 // The bar is drawn first so the button's own text lands on top of it.
		 super.onDraw(canvas);
	}
	
	public void setProgress(int prg){
		progress = prg;
		invalidate();
	}
}
