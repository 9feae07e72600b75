package com.zalvolin.project.base.entity;

/**
 * A goods period (fight) in a list; id is the fight id, good_id the goods id. progress, need_people and now_people are whole-number strings.
 */
public class ShopEntity {
	public String id;
	public String good_id;
	public String good_header;
	public String good_name;
	public String good_period;
	public String good_single_price;
	public String status;
	public String progress;
	public String need_people;
	public String now_people;
	public String count_num;
	public String nick_name;
	public String win_num;
	public String win_fight_time;
	public String lottery_time;
}
