/*
 * Plain public-field holder; every field, including get_money, is a string.
 */
package com.zalvolin.project.base.entity;

/**
 * A recharge record.
 */
public class CZHEntity {
	public String create_time;
	public String type;
	public String get_money;
	public String sign;
}
