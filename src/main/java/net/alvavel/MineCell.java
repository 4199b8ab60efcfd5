/*
 * Holds the state of one board cell and keeps its map overlay image in step with it. Every setter
 * that changes what is shown ends in refresh, which asks CellIconFactory for the image of
 * getState. When no overlay is set, the state still changes but nothing is drawn. setMine and
 * setNeighborCount do not refresh, so their effect shows only at the next call that does.
 */
package net.alvavel;

import android.content.Context;

import com.amap.api.maps.model.GroundOverlay;

/**
 * One board cell and its overlay. A cell marked as a red packet still counts as covered, so a
 * second long press finds it covered and unmarks it.
 */
public class MineCell {
	private final Context context;
	private GroundOverlay overlay;
	private boolean mine;
	private boolean covered = true;
	private boolean flag;
	private boolean mineShown;
	private boolean exploded;
	private int neighborCount;

	public MineCell(Context context) {
		this.context = context;
	}

	public GroundOverlay getOverlay() {
		return overlay;
	}

	public void setOverlay(GroundOverlay overlay) {
		this.overlay = overlay;
	}

	/** Back to a covered cell with no mine. */
	public void reset() {
		mine = false;
		covered = true;
		flag = false;
		mineShown = false;
		exploded = false;
		neighborCount = 0;
		refresh();
	}

	public void setAlpha(float transparency) {
		if (overlay != null) {
			overlay.setTransparency(transparency);
		}
	}

	/**
	 * The order decides the image: a mark wins over everything, a covered cell hides its contents,
	 * then come the hit mine and a shown mine, and finally the count. For example, an uncovered
	 * mine whose mineShown is false shows its neighbour count.
	 */
	public CellState getState() {
		if (flag) {
			return CellState.MARKED;
		}
		if (covered) {
			return CellState.COVERED;
		}
		if (exploded) {
			return CellState.EXPLODED;
		}
		if (mine && mineShown) {
			return CellState.MINE;
		}
		return CellState.number(neighborCount);
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public boolean isCovered() {
		// Also true for a marked cell that was uncovered, since flag is checked separately from
		// covered.
		return covered || flag;
	}

	public void setCovered(boolean covered) {
		this.covered = covered;
		refresh();
	}

	public boolean isMarked() {
		return flag;
	}

	/**
	 * Same as setFlag.
	 */
	public void setMarked(boolean marked) {
		setFlag(marked);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
		refresh();
	}

	public boolean canMark() {
		return isCovered();
	}

	public void setMineShown(boolean shown) {
		mineShown = shown;
		refresh();
	}

	public int getNeighborCount() {
		return neighborCount;
	}

	public void setNeighborCount(int count) {
		neighborCount = count;
	}

	public void reveal() {
		covered = false;
		refresh();
	}

	public void showNumber(int count) {
		// Sets the count and uncovers the cell with a single refresh.
		neighborCount = count;
		covered = false;
		refresh();
	}

	/** Uncovers a mine: the one hit when exploded, else shown as a mine. */
	public void setRevealed(boolean exploded) {
		covered = false;
		mineShown = true;
		// False draws the MINE image, and true draws the EXPLODED one.
		this.exploded = exploded;
		refresh();
	}

	public void explode() {
		setRevealed(true);
	}

	private void refresh() {
		if (overlay != null) {
			overlay.setImage(CellIconFactory.getIcon(context, getState()));
		}
	}
}
