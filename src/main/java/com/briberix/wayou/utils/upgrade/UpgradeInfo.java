package com.briberix.wayou.utils.upgrade;

/**
 * The newest version on the server, as the last check found it. versionCode stays text, as the
 * server sends it.
 */
public class UpgradeInfo {

	private static final UpgradeInfo INSTANCE = new UpgradeInfo();

	private String versionCode;
	private String versionName;
	private String content;
	private String date;
	private String apkUrl;

	private UpgradeInfo() {
	}

	public static UpgradeInfo get() {
		return INSTANCE;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
