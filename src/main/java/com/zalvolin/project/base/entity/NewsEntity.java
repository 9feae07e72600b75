/*
 * Public-field data holder, Serializable so a whole article can be passed in a Bundle or an
 * Intent.
 */
package com.zalvolin.project.base.entity;

import java.io.Serializable;

/**
 * A news article.
 */
public class NewsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String header;
	public String content;
	public String create_time;
	public String share_score;
	public String other_read_score;
}
