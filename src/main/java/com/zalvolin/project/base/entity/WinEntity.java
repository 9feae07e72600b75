/*
 * Plain data holder for a won period together with its order, delivery and consignee details;
 * every field is a public String, so readers parse any number they need themselves.
 */
package com.zalvolin.project.base.entity;

/**
 * A won period; id is the fight id.
 */
public class WinEntity {
	public String id;
	public String good_header;
	public String good_name;
	public String good_period;
	public String need_people;
	public String win_num;
	public String count_num;
	public String lottery_time;
	public String order_id;
	public String order_status;
	public String is_bask;
	public String courier_name;
	public String courier_id;
	public String consignee_name;
	public String consignee_tel;
	public String consignee_address;
}
