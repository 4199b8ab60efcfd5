/*
 * Reads one app entry from a JSON object; optString yields an empty string for a missing key, so
 * no field is ever null.
 */
package net.alvavel.json_obj;

import org.json.JSONObject;

/** A recommended app as the server lists it. */
public class AppInfo {
	public final String name;
	public final String description;
	public final String packageName;

	public AppInfo(JSONObject json) {
		name = json.optString("name");
		description = json.optString("desc");
		packageName = json.optString("package");
	}
}
