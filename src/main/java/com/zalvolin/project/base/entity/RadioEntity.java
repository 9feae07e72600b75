package com.zalvolin.project.base.entity;

/**
 * A winner line of the home marquee.
 */
public class RadioEntity {
	public String nick_name;
	public String good_period;
	public String good_name;
}
