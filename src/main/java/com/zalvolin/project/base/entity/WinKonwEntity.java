package com.zalvolin.project.base.entity;

/**
 * A period about to be or just revealed; daojishi_time is the countdown in milliseconds.
 */
public class WinKonwEntity {
	public String id;
	public String good_header;
	public String good_name;
	public String good_period;
	public String status;
	public String is_show_daojishi;
	public String daojishi_time;
	public String daojishi_message;
	public String nick_name;
	public String win_user_id;
	public String win_num;
	public String play_num;
	public String lottery_time;
}
