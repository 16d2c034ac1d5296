/*
 * Mutable holder for one share: title, body text, image and target URL, set through setters and
 * read by each network's share code. Every field starts null, and QQ, Qzone and Wechat read
 * getShareImage().getImageUrl() directly, so the image must be set before sharing.
 */
package com.alritro.belt.model;

public class ShareContent {
	private String shareTextTitle;
	private String shareTextContent;
	private ShareImage shareImage;
	private String shareTargetUrl;

	public String getShareTextTitle() {
		return shareTextTitle;
	}

	public String getShareTextContent() {
		return shareTextContent;
	}

	public ShareImage getShareImage() {
		return shareImage;
	}

	public String getShareTargetUrl() {
		return shareTargetUrl;
	}

	public void setShareTextTitle(String shareTextTitle) {
		this.shareTextTitle = shareTextTitle;
	}

	public void setShareTextContent(String shareTextContent) {
		this.shareTextContent = shareTextContent;
	}

	public void setShareImage(ShareImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setShareTargetUrl(String shareTargetUrl) {
		this.shareTargetUrl = shareTargetUrl;
	}



}
