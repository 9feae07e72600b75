package com.zalvolin.project.base.entity;

/**
 * The logged-in (or looked-up) user. shoppCartNum is a whole-number string.
 */
public class UserEntity {
	public String id;
	public String email_login_id;
	public String password;
	public String fb_login_id;
	public String nick_name;
	public String user_header;
	public float user_money;
	public String user_tel;
	public String payment_id;
	public String payment_name;
	public String shoppCartNum;
}
