package com.zalvolin.project.base.entity;

/**
 * A rotary game prize record.
 */
public class DZPHEntity {
	public String create_time;
	public String nick_name;
	public String operate_value;
	public String value_unit;
}
