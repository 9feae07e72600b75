package com.zalvolin.project.base.entity;

/**
 * One image URL of a share.
 */
public class ImgEntity {
	public String imgUrl;

	public ImgEntity(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
