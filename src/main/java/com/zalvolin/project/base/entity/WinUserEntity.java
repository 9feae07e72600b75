package com.zalvolin.project.base.entity;

/**
 * The winner of a period.
 */
public class WinUserEntity {
	public String id;
	public String user_header;
	public String nick_name;
	public String user_ip_address;
	public String fight_time;
}
