/*
 * Shows a list of AppInfo entries in the platform's two-line rows, recycling a row when the view
 * offers one. The list is held by reference, not copied, and LoadAppsTask refills that same list
 * before setting a new adapter.
 */
package net.alvavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.alvavel.json_obj.AppInfo;

import java.util.List;

/** The recommended apps: name and description. */
public class AppListAdapter extends BaseAdapter {
	private final Context context;
	private final List<AppInfo> apps;

	public AppListAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	public int getCount() {
		return apps.size();
	}

	public AppInfo getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		// Items have no id of their own, so the position serves as one.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).description);
		return view;
	}
}
