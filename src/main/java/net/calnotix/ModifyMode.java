/*
 * The drag states that HighlightView.setMode records, redrawing the view when the state changes.
 */
package net.calnotix;

/** What a drag does to the crop frame: nothing, move it, or resize it from an edge. */
public enum ModifyMode {
	None, Move, Grow
}
