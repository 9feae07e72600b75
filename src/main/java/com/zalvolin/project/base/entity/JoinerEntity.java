package com.zalvolin.project.base.entity;

/**
 * A participation record of a period.
 */
public class JoinerEntity {
	public String user_id;
	public String user_header;
	public String nick_name;
	public String user_ip_address;
	public String user_ip;
	public String count_num;
	public String fight_time_all;
}
