/*
 * Immutable value for one level, built in LevelRegistry and read by the level list and the game.
 * It stores exactly what it is given, and every field is final.
 */
package net.alvavel;

import com.amap.api.maps.model.LatLng;

/** One game level: the grid's size and mines, where it lies on the map, and its time band. */
public class LevelConfig {
	private final int id;
	private final String name;
	private final int rowCount;
	private final int columnCount;
	private final int mineCount;
	private final float zoom;
	private final LatLng startLatLng;
	private final LatLng endLatLng;
	private final int timeBand;

	public LevelConfig(int id, String name, int rowCount, int columnCount, int mineCount, float zoom,
			LatLng startLatLng, LatLng endLatLng, int timeBand) {
		this.id = id;
		this.name = name;
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		this.mineCount = mineCount;
		this.zoom = zoom;
		this.startLatLng = startLatLng;
		this.endLatLng = endLatLng;
		this.timeBand = timeBand;
	}

	/**
	 * The id the server receives as gid with a score, and the id the level list reports for the
	 * item.
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Rows and columns set the grid; LevelRegistry's first level is 9 by 9 with 10 mines.
	 */
	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public int getMineCount() {
		return mineCount;
	}

	/** The lowest zoom at which the board takes taps. */
	public float getZoom() {
		return zoom;
	}

	public LatLng getStartLatLng() {
		return startLatLng;
	}

	public LatLng getEndLatLng() {
		return endLatLng;
	}

	/** The time band that MineGameActivity.calcPercent takes: 0 short, 1 middle, 2 long. */
	public int getTimeBand() {
		return timeBand;
	}
}
