/*
 * Plain data holder with public string fields; Serializable, so it can be stored in a Bundle or an
 * Intent extra.
 */
package com.zalvolin.project.base.entity;

import java.io.Serializable;

/**
 * A delivery address of the user.
 */
public class AddressEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String user_name;
	public String user_tel;
	public String detail_address;
	public String is_default;
}
