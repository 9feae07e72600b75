/*
 * Id and name pair, Serializable so it can go in a Bundle.
 */
package com.zalvolin.project.base.entity;

import java.io.Serializable;

/**
 * A province or city.
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
}
