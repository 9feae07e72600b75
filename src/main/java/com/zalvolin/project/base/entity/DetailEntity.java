package com.zalvolin.project.base.entity;

import java.util.List;

/**
 * The detail of a goods period.
 */
public class DetailEntity {
	public String version;
	public GoodsFight goodsFightMap;
	/** The current user's participations; only the count is shown. */
	public List<Fight> myFightList;
	/** The first participations of the period. */
	public List<Fight> firstFightList;

	/** The period. progress, need_people, now_people and daojishi_time (ms) are whole-number strings; good_imgs is a comma list of URLs. */
	public static class GoodsFight {
		public String id;
		public String good_id;
		public String good_name;
		public String good_period;
		public String good_href;
		public String good_imgs;
		public String good_single_price;
		public String status;
		public String progress;
		public String need_people;
		public String now_people;
		public String is_next;
		public NextFight next_fight;
		public WinUserEntity win_user;
		public String win_num;
		public String lottery_time;
		public String is_show_daojishi;
		public String daojishi_time;
		public String daojishi_message;
	}

	/** The next period of the same goods. */
	public static class NextFight {
		public String id;
		public String good_period;
	}

	/** A participation. */
	public static class Fight {
		public String fight_time;
	}
}
