package com.zalvolin.project.base.entity;

/**
 * A message of the user; href is the page showing it.
 */
public class MessageEntity {
	public String id;
	public String title;
	public String content;
	public String create_time;
	public String href;
}
