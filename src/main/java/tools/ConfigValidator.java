/*
 * Treats a missing or empty check result as a pass; any text at all counts as a failure.
 */
package tools;

public class ConfigValidator {
	/** True when the start-up check's text is empty, i.e. the screen may open. */
	public static boolean isValid(String checkResult) {
		return checkResult == null || checkResult.length() == 0;
	}
}
