/* Stand-in for android-gif-drawable's GifImageView (the real one decodes natively): an ImageView whose resources play as GifDrawable. */
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {
	public GifImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageResource(int resId) {
		setImageDrawable(new GifDrawable(getResources(), resId));
	}
}
