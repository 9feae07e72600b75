package com.zalvolin.project.base.entity;

/**
 * A cart row; id is the cart row id, need_people and now_people whole-number strings.
 */
public class ShopCarEntity {
	public String id;
	public String goods_fight_id;
	public String good_header;
	public String good_name;
	public String good_period;
	public String need_people;
	public String now_people;
	public int goods_buy_num;
	public int good_single_price;
}
