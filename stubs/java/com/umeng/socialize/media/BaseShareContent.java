// Stand-in for the Umeng social SDK's per-platform share content: text and title; the link and image are not carried.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private String text;
	private String title;

	public void setShareContent(String text) {
		this.text = text;
	}

	public String getShareContent() {
		return text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String url) {
	}

	public void setShareMedia(UMImage image) {
	}
}
