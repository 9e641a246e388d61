package com.talvetra.gamesdk.bean;

/**
 * 更新信息, from the login-types response's "updateInfo": whether an update exists, whether it is
 * required, the download link, the app name and the lines describing it.
 */
public class UpdateInfo {

	private String update;
	private String must;
	private String version;
	private String link;
	private String appName;
	private String[] content;

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getMust() {
		return must;
	}

	public void setMust(String must) {
		this.must = must;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String[] getContent() {
		return content;
	}

	public void setContent(String[] content) {
		this.content = content;
	}
}
