/*
 * Builds every endpoint once from BASE.
 */
package net.alvavel.common;

/**
 * The backend's addresses, all under one base address: the system property "alvavel.server",
 * which points at this machine unless it is set.
 */
public class ApiUrls {
	/**
	 * Read when the class loads, so the property must be set before any endpoint is first used;
	 * later changes have no effect.
	 */
	public static final String BASE = System.getProperty("alvavel.server", "http://localhost:8091");
	/** The WeChat app id that shares are sent under. */
	public static final String appId = "wx_alvavel";

	public static final String LOGIN_URL = BASE + "/login";
	public static final String USER_URL = BASE + "/user";
	public static final String ACTION_URL = BASE + "/action";
	public static final String JOIN_URL = BASE + "/join";
	public static final String SCORE_URL = BASE + "/score";
	public static final String sortUrl = BASE + "/sort";
	public static final String RANK_PAGE_URL = BASE + "/rank";
	public static final String ACTION_PAGE_URL = BASE + "/page";
	public static final String UPLOAD_IMAGE_URL = BASE + "/upload";
	public static final String NICKNAME_URL = BASE + "/nickname";
	public static final String AVATAR_URL = BASE + "/avatar";
	public static final String BIND_PHONE_URL = BASE + "/bindphone";
	public static final String APPS_URL = BASE + "/apps";
	public static final String APK_URL = BASE + "/apk";
}
