package com.zalvolin.project.base.entity;

/**
 * A coupon. ticket_value and ticket_condition are whole-number strings.
 */
public class CardEntity {
	public String id;
	public String ticket_name;
	public String ticket_value;
	public String ticket_condition;
	public String valid_date;
}
