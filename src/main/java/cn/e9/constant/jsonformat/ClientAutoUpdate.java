/*
 * Key names for an update check result: whether the client is current, plus the latest version,
 * its description and URL.
 */
package cn.e9.constant.jsonformat;

public class ClientAutoUpdate {

	public static final String IS_LATEST_VERSION = "isLatestVersion";
	public static final String LATEST_VERSION = "latestVersion";
	public static final String LATEST_VERSION_DESCRIPTION = "latestVersionDescription";
	public static final String LATEST_VERSION_URL = "latestVersionUrl";
}
