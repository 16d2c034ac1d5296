package com.alritro.belt.model;

/**
 * The image of a share: a local file path (QQ, Qzone, Wechat and Weibo read it).
 */
public class ShareImage {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
