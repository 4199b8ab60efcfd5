/*
 * The display states of a cell; N0 to N8 must stay last and in order, since count and number use
 * offsets from N0.
 */
package net.alvavel;

/** What a board cell shows: covered, marked as a red packet, a mine, the hit mine, or its count. */
public enum CellState {
	COVERED, MARKED, MINE, EXPLODED, N0, N1, N2, N3, N4, N5, N6, N7, N8;

	public static CellState number(int count) {
		// Clamps to 0..8: number(3) gives N3, number(12) gives N8, number(-1) gives N0.
		return values()[N0.ordinal() + Math.max(0, Math.min(8, count))];
	}

	/** The neighbouring mines of a number state. */
	public int count() {
		return ordinal() - N0.ordinal();
	}
}
