/*
 * Feeds a list view from the fixed LevelRegistry.levels list, one two-line row per level, with the
 * level's name above its grid size and mine count.
 */
package net.alvavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The action's games, LevelRegistry.levels: name, then size and mines. */
public class ActionListAdapter extends BaseAdapter {
	private final Context context;

	public ActionListAdapter(Context context, GameActionActivity activity) {
		this.context = context;
	}

	public int getCount() {
		return LevelRegistry.levels.size();
	}

	public LevelConfig getItem(int position) {
		return LevelRegistry.levels.get(position);
	}

	public long getItemId(int position) {
		// Returns the level's own id, not its position, so an item id stays tied to its level.
		return getItem(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one; only otherwise is the platform's
		// two-line layout inflated.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		// For the first registered level the second line reads "9×9  红包 10": rows, columns, then
		// the mine count.
		LevelConfig level = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(level.getName());
		((TextView) view.findViewById(android.R.id.text2)).setText(level.getRowCount() + "×"
				+ level.getColumnCount() + "  红包 " + level.getMineCount());
		return view;
	}
}
