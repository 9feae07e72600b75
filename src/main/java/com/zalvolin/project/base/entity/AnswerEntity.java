package com.zalvolin.project.base.entity;

/**
 * A past period of a goods.
 */
public class AnswerEntity {
	public String id;
	public String status;
	public String good_period;
	public String lottery_time;
	public String win_num;
	public WinUserEntity win_user;
}
