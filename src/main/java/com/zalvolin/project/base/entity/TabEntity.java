package com.zalvolin.project.base.entity;

/**
 * A goods type (category).
 */
public class TabEntity {
	public String id;
	public String goods_type_name;
	public String goods_type_header;
}
