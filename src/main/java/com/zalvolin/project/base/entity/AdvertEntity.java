package com.zalvolin.project.base.entity;

/**
 * A home banner advert (also a goods image in the detail banner).
 */
public class AdvertEntity {
	public String title;
	public String header;
	public String url;
	public String is_jump;
	public String desc;
}
