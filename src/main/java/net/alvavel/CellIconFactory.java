/*
 * Builds and caches one map overlay image per CellState. Each image is a 40 dp square drawn once
 * into a bitmap; states before N0 take their colour from COLORS by ordinal, and number states
 * share one background, with N1 to N8 drawing their count on it. The cache is static and the
 * method synchronized, so all cells in the same state share one descriptor.
 */
package net.alvavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import net.alvavel.util.DisplayUtil;

import java.util.EnumMap;
import java.util.Map;

/** A cell's overlay image: a plain square, one colour a state, numbers with their count. */
public class CellIconFactory {
	/**
	 * Indexed by ordinal for COVERED, MARKED, MINE and EXPLODED, so it needs one entry per state
	 * before N0.
	 */
	private static final int[] COLORS = { 0xFF607D8B, 0xFFE53935, 0xFF8E24AA, 0xFFFF6F00 };
	private static final int NUMBER_COLOR = 0xFFF5F5F5;
	private static final Map<CellState, BitmapDescriptor> icons = new EnumMap<CellState, BitmapDescriptor>(CellState.class);

	public static synchronized BitmapDescriptor getIcon(Context context, CellState state) {
		BitmapDescriptor icon = icons.get(state);
		if (icon == null) {
			// The pixel size comes from the context of the first call for each state and is kept
			// for all later calls.
			int size = DisplayUtil.dpToPx(context, 40);
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			boolean number = state.ordinal() >= CellState.N0.ordinal();
			canvas.drawColor(number ? NUMBER_COLOR : COLORS[state.ordinal()]);
			// N0 gets the plain background with no digit.
			if (number && state.count() > 0) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(0xFF1A237E);
				paint.setTextSize(size * 0.7f);
				paint.setTextAlign(Paint.Align.CENTER);
				// Centred horizontally; with the baseline at three quarters of the height, the
				// 0.7-height digit sits roughly in the middle.
				canvas.drawText(String.valueOf(state.count()), size / 2f, size * 0.75f, paint);
			}
			icon = BitmapDescriptorFactory.fromBitmap(bitmap);
			icons.put(state, icon);
		}
		return icon;
	}
}
