/*
 * A fixed list of three levels whose order matters, since positions are what the game list saves;
 * Arrays.asList gives a list that cannot grow or shrink.
 */
package net.alvavel;

import com.amap.api.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

/** The games of the action; an index here is the position the game list saves. */
public class LevelRegistry {
	/**
	 * Each entry gives id, name, rows, columns, mines, zoom, start and end points, and time band.
	 */
	public static final List<LevelConfig> levels = Arrays.asList(
			new LevelConfig(1, "天安门", 9, 9, 10, 14, new LatLng(39.895, 116.385), new LatLng(39.91, 116.405), 0),
			new LevelConfig(2, "颐和园", 12, 12, 24, 14, new LatLng(39.99, 116.26), new LatLng(40.01, 116.285), 1),
			new LevelConfig(3, "长城", 16, 16, 40, 13.5f, new LatLng(40.35, 116.0), new LatLng(40.38, 116.03), 2));
}
