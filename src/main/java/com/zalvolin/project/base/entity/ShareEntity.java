package com.zalvolin.project.base.entity;

/**
 * A winner's share (bask) post; imgs is a comma list of image URLs.
 */
public class ShareEntity {
	public String id;
	public String imgs;
	public String user_id;
	public String user_header;
	public String nick_name;
	public String create_time;
	public String title;
	public String content;
	public String good_period;
	public String good_name;
	public String goods_fight_id;
}
