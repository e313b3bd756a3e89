package com.briberix.wayou.entity;

/**
 * A recommended app: its icon, its name and the page that offers it.
 */
public class RecommApp {
	private int iconResource;
	private String name;
	private String linkUrl;

	public int getIconResource() {
		return iconResource;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
